/*
 * Deletes the SOS number at a fixed position. It posts the remaining numbers to the server, then
 * updates the local list and adapter once the request has returned. A progress dialog is shown
 * while the call runs.
 */
package com.solmetec.iben.module.bind

import androidx.lifecycle.rxLifeScope
import com.solmetec.iben.R
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.showCenterToast
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class DeleteSosAction(
    private val fragment: WearerInfoSetFragment,
    private val position: Int
) : () -> Unit {
  override fun invoke() {
    fragment.apply {
      execute(rxLifeScope, {
        // If a number appears twice, both the minus and the remove below drop only its first
        // match.
        val sos = sosNumAdapter.getItem(position)
        val paramsMap = hashMapOf<String, Any>()
        paramsMap["uid"] = bindActivity.userIdOrEmpty
        // The remaining numbers are sent as a comma-separated string without the list brackets
        paramsMap["sos"] = (sosList - sos).toString().trim('[', ']')
        postRequest(
            "/user/config/update", paramsMap, false, false,
            CacheMode.ONLY_NETWORK
        ).toParser(DeleteSosResultParser()).await()
        // This runs only after await returns, so a failed request leaves sosList and the adapter
        // unchanged.
        sosList.remove(sos)
        showCenterToast(R.string.delete_sos_success)
        sosNumAdapter.setData(sosList)
      }, null, {
        showProgressDialog(R.string.operating)
      }, {
        dismissProgressDialog()
      })
    }
  }
}
