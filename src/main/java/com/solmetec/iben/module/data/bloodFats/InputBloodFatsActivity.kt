/*
 * Three fields, so value, value2 and value3 follow the hint order: ldl, total cholesterol, hdl.
 */
package com.solmetec.iben.module.data.bloodFats

import com.solmetec.iben.R
import com.solmetec.iben.module.data.MeasureInputActivity

/** LDL, total and HDL cholesterol, all three at once. */
class InputBloodFatsActivity : MeasureInputActivity() {
    override val titleRes = R.string.input_blood_fats
    override val measureItemType = "bf"
    override val fields = listOf(R.string.ldl_mmol, R.string.total_cholesterol_mmol, R.string.hdl_mmol)
}
