/*
 * Each public call becomes one post to SEND_COMMAND that carries the stored imei, a command name
 * and, for setSetting, its key-value pairs spread into the same map.
 */
package com.solmetec.iben.module.device.mf2

import com.solmetec.iben.network.Api
import com.solmetec.iben.network.postForData

/**
 * Sends commands to the MF2 watch in view through the backend; true once the watch has taken one.
 */
object MF2NetworkService {
    /**
     * Set by setImei and kept for every later command until set again.
     */
    private var imei = ""

    fun setImei(imei: String) {
        this.imei = imei
    }

    suspend fun findDevice() = send("find")

    suspend fun restart() = send("restart")

    suspend fun factoryReset() = send("factoryReset")

    suspend fun remoteShutdown() = send("shutdown")

    suspend fun setSetting(vararg values: Pair<String, Any?>) = send("setting", *values)

    /**
     * The pairs come after imei and command in hashMapOf, so a setting key named imei or command
     * would replace them.
     */
    private suspend fun send(command: String, vararg values: Pair<String, Any?>): Boolean =
        postForData(Api.Device.SEND_COMMAND, hashMapOf("imei" to imei, "command" to command, *values))
}
