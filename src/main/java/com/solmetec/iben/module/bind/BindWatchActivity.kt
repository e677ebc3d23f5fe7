/*
 * Hosts the device-binding flow: it takes the user id and IMEI from intent extras, closes if no
 * user id is found, and otherwise shows the IMEI input fragment.
 */
package com.solmetec.iben.module.bind

import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.DeviceModelInfo
import com.solmetec.iben.entity.PlatformSupportDevice
import com.solmetec.iben.mmkv.UserConfigMMKV

class BindWatchActivity : CommonActivity() {

    val userId by lazy {
        // Falls back to the stored user's uid when "arg1" is absent, so this is null only if both
        // are missing.
        intent.getStringExtra("arg1") ?: UserConfigMMKV.user?.uid
    }
    val userIdOrEmpty: String get() = userId.orEmpty()
    var imei = ""
    var allSearchedDevices: List<PlatformSupportDevice> = emptyList()
    var modelInfo: DeviceModelInfo? = null

    override fun setViewLayout(): Int = R.layout.activity_fragment_container

    override fun initialize() {
        // Keeps the empty default when "arg2" is absent.
        imei = intent.getStringExtra("arg2") ?: imei
        // An empty id counts as missing, so no fragment is attached.
        if (userId.isNullOrEmpty()) {
            finish()
            return
        }
        loadRootFragment(R.id.fragmentContainer, ImeiInputFragment())
    }
}
