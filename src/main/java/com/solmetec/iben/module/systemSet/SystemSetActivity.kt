/*
 * Hosts system settings by inflating a fragment container layout and loading SystemSetFragment
 * into it as the root fragment.
 */
package com.solmetec.iben.module.systemSet

import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity

class SystemSetActivity : CommonActivity() {
    override fun setViewLayout(): Int {
        return R.layout.activity_fragment_container
    }

    override fun initialize() {
        loadRootFragment(R.id.fragmentContainer,SystemSetFragment())
    }

}
