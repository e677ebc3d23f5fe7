/*
 * Passes "sleep" as the data model to the shared day list. The empty onDaySelect meets the base
 * contract without opening anything.
 */
package com.solmetec.iben.module.data.sleep

import com.solmetec.iben.module.data.DailyDataListActivity

/**
 * The days of a month with sleep records. Sleep has no day detail screen, so a day leads nowhere.
 */
class SleepDailyDataListActivity : DailyDataListActivity() {

    override fun onDaySelect(date: String) {}

    override val dataModel = "sleep"
}
