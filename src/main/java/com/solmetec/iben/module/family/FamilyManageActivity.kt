/*
 * Hosts the family screens in a single fragment container. The "arg1" int extra picks the root
 * fragment: ACTION_SHOW, the default, loads the list and ACTION_ADD loads the edit fragment.
 */
package com.solmetec.iben.module.family

import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity

class FamilyManageActivity : CommonActivity() {

    companion object {
        const val ACTION_SHOW = 0
        const val ACTION_ADD = 1
    }

    val action by lazy { intent.getIntExtra("arg1", ACTION_SHOW) }

    var selectFamilyUserId: String? = null

    override fun initialize() {
        // Any other action value leaves the container empty.
        when (action) {
            ACTION_SHOW -> loadRootFragment(R.id.fragmentContainer, FamilyListFragment())
            ACTION_ADD -> loadRootFragment(R.id.fragmentContainer, FamilyBasicEditFragment())
        }
    }

    override fun setViewLayout(): Int {
        return R.layout.activity_fragment_container
    }
}
