package com.solmetec.iben.module.device

/**
 * Closes the progress dialog shown by Mf2Setting3ShowProgress on the same fragment.
 */
class Mf2Setting3DismissProgress(
    private val fragment: UserWatchInfoFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.dismissProgressDialog()
    }
}
