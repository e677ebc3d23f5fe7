package com.solmetec.iben.entity

/**
 * One measurement as the history lists read it: its module code and name, its values, and its risk ("Normal"
 * when it has none).
 */
data class MeasureRecord(
    val duid: String? = null,
    val type: String = "",
    val name: String? = null,
    val value: Double? = null,
    val value2: Double? = null,
    val grade: String? = null,
    val risk: String? = null,
    val recordTime: Long = 0,
)

/** A monitor matched to a member: bound while [state] is 1. */
data class GlucometerBind(val state: Int = 0, val imei: String? = null)
