/*
 * Lists "heart_ppg" records. Each row's text is only the risk, blank when there is none, with the
 * time still added by the base list.
 */
package com.solmetec.iben.module.data.heart

import com.solmetec.iben.R
import com.solmetec.iben.entity.MeasureRecord
import com.solmetec.iben.module.data.RecordListActivity

/** The PPG rhythm results, each with its kind. */
class HeartPpgDataXtActivity : RecordListActivity() {
    override val titleRes = R.string.ppg_records
    override val measureItemType = "heart_ppg"
    override fun rowText(record: MeasureRecord) = record.risk.orEmpty()
}
