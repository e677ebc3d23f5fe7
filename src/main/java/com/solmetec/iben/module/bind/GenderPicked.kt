/*
 * Shows the picked gender as text on the row at position, where 0 gives female and any other value
 * gives male, then refreshes that row.
 */
package com.solmetec.iben.module.bind

import com.solmetec.iben.R
import com.solmetec.iben.entity.WearerInfoItem
import com.solmetec.iben.tools.forString

class GenderPicked(private val item: WearerInfoItem, private val fragment: WearerInfoSetFragment, private val position: Int) : (Int) -> Unit {
    override fun invoke(value: Int) {
        item.content = forString(if (value == 0) R.string.female else R.string.male)
        fragment.wearerInfoAdapter.notifyItemChanged(position, com.liys.view.R.id.content)
    }
}
