/*
 * Loads the dates that have a daily report for one member and shows each date as a row. Tapping a
 * row opens that day's report through ShowWebActivity.showHealthPortrait with the same member id.
 * familyUserId is resolved once, lazily, and used by both the load and the click. A progress
 * dialog covers the load.
 */
package com.solmetec.iben.module.home.main

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.h5.ShowWebActivity
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getList

/**
 * A member's daily health reports ("arg1" = the member's uid, the signed-in user's by default), newest first; each
 * opens its report page.
 */
class HealthHistoryActivity : CommonActivity() {

    /**
     * Falls back to the signed-in user's uid, then to an empty string when no user is stored.
     */
    private val familyUserId by lazy { intent.getStringExtra("arg1") ?: UserConfigMMKV.user?.uid.orEmpty() }

    private val historyAdapter by lazy { HealthHistoryAdapter(this) }

    override fun setViewLayout(): Int = R.layout.activity_health_history

    override fun initialize() {
        setAppBarTitle(R.string.health_history)
        findViewById<RecyclerView>(R.id.healthHistoryRecyclerView).adapter = historyAdapter
    }

    override fun bindEvent() {
        findViewById<View>(R.id.appBarLeftButton).setOnClickListener { finish() }
        // The clicked row's entity is the date string itself and is passed on as the report date.
        historyAdapter.setOnItemClickBlock { _, _, date ->
            ShowWebActivity.showHealthPortrait(this, 0, date, familyUserId)
        }
    }

    override fun doExtra() {
        // The third block shows the loading dialog before the request and the fourth dismisses it
        // afterwards.
        rxLifeScope.execute({
            // The dates are shown in the order the server returns them; nothing here sorts them.
            historyAdapter.setData(getList<String>("/health/report/dailyReportDate", hashMapOf("familyUserId" to familyUserId)).await())
        }, null, {
            showProgressDialog(R.string.loading)
        }, {
            dismissProgressDialog()
        })
    }

    class HealthHistoryAdapter(context: Context) : ListAdapter<String>(context, null) {
        override fun setViewLayout(type: Int): Int = R.layout.item_rv_health_history

        override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: String) {
            holder.containerView.findViewById<TextView>(R.id.healthHistoryDate).text = entity
        }
    }
}
