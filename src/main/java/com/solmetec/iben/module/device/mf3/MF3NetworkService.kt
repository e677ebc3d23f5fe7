/*
 * Every call posts a setting command to SEND_COMMAND for the stored imei, with one key. The minute
 * setters convert to seconds before sending, and intervalList holds the minute choices a screen
 * can offer.
 */
package com.solmetec.iben.module.device.mf3

import com.solmetec.iben.network.Api
import com.solmetec.iben.network.postForData

/**
 * Sends commands to the MF3 (A1000) watch in view through the backend; true once the watch has taken one.
 */
object MF3NetworkService {
    /**
     * Set by setImei and sent with every command after that.
     */
    private var imei = ""

    /** The measuring intervals offered, in minutes. */
    val intervalList = mutableListOf(10, 20, 30, 60)

    fun setImei(imei: String) {
        this.imei = imei
    }

    /** Seconds between location reports; 0 turns them off. */
    suspend fun setLocationInterval(seconds: Int): Boolean? = send("location" to seconds)

    /**
     * Minutes go out as seconds: 30 is sent as oxstart 1800.
     */
    suspend fun setSpo2MeasureSetting(minutes: Int) = send("oxstart" to minutes * 60)

    suspend fun setHrMeasureSetting(minutes: Int) = send("hrstart" to minutes * 60)

    private suspend fun send(vararg values: Pair<String, Any?>): Boolean =
        postForData(Api.Device.SEND_COMMAND, hashMapOf("imei" to imei, "command" to "setting", *values))
}
