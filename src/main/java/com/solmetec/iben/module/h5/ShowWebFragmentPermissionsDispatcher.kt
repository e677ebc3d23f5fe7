/*
 * Runs ShowWebFragment's openFileChooser only when camera and storage permissions are already
 * held, and otherwise requests them under code 8. The result is routed back by that code: a full
 * grant opens the chooser, and a refusal leads to one of two fragment handlers.
 */
@file:JvmName("ShowWebFragmentPermissionsDispatcher")

package com.solmetec.iben.module.h5

import permissions.dispatcher.PermissionUtils

private const val REQUEST_OPENFILECHOOSER = 8

private val PERMISSION_OPENFILECHOOSER = arrayOf("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")

fun ShowWebFragment.openFileChooserWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_OPENFILECHOOSER)) {
        openFileChooser()
    } else {
        requestPermissions(PERMISSION_OPENFILECHOOSER, REQUEST_OPENFILECHOOSER)
    }
}

fun ShowWebFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {

        REQUEST_OPENFILECHOOSER -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                openFileChooser()
            } else {
                // When a permission is refused and no rationale should be shown, onShowRationale
                // runs; otherwise onPermissionDenied runs. Any other request code is ignored.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_OPENFILECHOOSER)) {
                    onShowRationale()
                } else {
                    onPermissionDenied()
                }
            }
        }
        else -> {

        }
    }
}
