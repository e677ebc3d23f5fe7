/*
 * Handles a picked birthday: the row at position shows the age in whole years, the fragment keeps
 * the date as text, and only that row is refreshed.
 */
package com.solmetec.iben.module.bind

import com.jstudio.jkit.TimeKit
import com.liys.view.R
import com.solmetec.iben.entity.WearerInfoItem
import java.util.Date

class BirthdayPicked(private val item: WearerInfoItem, private val fragment: WearerInfoSetFragment, private val position: Int) : (Date) -> Unit {
    override fun invoke(date: Date) {
        // Age in years, using 365-day years
        val age = (System.currentTimeMillis() - date.time) / 1000.0f / (365 * 24 * 3600)
        // Whole years only: 30.6 years is 30.
        item.content = "${age.toInt()}"
        // The row shows the age, while the fragment keeps the date itself.
        fragment.birthday = TimeKit.toPatternString(date.time, "yyyy-MM-dd")
        fragment.wearerInfoAdapter.notifyItemChanged(position, R.id.content)
    }
}
