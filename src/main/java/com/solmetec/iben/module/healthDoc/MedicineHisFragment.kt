package com.solmetec.iben.module.healthDoc

import com.solmetec.iben.entity.ItemOtherHis
import com.solmetec.iben.entity.OtherHis
import com.solmetec.iben.mmkv.UserConfigMMKV

/**
 * 用药史
 */
class MedicineHisFragment : OtherHisFragment() {

    override val hisType: Int = 4

    override fun OtherHis.toItemHis(): ItemOtherHis {
        // Medication entries carry their date, unlike allergy entries.
        return ItemOtherHis(medication, date)
    }

    override fun ItemOtherHis.toOtherHis(): OtherHis {
        // The owner is always the currently selected family member.
        return OtherHis(
            date = date,
            medication = hisName,
            hisType = hisType,
            userId = UserConfigMMKV.selectedFamilyId
        )
    }
}
