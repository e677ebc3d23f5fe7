/*
 * Checks a phone number and saves it into the SOS contact list at index, either adding it or
 * replacing an entry, then refreshes the list. The checks run in order: a number that is not a
 * phone number returns silently, and the user's own phone or a number already listed shows a toast
 * and stops. The server is updated before the local list, the adapter and the view's visibility
 * change.
 */
package com.solmetec.iben.module.bind

import android.view.View
import com.jstudio.jkit.StringKit
import com.solmetec.iben.R
import com.solmetec.iben.network.postForResult
import com.solmetec.iben.tools.showCenterToast

class EditOrAddSosContactAction(private val sosNum: String, private val fragment: WearerInfoSetFragment, private val index: Int) {
    suspend fun run() {
        if (!StringKit.isPhone(sosNum)) {
            return
        }
        if (sosNum == fragment.relateUser?.phone) {
            showCenterToast(R.string.sos_can_not_self)
            return
        }
        if (fragment.sosList.any { it == sosNum }) {
            showCenterToast(R.string.sos_exist)
            return
        }
        // An index at or past the end appends; a smaller index overwrites that entry. The list shown is changed
        // only once the server has the new one.
        val sosList = fragment.sosList.toMutableList()
        if (index >= sosList.size) {
            sosList.add(sosNum)
        } else {
            sosList[index] = sosNum
        }
        val map: HashMap<String, Any> = hashMapOf()
        map["uid"] = fragment.bindActivity.userIdOrEmpty
        // Sends the numbers as text: the list [a, b] becomes "a, b", with a comma and a space
        // between entries.
        map["sos"] = sosList.toString().trim('[', ']')
        postForResult<Any>("/user/config/update", map).await()
        fragment.sosList.apply { clear(); addAll(sosList) }
        showCenterToast(R.string.sos_num_add_success)
        fragment.sosNumAdapter.setData(fragment.sosList)
        fragment.view?.findViewById<View>(R.id.sosContactRecyclerView)!!.visibility = if (fragment.sosNumAdapter.itemCount > 0) View.VISIBLE else View.GONE
    }
}
