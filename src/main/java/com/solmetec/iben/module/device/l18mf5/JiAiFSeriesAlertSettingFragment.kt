/*
 * Shows the shared alert switches under the alert reminder title.
 */
package com.solmetec.iben.module.device.l18mf5

import com.solmetec.iben.R
import com.solmetec.iben.module.device.WatchAlertSetFragment

/**
 * The L18 watch's alerts.
 */
class JiAiFSeriesAlertSettingFragment : WatchAlertSetFragment() {
    override val titleRes = R.string.alert_reminder
}
