/*
 * Medication-history screen. It maps each stored record's medication and date to a list row and
 * back, and tags the records it builds with history type 4 and the member shown by the host.
 */
package com.solmetec.iben.module.healthDoc

import com.solmetec.iben.entity.ItemOtherHis
import com.solmetec.iben.entity.OtherHis

/**
 * 用药史
 */
class MedicineHisFragment : OtherHisFragment() {

    override val hisType: Int = 4

    override fun OtherHis.toItemHis(): ItemOtherHis {
        return ItemOtherHis(medication, date)
    }

    override fun ItemOtherHis.toOtherHis(): OtherHis {
        // The owner is the member whose record the screen shows.
        return OtherHis(
            date = date,
            medication = hisName,
            hisType = hisType,
            userId = documentActivity.userId
        )
    }
}
