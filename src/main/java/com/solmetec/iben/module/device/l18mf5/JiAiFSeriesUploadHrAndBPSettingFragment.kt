/*
 * Feeds WatchIntervalSetFragment the L18 heart-rate and blood-pressure interval from l18Setting,
 * and saves a chosen value as hrInterval through JiAiFSeriesNetworkService.setSetting, ignoring
 * the switch flag.
 */
package com.solmetec.iben.module.device.l18mf5

import com.solmetec.iben.R
import com.solmetec.iben.module.device.WatchIntervalSetFragment

/**
 * How often the L18 watch measures heart rate and blood pressure.
 */
class JiAiFSeriesUploadHrAndBPSettingFragment : WatchIntervalSetFragment() {
    override val titleRes = R.string.hr_and_bp_frequency

    override fun current() = watchActivity.l18Setting?.hrInterval

    override suspend fun save(value: Int, isOn: Boolean) =
        JiAiFSeriesNetworkService.setSetting("hrInterval" to value)
}
