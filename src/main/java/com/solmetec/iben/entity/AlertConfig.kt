package com.solmetec.iben.entity

/**
 * A user's alert thresholds and switches (1 = on).
 */
data class AlertConfig(
    var heartMin: Int? = null,
    var heartMax: Int? = null,
    var spo2Min: Int? = null,
    var twMin: Double? = null,
    var twMax: Double? = null,
    var heartSwitch: Int? = null,
    var spo2Switch: Int? = null,
    var twSwitch: Int? = null,
)
