/*
 * Feeds WatchIntervalSetFragment the MF2 tempInterval, with the switch on only when alertConfig's
 * twSwitch is 1; save sends the interval, then the switch.
 */
package com.solmetec.iben.module.device.mf2

import com.solmetec.iben.R
import com.solmetec.iben.module.device.WatchIntervalSetFragment
import com.solmetec.iben.module.device.saveAlertSwitch

/**
 * How often the MF2 watch measures temperature, and whether a fever alerts.
 */
class MF2TempSetFragment : WatchIntervalSetFragment() {
    override val titleRes = R.string.temp_measure_alert_setting

    override fun current() = watchActivity.mf2Setting?.tempInterval

    override fun switchState() = watchActivity.alertConfig?.twSwitch == 1

    /**
     * && short-circuits, so a rejected interval stops the twSwitch change from being sent.
     */
    override suspend fun save(value: Int, isOn: Boolean) =
        MF2NetworkService.setSetting("tempInterval" to value) && saveAlertSwitch(watchActivity, "twSwitch", isOn)
}
