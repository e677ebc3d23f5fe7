/*
 * Passes "spo2" to the shared day list. A picked date is parsed with "yyyy-MM-dd" into a timestamp
 * and sent as "arg2", with "arg1" fixed at 0. Dates in any other format will not parse as
 * intended.
 */
package com.solmetec.iben.module.data.spo2h

import android.content.Intent
import com.solmetec.iben.module.data.DailyDataListActivity
import com.solmetec.iben.tools.changeTimeToStamp

/**
 * The days of a month with SpO2 records; a day opens the SpO2 screen on that day's tab.
 */
class Spo2hDailyDataListActivity : DailyDataListActivity() {

    override fun onDaySelect(date: String) {
        startActivity(
            Intent(this, Spo2hDataSummaryActivity::class.java)
                .putExtra("arg1", 0)
                .putExtra("arg2", changeTimeToStamp(date, "yyyy-MM-dd"))
        )
    }

    override val dataModel = "spo2"
}
