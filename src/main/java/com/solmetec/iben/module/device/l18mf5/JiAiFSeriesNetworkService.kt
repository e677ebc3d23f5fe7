/*
 * Sends commands to the L18 watch through the backend's send-command endpoint. Every call posts
 * the shared imei, a command name and any extra pairs.
 */
package com.solmetec.iben.module.device.l18mf5

import com.solmetec.iben.network.Api
import com.solmetec.iben.network.postForData

/**
 * Sends commands to the L18 watch in view through the backend; true once the watch has taken one.
 */
object JiAiFSeriesNetworkService {
    /**
     * Every command uses this imei, so setImei must run before sending to the watch in view.
     */
    private var imei = ""

    fun setImei(imei: String) {
        this.imei = imei
    }

    suspend fun reStartDevice() = send("restart")

    suspend fun remoteShutdown() = send("shutdown")

    /** 1 lets only the watch's contacts call it. */
    suspend fun setWhiteSwitch(flag: Int) = send("setting", "white" to flag)

    /** The watch keeps its times as "HHmm". */
    suspend fun setSleepTime(enable: Int, start: String, end: String, isRepeat: Boolean) = send(
        "setting",
        "sleepSwitch" to "$enable",
        "sleepTimeStart" to start.replace(":", ""),
        "sleepTimeEnd" to end.replace(":", "")
    )

    suspend fun setSetting(vararg values: Pair<String, Any?>) = send("setting", *values)

    /**
     * The extra pairs come after imei and command in the map, so an extra keyed "imei" or
     * "command" would replace them.
     */
    private suspend fun send(command: String, vararg values: Pair<String, Any?>): Boolean =
        postForData(Api.Device.SEND_COMMAND, hashMapOf("imei" to imei, "command" to command, *values))
}
