/*
 * Gives WatchAlertSetFragment the MF2 title; all behaviour comes from that base class.
 */
package com.solmetec.iben.module.device.mf2

import com.solmetec.iben.R
import com.solmetec.iben.module.device.WatchAlertSetFragment

/**
 * The MF2 watch's alerts.
 */
class MF2AlertSettingFragment : WatchAlertSetFragment() {
    override val titleRes = R.string.alert_setting
}
