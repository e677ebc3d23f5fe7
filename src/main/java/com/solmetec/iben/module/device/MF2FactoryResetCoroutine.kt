/*
 * Sends the MF2 factory reset request and confirms it with a command-sent toast. run suspends, so
 * it must be called from a coroutine.
 */
package com.solmetec.iben.module.device

import com.jstudio.jkit.ToastKit
import com.solmetec.iben.R
import com.solmetec.iben.module.device.mf2.MF2NetworkService

class MF2FactoryResetCoroutine {
    suspend fun run() {
        MF2NetworkService.factoryReset()
        // The toast only follows a returned factoryReset call; a thrown error skips it.
        ToastKit.show(R.string.command_sent)
    }
}
