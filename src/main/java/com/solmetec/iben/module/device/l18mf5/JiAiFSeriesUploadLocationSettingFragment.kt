/*
 * Feeds WatchIntervalSetFragment the L18 locationInterval from l18Setting, and saves a chosen
 * value under the same key through JiAiFSeriesNetworkService.setSetting, ignoring the switch flag.
 */
package com.solmetec.iben.module.device.l18mf5

import com.solmetec.iben.R
import com.solmetec.iben.module.device.WatchIntervalSetFragment

/**
 * How often the L18 watch reports where it is.
 */
class JiAiFSeriesUploadLocationSettingFragment : WatchIntervalSetFragment() {
    override val titleRes = R.string.locate_setting

    override fun current() = watchActivity.l18Setting?.locationInterval

    override suspend fun save(value: Int, isOn: Boolean) =
        JiAiFSeriesNetworkService.setSetting("locationInterval" to value)
}
