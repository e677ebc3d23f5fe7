package com.solmetec.iben.entity

/**
 * A member's alert and device settings: [sos] is one number or a comma list. As a watch's last report, also
 * where it was and its battery.
 */
data class DeviceInfoData(
    val sos: String? = null,
    val lat: Double? = null,
    val lon: Double? = null,
    val updateTime: String? = null,
    val electric: Int? = null,
    val imei: String? = null,
    val phl: Int? = null,
)
