/*
 * Posts one "tw" reading, labelled with the celsius unit, to COMMIT_DATA, and returns its time in
 * "arg1".
 */
package com.solmetec.iben.module.data.temperature

import com.solmetec.iben.R
import com.solmetec.iben.module.data.InputDataActivity

class InputTemperatureActivity : InputDataActivity() {
    override val measureItemType = "tw"
    override val titleRes = R.string.input_temperature
    override val unitRes = R.string.celsius
}
