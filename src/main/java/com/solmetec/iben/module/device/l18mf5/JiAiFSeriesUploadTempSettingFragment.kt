/*
 * Feeds WatchIntervalSetFragment the L18 tempInterval, with the switch shown on only when
 * alertConfig's twSwitch is 1; save sends the interval first, then the switch.
 */
package com.solmetec.iben.module.device.l18mf5

import com.solmetec.iben.R
import com.solmetec.iben.module.device.WatchIntervalSetFragment
import com.solmetec.iben.module.device.saveAlertSwitch

/**
 * How often the L18 watch measures temperature, and whether a fever alerts.
 */
class JiAiFSeriesUploadTempSettingFragment : WatchIntervalSetFragment() {
    override val titleRes = R.string.temperature_menu

    override fun current() = watchActivity.l18Setting?.tempInterval

    override fun switchState() = watchActivity.alertConfig?.twSwitch == 1

    /**
     * && short-circuits, so if the interval is not accepted the twSwitch change is never sent.
     */
    override suspend fun save(value: Int, isOn: Boolean) =
        JiAiFSeriesNetworkService.setSetting("tempInterval" to value) && saveAlertSwitch(watchActivity, "twSwitch", isOn)
}
