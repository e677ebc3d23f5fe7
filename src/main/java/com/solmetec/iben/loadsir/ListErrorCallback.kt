/*
 * Supplies the layout shown when a list fails to load.
 */
package com.solmetec.iben.loadsir

import com.jstudio.loadinglayout.Callback
import com.solmetec.iben.R

/** The page of a list that has failed to load. */
class ListErrorCallback : Callback() {
    override fun onCreateView(): Int = R.layout.layout_list_error
}
