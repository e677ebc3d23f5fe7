/*
 * Runs the coarse-location permission flow for MyFootPrintActivity. getLocationWithPermissionCheck
 * calls getLocation at once if the permission is held. Otherwise it asks the system with request
 * code 2. The activity must pass its permission result to onRequestPermissionsResult, which
 * matches that code and then calls getLocation or one of the denial handlers.
 */
package com.solmetec.iben.module.home.mine

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

private const val REQUEST_GETLOCATION = 2

private val PERMISSION_GETLOCATION = arrayOf<String>("android.permission.ACCESS_COARSE_LOCATION")

fun MyFootPrintActivity.getLocationWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_GETLOCATION)) {
        getLocation()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_GETLOCATION, REQUEST_GETLOCATION)
    }
}

fun MyFootPrintActivity.onRequestPermissionsResult(
    requestCode: Int,
    grantResults: IntArray
) {
    // Results with any other request code fall through to the empty else branch and are ignored.
    when (requestCode) {
        REQUEST_GETLOCATION -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                getLocation()
            } else {
                // On denial, onShowRationale runs when the system reports no rationale should be
                // shown; otherwise onPermissionDenied runs.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(
                        this,
                        *PERMISSION_GETLOCATION
                    )
                ) {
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
