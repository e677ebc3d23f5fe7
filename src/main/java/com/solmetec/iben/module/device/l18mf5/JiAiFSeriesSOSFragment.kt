/*
 * Supplies WatchListSetFragment with the L18 SOS numbers, entered on the phone keypad. check
 * refuses a sixth entry before checkNumber runs, current splits l18Setting's sos into items, and
 * save posts the whole list as one string joined by comma and space.
 */
package com.solmetec.iben.module.device.l18mf5

import android.text.InputType
import com.solmetec.iben.R
import com.solmetec.iben.module.device.WatchListSetFragment
import com.solmetec.iben.module.device.toItems
import com.solmetec.iben.network.postForData
import com.solmetec.iben.tools.showCenterToast

/**
 * The numbers the L18 watch calls for help, at most five.
 */
open class JiAiFSeriesSOSFragment : WatchListSetFragment() {
    override val titleRes = R.string.sos_help

    override val hintRes = R.string.plz_input_phone_num

    override val inputType = InputType.TYPE_CLASS_PHONE

    override fun check(value: String, items: List<String>): Boolean {
        // The count is of entries already listed, so with five present any new value is refused
        // whatever it is.
        if (items.size >= 5) {
            showCenterToast(R.string.tip_sos_count_limit)
            return false
        }
        return checkNumber(value, items)
    }

    override fun current() = watchActivity.l18Setting?.sos.toItems()

    /**
     * The post's data is dropped and save yields true whenever postForData returns;
     * MF2SOSSetFragment inherits this same request.
     */
    override suspend fun save(items: List<String>) =
        postForData<Any>("/user/config/update", hashMapOf("uid" to watchActivity.userId, "sos" to items.joinToString(", "))).let { true }
}
