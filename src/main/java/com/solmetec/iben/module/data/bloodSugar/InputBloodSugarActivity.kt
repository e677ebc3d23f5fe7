/*
 * A single field, posted as value to the manual blood-sugar endpoint instead of the default upload
 * url.
 */
package com.solmetec.iben.module.data.bloodSugar

import com.solmetec.iben.R
import com.solmetec.iben.module.data.MeasureInputActivity
import com.solmetec.iben.network.Api

class InputBloodSugarActivity : MeasureInputActivity() {
    override val titleRes = R.string.input_blood_sugar
    override val measureItemType = "bs"
    override val fields = listOf(R.string.blood_sugar_mmol)
    override val url = Api.BloodSugar.UPLOAD_DATA_MANUAL
}
