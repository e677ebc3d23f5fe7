/*
 * Two adapters for the health tab's risk chips. RiskChipAdapter binds one chip per HealthRisk.
 * MarqueeRiskChipAdapter reports a huge count and wraps positions, so the same chips repeat in a
 * loop.
 */
package com.solmetec.iben.module.home.health.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.solmetec.iben.R
import com.solmetec.iben.entity.HealthRisk

/**
 * The member's risks as chips; a blank risk keeps its place empty.
 */
open class RiskChipAdapter(context: Context) : ListAdapter<HealthRisk>(context, null) {

    fun clearData() = setData(mutableListOf())

    override fun setViewLayout(type: Int): Int = R.layout.item_rv_risk_chip

    override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: HealthRisk) {
        holder.containerView.findViewById<TextView>(R.id.riskName).apply {
            text = entity.name
            // INVISIBLE rather than GONE, so a blank chip still takes up its space in the row.
            visibility = if (entity.name.isEmpty()) View.INVISIBLE else View.VISIBLE
        }
    }
}

/**
 * The same chips without end, so that the list can scroll on as a marquee.
 */
class MarqueeRiskChipAdapter(context: Context) : RiskChipAdapter(context) {

    private val size get() = super.getItemCount()

    /**
     * An empty list reports 0 items, so no position reaches the modulo below while size is 0.
     */
    override fun getItemCount(): Int = if (size == 0) 0 else Int.MAX_VALUE

    /**
     * E.g. with 3 chips, position 7 shows chip 7 % 3 = 1.
     */
    override fun getItem(position: Int): HealthRisk = super.getItem(position % size)
}
