/*
 * Holds one group header row of the expandable device function list. It keeps the name view so
 * binding does not search the layout again.
 */
package com.solmetec.iben.module.device

import android.view.View
import android.widget.TextView
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder
import com.solmetec.iben.R

/**
 * Group header holder; its title view is looked up once, at creation.
 */
class DeviceFunctionGroupViewHolder(itemView: View) : AbstractExpandableItemViewHolder(itemView) {

    var textView: TextView = itemView.findViewById(R.id.deviceFunGroupName)
}
