/*
 * Registers the device with XG push and binds the push token to the stored user's uid.
 * initializePush calls enableOtherPush, registers, and on success runs bindPushTokenToUserId. The
 * bind can also be called directly. It does nothing when no user is stored or the uid is empty.
 * unbindTokenOfUser clears the accounts bound on the device.
 */
package com.solmetec.iben.push

import com.jstudio.jkit.LogKit
import com.solmetec.iben.common.CommonApp
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushConfig
import com.tencent.android.tpush.XGPushManager

object PushManager {

    /**
     * 初始化信鸽推送
     */
    fun initializePush() {
        XGPushConfig.enableOtherPush(CommonApp.obtain(), true)
        // 注册信鸽
        XGPushManager.registerPush(CommonApp.obtain(), object : XGIOperateCallback {

            override fun onSuccess(data: Any, flag: Int) {
                LogKit.d("TPush", "注册成功，设备token为：$data")
                // Binding runs only after registration succeeds. A failure is only logged and does
                // not retry.
                bindPushTokenToUserId()
            }

            override fun onFail(data: Any, errCode: Int, msg: String) {
                LogKit.d("TPush", "注册失败，错误码：$errCode,错误信息：$msg")
            }
        })
    }

    /**
     * 将信鸽推送token绑定到用户id
     */
    fun bindPushTokenToUserId() {
        val user = UserConfigMMKV.user ?: return
        if (user.uid.isEmpty()) return
        val accounts = arrayListOf(
            XGPushManager.AccountInfo(XGPushManager.AccountType.UNKNOWN.value, user.uid)
        )
        XGPushManager.upsertAccounts(CommonApp.obtain(), accounts, object : XGIOperateCallback {
            override fun onSuccess(data: Any?, flag: Int) {
                LogKit.d("TPush", "绑定用户id成功")
            }

            override fun onFail(data: Any?, errCode: Int, msg: String?) {
                LogKit.d("TPush", "绑定失败，错误码：$errCode,错误信息：$msg")
            }
        })
    }

    /**
     * 将信鸽推送token从用户id解绑
     */
    fun unbindTokenOfUser() {
        XGPushManager.clearAccounts(CommonApp.obtain())
    }


}
