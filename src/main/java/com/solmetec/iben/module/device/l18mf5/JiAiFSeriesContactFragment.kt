/*
 * Edits the L18 contact numbers, using a phone keyboard.
 */
package com.solmetec.iben.module.device.l18mf5

import android.text.InputType
import com.solmetec.iben.R
import com.solmetec.iben.module.device.WatchListSetFragment
import com.solmetec.iben.module.device.toItems

/**
 * The numbers the L18 watch may call and take calls from.
 */
class JiAiFSeriesContactFragment : WatchListSetFragment() {
    override val titleRes = R.string.address_book

    override val hintRes = R.string.plz_input_phone_num

    override val inputType = InputType.TYPE_CLASS_PHONE

    /**
     * Uses the shared number checks: phone format, not the watch's own number, and no duplicates.
     */
    override fun check(value: String, items: List<String>) = checkNumber(value, items)

    override fun current() = watchActivity.l18Setting?.contacts.toItems()

    /**
     * The numbers are sent comma-joined under "contacts".
     */
    override suspend fun save(items: List<String>) =
        JiAiFSeriesNetworkService.setSetting("contacts" to items.joinToString(","))
}
