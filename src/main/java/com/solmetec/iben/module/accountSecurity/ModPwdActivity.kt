/*
 * Hosts password modification by loading ModPwdByOldFragment as the root fragment in the shared
 * container layout.
 */
package com.solmetec.iben.module.accountSecurity

import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity

class ModPwdActivity : CommonActivity() {

    override fun setViewLayout() = R.layout.activity_fragment_container

    override fun initialize() {
        loadRootFragment(R.id.fragmentContainer, ModPwdByOldFragment())
    }
}
