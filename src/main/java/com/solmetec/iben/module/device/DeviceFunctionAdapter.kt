/*
 * Drives a two-level expandable list of device function groups and their child settings. Group
 * rows show only a name; child rows show a name, an optional toggle switch and an optional right
 * arrow, dimmed and disabled when the function is unsupported. Row taps report group and child
 * positions through onItemClickBlock, and toggle changes report the DeviceFunction and its new
 * state through onToggleChanged. Groups ignore taps, so expansion state is never changed by
 * tapping a header.
 */
package com.solmetec.iben.module.device

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter
import com.solmetec.iben.R
import com.solmetec.iben.entity.DeviceFunction
import com.solmetec.iben.entity.DeviceFunctionGroup

/**
 * 设备功能设置adapter
 *
 */

class DeviceFunctionAdapter(private val items: List<DeviceFunctionGroup>) :
    AbstractExpandableItemAdapter<DeviceFunctionGroupViewHolder, DeviceFunctionViewHolder>() {

    /**
     * Receives (groupPosition, childPosition) of the tapped child row.
     */
    var onItemClickBlock: ((Int, Int) -> Unit)? = null

    var onToggleChanged: ((DeviceFunction, Boolean) -> Unit)? = null

    init {
        // Stable ids come from getGroupId and getChildId, so group and child ids in items must be
        // unique and must not change while shown.
        setHasStableIds(true)
    }

    override fun getGroupCount(): Int {
        return items.size
    }

    override fun getChildCount(groupPosition: Int): Int {
        return items[groupPosition].children.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return items[groupPosition].id
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return items[groupPosition].children[childPosition].id
    }

    override fun onCreateGroupViewHolder(parent: ViewGroup, viewType: Int): DeviceFunctionGroupViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_rv_device_fun_group, parent, false)
        return DeviceFunctionGroupViewHolder(view)
    }

    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): DeviceFunctionViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_rv_device_fun_child, parent, false)
        // onBindChildViewHolder later overwrites this visibility from hasSubMenu, so the bound
        // item has the final say.
        view.findViewById<View>(R.id.functionRightArrow).visibility =
            if (viewType == 1) View.VISIBLE else View.GONE
        return DeviceFunctionViewHolder(view)
    }

    override fun onBindChildViewHolder(
        holder: DeviceFunctionViewHolder,
        groupPosition: Int,
        childPosition: Int,
        viewType: Int
    ) {
        val child = items[groupPosition].children[childPosition]
        holder.textView.setText(child.nameRes)
        holder.textView.alpha = when {
            child.isSupport -> 1f
            else -> 0.5f
        }
        holder.layout.findViewById<SwitchMaterial>(R.id.functionToggle).visibility =
            if (child.hasToggle) View.VISIBLE else View.GONE
        // Clearing the listener first stops a recycled holder's old listener from reporting the
        // previous child when isChecked is reset here.
        holder.layout.findViewById<SwitchMaterial>(R.id.functionToggle).setOnCheckedChangeListener(null)
        holder.layout.findViewById<SwitchMaterial>(R.id.functionToggle).isChecked =
            child.toggleState
        holder.layout.findViewById<SwitchMaterial>(R.id.functionToggle)
            .setOnCheckedChangeListener { _, isChecked ->
                onToggleChanged?.invoke(child, isChecked)
            }
        holder.layout.findViewById<SwitchMaterial>(R.id.functionToggle).isEnabled = child.isSupport
        // A disabled row still has the click listener below but consumes touches without calling
        // it, so unsupported functions give no onItemClickBlock callback.
        holder.layout.isEnabled = child.isSupport
        holder.layout.setOnClickListener {
            // The positions are captured at bind time, not read from the holder at click time.
            onItemClickBlock?.invoke(groupPosition, childPosition)
        }
        holder.layout.findViewById<ImageView>(R.id.functionRightArrow).visibility =
            if (!child.hasSubMenu) View.GONE else View.VISIBLE
    }

    override fun onBindGroupViewHolder(holder: DeviceFunctionGroupViewHolder, groupPosition: Int, viewType: Int) {
        val group = items[groupPosition]
        holder.textView.setText(group.groupNameRes)
    }

    override fun onCheckCanExpandOrCollapseGroup(
        holder: DeviceFunctionGroupViewHolder,
        groupPosition: Int,
        x: Int,
        y: Int,
        expand: Boolean
    ): Boolean {
        // Returning false means a tap on a group header never expands or collapses it.
        return false
    }


}
