/*
 * Activity that shows the shared fragment-container layout and loads no root fragment here.
 */
package com.solmetec.iben.module

import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity

class MainActivity : CommonActivity() {

    override fun setViewLayout() = R.layout.activity_fragment_container

}
