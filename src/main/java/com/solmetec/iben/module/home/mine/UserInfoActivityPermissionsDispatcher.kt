/*
 * Runs selectPhoto only once camera and storage are both granted. selectPhotoWithPermissionCheck
 * goes straight on when both are held; otherwise it asks with request code 3.
 * onRequestPermissionsResult, fed from the activity's permission callback, finishes the flow.
 */
package com.solmetec.iben.module.home.mine

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

private const val REQUEST_SELECTPHOTO = 3

private val PERMISSION_SELECTPHOTO = arrayOf("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")

fun UserInfoActivity.selectPhotoWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SELECTPHOTO)) {
        selectPhoto()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_SELECTPHOTO, REQUEST_SELECTPHOTO)
    }
}

fun UserInfoActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    // Other request codes return here, so the activity's other permission requests pass through
    // untouched.
    if (requestCode != REQUEST_SELECTPHOTO) return
    if (PermissionUtils.verifyPermissions(*grantResults)) {
        selectPhoto()
    } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SELECTPHOTO)) {
        onShowRationale()
    } else {
        onPermissionDenied()
    }
}
