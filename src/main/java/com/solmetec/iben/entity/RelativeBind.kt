/*
 * Describes one person who follows the user, as a row of the list of followers.
 */
package com.solmetec.iben.entity

/**
 * Someone who follows the user: the main user of a family link to them, and when it was made.
 */
data class RelativeBind(
    val mainUserId: String? = null,
    val nickName: String? = null,
    val userName: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val avatar: String? = null,
    val createTimeMillis: Long = 0,
) {
    /**
     * Same value as avatar, under the name that User and RelativeX also expose.
     */
    val requireAvatar: String? get() = avatar
}
