package com.solmetec.iben.entity

/**
 * A location a watch recorded, with its time "yyyy-MM-dd HH:mm".
 */
data class FootPrint(val lat: Double = 0.0, val lon: Double = 0.0, val time: String? = null)
