/*
 * Checks the entered number, then runs two lookups in a row: model info by uuid, then a device by
 * the model's alias, parsed by DeviceAliasDataParser. Only when both return something does it
 * write the number, model info and a one-item device list into BindWatchActivity and push
 * WearerInfoSetFragment. A progress dialog is shown for both requests together.
 */
package com.solmetec.iben.module.bind

import android.view.View
import android.widget.EditText
import androidx.lifecycle.rxLifeScope
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.entity.DeviceModelInfo
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.network.toResultData
import com.solmetec.iben.tools.showCenterToast
import rxhttp.toParser
import rxhttp.tryAwait

/**
 * The watch's number, scanned or typed: a supported watch fills the host's model and device, then the wearer's
 * information follows.
 */
class ImeiInputFragment : CommonFragment() {

    /**
     * The host is cast on first use, so this fragment may only be attached to BindWatchActivity.
     * Any other host throws ClassCastException here.
     */
    private val bindActivity by lazy { supportActivity as BindWatchActivity }

    override fun setViewLayout(): Int = R.layout.fragment_imei_input

    override fun initialize() {
        setAppBarTitle(R.string.bind_watch)
        // Prefilled from the host, so coming back to this screen shows the number that was last
        // accepted.
        requireView().findViewById<EditText>(R.id.imeiInput).setText(bindActivity.imei)
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        requireView().findViewById<View>(R.id.nextStep).setOnClickListener {
            val imei = requireView().findViewById<EditText>(R.id.imeiInput).text.toString().trim()
            if (imei.isEmpty()) {
                R.string.plz_input_device_num.showCenterToast()
                return@setOnClickListener
            }
            rxLifeScope.execute({
                // tryAwait returns null when a request fails. A null modelInfo or deviceAlias
                // skips the second request. Every failure therefore ends at the same
                // unsupported-device toast below, and no error is raised.
                val modelInfo = getRequest("/device/getInfoByUuid", hashMapOf("uuid" to imei))
                    .toResultData<DeviceModelInfo>().tryAwait()
                val device = modelInfo?.deviceAlias?.let {
                    getRequest("/client/device/by/alias", hashMapOf("deviceAlias" to it))
                        .toParser(DeviceAliasDataParser()).tryAwait()
                }
                if (device == null) {
                    R.string.no_support_device.showCenterToast()
                    return@execute
                }
                // The device is stamped with the entered number and preselected. The host gets a
                // list with just this device, so the next step sees it as the only choice and
                // already chosen.
                device.imei = imei
                device.isSelected = true
                bindActivity.imei = imei
                // modelInfo is surely non-null here, because a null one would have left device
                // null.
                bindActivity.modelInfo = modelInfo
                bindActivity.allSearchedDevices = listOf(device)
                start(WearerInfoSetFragment())
            }, null, {
                showProgressDialog(R.string.loading)
            }, {
                dismissProgressDialog()
            })
        }
    }
}
