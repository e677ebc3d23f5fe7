package com.solmetec.iben.entity

/**
 * One ECG recording as /measure/ecg/getOne gives it: its samples (a JSON number array) at [frequency] Hz, its
 * start, its result by grade name, and the averages measured from it.
 */
data class Ecg(
    val originSign: String? = null,
    val startTime: Long = 0,
    val ecgResult: String? = null,
    val avgHeartRate: Double = 0.0,
    val frequency: Int = 0,
    val avgQt: Double = 0.0,
    val avgHrv: Double = 0.0,
)

/** A row of an ECG's indexes: its name, value and unit. */
data class HeartEcgIndex(val title: String, val value: Int, val unitText: String)

/** A member's interpretation of a record. */
data class WarningCardInfo(val riskInterpret: String? = null)
