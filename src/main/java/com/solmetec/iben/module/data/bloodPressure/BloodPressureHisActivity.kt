/*
 * Lists "bp" records as "value/value2", cut down to whole numbers. For example, 120.6 and 80.2
 * show as "120/80" followed by the mmhg string.
 */
package com.solmetec.iben.module.data.bloodPressure

import com.solmetec.iben.R
import com.solmetec.iben.entity.MeasureRecord
import com.solmetec.iben.module.data.RecordListActivity
import com.solmetec.iben.tools.forString

class BloodPressureHisActivity : RecordListActivity() {
    override val titleRes = R.string.blood_pressure_history
    override val measureItemType = "bp"
    override fun rowText(record: MeasureRecord) =
        "${record.value?.toInt()}/${record.value2?.toInt()} ${forString(R.string.mmhg)}"
}
