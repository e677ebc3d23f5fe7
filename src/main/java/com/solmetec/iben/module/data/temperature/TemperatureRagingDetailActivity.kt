/*
 * Shows the temperature detail screen through the shared detail base, with module code "tw" and
 * its own title.
 */
package com.solmetec.iben.module.data.temperature

import com.solmetec.iben.R
import com.solmetec.iben.module.data.RagingDetailActivity

class TemperatureRagingDetailActivity : RagingDetailActivity() {
    override val moduleType = "tw"
    override val titleRes = R.string.temperature_raging_detail
}
