package com.solmetec.iben.entity

/**
 * A kind of watch the platform supports, found by its alias.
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
    val isSelected: Boolean = false,
)
