/*
 * Gates FenceCreateFragment's map setup behind fine-location permission.
 * initMapWithPermissionCheck calls initMap at once if the permission is held; otherwise it
 * requests it under REQUEST_INITMAP. The fragment must forward the system result to
 * onRequestPermissionsResult so that the grant, rationale or denial branch runs.
 */
@file:JvmName("FenceCreateFragmentPermissionsDispatcher")

package com.solmetec.iben.module.fence

import android.Manifest
import permissions.dispatcher.PermissionUtils

private const val REQUEST_INITMAP = 1

private val PERMISSION_INITMAP = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

fun FenceCreateFragment.initMapWithPermissionCheck() {
    when {
        PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_INITMAP) -> initMap()
        else -> requestPermissions(PERMISSION_INITMAP, REQUEST_INITMAP)
    }
}

fun FenceCreateFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_INITMAP -> {
            when {
                PermissionUtils.verifyPermissions(*grantResults) -> initMap()
                !PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_INITMAP) -> onShowRationale()
                else -> onPermissionDenied()
            }
        }
    }
}
