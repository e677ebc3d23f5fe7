/*
 * Receives XG push broadcasts. Each register, tag, account and attribute callback only logs its
 * own name and ignores errCode and the other arguments. The clicked and showed callbacks also log
 * the result object. onTextMessage is the only handler with checks. It stops on a null context or
 * message, logs the message, and then stops when the app's notification toggle is off or no user
 * is stored.
 */
package com.solmetec.iben.push

import android.content.Context
import com.jstudio.jkit.LogKit
import com.solmetec.iben.mmkv.AppConfigMMKV
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.tencent.android.tpush.XGPushBaseReceiver
import com.tencent.android.tpush.XGPushClickedResult
import com.tencent.android.tpush.XGPushRegisterResult
import com.tencent.android.tpush.XGPushShowedResult
import com.tencent.android.tpush.XGPushTextMessage

class PushReceiver : XGPushBaseReceiver() {

    /**
     * errCode is not inspected, so success and failure are logged alike.
     */
    override fun onRegisterResult(context: Context?, errCode: Int, result: XGPushRegisterResult?) {
        LogKit.d(javaClass.simpleName, "onRegisterResult")
    }

    override fun onUnregisterResult(context: Context?, errCode: Int) {
        LogKit.d(javaClass.simpleName, "onUnregisterResult")
    }

    override fun onSetTagResult(context: Context?, errCode: Int, tagName: String?) {
        LogKit.d(javaClass.simpleName, "onSetTagResult")
    }

    override fun onDeleteTagResult(context: Context?, errCode: Int, tagName: String?) {
        LogKit.d(javaClass.simpleName, "onDeleteTagResult")
    }

    override fun onSetAccountResult(context: Context?, errCode: Int, account: String?) {
        LogKit.d(javaClass.simpleName, "onSetAccountResult")
    }

    override fun onDeleteAccountResult(context: Context?, errCode: Int, account: String?) {
        LogKit.d(javaClass.simpleName, "onDeleteAccountResult")
    }

    override fun onSetAttributeResult(context: Context?, errCode: Int, attribute: String?) {
        LogKit.d(javaClass.simpleName, "onSetAttributeResult")
    }

    override fun onQueryTagsResult(context: Context?, errCode: Int, tags: String?, data: String?) {
        LogKit.d(javaClass.simpleName, "onQueryTagsResult")
    }

    override fun onDeleteAttributeResult(context: Context?, errCode: Int, attribute: String?) {
        LogKit.d(javaClass.simpleName, "onDeleteAttributeResult")
    }

    override fun onNotificationClickedResult(
        context: Context?,
        result: XGPushClickedResult?
    ) {
        // The result is logged through its toString, and nothing else happens on a click.
        LogKit.d(javaClass.simpleName, "onNotificationClickedResult: $result")
    }

    override fun onNotificationShowedResult(
        context: Context?,
        result: XGPushShowedResult?
    ) {
        LogKit.d(javaClass.simpleName, "onNotificationShowedResult: $result")
    }

    override fun onTextMessage(context: Context?, message: XGPushTextMessage?) {
        if (context == null) return
        if (message == null) return
        // Logging happens before the toggle and user checks, so the message is logged even when
        // notifications are turned off or no user is stored.
        LogKit.d(javaClass.simpleName, message.toString())
        // Reads the stored toggle on every message, so a change to it applies to the next message.
        if (!AppConfigMMKV.notificationToggle) return
        UserConfigMMKV.user ?: return
    }

}
