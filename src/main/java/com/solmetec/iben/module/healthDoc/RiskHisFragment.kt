/*
 * Edits past or family disease history for the member shown by documentActivity, on the shared
 * list screen of HisListFragment. load and save send the same params, with the type and both user
 * ids, so both address the same record. save sends the whole list as Diseases names. New entries
 * come from the server's disease list for this type, and onShown passes the recorded names back to
 * the caller as the activity result.
 */
package com.solmetec.iben.module.healthDoc

import android.app.Activity
import android.content.Intent
import com.solmetec.iben.R
import com.solmetec.iben.entity.Diseases
import com.solmetec.iben.entity.ItemOtherHis
import com.solmetec.iben.entity.RiskHistory
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.Api
import com.solmetec.iben.network.getData
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.network.postRequest

/**
 * A member's past ("arg1" 0) or family (1) medical history: diseases chosen from the server's list.
 */
class RiskHisFragment : HisListFragment() {

    /**
     * Read once from the fragment arguments; missing arguments give 0, the past history.
     */
    private val type by lazy { arguments?.getInt("arg1") ?: 0 }

    override val title: Int get() = if (type == 0) R.string.past_medical_history else R.string.family_medical_history

    /**
     * familyUserId is the member being edited and mainUserId the signed-in user; mainUserId is
     * null when no user is stored.
     */
    private fun params() = hashMapOf<String, Any?>(
        "type" to type, "familyUserId" to documentActivity.userId, "mainUserId" to UserConfigMMKV.user?.uid
    )

    /**
     * A null riskList loads as an empty list rather than failing, and only each disease name is
     * kept.
     */
    override suspend fun load(): List<ItemOtherHis> =
        (getRequest(Api.HealthDocument.GET_MEDICAL_HIS_DATA, params()).getData<RiskHistory>().await().riskList
            ?: emptyList()).map { ItemOtherHis(it.disease) }

    override suspend fun save(list: List<ItemOtherHis>) {
        val params = params().apply { put("diseases", list.map { Diseases(it.hisName) }) }
        postRequest(Api.HealthDocument.UPDATE_MEDICAL_HIS_DATA, params).getData<Any>().await()
    }

    override fun add(onAdded: (ItemOtherHis) -> Unit) {
        // Only the name picked from GET_MEDICAL_LIST becomes the entry, with no date.
        pickName(Api.HealthDocument.GET_MEDICAL_LIST, hashMapOf("type" to type)) { onAdded(ItemOtherHis(it)) }
    }

    override fun onShown(list: List<ItemOtherHis>) {
        // Opened from the wearer's details ("arg2" >= 0): going back hands them the diseases now recorded.
        if (documentActivity.showIndex >= 0) {
            // Null names are skipped and the rest are joined with single spaces, e.g. "A", null,
            // "B" gives "A B". The result is set again on every onShown, so the last list shown
            // before leaving is the one returned.
            supportActivity.setResult(
                Activity.RESULT_OK, Intent().putExtra("arg1", list.mapNotNull { it.hisName }.joinToString(" "))
            )
        }
    }
}
