/*
 * Holds one child row of the expandable device function list. It exposes the root view for clicks
 * and enabled state, and the name view found once when the holder is built.
 */
package com.solmetec.iben.module.device

import android.view.View
import android.widget.TextView
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder
import com.solmetec.iben.R

/**
 * Child row holder; the function name view is looked up once, at creation.
 */
class DeviceFunctionViewHolder(itemView: View) : AbstractExpandableItemViewHolder(itemView) {

    /**
     * The row's root view, which takes the click listener and enabled state.
     */
    val layout: View = itemView

    var textView: TextView = itemView.findViewById(R.id.functionName)
}
