/*
 * Drives the sign-in flows end to end on Robolectric against the test server of the Backend rule:
 * the agreement and permission screens, phone-code, password and e-mail login, e-mail sign-up,
 * WeChat login, password reset and sign-out. Each test builds a screen, types into its fields and
 * clicks through the Host helpers. It then waits with idleUntil for the asynchronous server round
 * trip before checking the screen started next, the latest toast, the user saved in
 * UserConfigMMKV, the bound push account and the server's own account records. Verification codes
 * are read back from the server, never guessed, so a test must ask for a code and wait until the
 * server holds one.
 */
package com.solmetec.iben.module.login

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.solmetec.iben.App
import com.solmetec.iben.Backend
import com.solmetec.iben.Host.click
import com.solmetec.iben.Host.idleUntil
import com.solmetec.iben.Host.next
import com.solmetec.iben.Host.nextName
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonApp
import com.solmetec.iben.entity.User
import com.solmetec.iben.mmkv.AppConfigMMKV
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.home.HomeActivity
import com.solmetec.iben.module.launch.ConfirmDisagreeDialog
import com.solmetec.iben.module.launch.PermissionStatementActivity
import com.solmetec.iben.module.launch.UserAgreementActivity
import com.solmetec.iben.module.userInfoInit.UserInfoSetActivity
import com.solmetec.iben.network.Api
import com.solmetec.iben.wxapi.WXEntryActivity
import com.tencent.android.tpush.XGPushManager
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * JUnit makes a fresh test instance for every test method, so each test gets its own rule.
     * Tests that call server.stop() then expect their later requests to fail as network errors.
     */
    @get:Rule
    val backend = Backend()
    /**
     * A getter, not a stored field, so every use reads the rule's current server.
     */
    private val server get() = backend.server

    /**
     * An extension on LoginActivity, so the helpers below can type into the screen they build
     * inside apply.
     */
    private fun LoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** The login screen with the agreement ticked; [email] switches to e-mail login. */
    private fun login(email: Boolean = false) = Robolectric.buildActivity(LoginActivity::class.java).setup().get().apply {
        if (email) click(this, R.id.emailLoginBtn)
        // Set directly rather than clicked, so no click handler on the box runs; every screen
        // built here starts with the agreement accepted.
        findViewById<CheckBox>(R.id.agreementCheck).isChecked = true
    }

    /**
     * A full phone-code login: ask for a code, wait until the server has issued one for this
     * phone, type it and submit. Callers wait for the outcome themselves.
     */
    private fun codeLogin(phone: String): LoginActivity = login().apply {
        type(R.id.phoneInput, phone)
        click(this, R.id.getAuthCode)
        // The code request is asynchronous, so reading the code before the server has it would
        // leave nothing to type.
        idleUntil { server.code(phone) != null }
        type(R.id.authCodeInput, server.code(phone))
        click(this, R.id.loginBtn)
    }

    @Test
    fun agreementLoadsThenAgreeLeadsToPermissionsWhoseSaveOpensLogin() {
        val agreement = Robolectric.buildActivity(UserAgreementActivity::class.java).setup().get()
        val agree = agreement.findViewById<TextView>(R.id.agreeToUse)
        // The agree button stays disabled until the agreement text has loaded, as
        // agreementThatCannotLoadSaysSoAndCannotBeAccepted shows for a failed load.
        idleUntil { agree.isEnabled }
        assertTrue(agreement.findViewById<TextView>(R.id.agreementContent).text.startsWith("User Agreement"))
        // Quitting first opens ConfirmDisagreeDialog. Choosing checkProtocol there goes back to
        // the agreement, so the screen must not be finishing.
        click(agreement, R.id.quitApp)
        val disagree = agreement.supportFragmentManager.fragments.single() as ConfirmDisagreeDialog
        disagree.requireView().findViewById<View>(R.id.checkProtocol).performClick()
        assertFalse(agreement.isFinishing)
        click(agreement, R.id.agreeToUse)
        val permissions = next<PermissionStatementActivity>()
        click(permissions, R.id.saveSetting)
        // Checked only after the permission screen is saved; that save then starts LoginActivity.
        assertTrue(AppConfigMMKV.hasAgreedProtocol)
        assertEquals(LoginActivity::class.java.name, nextName())
    }

    @Test
    fun disagreeingQuitsTheApp() {
        val agreement = Robolectric.buildActivity(UserAgreementActivity::class.java).setup().get()
        agreement.onBackPressed()
        // Back acts like quitting. The confirm dialog only appears once the main looper has run
        // what back posted.
        ShadowLooper.idleMainLooper()
        (agreement.supportFragmentManager.fragments.single() as ConfirmDisagreeDialog).requireView()
            .findViewById<View>(R.id.stillDisagree).performClick()
        // Insisting on disagreement finishes the agreement screen, so the app goes no further.
        assertTrue(agreement.isFinishing)
    }

    @Test
    fun agreementThatCannotLoadSaysSoAndCannotBeAccepted() {
        // The server is stopped before the screen is built, so the agreement load can only fail.
        server.stop()
        val agreement = Robolectric.buildActivity(UserAgreementActivity::class.java).setup().get()
        val content = agreement.findViewById<TextView>(R.id.agreementContent)
        // The failure text arrives asynchronously, so the test waits for any text before comparing
        // it.
        idleUntil { content.text.isNotEmpty() }
        assertEquals("Could not load content", content.text.toString())
        assertFalse(agreement.findViewById<TextView>(R.id.agreeToUse).isEnabled)
    }

    @Test
    fun codeLoginOfANewPhoneSignsUpAndOpensProfileSetUpWithPushBound() {
        // The test treats 13900000009 as a phone with no account, so this login signs it up and
        // goes to profile set-up.
        codeLogin("13900000009")
        idleUntil { nextName() == UserInfoSetActivity::class.java.name }
        val user = UserConfigMMKV.user!!
        assertEquals("13900000009", user.phone)
        // The token saved on the device must equal the one the server stored for the new account.
        assertEquals(user.token, server.account(user.uid)["token"])
        // Signing in binds the push service to the user's uid. single() also fails if more than
        // one account is bound.
        assertEquals(user.uid, XGPushManager.accounts.single().account)
    }

    @Test
    fun codeLoginOfACompleteAccountOpensHome() {
        // 13800000001 is uid 10001, an account with a complete profile, so the login goes straight
        // to home.
        codeLogin("13800000001")
        idleUntil { nextName() == HomeActivity::class.java.name }
        assertEquals("10001", UserConfigMMKV.user!!.uid)
    }

    @Test
    fun wrongCodeOrPasswordIsRefused() {
        val activity = login()
        activity.type(R.id.phoneInput, "13800000001")
        click(activity, R.id.getAuthCode)
        idleUntil { server.code("13800000001") != null }
        // Types 000000, or 111111 if the server happened to issue 000000, so the code is always
        // wrong.
        activity.type(R.id.authCodeInput, "000000".takeIf { it != server.code("13800000001") } ?: "111111")
        click(activity, R.id.loginBtn)
        idleUntil { ShadowToast.getTextOfLatestToast() == "wrong verification code" }
        // Switches to password login. A 5-character password breaks the 6–16 rule and is refused
        // at once, so no waiting is needed.
        click(activity, R.id.switchLoginBtn)
        activity.type(R.id.pwdInput, "12345")
        click(activity, R.id.loginBtn)
        assertEquals("Password: 6–16 characters", ShadowToast.getTextOfLatestToast())
        // alice999 has a valid length, so it reaches the server, which refuses it.
        activity.type(R.id.pwdInput, "alice999")
        click(activity, R.id.loginBtn)
        idleUntil { ShadowToast.getTextOfLatestToast() == "wrong phone or password" }
        // None of the three refusals may start a screen or save a user.
        assertNull(nextName())
        assertNull(UserConfigMMKV.user)
    }

    @Test
    fun anEmailPasswordLoginThatCannotReachTheServerDoesNotSignIn() {
        // Kept as a lambda so that the same e-mail sign-in runs once with the server up and once
        // with it stopped.
        val signIn = {
            login(email = true).apply {
                type(R.id.emailInput, "alice@example.com")
                type(R.id.pwdInput, "alice123")
                click(this, R.id.loginBtn)
            }
        }
        signIn()
        idleUntil { nextName() == HomeActivity::class.java.name }
        (CommonApp.obtain() as App).onSignOut()
        assertEquals(LoginActivity::class.java.name, nextName())
        server.stop()
        signIn()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Network error, please try again" }
        assertNull(UserConfigMMKV.user)
        assertNull(nextName())
    }

    @Test
    fun emailSignUpSetsThePasswordAndSignsIn() {
        val activity = login(email = true)
        // switchEmailLogin moves the e-mail screen to sign-up by code, where getAuthCode sends a
        // code to the address.
        click(activity, R.id.switchEmailLogin)
        activity.type(R.id.emailInput, "carol@example.com")
        click(activity, R.id.getAuthCode)
        idleUntil { server.code("carol@example.com") != null }
        activity.type(R.id.authCodeInput, server.code("carol@example.com"))
        click(activity, R.id.loginBtn)
        // A new e-mail account goes on to PwdSetFragment to choose its password. The wait lasts
        // until that fragment is resumed, so its view exists.
        idleUntil { activity.supportFragmentManager.fragments.any { it is PwdSetFragment && it.isResumed } }
        // Takes the newest fragment, which is the PwdSetFragment just waited for.
        val pwdSet = activity.supportFragmentManager.fragments.last().requireView()
        pwdSet.findViewById<EditText>(R.id.pwdInput).setText("carol123")
        click(activity, R.id.commit)
        idleUntil { nextName() == UserInfoSetActivity::class.java.name }
        assertEquals("carol@example.com", UserConfigMMKV.user!!.email)
    }

    @Test
    fun weChatIsNotInstalledAndLoginHelpDialsOrResetsThePasswordBySms() {
        val activity = login()
        click(activity, R.id.loginByWeChat)
        // WeChat is not installed on the Robolectric device, so the WeChat button only shows a
        // toast.
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast())
        click(activity, R.id.questionBtn)
        click(activity, R.id.callServiceLayout)
        // The help choice under questionBtn starts a dial intent rather than placing a call
        // itself.
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).nextStartedActivity.action)
        click(activity, R.id.resetPwdLayout)
        // A password reset by SMS code for 13800000002, which is uid 10002 on the server.
        val reset = next<ResetPwdActivity>()
        reset.findViewById<EditText>(R.id.phoneInput).setText("13800000002")
        click(reset, R.id.getAuthCode)
        idleUntil { server.code("13800000002") != null }
        reset.findViewById<EditText>(R.id.authCodeInput).setText(server.code("13800000002"))
        reset.findViewById<EditText>(R.id.pwdInput).setText("bobnew456")
        click(reset, R.id.commit)
        // The reset screen finishes once the server accepts the reset. Only then is the stored
        // password compared.
        idleUntil { reset.isFinishing }
        assertEquals("bobnew456", server.account("10002")["password"])
    }

    @Test
    fun weChatsConsentLogsInWithTheWeChatAccount() {
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        // Hands WeChatEntryActivity a successful auth reply with the code consent-1, as WeChat
        // would after the user consents.
        entry.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "consent-1" })
        idleUntil { nextName() == UserInfoSetActivity::class.java.name }
        // The test server turns code consent-1 into the open id wx-consent-1 on the new account.
        // The entry screen closes itself afterwards.
        assertEquals("wx-consent-1", server.account(UserConfigMMKV.user!!.uid)["wxOpenId"])
        assertTrue(entry.isFinishing)
    }

    @Test
    fun signOutForgetsTheUserAndReturnsToLogin() {
        val app = CommonApp.obtain() as App
        // Signs in and out through App directly, with no screen involved. Sign-out must clear the
        // saved user, unbind every push account and start LoginActivity.
        app.onSignIn(User(uid = "10001", token = "token-alice"))
        app.onSignOut()
        assertNull(UserConfigMMKV.user)
        assertTrue(XGPushManager.accounts.isEmpty())
        assertEquals(LoginActivity::class.java.name, nextName())
    }
}
