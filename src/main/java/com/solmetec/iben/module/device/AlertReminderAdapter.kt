/*
 * Binds AlertSwitchConfig entries into rows of the item_rv_complex_entrance layout, each showing
 * the entry name and a toggle switch. A tap on the switch reports the entry and the switch's new
 * checked state through onToggleChanged; unsupported entries get a disabled switch and row dimmed
 * to half opacity.
 */
package com.solmetec.iben.module.device

import android.content.Context
import android.view.View
import android.widget.TextView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.jstudio.jkit.visible
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.solmetec.iben.R
import com.solmetec.iben.entity.AlertSwitchConfig

class AlertReminderAdapter(context: Context, collection: MutableList<AlertSwitchConfig>) :
    ListAdapter<AlertSwitchConfig>(context, collection) {

    var onToggleChanged: ((AlertSwitchConfig, Boolean) -> Unit)? = null

    override fun setViewLayout(type: Int): Int {
        return R.layout.item_rv_complex_entrance
    }

    override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: AlertSwitchConfig) {
        holder.containerView.findViewById<TextView>(R.id.functionTitle).text = entity.name
        holder.containerView.findViewById<View>(R.id.functionToggle).visible()
        holder.containerView.findViewById<SwitchMaterial>(R.id.functionToggle).isChecked = entity.isEnable
        holder.containerView.findViewById<SwitchMaterial>(R.id.functionToggle).isEnabled = entity.isSupport
        // A click listener is used instead of a checked-change listener, so setting isChecked
        // while binding never fires the callback; CompoundButton toggles before calling it, so the
        // value read is the post-tap state.
        holder.containerView.findViewById<View>(R.id.functionToggle).setOnClickListener {
            onToggleChanged?.invoke(entity, holder.containerView.findViewById<SwitchMaterial>(R.id.functionToggle).isChecked)
        }
        // The row is disabled separately from the switch, which was disabled above.
        holder.containerView.isEnabled = entity.isSupport
        holder.containerView.alpha = when {
            entity.isSupport -> 1f
            else -> 0.5f
        }
    }
}
