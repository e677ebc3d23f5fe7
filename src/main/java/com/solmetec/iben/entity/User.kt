package com.solmetec.iben.entity

/**
 * The signed-in account, as the server returns it on login.
 */
data class User(
    val uid: String = "",
    val phone: String? = null,
    val email: String? = null,
    val token: String? = null,
    val nickName: String? = null,
    val imId: Long? = null,
    val sex: Int? = null,
    val birthday: String? = null,
    val height: Double = 0.0,
    val weight: Double = 0.0,
    val m62: Double = 0.0,
) {
    /** Gender, birthday, height and weight are set: the profile set-up is done. */
    val isCompleteInfo: Boolean
        get() = sex != null && !birthday.isNullOrEmpty() && height > 0 && weight > 0

    @JvmName("isCompleteInfoOf")
    fun isCompleteInfo(): Boolean = isCompleteInfo
}
