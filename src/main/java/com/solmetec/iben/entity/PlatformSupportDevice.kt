package com.solmetec.iben.entity

/**
 * A device model the platform supports, found by its alias; the one to bind is marked selected.
 */
data class PlatformSupportDevice(
    var imei: String? = null,
    val protocolMode: String? = null,
    val deviceAlias: String? = null,
    val alias: String? = null,
    val product: String? = null,
    val type: String? = null,
    val name: String? = null,
    val deviceDuid: String? = null,
    val scheme: String? = null,
    var isSelected: Boolean = false,
)
