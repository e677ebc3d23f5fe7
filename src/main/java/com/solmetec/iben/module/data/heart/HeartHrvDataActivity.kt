/*
 * Lists "hrv" records, each showing the raw value followed by the millis_sec unit string.
 */
package com.solmetec.iben.module.data.heart

import com.solmetec.iben.R
import com.solmetec.iben.entity.MeasureRecord
import com.solmetec.iben.module.data.RecordListActivity
import com.solmetec.iben.tools.forString

class HeartHrvDataActivity : RecordListActivity() {
    override val titleRes = R.string.hrv
    override val measureItemType = "hrv"
    override fun rowText(record: MeasureRecord) = "${record.value} ${forString(R.string.millis_sec)}"
}
