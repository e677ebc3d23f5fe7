/*
 * Passes "heart_rate" to the shared day list. A picked day opens HeartDailyDataActivity with the
 * date string in "arg1".
 */
package com.solmetec.iben.module.data.heart

import android.content.Intent
import com.solmetec.iben.module.data.DailyDataListActivity

class HeartDailyDataListActivity : DailyDataListActivity() {

    override fun onDaySelect(date: String) {
        startActivity(Intent(this, HeartDailyDataActivity::class.java).putExtra("arg1", date))
    }

    override val dataModel = "heart_rate"
}
