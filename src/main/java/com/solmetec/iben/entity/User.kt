package com.solmetec.iben.entity

import com.solmetec.iben.R
import com.solmetec.iben.tools.changeTimeToStamp
import com.solmetec.iben.tools.forString
import java.util.Calendar

/**
 * The signed-in account, as the server returns it on login.
 */
data class User(
    val uid: String = "",
    var phone: String? = null,
    var email: String? = null,
    val token: String? = null,
    var nickName: String? = null,
    val imId: Long? = null,
    var sex: Int? = null,
    var birthday: String? = null,
    var height: Double = 0.0,
    var weight: Double = 0.0,
    var m62: Double = 0.0,
    var avatar: String? = null,
    var userName: String? = null,
    /** The name the signed-in user gives this member; the own nickname for the user. */
    val fmNickName: String? = null,
    var stepTarget: Int? = null,
    var sleepTarget: Int? = null,
    var calorieTarget: Int? = null,
    var distanceTarget: Int? = null,
) {
    val requireAvatar: String? get() = avatar

    /** 1 is male, 0 female (as the profile set-up sends it). */
    val genderStr: String
        get() = when (sex) {
            1 -> forString(R.string.male)
            0 -> forString(R.string.female)
            else -> ""
        }

    val birthdayTime: Long? get() = birthday?.takeIf { it.isNotEmpty() }?.let { changeTimeToStamp(it, "yyyy-MM-dd") }

    /** Full years since the birthday, as "n yrs"; empty without one. */
    val ageStr: String
        get() {
            val born = Calendar.getInstance().apply { timeInMillis = birthdayTime ?: return "" }
            val now = Calendar.getInstance()
            var age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR)
            if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) age--
            return forString(R.string.format_age).format(age)
        }

    /** Takes the profile fields of [info], the same account as read back from the server. */
    fun updateInfo(info: User) {
        phone = info.phone
        email = info.email
        nickName = info.nickName
        sex = info.sex
        birthday = info.birthday
        height = info.height
        weight = info.weight
        m62 = info.m62
        avatar = info.avatar
        userName = info.userName
    }

    /** Gender, birthday, height and weight are set: the profile set-up is done. */
    val isCompleteInfo: Boolean
        get() = sex != null && !birthday.isNullOrEmpty() && height > 0 && weight > 0

    @JvmName("isCompleteInfoOf")
    fun isCompleteInfo(): Boolean = isCompleteInfo
}
