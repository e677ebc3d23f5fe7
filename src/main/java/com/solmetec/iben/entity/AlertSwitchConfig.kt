package com.solmetec.iben.entity

/**
 * An alert that a watch can raise, and whether it is on.
 */
data class AlertSwitchConfig(
    val name: CharSequence?,
    var isEnable: Boolean,
    val isSupport: Boolean = true,
    val key: String = "",
)
