/*
 * Sends the restart command through JiAiFSeriesNetworkService and, only after that suspend call
 * returns, shows a centered command-sent toast; no result is checked.
 */
package com.solmetec.iben.module.device

import com.solmetec.iben.R
import com.solmetec.iben.module.device.l18mf5.JiAiFSeriesNetworkService
import com.solmetec.iben.tools.showCenterToast

class ReStartDeviceCoroutine {
    suspend fun run() {
        JiAiFSeriesNetworkService.reStartDevice()
        R.string.command_sent.showCenterToast()
    }
}
