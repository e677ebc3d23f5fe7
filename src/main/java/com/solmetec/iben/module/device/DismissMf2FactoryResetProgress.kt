/*
 * A callable that hides the fragment's progress dialog wherever a () -> Unit is expected.
 */
package com.solmetec.iben.module.device

/**
 * Closes the dialog opened by ShowMf2FactoryResetProgress on the same fragment.
 */
class DismissMf2FactoryResetProgress(
    private val fragment: UserWatchInfoFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.dismissProgressDialog()
    }
}
