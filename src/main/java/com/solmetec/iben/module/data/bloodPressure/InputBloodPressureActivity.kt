/*
 * Two fields are posted as value and value2 to the default upload endpoint, and the third input is
 * hidden.
 */
package com.solmetec.iben.module.data.bloodPressure

import com.solmetec.iben.R
import com.solmetec.iben.module.data.MeasureInputActivity

class InputBloodPressureActivity : MeasureInputActivity() {
    override val titleRes = R.string.input_blood_pressure
    override val measureItemType = "bp"
    override val fields = listOf(R.string.systolic_mmhg, R.string.diastolic_mmhg)
}
