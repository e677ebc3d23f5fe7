/*
 * Loads, saves and adds one kind of typed-in health record on the shared list screen of
 * HisListFragment. load fetches the member's records of kind hisType and maps each to a list item,
 * save posts the whole current list back, and add asks the user for a name. Subclasses supply the
 * kind and the two mappings between the server's OtherHis and the list's ItemOtherHis.
 */
package com.solmetec.iben.module.healthDoc

import com.solmetec.iben.R
import com.solmetec.iben.entity.ItemOtherHis
import com.solmetec.iben.entity.OtherHis
import com.solmetec.iben.network.Api
import com.solmetec.iben.network.getData
import com.solmetec.iben.network.getList
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.newInputDialog

/**
 * A member's entries of the record kind [hisType], typed in by the user; each subclass maps its kind's fields.
 */
abstract class OtherHisFragment : HisListFragment() {

    /**
     * Sent as hisType on both load and save; the value 4 also picks the title and adds the date
     * step.
     */
    abstract val hisType: Int

    abstract fun OtherHis.toItemHis(): ItemOtherHis

    abstract fun ItemOtherHis.toOtherHis(): OtherHis

    /** Medication entries (type 4) carry a date; allergies don't. */
    private val hasDate get() = hisType == 4

    override val title: Int get() = if (hasDate) R.string.use_medicine_history else R.string.allergy_history

    override suspend fun load(): List<ItemOtherHis> =
        getRequest(Api.HealthDocument.GET_HEALTH_DOCUMENT, hashMapOf("userId" to documentActivity.userId, "hisType" to hisType))
            .getList<OtherHis>().await().map { it.toItemHis() }

    override suspend fun save(list: List<ItemOtherHis>) {
        val params = hashMapOf("userId" to documentActivity.userId, "hisType" to hisType, "records" to list.map { it.toOtherHis() })
        // Every save sends the full current list, not only the entries added since the last load.
        postRequest(Api.HealthDocument.ADD_HEALTH_DOCUMENT, params).getData<Any>().await()
    }

    override fun add(onAdded: (ItemOtherHis) -> Unit) {
        newInputDialog(title, R.string.plz_input_content, { name ->
            if (name.isBlank()) return@newInputDialog
            // A blank name is dropped before this point. For type 4 the entry reaches onAdded only
            // from inside pickDate's callback, with the chosen date; other kinds are added with
            // the name alone.
            if (hasDate) pickDate { onAdded(ItemOtherHis(name, it)) } else onAdded(ItemOtherHis(name))
        })
    }
}
