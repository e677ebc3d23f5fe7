/*
 * Supplies the layout the loading layout shows for a list that has no items.
 */
package com.solmetec.iben.loadsir

import com.jstudio.loadinglayout.Callback
import com.solmetec.iben.R

/** The page of a list with nothing in it; its text is `emptyText`. */
class ListEmptyCallback : Callback() {
    override fun onCreateView(): Int = R.layout.layout_list_empty
}
