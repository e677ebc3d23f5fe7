/*
 * Makes a view keep the touch gestures that start on it when it sits inside a scrolling parent
 * such as a NestedScrollView.
 */
package com.solmetec.iben.tools

import android.annotation.SuppressLint
import android.view.View
import com.solmetec.iben.view.RulerView

/**
 * Keeps the touches that start on this view from being taken over by a scrolling parent.
 */
@SuppressLint("ClickableViewAccessibility")
fun View.interceptParentEvent() {
    setOnTouchListener { v, _ ->
        v.parent?.requestDisallowInterceptTouchEvent(true)
        // Returning false leaves the event to the view's own handling, so taps and drags still
        // reach it.
        false
    }
}

fun RulerView.alwaysGetGesture() = interceptParentEvent()
