package com.solmetec.iben.module.data

import android.content.Context
import android.content.Intent
import com.solmetec.iben.R
import com.solmetec.iben.entity.MeasureRecord
import com.solmetec.iben.mmkv.UserConfigMMKV

/**
 * The risk of each measurement of a health card ("arg1", its card type), newest first.
 */
class RiskHistoryActivity : RecordListActivity() {
    override val titleRes = R.string.risk_history
    override val measureItemType get() = intent.getStringExtra("arg1").orEmpty()
    override val url = "/user/module/getGradeRecords"
    override val params: Map<String, Any?>
        get() = hashMapOf("uid" to UserConfigMMKV.selectedFamilyId, "cardType" to measureItemType)

    override fun rowText(record: MeasureRecord) = "${record.name}: ${record.value}  ${record.risk}"

    companion object {
        fun showRiskByType(context: Context, type: String) =
            context.startActivity(Intent(context, RiskHistoryActivity::class.java).putExtra("arg1", type))
    }
}
