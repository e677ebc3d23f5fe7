/*
 * Hosts the profile set-up steps as fragments in one container, starting with
 * UserInfoSet1Fragment, and lets them save through updatePersonalInfo. That call shows the
 * progress dialog, posts the fields, stores the returned user and hides the dialog on every path.
 * On an error it shows the message and returns false, so the step can stay where it is.
 */
package com.solmetec.iben.module.userInfoInit

import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.User
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.getErrorMsg
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.showCenterToast
import rxhttp.toParser

/**
 * The profile set-up after a first sign-in: gender and birthday, then height, weight and waist.
 */
class UserInfoSetActivity : CommonActivity() {

    override fun setViewLayout(): Int = R.layout.activity_fragment_container

    override fun initialize() {
        loadRootFragment(R.id.fragmentContainer, UserInfoSet1Fragment())
    }

    /** Saves the profile fields and keeps the stored user up to date; false when the server refuses. */
    suspend fun updatePersonalInfo(params: Map<String, Any?>): Boolean {
        showProgressDialog(R.string.operating)
        return try {
            val user = postRequest("/user/info/updateBasic", params).toParser(object : ResultBodyDataParser<User>() {}).await()
            // The reply's user replaces the stored one, but the token is carried over from the
            // stored user, since initNetwork reads the token header from there.
            UserConfigMMKV.user = user.copy(token = UserConfigMMKV.user?.token)
            true
        } catch (e: Exception) {
            showCenterToast(e.getErrorMsg())
            false
        } finally {
            dismissProgressDialog()
        }
    }
}
