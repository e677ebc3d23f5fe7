/*
 * The same blood-pressure record list, narrowed to a time window by adding two keys to the base
 * params. Each row also ends with the record's risk.
 */
package com.solmetec.iben.module.data.bloodPressure

import com.solmetec.iben.R
import com.solmetec.iben.entity.MeasureRecord
import com.solmetec.iben.module.data.RecordListActivity
import com.solmetec.iben.tools.forString

/**
 * The readings of a period ("arg1" start, "arg2" end) with the risk each shows.
 */
class BloodPressureRagingDetailActivity : RecordListActivity() {
    override val titleRes = R.string.blood_pressure_raging_detail
    override val measureItemType = "bp"
    /**
     * A getter, so the defaults are read again each time. A missing start becomes 0 and a missing
     * end becomes the current time, so with no extras the window covers everything up to now.
     */
    override val params: Map<String, Any?>
        get() = super.params + mapOf(
            "beginTimestamp" to intent.getLongExtra("arg1", 0L),
            "endTimestamp" to intent.getLongExtra("arg2", System.currentTimeMillis())
        )

    override fun rowText(record: MeasureRecord) =
        "${record.value?.toInt()}/${record.value2?.toInt()} ${forString(R.string.mmhg)}  ${record.risk}"
}
