/*
 * Adds pay to the refresh script of BaseJsInterface, and runs it in ShowRechargeActivity's scope.
 * pay records the order id, asks the backend to build a payment for that order, then hands it to
 * the Alipay SDK or to WeChat through WXEntryActivity's API.
 */
package com.solmetec.iben.module.h5

import android.content.Intent
import android.webkit.JavascriptInterface
import androidx.lifecycle.rxLifeScope
import com.alipay.sdk.app.PayTask
import com.solmetec.iben.R
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.payResult.CusAliPayResultActivity
import com.solmetec.iben.tools.showCenterToast
import com.solmetec.iben.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.toParser

/**
 * What the VIP centre page ("basic" in its scripts) asks of the app: paying an order, reloading the page.
 */
class VipJsInterface(private val activity: ShowRechargeActivity, onRefresh: () -> Unit) : BaseJsInterface(activity, onRefresh) {

    /** Pays the page's order: [payType] 1 by WeChat, 3 by Alipay, as the order's paymentMethod counts them. */
    @JavascriptInterface
    fun pay(orderId: String, payType: Int) {
        // Stored on the companion for later readers, and set before the request, so it holds this
        // order even if the payment fails.
        ShowRechargeActivity.orderId = orderId
        // Script calls come off the main thread; the work runs in the activity's lifecycle-bound
        // scope instead.
        execute(activity.rxLifeScope, {
            // Any payType other than 3 takes the WeChat path, so 1 and unexpected values both go
            // there.
            if (payType == 3) {
                val orderString = postRequest("/alipay/appPay", hashMapOf("orderId" to orderId))
                    .toParser(object : ResultBodyDataParser<String>() {}).await()
                // payV2 blocks until the Alipay flow ends, so it runs on the IO dispatcher; true
                // asks the SDK to show its own loading view.
                val result = withContext(Dispatchers.IO) { PayTask(activity).payV2(orderString, true) }
                // The result screen gets the resultStatus value as arg1, or null when the key is
                // missing.
                activity.startActivity(
                    Intent(activity, CusAliPayResultActivity::class.java).putExtra("arg1", result["resultStatus"])
                )
            } else {
                val params = postRequest("/wxpay/appPay", hashMapOf("orderId" to orderId))
                    .toParser(object : ResultBodyDataParser<Map<String, String>>() {}).await()
                // Checked after the order request, so the backend has already built the payment
                // when this toast says WeChat is missing.
                if (!WXEntryActivity.iwxApi.isWXAppInstalled) {
                    showCenterToast(R.string.wechat_not_installed)
                    return@execute
                }
                // Each field is copied from the backend's lowercase keys, and a missing key leaves
                // that field null.
                WXEntryActivity.iwxApi.sendReq(PayReq().apply {
                    appId = params["appid"]
                    partnerId = params["partnerid"]
                    prepayId = params["prepayid"]
                    packageValue = params["package"]
                    nonceStr = params["noncestr"]
                    timeStamp = params["timestamp"]
                    sign = params["sign"]
                })
            }
        })
    }
}
