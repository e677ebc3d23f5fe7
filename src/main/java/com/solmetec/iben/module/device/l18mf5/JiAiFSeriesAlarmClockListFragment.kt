/*
 * Alarms are kept comma-joined under "alarms".
 */
package com.solmetec.iben.module.device.l18mf5

import com.solmetec.iben.R
import com.solmetec.iben.module.device.WatchListSetFragment
import com.solmetec.iben.module.device.toItems
import com.solmetec.iben.tools.showCenterToast

/**
 * The L18 watch's alarms, as HH:mm.
 */
class JiAiFSeriesAlarmClockListFragment : WatchListSetFragment() {
    override val titleRes = R.string.alarm_settings

    override val hintRes = R.string.plz_input_alarm_time

    /**
     * Only zero-padded 24-hour times pass: "07:30" and "23:59" match, while "7:30" and "24:00" are
     * refused with a toast.
     */
    override fun check(value: String, items: List<String>) =
        Regex("([01][0-9]|2[0-3]):[0-5][0-9]").matches(value).also { if (!it) showCenterToast(R.string.plz_input_alarm_time) }

    override fun current() = watchActivity.l18Setting?.alarms.toItems()

    override suspend fun save(items: List<String>) =
        JiAiFSeriesNetworkService.setSetting("alarms" to items.joinToString(","))
}
