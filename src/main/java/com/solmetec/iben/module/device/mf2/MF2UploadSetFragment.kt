/*
 * Feeds WatchIntervalSetFragment the MF2 uploadInterval, and saves a chosen value under that key
 * through MF2NetworkService.setSetting, ignoring the switch flag.
 */
package com.solmetec.iben.module.device.mf2

import com.solmetec.iben.R
import com.solmetec.iben.module.device.WatchIntervalSetFragment

/**
 * How often the MF2 watch uploads its data.
 */
class MF2UploadSetFragment : WatchIntervalSetFragment() {
    override val titleRes = R.string.data_upload_interval_setting

    override fun current() = watchActivity.mf2Setting?.uploadInterval

    override suspend fun save(value: Int, isOn: Boolean) =
        MF2NetworkService.setSetting("uploadInterval" to value)
}
