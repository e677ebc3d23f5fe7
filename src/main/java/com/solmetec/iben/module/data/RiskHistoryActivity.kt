package com.solmetec.iben.module.data

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.round
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.common.FunctionItemAdapter
import com.solmetec.iben.entity.FunctionItem
import com.solmetec.iben.entity.GradeRecord
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.Api
import com.solmetec.iben.network.ResultBodyArrayParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.tools.addPaddingItemDecoration
import com.solmetec.iben.tools.forString
import rxhttp.toParser

/**
 * The selected member's readings of the card "arg1" (such as "Weight"), newest first, each with the risk it was
 * graded.
 */
class RiskHistoryActivity : CommonActivity() {

    private val adapter by lazy { FunctionItemAdapter(this) }

    override fun setViewLayout(): Int = R.layout.activity_raging_detail

    override fun initialize() {
        setAppBarTitle(R.string.risk_history)
        findViewById<RecyclerView>(R.id.ragingList).adapter = adapter
        findViewById<RecyclerView>(R.id.ragingList).addPaddingItemDecoration()
    }

    override fun bindEvent() {
        findViewById<View>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
    }

    override fun doExtra() {
        execute(rxLifeScope, {
            val records = getRequest(
                Api.DataSummaryModule.RISK_HISTORY_RECORD,
                hashMapOf("familyUserId" to UserConfigMMKV.selectedFamilyId, "cardType" to intent.getStringExtra("arg1"))
            ).toParser(object : ResultBodyArrayParser<GradeRecord>() {}).await()
            adapter.setData(records.map {
                FunctionItem(
                    0, TimeKit.toPatternString(it.recordTime, "yyyy-MM-dd HH:mm") + "  " + (it.value?.round(1) ?: "--"),
                    it.gradeName ?: forString(R.string.normal)
                )
            })
            findViewById<View>(R.id.emptyRaging).visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
        }, null, { showProgressDialog(R.string.loading) }, { dismissProgressDialog() })
    }

    companion object {
        fun showRiskByType(context: Context, type: String) {
            context.startActivity(Intent(context, RiskHistoryActivity::class.java).putExtra("arg1", type))
        }
    }
}
