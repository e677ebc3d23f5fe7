package com.solmetec.iben.entity

/**
 * A member's alert and device settings: [sos] is one number or a comma list.
 */
data class DeviceInfoData(
    val sos: String? = null,
)
