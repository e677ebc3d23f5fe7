/*
 * Hosts the health record screens in a single container. With no non-negative "arg2" extra it
 * opens the record menu; otherwise it opens the past-history list directly.
 */
package com.solmetec.iben.module.healthDoc

import androidx.core.os.bundleOf
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.mmkv.UserConfigMMKV

class HealthDocumentActivity : CommonActivity() {
    /**
     * If the caller passes no "arg1" extra, this falls back to the selected family member. The
     * child screens read it.
     */
    val userId: String by lazy {
        intent.getStringExtra("arg1") ?: UserConfigMMKV.selectedFamilyId
    }

    val showIndex: Int by lazy {
        intent.getIntExtra("arg2", -1)
    }

    override fun setViewLayout(): Int {
        return R.layout.activity_fragment_container
    }

    override fun initialize() {
        if (showIndex < 0) {
            loadRootFragment(
                R.id.fragmentContainer, HealthDocumentFragment()
            )
        } else {
            // Any "arg2" of 0 or more lands here, and the list opens with arg1 0.
            loadRootFragment(
                R.id.fragmentContainer, RiskHisFragment().apply {
                    arguments = bundleOf("arg1" to 0)
                }
            )
        }
    }
}
