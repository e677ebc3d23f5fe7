package com.solmetec.iben.entity

/**
 * A round geofence: its centre and radius in metres.
 */
data class Fence(
    val id: String? = null,
    val name: String? = null,
    val lat: Double = 0.0,
    val lon: Double = 0.0,
    val radius: Int = 0,
)
