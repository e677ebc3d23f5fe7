package com.solmetec.iben.module.home

import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity

/**
 * The signed-in user's home.
 */
class HomeActivity : CommonActivity() {

    override fun setViewLayout(): Int = R.layout.activity_fragment_container
}
