/*
 * A callable that hides the fragment's progress dialog wherever a () -> Unit is expected.
 */
package com.solmetec.iben.module.device

/**
 * Closes the progress dialog shown by ShowMf2RestartProgress on the same fragment.
 */
class DismissMf2RestartProgress(
    private val fragment: UserWatchInfoFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.dismissProgressDialog()
    }
}
