/*
 * One list serves two item types, chosen by "arg1". Without the extra it falls back to "uc". The
 * title, the unit text and the base params' type all follow that one value.
 */
package com.solmetec.iben.module.data.bloodSugar

import android.content.Context
import android.content.Intent
import com.solmetec.iben.R
import com.solmetec.iben.entity.MeasureRecord
import com.solmetec.iben.module.data.RecordListActivity

/** The member's blood-ketone ("arg1" "uc") or uric-acid ("ua") readings. */
class UcOrUaHistoryActivity : RecordListActivity() {
    /**
     * Lazy, so the intent is read on first use. The base params and the title then both see the
     * same value.
     */
    override val measureItemType by lazy { intent.getStringExtra("arg1") ?: "uc" }
    /**
     * A getter, so the title always matches measureItemType. Any value other than "uc" gets the
     * uric-acid title.
     */
    override val titleRes get() = if (measureItemType == "uc") R.string.blood_ketone else R.string.uric_acid
    /**
     * The units are literals here rather than resources. For example, a "ua" value of 360 shows
     * "360" followed by μmol/L and the risk.
     */
    override fun rowText(record: MeasureRecord) = "${record.value} ${if (measureItemType == "uc") "mmol/L" else "μmol/L"} ${record.risk}"

    companion object {
        fun showUCHistory(context: Context) =
            context.startActivity(Intent(context, UcOrUaHistoryActivity::class.java).putExtra("arg1", "uc"))

        fun showUAHistory(context: Context) =
            context.startActivity(Intent(context, UcOrUaHistoryActivity::class.java).putExtra("arg1", "ua"))
    }
}
