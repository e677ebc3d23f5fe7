package com.solmetec.iben.module.healthDoc

import com.solmetec.iben.entity.ItemOtherHis
import com.solmetec.iben.entity.OtherHis

/**
 * 过敏史
 */
class AllergyHisFragment : OtherHisFragment() {

    override val hisType: Int = 0

    override fun OtherHis.toItemHis(): ItemOtherHis {
        // Only the allergy text is carried; allergy entries have no date.
        return ItemOtherHis(allergy)
    }

    override fun ItemOtherHis.toOtherHis(): OtherHis {
        // The owner is the member whose record the screen shows.
        return OtherHis(
            allergy = hisName,
            hisType = hisType,
            userId = documentActivity.userId
        )
    }

}
