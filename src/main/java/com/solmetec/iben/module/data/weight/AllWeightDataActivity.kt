/*
 * Loads every weight record of the selected family member in one request and lists each record as
 * a row. Each row shows the recording time and the weight rounded to one decimal with the kilogram
 * unit.
 */
package com.solmetec.iben.module.data.weight

import android.view.View
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.round
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.common.FunctionItemAdapter
import com.solmetec.iben.entity.FunctionItem
import com.solmetec.iben.entity.WeightItem
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.Api
import com.solmetec.iben.network.ResultBodyArrayParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.tools.addPaddingItemDecoration
import com.solmetec.iben.tools.forString
import rxhttp.toParser

/**
 * Every weight the selected member has recorded, newest first.
 */
class AllWeightDataActivity : CommonActivity() {

    /**
     * The adapter is created on first use. initialize attaches it before doExtra fills it.
     */
    private val adapter by lazy { FunctionItemAdapter(this) }

    override fun setViewLayout(): Int = R.layout.activity_all_weight_data

    override fun initialize() {
        setAppBarTitle(R.string.all_records)
        findViewById<RecyclerView>(R.id.weightDataList).adapter = adapter
        findViewById<RecyclerView>(R.id.weightDataList).addPaddingItemDecoration()
    }

    override fun bindEvent() {
        findViewById<View>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
    }

    /**
     * Loading runs under a progress dialog that is dismissed at the end. No error handler is
     * passed.
     */
    override fun doExtra() {
        execute(rxLifeScope, {
            // The uid sent is the family member selected in the user config, not always the
            // signed-in user.
            val list = getRequest(Api.Weight.QUERY_ALL_WEIGHT_DATA, hashMapOf("uid" to UserConfigMMKV.selectedFamilyId))
                .toParser(object : ResultBodyArrayParser<WeightItem>() {}).await()
            adapter.setData(list.map {
                // Each row gets icon id 0. Its title is the time as yyyy-MM-dd HH:mm, and its
                // value is the rounded weight followed by the unit string.
                FunctionItem(0, TimeKit.toPatternString(it.recordTime, "yyyy-MM-dd HH:mm"), round(it.weight, 1) + forString(R.string.kg))
            })
            // The empty placeholder is hidden again whenever data arrives, so a reload with
            // records clears it.
            findViewById<View>(R.id.emptyWeightData).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        }, null, { showProgressDialog(R.string.loading) }, { dismissProgressDialog() })
    }
}
