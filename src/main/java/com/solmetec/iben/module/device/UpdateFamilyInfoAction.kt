/*
 * Sends the edited nickname and relation of a family member to the server, then shows a success
 * toast and writes the same values into the fragment's nickName and relation views.
 */
package com.solmetec.iben.module.device

import android.widget.TextView
import com.solmetec.iben.R
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.showCenterToast
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class UpdateFamilyInfoAction(
    private val nickNameStr: String,
    private val relationStr: String,
    private val fragment: UserWatchInfoFragment,
) {
    suspend fun run() {
        val map = HashMap<String, Any?>()
        map["nickName"] = nickNameStr
        map["relation"] = relationStr
        // mainUserId becomes null when UserConfigMMKV holds no user.
        map["mainUserId"] = UserConfigMMKV.getUser()?.uid
        map["familyUserId"] = fragment.watchActivity.userId
        postRequest("/family/updateFamily", map, false, false, CacheMode.ONLY_NETWORK)
            .toParser<Any>(UpdateFamilyInfoResultParser())
            .await()
        // These steps run only after await returns, so if the request throws, no toast is shown
        // and the views keep their old text.
        showCenterToast(R.string.modify_success)
        fragment.requireView().findViewById<TextView>(R.id.nickName).text = nickNameStr
        fragment.requireView().findViewById<TextView>(R.id.relation).text = relationStr
    }
}
