/*
 * Edits the surgery history of the member shown by documentActivity. load maps each Operation from
 * the server to a name-and-date entry, save posts the full list back as Operations, and add takes
 * a surgery from the server's list and then a date. load and save share the same two user ids from
 * params.
 */
package com.solmetec.iben.module.healthDoc

import com.solmetec.iben.R
import com.solmetec.iben.entity.ItemOtherHis
import com.solmetec.iben.entity.Operation
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.Api
import com.solmetec.iben.network.getData
import com.solmetec.iben.network.getList
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.network.postRequest

/**
 * A member's surgeries: each chosen from the server's list, with its date.
 */
class SurgeryHisFragment : HisListFragment() {

    override val title: Int get() = R.string.surgery_history

    private fun params() = hashMapOf<String, Any?>("familyUserId" to documentActivity.userId, "mainUserId" to UserConfigMMKV.user?.uid)

    override suspend fun load(): List<ItemOtherHis> =
        getRequest(Api.HealthDocument.GET_SURGERY_HIS_DATA, params()).getList<Operation>().await()
            .map { ItemOtherHis(it.operation, it.date) }

    override suspend fun save(list: List<ItemOtherHis>) {
        val params = params().apply { put("operations", list.map { Operation(it.hisName, it.date) }) }
        postRequest(Api.HealthDocument.UPDATE_SURGERY_DATA, params).getData<Any>().await()
    }

    override fun add(onAdded: (ItemOtherHis) -> Unit) {
        // The date is asked only after a name is chosen, and the entry is added only from inside
        // pickDate's callback. The surgery list needs no filter, so an empty map is sent.
        pickName(Api.HealthDocument.GET_SURGERY_LIST, emptyMap()) { name -> pickDate { onAdded(ItemOtherHis(name, it)) } }
    }
}
