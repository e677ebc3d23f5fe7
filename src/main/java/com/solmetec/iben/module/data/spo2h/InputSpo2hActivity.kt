/*
 * Posts one "spo2" reading, labelled with the percent unit, to COMMIT_DATA, and returns its time
 * to the caller.
 */
package com.solmetec.iben.module.data.spo2h

import com.solmetec.iben.R
import com.solmetec.iben.module.data.InputDataActivity

class InputSpo2hActivity : InputDataActivity() {
    override val measureItemType = "spo2"
    override val titleRes = R.string.input_spo2h
    override val unitRes = R.string.percent
}
