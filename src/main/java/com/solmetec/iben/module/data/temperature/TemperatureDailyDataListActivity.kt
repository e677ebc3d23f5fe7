/*
 * Opens the temperature detail for a day chosen in the shared daily list. The date is passed as
 * the "arg1" extra that TemperatureDailyDataActivity reads.
 */
package com.solmetec.iben.module.data.temperature

import android.content.Intent
import com.solmetec.iben.module.data.DailyDataListActivity

class TemperatureDailyDataListActivity : DailyDataListActivity() {

    override fun onDaySelect(date: String) {
        val intent = Intent(this, TemperatureDailyDataActivity::class.java)
        intent.putExtra("arg1", date)
        startActivity(intent)
    }

    override val dataModel = "tw"
}
