/*
 * Feeds WatchIntervalSetFragment the MF2 spo2Interval, with the switch on only when alertConfig's
 * spo2Switch is 1; save sends the interval, then the switch.
 */
package com.solmetec.iben.module.device.mf2

import com.solmetec.iben.R
import com.solmetec.iben.module.device.WatchIntervalSetFragment
import com.solmetec.iben.module.device.saveAlertSwitch

/**
 * How often the MF2 watch measures SpO₂, and whether a low one alerts.
 */
class MF2Spo2hSetFragment : WatchIntervalSetFragment() {
    override val titleRes = R.string.spo2h_measure_alert_setting

    override fun current() = watchActivity.mf2Setting?.spo2Interval

    override fun switchState() = watchActivity.alertConfig?.spo2Switch == 1

    /**
     * && short-circuits, so a rejected interval stops the spo2Switch change from being sent.
     */
    override suspend fun save(value: Int, isOn: Boolean) =
        MF2NetworkService.setSetting("spo2Interval" to value) && saveAlertSwitch(watchActivity, "spo2Switch", isOn)
}
