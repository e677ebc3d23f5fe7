/*
 * Picks the base screen's success, cancel or failure look from the "arg1" intent string.
 */
package com.solmetec.iben.payResult

/**
 * 自定义支付宝支付结果界面
 */
class CusAliPayResultActivity : PayResultAbsActivity() {

    private val aliPayResult by lazy { intent.getStringExtra("arg1") }

    override fun doExtra() {
        // A missing extra gives null and, like any unknown code, shows failure.
        when (aliPayResult) {
            //支付成功
            "9000" -> buildSuccessTheme()
            //支付取消
            "6001" -> buildCancelTheme()
            else -> buildFailureTheme()
        }
    }

}
