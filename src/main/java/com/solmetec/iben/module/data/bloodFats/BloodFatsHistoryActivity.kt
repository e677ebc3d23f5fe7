/*
 * Lists "bf" records. Each row is the record's name, then its value, then the mmolL unit string,
 * for example "name: 2.6" followed by the unit.
 */
package com.solmetec.iben.module.data.bloodFats

import com.solmetec.iben.R
import com.solmetec.iben.entity.MeasureRecord
import com.solmetec.iben.module.data.RecordListActivity
import com.solmetec.iben.tools.forString

class BloodFatsHistoryActivity : RecordListActivity() {
    override val titleRes = R.string.blood_fats_history
    override val measureItemType = "bf"
    override fun rowText(record: MeasureRecord) = "${record.name}: ${record.value} ${forString(R.string.mmolL)}"
}
