package com.solmetec.iben.entity

/**
 * A watch's model and state, as /device/getInfoByUuid returns it.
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
