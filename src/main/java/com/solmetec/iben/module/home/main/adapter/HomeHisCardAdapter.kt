/*
 * Adapts the list of report dates with one extra row on top that holds the count of report days.
 * getItemCount and getItem shift every date down by one place.
 */
package com.solmetec.iben.module.home.main.adapter

import android.content.Context
import android.widget.TextView
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.solmetec.iben.R

/**
 * The history card: how many days have a daily report, then the latest of those days.
 */
class HomeHisCardAdapter(context: Context) : ListAdapter<String>(context, null) {

    private var totalDayCount = 0

    fun setTotalDayCount(count: Int) {
        totalDayCount = count
        // Redraws all rows so that the top row picks up the new count.
        notifyDataSetChanged()
    }

    /**
     * E.g. 3 dates give 4 rows: row 0 holds the count text, and rows 1 to 3 hold the dates at 0 to
     * 2.
     */
    override fun getItemCount(): Int = super.getItemCount() + 1

    override fun getItem(position: Int): String =
        if (position == 0) String.format(context.getString(R.string.format_report_days), totalDayCount) else super.getItem(position - 1)

    override fun setViewLayout(type: Int): Int = R.layout.item_rv_home_his_card

    override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: String) {
        holder.containerView.findViewById<TextView>(R.id.hisDate).text = entity
    }
}
