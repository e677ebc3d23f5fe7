package com.solmetec.iben.entity

/**
 * A watch model as the server knows it by the watch's number (uuid = IMEI); state 1 = activated.
 */
data class DeviceModelInfo(
    val state: Int? = null,
    val onlineStr: String? = null,
    val deviceModel: String? = null,
    val uuid: String? = null,
    val number: String? = null,
    val factoryName: String? = null,
    val deviceVersion: String? = null,
    val product: String? = null,
    val picturePath: String? = null,
    val deviceName: String? = null,
    val deviceAlias: String? = null,
)
