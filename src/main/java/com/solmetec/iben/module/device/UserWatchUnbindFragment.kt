/*
 * Lets the user either unbind the watch held by the parent UserWatchInfoActivity or swap it for
 * the device in newImei, after an SMS code is sent to the activity's phone. The get-code button
 * posts the send request and then counts down on its own label. The next-step button runs
 * changeWatch or unbindOldWatch, depending on the action argument, with a progress dialog around
 * the call. Both paths read uid, imei and phone from the activity. Success starts a result
 * fragment and failure shows an error toast.
 */
package com.solmetec.iben.module.device

import androidx.lifecycle.rxLifeScope

import com.jstudio.jkit.toMD5
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.entity.DeviceModelInfo
import com.solmetec.iben.entity.PlatformSupportDevice
import com.solmetec.iben.network.HttpKit
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.ResultBodyParser
import com.solmetec.iben.network.deleteRequest
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.isRunning
import com.solmetec.iben.tools.safeCancel
import com.solmetec.iben.tools.showCenterToast
import com.solmetec.iben.tools.showErrorToast
import com.solmetec.iben.tools.showSuccessToast

import kotlinx.android.synthetic.main.fragment_user_watch_unbind.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

class UserWatchUnbindFragment : CommonFragment() {

    /**
     * The host must be a UserWatchInfoActivity, or this cast throws on first use.
     */
    private val watchActivity: UserWatchInfoActivity by lazy { getSupportActivity() as UserWatchInfoActivity }
    /**
     * Defaults to 0 without arguments, and any value other than ACTION_CHANGE_DEVICE takes the
     * unbind path.
     */
    private val action by lazy {
        arguments?.getInt("arg1") ?: 0
    }
    /**
     * Empty when arg2 is absent; only the change and bind paths use it, as the uuid to look up.
     */
    private val newImei by lazy {
        arguments?.getString("arg2") ?: ""
    }
    /**
     * Keeps the send-and-countdown job so that a second tap while it runs does nothing.
     */
    private var authCodeGetJob: Job? = null

    override fun setViewLayout(): Int {
        return R.layout.fragment_user_watch_unbind
    }

    override fun initialize() {
        // The code is sent for watchActivity.phone, not for the text in this field, so the field is shown
        // but locked.
        phoneInput.setText(watchActivity.phone)
        phoneInput.isEnabled = false
        phoneInput.alpha = .5f
    }

    override fun bindEvent() {
        appBarLeftButton.setOnClickListener {
            watchActivity.onBackPressedSupport()
        }
        getAuthCode.setOnClickListener {
            startGetAuthCodeCountDownJob()
        }
        nextStep.setOnClickListener {
            rxLifeScope.execute({
                // A false result from either call shows the matching failure toast and stays on
                // this screen.
                if (action == ACTION_CHANGE_DEVICE) {
                    if (changeWatch()) {
                        start(UserWatchResultFragment.changeSuccess())
                    } else {
                        showErrorToast(R.string.change_fail)
                    }
                } else {
                    if (unbindOldWatch()) {
                        start(UserWatchResultFragment.unbindSuccess())
                    } else {
                        showErrorToast(R.string.unbind_failure)
                    }
                }
            }, null, {
                showProgressDialog(R.string.operating)
            }, {
                dismissProgressDialog()
            })
        }
    }

    /**
     * 解绑旧设备
     */
    private suspend fun unbindOldWatch(): Boolean {
        // The code typed into authCodeInput is sent with the activity's uid, imei and phone as a
        // DELETE request, and the parsed Boolean body is returned.
        val map = HashMap<String, Any?>()
        map["uid"] = watchActivity.userId
        map["imei"] = watchActivity.imei
        map["phone"] = watchActivity.phone
        map["code"] = authCodeInput.text.toString()
        return deleteRequest("/user/device/removeMatchForFamily", map)
            .toParser(object : ResultBodyDataParser<Boolean>() {})
            .await()
    }

