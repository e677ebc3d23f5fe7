/*
 * Feeds WatchIntervalSetFragment the L18 spo2Interval, with the switch shown on only when
 * alertConfig's spo2Switch is 1; save sends the interval first, then the switch.
 */
package com.solmetec.iben.module.device.l18mf5

import com.solmetec.iben.R
import com.solmetec.iben.module.device.WatchIntervalSetFragment
import com.solmetec.iben.module.device.saveAlertSwitch

/**
 * How often the L18 watch measures SpO₂, and whether a low one alerts.
 */
class JiAiFSeriesUploadSpo2hSettingFragment : WatchIntervalSetFragment() {
    override val titleRes = R.string.spo2h_alert_setting

    override fun current() = watchActivity.l18Setting?.spo2Interval

    override fun switchState() = watchActivity.alertConfig?.spo2Switch == 1

    /**
     * && short-circuits, so if the interval is not accepted the spo2Switch change is never sent.
     */
    override suspend fun save(value: Int, isOn: Boolean) =
        JiAiFSeriesNetworkService.setSetting("spo2Interval" to value) && saveAlertSwitch(watchActivity, "spo2Switch", isOn)
}
