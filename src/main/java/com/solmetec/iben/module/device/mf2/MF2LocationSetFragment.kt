/*
 * Feeds WatchIntervalSetFragment the MF2 locationInterval, and saves a chosen value under that key
 * through MF2NetworkService.setSetting; the switch flag is not used.
 */
package com.solmetec.iben.module.device.mf2

import com.solmetec.iben.R
import com.solmetec.iben.module.device.WatchIntervalSetFragment

/**
 * How often the MF2 watch reports where it is.
 */
class MF2LocationSetFragment : WatchIntervalSetFragment() {
    override val titleRes = R.string.locate_setting

    override fun current() = watchActivity.mf2Setting?.locationInterval

    override suspend fun save(value: Int, isOn: Boolean) =
        MF2NetworkService.setSetting("locationInterval" to value)
}
