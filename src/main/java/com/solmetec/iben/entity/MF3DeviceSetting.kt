package com.solmetec.iben.entity

/**
 * An MF3 (A1000) watch's settings, with its last report merged in; location, oxstart and hrstart in seconds.
 */
data class MF3DeviceSetting(
    var electric: Int? = null,
    var lat: Double = -1.0,
    var lon: Double = -1.0,
    var imei: String? = null,
    var phl: Int? = null,
    var sos: String? = null,
    var updateTime: String? = null,
    val location: Int = 0,
    val oxstart: Int = 0,
    val hrstart: Int = 0,
)
