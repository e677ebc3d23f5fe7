package com.solmetec.iben.loadsir

import com.jstudio.loadinglayout.Callback
import com.solmetec.iben.R

/** The page of a list that has nothing to show. */
class ListEmptyCallback : Callback() {
    override fun onCreateView(): Int = R.layout.layout_list_empty
}
