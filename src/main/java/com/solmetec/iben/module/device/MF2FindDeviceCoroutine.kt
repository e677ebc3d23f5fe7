/*
 * Sends the find-device command through MF2NetworkService, then toasts that it was sent; if the
 * call throws, no toast appears.
 */
package com.solmetec.iben.module.device

import com.jstudio.jkit.ToastKit
import com.solmetec.iben.R
import com.solmetec.iben.module.device.mf2.MF2NetworkService

class MF2FindDeviceCoroutine {
    suspend fun run() {
        MF2NetworkService.findDevice()
        ToastKit.show(R.string.command_sent)
    }
}
