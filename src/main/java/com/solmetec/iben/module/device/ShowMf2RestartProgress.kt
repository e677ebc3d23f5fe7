/*
 * A callable that shows the fragment's "operating" progress dialog, ahead of the MF2 restart
 * request.
 */
package com.solmetec.iben.module.device

import com.solmetec.iben.R

/**
 * Implements () -> Unit so it can be passed directly as a callback.
 */
class ShowMf2RestartProgress(
    private val fragment: UserWatchInfoFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.showProgressDialog(R.string.operating)
    }
}
