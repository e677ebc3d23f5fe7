/*
 * Edits the MF2 contact numbers on the phone keypad through WatchListSetFragment. check adds no
 * count limit of its own beyond checkNumber, and save sends the list joined by bare commas as the
 * contacts setting.
 */
package com.solmetec.iben.module.device.mf2

import android.text.InputType
import com.solmetec.iben.R
import com.solmetec.iben.module.device.WatchListSetFragment
import com.solmetec.iben.module.device.toItems

/**
 * The numbers the MF2 watch may call and take calls from.
 */
class MF2ContactFragment : WatchListSetFragment() {
    override val titleRes = R.string.address_book

    override val hintRes = R.string.plz_input_phone_num

    override val inputType = InputType.TYPE_CLASS_PHONE

    override fun check(value: String, items: List<String>) = checkNumber(value, items)

    override fun current() = watchActivity.mf2Setting?.contacts.toItems()

    override suspend fun save(items: List<String>) =
        MF2NetworkService.setSetting("contacts" to items.joinToString(","))
}
