package com.solmetec.iben.entity

/**
 * The daily goals of a user: sleep in minutes, steps, calories in cal and distance in m.
 */
data class UserBasicInfo(
    val sleepTarget: Int = 0,
    val stepTarget: Int = 0,
    val calorieTarget: Int = 0,
    val distanceTarget: Int = 0,
)
