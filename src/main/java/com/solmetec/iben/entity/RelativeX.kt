package com.solmetec.iben.entity

/**
 * A family member the user follows.
 */
data class RelativeX(
    val familyUserId: String? = null,
    val nickName: String? = null,
    val fmNickName: String? = null,
)
