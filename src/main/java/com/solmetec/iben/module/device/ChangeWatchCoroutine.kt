/*
 * Asks the fragment to rebind to this IMEI, then opens the change-success screen if that returns
 * true, otherwise shows an error toast.
 */
package com.solmetec.iben.module.device

import com.solmetec.iben.R
import com.solmetec.iben.tools.showErrorToast

class ChangeWatchCoroutine(
    private val fragment: UserWatchInfoFragment,
    private val imei: String
) {
    suspend fun run() {
        if (fragment.changeBindWatch(imei)) {
            fragment.start(UserWatchResultFragment.changeSuccess())
        } else {
            R.string.change_fail.showErrorToast()
        }
    }
}
