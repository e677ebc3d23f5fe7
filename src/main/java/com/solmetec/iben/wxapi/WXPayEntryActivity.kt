/*
 * Shows the outcome of a WeChat payment. Both the launching intent and any later one go to the
 * shared WXEntryActivity.iwxApi, which calls back onResp, where pay responses pick a cancel,
 * success or failure theme from the base activity.
 */
package com.solmetec.iben.wxapi

import android.content.Intent
import com.jstudio.jkit.LogKit
import com.solmetec.iben.payResult.PayResultAbsActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXPayEntryActivity : PayResultAbsActivity(), IWXAPIEventHandler {

    override fun initialize() {
        super.initialize()
        WXEntryActivity.iwxApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Without this, a result delivered to an already running instance would be ignored.
        WXEntryActivity.iwxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        LogKit.i(javaClass.simpleName, "type: ${resp?.type} code: ${resp?.errCode}")
        // Null or non-pay responses are only logged; the check makes resp non-null below.
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_USER_CANCEL -> buildCancelTheme()
                // Every other error code falls through to the failure theme.
                BaseResp.ErrCode.ERR_OK -> buildSuccessTheme()
                else -> buildFailureTheme()
            }
        }
    }

}
