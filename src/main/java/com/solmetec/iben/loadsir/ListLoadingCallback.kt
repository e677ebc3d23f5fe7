/*
 * Supplies the layout shown while a screen's data loads.
 */
package com.solmetec.iben.loadsir

import com.jstudio.loadinglayout.Callback
import com.solmetec.iben.R

/** The loading page of a screen waiting for its data. */
class ListLoadingCallback : Callback() {
    override fun onCreateView(): Int = R.layout.layout_list_loading
}
