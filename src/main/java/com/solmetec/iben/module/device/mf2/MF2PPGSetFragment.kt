/*
 * Feeds WatchIntervalSetFragment the MF2 ppgInterval, and saves a chosen value under that key
 * through MF2NetworkService.setSetting, ignoring the switch flag.
 */
package com.solmetec.iben.module.device.mf2

import com.solmetec.iben.R
import com.solmetec.iben.module.device.WatchIntervalSetFragment

/**
 * How often the MF2 watch takes a PPG reading.
 */
class MF2PPGSetFragment : WatchIntervalSetFragment() {
    override val titleRes = R.string.ppg_measure_setting

    override fun current() = watchActivity.mf2Setting?.ppgInterval

    override suspend fun save(value: Int, isOn: Boolean) =
        MF2NetworkService.setSetting("ppgInterval" to value)
}
