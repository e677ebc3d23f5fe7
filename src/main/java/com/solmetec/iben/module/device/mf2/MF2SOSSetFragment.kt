/*
 * Reuses the L18 SOS screen whole, including its limit and its save request, and only reads the
 * starting numbers from mf2Setting.
 */
package com.solmetec.iben.module.device.mf2

import com.solmetec.iben.module.device.l18mf5.JiAiFSeriesSOSFragment
import com.solmetec.iben.module.device.toItems

/**
 * The numbers the MF2 watch calls for help, at most five: the L18 screen on the MF2 setting.
 */
class MF2SOSSetFragment : JiAiFSeriesSOSFragment() {
    override fun current() = watchActivity.mf2Setting?.sos.toItems()
}
