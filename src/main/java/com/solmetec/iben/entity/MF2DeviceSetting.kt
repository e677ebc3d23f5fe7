package com.solmetec.iben.entity

/**
 * An MF2 watch's settings, with its last report merged in; intervals in minutes, lists comma-separated.
 */
data class MF2DeviceSetting(
    var electric: Int? = null,
    var lat: Double = -1.0,
    var lon: Double = -1.0,
    var imei: String? = null,
    var phl: Int? = null,
    var sos: String? = null,
    var updateTime: String? = null,
    val locationInterval: Int? = null,
    val hrInterval: Int? = null,
    val spo2Interval: Int? = null,
    val tempInterval: Int? = null,
    val ppgInterval: Int? = null,
    val hrvInterval: Int? = null,
    val uploadInterval: Int? = null,
    val alarms: String? = null,
    val contacts: String? = null,
)
