package com.solmetec.iben.module.bind

import android.view.View
import android.widget.EditText
import androidx.lifecycle.rxLifeScope
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.entity.DeviceModelInfo
import com.solmetec.iben.module.device.UserWatchDetailFragment
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.network.toResultData
import com.solmetec.iben.tools.showCenterToast
import rxhttp.tryAwait

/**
 * The first step of binding: the watch's number, looked up to find its model.
 */
class ImeiInputFragment : CommonFragment() {
    private val aty by lazy { supportActivity as BindWatchActivity }

    override fun setViewLayout(): Int = R.layout.activity_scan_qr_code

    override fun initialize() {
        setAppBarTitle(R.string.watch_num)
        requireView().findViewById<EditText>(R.id.watchNumInput).setText(aty.imei)
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener { aty.onBackPressedSupport() }
        requireView().findViewById<View>(R.id.confirm).setOnClickListener {
            val imei = requireView().findViewById<EditText>(R.id.watchNumInput).text.toString().trim()
            execute(rxLifeScope, {
                val info = getRequest("/device/getInfoByUuid", hashMapOf("uuid" to imei)).toResultData<DeviceModelInfo>().tryAwait()
                if (info == null) {
                    showCenterToast(R.string.no_support_device)
                    return@execute
                }
                aty.imei = imei
                aty.modelInfo = info
                start(UserWatchDetailFragment())
            }, null, { showProgressDialog(R.string.loading) }, { dismissProgressDialog() })
        }
    }
}
