/*
 * Feeds WatchIntervalSetFragment the MF2 hrvInterval, and saves a chosen value under that key
 * through MF2NetworkService.setSetting; the switch flag is not used.
 */
package com.solmetec.iben.module.device.mf2

import com.solmetec.iben.R
import com.solmetec.iben.module.device.WatchIntervalSetFragment

/**
 * How often the MF2 watch measures heart rate variability.
 */
class MF2HRVSetFragment : WatchIntervalSetFragment() {
    override val titleRes = R.string.hrv_measure_setting

    override fun current() = watchActivity.mf2Setting?.hrvInterval

    override suspend fun save(value: Int, isOn: Boolean) =
        MF2NetworkService.setSetting("hrvInterval" to value)
}
