/*
 * Adds spacing and a retry tap to RecyclerView list pages. The spacing decorations convert dp to
 * pixels once, when they are added, and give every item the same offsets. Offsets from several
 * decorations add up, so calling these twice on one list doubles the gaps.
 */
package com.solmetec.iben.tools

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jstudio.jkit.UIKit
import com.jstudio.loadinglayout.LoadService
import com.solmetec.iben.loadsir.ListErrorCallback

/**
 * Spaces a list's rows 12dp apart, with 16dp at the sides.
 */
fun addPaddingItemDecoration(recyclerView: RecyclerView) {
    val space = UIKit.dp2px(recyclerView.context, 12)
    val side = UIKit.dp2px(recyclerView.context, 16)
    recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Every row gets 12dp above it and none below, so the first row also sits 12dp below
            // the top of the list.
            outRect.set(side, space, side, 0)
        }
    })
}

@JvmName("addPaddingItemDecorationTo")
fun RecyclerView.addPaddingItemDecoration() = addPaddingItemDecoration(this)

/** Spaces a list's items [spaceDp] dp apart. */
fun RecyclerView.addItemDecoration(spaceDp: Int) {
    val space = UIKit.dp2px(context, spaceDp)
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // The space goes to the right of and below every item, including those in the last
            // column and the last row.
            outRect.set(0, 0, space, space)
        }
    })
}

/** A tap on the list's error page runs [action]. */
fun LoadService<*>.setListRetry(action: () -> Unit) {
    // action runs on every tap on the error view, not just the first.
    setCallBack(ListErrorCallback::class.java) { _, view -> view.setOnClickListener { action() } }
}
