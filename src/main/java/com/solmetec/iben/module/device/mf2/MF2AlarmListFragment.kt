/*
 * Edits the MF2 alarm list through WatchListSetFragment: each entry must be a 24-hour time,
 * current splits mf2Setting's alarms into items, and save sends the list joined by bare commas as
 * the alarms setting.
 */
package com.solmetec.iben.module.device.mf2

import com.solmetec.iben.R
import com.solmetec.iben.module.device.WatchListSetFragment
import com.solmetec.iben.module.device.toItems
import com.solmetec.iben.tools.showCenterToast

/**
 * The MF2 watch's alarms, as HH:mm.
 */
class MF2AlarmListFragment : WatchListSetFragment() {
    override val titleRes = R.string.alarm_settings

    override val hintRes = R.string.plz_input_alarm_time

    /**
     * matches needs the whole string: 07:30 and 23:59 pass, while 7:30 and 24:00 fail and show the
     * hint again as a toast.
     */
    override fun check(value: String, items: List<String>) =
        Regex("([01][0-9]|2[0-3]):[0-5][0-9]").matches(value).also { if (!it) showCenterToast(R.string.plz_input_alarm_time) }

    override fun current() = watchActivity.mf2Setting?.alarms.toItems()

    override suspend fun save(items: List<String>) =
        MF2NetworkService.setSetting("alarms" to items.joinToString(","))
}
