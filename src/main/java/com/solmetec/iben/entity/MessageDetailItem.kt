/*
 * Carries one row of the message list. readState is a var, so it can change in place, and the
 * row's selection lives only on the client.
 */
package com.solmetec.iben.entity

/**
 * A message to the user, in its group (1 system, 2 health tips, 3 alerts, 4 consultation, 5 service); [pid] orders
 * them, and [isCheck] is the row's selection on the screen.
 */
data class MessageDetailItem(
    val duid: String? = null,
    val pid: Long? = null,
    val msgGroup: Int? = null,
    val title: String? = null,
    val content: String? = null,
    val icon: String? = null,
    val link: String? = null,
    var readState: Int? = null,
    val createTimeMillis: Long? = null,
) {
    /**
     * Declared outside the constructor, so equals, hashCode, copy and toString ignore it.
     */
    var isCheck: Boolean = false
}
