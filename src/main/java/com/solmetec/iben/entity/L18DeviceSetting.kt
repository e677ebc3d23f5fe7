package com.solmetec.iben.entity

/**
 * An L18 watch's settings, with its last report merged in; intervals in minutes, switches 1 = on, lists
 * comma-separated.
 */
data class L18DeviceSetting(
    var electric: Int? = null,
    var lat: Double = -1.0,
    var lon: Double = -1.0,
    var imei: String? = null,
    var phl: Int? = null,
    var sos: String? = null,
    var updateTime: String? = null,
    val white: Int? = null,
    val sleepTimeStart: String? = null,
    val sleepTimeEnd: String? = null,
    val sleepSwitch: String? = null,
    val locationInterval: Int? = null,
    val hrInterval: Int? = null,
    val spo2Interval: Int? = null,
    val tempInterval: Int? = null,
    val afSwitch: Int? = null,
    val afInterval: Int? = null,
    val alarms: String? = null,
    val contacts: String? = null,
    val memos: String? = null,
)
