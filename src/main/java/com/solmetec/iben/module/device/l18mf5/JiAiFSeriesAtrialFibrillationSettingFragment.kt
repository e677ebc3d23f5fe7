/*
 * Sets the L18 watch's atrial fibrillation check, sending afSwitch as 1 or 0 and afInterval in
 * minutes. switchState is never null, so the switch is always shown, and a missing setting reads
 * as off.
 */
package com.solmetec.iben.module.device.l18mf5

import com.solmetec.iben.R
import com.solmetec.iben.module.device.WatchIntervalSetFragment

/**
 * Whether, and how often, the L18 watch checks for atrial fibrillation.
 */
class JiAiFSeriesAtrialFibrillationSettingFragment : WatchIntervalSetFragment() {
    override val titleRes = R.string.atrial_fibrillation_measure_setting

    override fun current() = watchActivity.l18Setting?.afInterval

    override fun switchState() = watchActivity.l18Setting?.afSwitch == 1

    override suspend fun save(value: Int, isOn: Boolean) =
        JiAiFSeriesNetworkService.setSetting("afSwitch" to if (isOn) 1 else 0, "afInterval" to value)
}
