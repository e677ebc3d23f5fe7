/*
 * Measures the first child to the full width and the others at their own width, then lays them
 * side by side so the menu starts past the right edge. It reveals the menu by scrolling the whole
 * group. Horizontal drags are taken from the children once they pass the touch slop, and on
 * release the row snaps fully open or shut.
 */
package com.solmetec.iben.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import kotlin.math.abs

/**
 * A row whose first child fills it and whose other children, its menu, lie to the right; dragging the row left
 * shows the menu, and it stays open past half its width.
 */
class SwipeMenuLayout(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var lastX = 0f
    private var menuWidth = 0
    private var swipeEnable = true

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val childWidth = if (i == 0) MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
            else MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            // Each child's height comes from its own layout height against the parent's height
            // spec; the tallest child sets the row's height.
            child.measure(childWidth, getChildMeasureSpec(heightMeasureSpec, 0, child.layoutParams.height))
            height = maxOf(height, child.measuredHeight)
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var left = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.layout(left, 0, left + child.measuredWidth, child.measuredHeight)
            left += child.measuredWidth
        }
        // The menu width is everything past the first child: a 1080 px first child and two 200 px
        // items give 400.
        menuWidth = left - (getChildAt(0)?.measuredWidth ?: 0)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                lastX = ev.x
            }
            // A move is stolen only when it goes farther than the slop from the down point. The
            // parent is then told not to intercept, so a surrounding list stops scrolling for this
            // gesture.
            MotionEvent.ACTION_MOVE -> if (swipeEnable && abs(ev.x - downX) > touchSlop) {
                parent?.requestDisallowInterceptTouchEvent(true)
                return true
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // The scroll follows the finger, clamped between closed (0) and fully open.
                scrollTo((scrollX + (lastX - event.x).toInt()).coerceIn(0, menuWidth), 0)
                lastX = event.x
            }
            // With a 400 px menu, releasing at 250 snaps open to 400, and releasing at 200 snaps
            // shut.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> scrollTo(if (scrollX > menuWidth / 2) menuWidth else 0, 0)
        }
        return true
    }

    /** Hides the menu at once. */
    fun quickClose() = scrollTo(0, 0)

    /** Whether a swipe opens the menu; the menu closes when it may not. */
    fun setSwipeEnable(enable: Boolean) {
        swipeEnable = enable
        if (!enable) quickClose()
    }
}
