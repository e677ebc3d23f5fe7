/*
 * Lists "heart_ecg" records. Each row names the grade whose gradeCode matches the record's grade.
 * A tap opens the ECG detail screen with the record's duid.
 */
package com.solmetec.iben.module.data.heart

import android.content.Intent
import com.solmetec.iben.R
import com.solmetec.iben.entity.HeartGradeEnum
import com.solmetec.iben.entity.MeasureRecord
import com.solmetec.iben.module.data.RecordListActivity

/** The ECG records, each with its result. */
class HeartEcgSummaryXtActivity : RecordListActivity() {
    override val titleRes = R.string.electrocardiogram
    override val measureItemType = "heart_ecg"
    override fun rowText(record: MeasureRecord) =
        HeartGradeEnum.values().firstOrNull { it.gradeCode == record.grade }?.gradeName ?: getString(R.string.no_ecg_result_yet)

    /**
     * Only the duid is passed, in "arg1".
     */
    override fun onRecordClick(record: MeasureRecord) =
        startActivity(Intent(this, HeartEcgDetailXtActivity::class.java).putExtra("arg1", record.duid))
}
