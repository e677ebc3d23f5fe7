/*
 * Shows the shared input screen for weight, with its title and the kilogram unit.
 */
package com.solmetec.iben.module.data.weight

import com.solmetec.iben.R
import com.solmetec.iben.module.data.InputDataActivity

class InputWeightActivity : InputDataActivity() {
    override val measureItemType = "weight"
    override val titleRes = R.string.input_weight
    override val unitRes = R.string.kg
}
