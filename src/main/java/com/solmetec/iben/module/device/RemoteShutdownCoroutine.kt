/*
 * Sends the remote shutdown command, then finishes the fragment's hosting activity, but only if
 * the call returns without throwing.
 */
package com.solmetec.iben.module.device

import com.solmetec.iben.module.device.l18mf5.JiAiFSeriesNetworkService

class RemoteShutdownCoroutine(private val fragment: UserWatchInfoFragment) {
    suspend fun run() {
        JiAiFSeriesNetworkService.remoteShutdown()
        fragment.supportActivity.finish()
    }
}
