/*
 * Gives WatchAlertSetFragment the MF3 title; all behaviour comes from that base class.
 */
package com.solmetec.iben.module.device.mf3

import com.solmetec.iben.R
import com.solmetec.iben.module.device.WatchAlertSetFragment

/**
 * The MF3 watch's alerts.
 */
class MF3AlertSettingFragment : WatchAlertSetFragment() {
    override val titleRes = R.string.alert_reminder
}
