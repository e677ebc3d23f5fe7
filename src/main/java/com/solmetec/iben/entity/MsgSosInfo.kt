package com.solmetec.iben.entity

/**
 * A number to call about an alert, with what it is.
 */
data class MsgSosInfo(
    val remarks: String? = null,
    val phone: String? = null,
)
