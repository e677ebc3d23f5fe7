/*
 * Function object that closes the fragment's progress dialog; counterpart of
 * ShowRemoteShutdownProgress.
 */
package com.solmetec.iben.module.device

class DismissRemoteShutdownProgress(private val fragment: UserWatchInfoFragment) : () -> Unit {
    override fun invoke() {
        fragment.dismissProgressDialog()
    }
}
