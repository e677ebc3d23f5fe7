package com.solmetec.iben.entity

/** A place a member's watch recorded. */
data class FootPlace(val latitude: Double = 0.0, val longitude: Double = 0.0, val address: String? = null, val recordTime: Long = 0)
