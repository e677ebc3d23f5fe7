/*
 * The risk summary for module "spo2", over the window the caller passes as "arg1" and "arg2".
 */
package com.solmetec.iben.module.data.spo2h

import com.solmetec.iben.R
import com.solmetec.iben.module.data.RagingDetailActivity

class Spo2hRagingDetailActivity : RagingDetailActivity() {
    override val moduleType = "spo2"
    override val titleRes = R.string.spo2h_raging_detail
}
