/*
 * Lists "hba1c" records. Each row is the value with a percent sign, then the risk, for example
 * "6.1% " followed by the risk text.
 */
package com.solmetec.iben.module.data.bloodSugar

import com.solmetec.iben.R
import com.solmetec.iben.entity.MeasureRecord
import com.solmetec.iben.module.data.RecordListActivity

/** The member's HbA1c readings. */
class GHbDataActivity : RecordListActivity() {
    override val titleRes = R.string.hba1c
    override val measureItemType = "hba1c"
    override fun rowText(record: MeasureRecord) = "${record.value}% ${record.risk}"
}
