/*
 * Looks up the explanation in the sleep_item_explain array at index type minus one, so type 1
 * takes the first entry. The app-bar title comes from "arg2". showExplain fills both extras from a
 * SleepStatisticVo.
 */
package com.solmetec.iben.module.data.sleep

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.SleepStatisticVo

/**
 * What one row of the sleep item list means: "arg1" is the row's type (1 total, 2 deep, 3 light, 4 REM,
 * 5 wakes), "arg2" its title.
 */
class SleepSubModuleExplainActivity : CommonActivity() {

    override fun setViewLayout(): Int = R.layout.activity_sleep_sub_module_explain

    override fun initialize() {
        setAppBarTitle(intent.getStringExtra("arg2").orEmpty())
        findViewById<TextView>(R.id.explainContent).text =
            resources.getStringArray(R.array.sleep_item_explain).getOrNull(intent.getIntExtra("arg1", 0) - 1)
    }

    override fun bindEvent() {
        findViewById<View>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
    }

    companion object {
        fun showExplain(context: Context, item: SleepStatisticVo) {
            context.startActivity(
                Intent(context, SleepSubModuleExplainActivity::class.java)
                    .putExtra("arg1", item.type)
                    .putExtra("arg2", item.title?.toString())
            )
        }
    }
}
