/*
 * Carries a followed member's row. It derives gender and age text by building a new User from sex
 * and birthday, so the text follows the rules User applies.
 */
package com.solmetec.iben.entity

import com.google.gson.annotations.SerializedName

/**
 * A family member the user follows, as a row of the family list: the watch's state is null when no watch is bound.
 */
data class RelativeX(
    val familyUserId: String? = null,
    val nickName: String? = null,
    val fmNickName: String? = null,
    val relation: String? = null,
    val phone: String? = null,
    val email: String? = null,
    @SerializedName("avatar") val requireAvatar: String? = null,
    val online: Int? = null,
    val onlineStr: String? = null,
    val electric: String? = null,
    val riskStatus: Int? = null,
    val memberState: Int? = null,
    val sex: Int? = null,
    val birthday: String? = null,
) {
    /**
     * The JSON key "avatar" fills requireAvatar, and this getter returns the same value under the
     * JSON name.
     */
    val avatar: String? get() = requireAvatar
    /**
     * Each read builds a new User. For example, sex 0 gives the female string, and null gives an
     * empty string.
     */
    val genderStr: String get() = User(sex = sex, birthday = birthday).genderStr
    val ageStr: String get() = User(sex = sex, birthday = birthday).ageStr
}
