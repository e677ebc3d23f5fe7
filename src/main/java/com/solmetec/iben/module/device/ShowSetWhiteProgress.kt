/*
 * Function object that shows the fragment's progress dialog with the operating message when
 * invoked.
 */
package com.solmetec.iben.module.device

import com.solmetec.iben.R

class ShowSetWhiteProgress(private val fragment: UserWatchInfoFragment) : () -> Unit {
    override fun invoke() {
        fragment.showProgressDialog(R.string.operating)
    }
}
