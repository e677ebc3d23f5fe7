/*
 * Binds a watch from the wearer-info screen. It needs a device alias from bindActivity's model
 * info and input that passes the check. It then looks the device up by alias and tries to connect,
 * showing the success screen or a failure toast.
 */
package com.solmetec.iben.module.bind

import com.solmetec.iben.R
import com.solmetec.iben.module.device.UserWatchResultFragment
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.tools.showCenterToast
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

suspend fun WearerInfoSetFragment.bindWatchDevice() {
  val deviceAlias = bindActivity.modelInfo?.deviceAlias
  if (deviceAlias.isNullOrEmpty()) {
    showCenterToast(R.string.no_support_device)
    return
  }
  if (!checkInputContent()) {
    return
  }
  // The network is tried first, and the cached response is read only when that request fails.
  val device = getRequest(
      "/client/device/by/alias", hashMapOf("deviceAlias" to deviceAlias), false, false,
      CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
  ).toParser(DeviceAliasDataParser()).await()
  // The looked-up device gets bindActivity's imei before connectWatch uses it.
  device.imei = bindActivity.imei
  if (!connectWatch(device)) {
    showCenterToast(R.string.bind_failure)
  } else {
    start(UserWatchResultFragment.bindSuccess())
  }
}
