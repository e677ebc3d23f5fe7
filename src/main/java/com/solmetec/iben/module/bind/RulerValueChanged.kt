/*
 * Writes the ruler value, rounded to one decimal, as the row's text and refreshes the whole row
 * without a payload.
 */
package com.solmetec.iben.module.bind

import com.jstudio.jkit.round
import com.solmetec.iben.entity.WearerInfoItem

class RulerValueChanged(private val item: WearerInfoItem, private val fragment: WearerInfoSetFragment, private val position: Int) : (Float) -> Unit {
    override fun invoke(value: Float) {
        item.content = value.round(1)
        fragment.wearerInfoAdapter.notifyItemChanged(position)
    }
}
