/*
 * Holds a single lazily created WeChat API handle and sends login-consent requests through it.
 * When this screen opens, it passes its intent to that handle so the answer arrives in onResp. A
 * consent code is sent to the backend, either to bind WeChat to the stored user or, when no user
 * is stored, to log in. In both cases finish() is handed to execute as its final block.
 */
package com.solmetec.iben.wxapi

import android.content.Intent
import androidx.lifecycle.rxLifeScope
import com.solmetec.iben.App
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.common.CommonApp
import com.solmetec.iben.entity.User
import com.solmetec.iben.module.home.HomeActivity
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.userInfoInit.UserInfoSetActivity
import com.solmetec.iben.network.Api
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.ResultBodyParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.showCenterToast
import com.solmetec.iben.tools.showSuccessToast
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import rxhttp.toParser

/**
 * Receives WeChat's answers; [iwxApi] is the app's one handle on WeChat. A login answer signs the user in.
 */
class WXEntryActivity : CommonActivity(), IWXAPIEventHandler {

    companion object {
        const val WX_APP_ID = "wx0000000000000000"

        /**
         * Created and registered with the app id on first use, from the application context, and
         * then reused by every caller.
         */
        val iwxApi: IWXAPI by lazy {
            WXAPIFactory.createWXAPI(CommonApp.obtain(), WX_APP_ID, true).apply { registerApp(WX_APP_ID) }
        }

        /** Asks WeChat for the user's consent to log in; WeChat answers in [onResp]. */
        fun sendWeChatLoginReq() {
            if (!iwxApi.isWXAppInstalled) {
                showCenterToast(R.string.wechat_not_installed)
                return
            }
            iwxApi.sendReq(SendAuth.Req().apply {
                scope = "snsapi_userinfo"
                state = "login"
            })
        }
    }

    override fun setViewLayout(): Int = R.layout.activity_fragment_container

    override fun initialize() {
        // handleIntent reads the intent that started this screen and calls onReq or onResp on this
        // handler.
        iwxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {}

    /** WeChat's consent: binds WeChat to the signed-in account, or else logs in with it. */
    override fun onResp(resp: BaseResp?) {
        // Any other answer, such as a cancel or a denial, closes the screen without sending
        // anything.
        if (resp !is SendAuth.Resp || resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish()
            return
        }
        // When no user is stored, the return hands off to login and ends this method.
        val signedIn = UserConfigMMKV.user ?: return login(resp.code)
        execute(rxLifeScope, {
            // Binding sends the stored uid together with the one-time code; the parsed result is
            // awaited but not used.
            postRequest(Api.Person.BIND_WECHAT, hashMapOf("uid" to signedIn.uid, "code" to resp.code))
                .toParser(object : ResultBodyParser<Any>() {}).await()
            showSuccessToast(R.string.wechat_bound)
        }, null, null, { finish() })
    }

    private fun login(code: String) {
        execute(rxLifeScope, {
            val user = getRequest("/user/login/getWxInfo", hashMapOf("code" to code))
                .toParser(object : ResultBodyDataParser<User>() {}).await()
            (CommonApp.obtain() as App).onSignIn(user)
            // Users with a complete profile go home and others go to profile setup. NEW_TASK with
            // CLEAR_TASK drops every earlier screen, so back does not return to them.
            startActivity(
                Intent(this@WXEntryActivity, if (user.isCompleteInfo) HomeActivity::class.java else UserInfoSetActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }, null, null, { finish() })
    }
}