    /**
     * @return true表示更换成功
     */
    private suspend fun changeWatch(): Boolean {
        // Two lookups resolve the new device: newImei gives a DeviceModelInfo, whose deviceAlias
        // then gives a PlatformSupportDevice; tryAwait yields null on failure, so either miss
        // shows no_support_device and returns false before anything is posted.
        var deviceModelInfo: DeviceModelInfo? = getRequest(
            "/device/getInfoByUuid",
            hashMapOf("uuid" to newImei)
        )
            .toParser(object : ResultBodyDataParser<DeviceModelInfo>() {})
            .tryAwait()
        if (deviceModelInfo == null) {
            showCenterToast(R.string.no_support_device)
            return false
        }
        val supportDevice = getRequest(
            "/client/device/by/alias",
            hashMapOf("deviceAlias" to deviceModelInfo.deviceAlias)
        )
            .toParser(object : ResultBodyDataParser<PlatformSupportDevice>() {})
            .tryAwait()
        if (supportDevice == null) {
            showCenterToast(R.string.no_support_device)
            return false
        }

        // Overwriting imei with newImei makes the uuid and newImei fields describe the new device,
        // while the imei field still carries the old watch from the activity.
        supportDevice.imei = newImei
        val map = HashMap<String, Any?>()
        map["protocolMode"] = supportDevice.protocolMode
        // The deviceAlias is preferred, and alias is used only when it is null.
        map["alias"] = supportDevice.deviceAlias ?: supportDevice.alias
        map["product"] = supportDevice.product
        map["type"] = supportDevice.type
        map["country"] = HttpKit.getCurrentCountry()
        map["lang"] = HttpKit.getCurrentLanguage()
        map["name"] = supportDevice.name
        map["imei"] = watchActivity.imei
        map["deviceDuid"] = supportDevice.deviceDuid
        map["uid"] = watchActivity.userId
        map["uuid"] = supportDevice.imei?.toMD5()
        map["serverFlag"] = 2
        map["newImei"] = supportDevice.imei
        // Same path as unbinding but posted with newImei, and its Boolean body is the result;
        // await, unlike tryAwait above, lets a request failure leave this method instead of
        // returning false.
        return postRequest(
            "/user/device/removeMatchForFamily", map, false, false,
            CacheMode.ONLY_NETWORK
        )
            .toParser(object : ResultBodyDataParser<Boolean>() {})
            .await()
    }

    /**
     * 添加新设备
     * @return true表示绑定成功
     */
    private suspend fun bindNewWatch(): Boolean {
        // Does the same two lookups as changeWatch, but sends the new imei as imei and posts to
        // the match path. The body is parsed without a value, and the method returns true once the
        // await completes.
        var deviceModelInfo: DeviceModelInfo? = getRequest(
            "/device/getInfoByUuid",
            hashMapOf("uuid" to newImei)
        )
            .toParser(object : ResultBodyDataParser<DeviceModelInfo>() {})
            .tryAwait()
        if (deviceModelInfo == null) {
            showCenterToast(R.string.no_support_device)
            return false
        }
        val supportDevice = getRequest(
            "/client/device/by/alias",
            hashMapOf("deviceAlias" to deviceModelInfo.deviceAlias)
        )
            .toParser(object : ResultBodyDataParser<PlatformSupportDevice>() {})
            .tryAwait()
        if (supportDevice == null) {
            showCenterToast(R.string.no_support_device)
            return false
        }

        supportDevice.imei = newImei
        val map = HashMap<String, Any?>()
        map["protocolMode"] = supportDevice.protocolMode
        map["alias"] = supportDevice.deviceAlias ?: supportDevice.alias
        map["product"] = supportDevice.product
        map["type"] = supportDevice.type
        map["country"] = HttpKit.getCurrentCountry()
        map["lang"] = HttpKit.getCurrentLanguage()
        map["name"] = supportDevice.name
        map["imei"] = supportDevice.imei
        map["deviceDuid"] = supportDevice.deviceDuid
        map["uid"] = watchActivity.userId
        map["uuid"] = supportDevice.imei?.toMD5()
        map["serverFlag"] = 2
        postRequest(
            "/user/device/match", map, false, false,
            CacheMode.ONLY_NETWORK
        )
            .toParser(object : ResultBodyParser<Any>() {})
            .await()
        return true
    }

    private fun startGetAuthCodeCountDownJob() {
        // A tap while the job is still sending or counting down is ignored.
        if (authCodeGetJob?.isRunning() == true) {
            return
        }
        // Only a finished job can reach this point, so the cancel just clears the old reference
        // before it is replaced.
        authCodeGetJob?.safeCancel()
        authCodeGetJob = rxLifeScope.execute({
            val map = HashMap<String, Any?>()
            map["phone"] = watchActivity.phone
            map["userId"] = watchActivity.userId
            val isDone = postRequest(
                "/family/sendSmsCode/unbind", map, false, false,
                CacheMode.ONLY_NETWORK
            )
                .toParser(object : ResultBodyDataParser<Boolean>() {})
                .await()
            // The loading dialog is closed here so that it does not stay up through the 60-second
            // loop; the last block closes it again.
            dismissProgressDialog()
            if (isDone)
                showSuccessToast(R.string.tip_auth_code_send_success)
            else {
                showErrorToast(R.string.tip_auth_code_send_fail)
                return@execute
            }
            // With i from 0 to 59 the label reads 60s down to 1s, one step per second, and after
            // about 60 seconds the get_auth_code text is restored.
            for (i in 0 until 60) {
                getAuthCode.text = "${60 - i}s" + R.string.auth_code_get_count_down.forString()
                delay(1000)
            }
            getAuthCode.setText(R.string.get_auth_code)
        }, null, {
            showProgressDialog(R.string.loading)
        }, {
            dismissProgressDialog()
        })
    }

    companion object {
        /**
         * Matched against the arg1 argument to choose the change-device path over plain unbinding.
         */
        const val ACTION_CHANGE_DEVICE = 13000
    }
}
