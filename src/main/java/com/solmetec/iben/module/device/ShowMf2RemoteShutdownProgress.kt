/*
 * A callable that shows the fragment's "operating" progress dialog, ahead of the MF2 remote
 * shutdown request.
 */
package com.solmetec.iben.module.device

import com.solmetec.iben.R

/**
 * Implements () -> Unit; shows the shared operating progress dialog.
 */
class ShowMf2RemoteShutdownProgress(
    private val fragment: UserWatchInfoFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.showProgressDialog(R.string.operating)
    }
}
