/*
 * Opens the blood pressure detail screen for a day picked in the shared daily list, passing the
 * date as the "arg1" extra that screen reads.
 */
package com.solmetec.iben.module.data.bloodPressure

import android.content.Intent
import com.solmetec.iben.module.data.DailyDataListActivity

class BloodPressureDailyDataListActivity : DailyDataListActivity() {

    override fun onDaySelect(date: String) {
        val intent = Intent(this, BloodPressureDailyDataActivity::class.java)
        intent.putExtra("arg1", date)
        startActivity(intent)
    }

    override val dataModel = "bp"
}
