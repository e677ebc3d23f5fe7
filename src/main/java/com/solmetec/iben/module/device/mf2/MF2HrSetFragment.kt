/*
 * Feeds WatchIntervalSetFragment the MF2 hrInterval, with the switch on only when alertConfig's
 * heartSwitch is 1; save sends the interval and then the switch.
 */
package com.solmetec.iben.module.device.mf2

import com.solmetec.iben.R
import com.solmetec.iben.module.device.WatchIntervalSetFragment
import com.solmetec.iben.module.device.saveAlertSwitch

/**
 * How often the MF2 watch measures heart rate, and whether an abnormal one alerts.
 */
class MF2HrSetFragment : WatchIntervalSetFragment() {
    override val titleRes = R.string.hr_measure_alert_setting

    override fun current() = watchActivity.mf2Setting?.hrInterval

    override fun switchState() = watchActivity.alertConfig?.heartSwitch == 1

    /**
     * && short-circuits, so a rejected interval stops the heartSwitch change from being sent.
     */
    override suspend fun save(value: Int, isOn: Boolean) =
        MF2NetworkService.setSetting("hrInterval" to value) && saveAlertSwitch(watchActivity, "heartSwitch", isOn)
}
