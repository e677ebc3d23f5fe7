/*
 * Shows the MF3 heart-rate interval in minutes with the heartSwitch alert, and saves both in turn.
 */
package com.solmetec.iben.module.device.mf3

import com.solmetec.iben.R
import com.solmetec.iben.module.device.WatchIntervalSetFragment
import com.solmetec.iben.module.device.saveAlertSwitch

/**
 * How often the MF3 watch measures heart rate, and whether an abnormal one alerts.
 */
class MF3HrSetFragment : WatchIntervalSetFragment() {
    override val titleRes = R.string.hr_measure_alert_setting

    /**
     * hrstart is held in seconds, so 1800 shows as 30; integer division makes 90 show as 1.
     */
    override fun current() = watchActivity.mf3Setting?.hrstart?.div(60)

    override fun switchState() = watchActivity.alertConfig?.heartSwitch == 1

    override suspend fun save(value: Int, isOn: Boolean) =
        MF3NetworkService.setHrMeasureSetting(value) && saveAlertSwitch(watchActivity, "heartSwitch", isOn)
}
