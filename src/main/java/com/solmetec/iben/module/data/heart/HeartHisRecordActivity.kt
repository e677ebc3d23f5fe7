/*
 * Lists "heart_rate" records, cut down to whole beats. For example, 72.8 shows "72" followed by
 * the beats_per_min string.
 */
package com.solmetec.iben.module.data.heart

import com.solmetec.iben.R
import com.solmetec.iben.entity.MeasureRecord
import com.solmetec.iben.module.data.RecordListActivity
import com.solmetec.iben.tools.forString

class HeartHisRecordActivity : RecordListActivity() {
    override val titleRes = R.string.heart_rate_history
    override val measureItemType = "heart_rate"
    override fun rowText(record: MeasureRecord) = "${record.value?.toInt()} ${forString(R.string.beats_per_min)}"
}
