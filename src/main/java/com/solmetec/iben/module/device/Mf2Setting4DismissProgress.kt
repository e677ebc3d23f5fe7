package com.solmetec.iben.module.device

/**
 * Closes the dialog opened by Mf2Setting4ShowProgress on the same fragment.
 */
class Mf2Setting4DismissProgress(
    private val fragment: UserWatchInfoFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.dismissProgressDialog()
    }
}
