/*
 * Checks the account-security screens against a new backend for each test, with a user already
 * stored as signed in. It covers the WeChat status and the account rows, binding WeChat, closing
 * the account, changing the password with the old one, and resetting it by SMS code. Server state
 * is read back through the server's account and code lookups, and screen changes through nextName.
 */
package com.solmetec.iben.module.accountSecurity

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.solmetec.iben.Backend
import com.solmetec.iben.Host.click
import com.solmetec.iben.Host.idleUntil
import com.solmetec.iben.Host.nextName
import com.solmetec.iben.R
import com.solmetec.iben.entity.User
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.solmetec.iben.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth

@RunWith(RobolectricTestRunner::class)
class AccountSecurityTest {
    @get:Rule
    val backend = Backend()
    /**
     * Read through the rule each time, because the server is replaced for each test.
     */
    private val server get() = backend.server

    @Before
    fun setUp() {
        // Every test starts signed in as this user; the screens read it for the phone row, the
        // bind request and the reset form.
        UserConfigMMKV.user = User(uid = "10002", phone = "13800000002", token = "token-bob")
    }

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** The view of the fragment on top of [activity]'s stack. */
    private fun top(activity: ModPwdActivity) = activity.supportFragmentManager.fragments.last { !it.isHidden }.requireView()

    @Test
    fun statusIsShownAndClosingTheAccountSignsOutForGood() {
        val screen = Robolectric.buildActivity(AccountSecurityActivity::class.java).setup()
        val activity = screen.get()
        val status = activity.findViewById<TextView>(R.id.wechatBindStatus)
        // The status comes from the server, so the test waits until it is filled in.
        idleUntil { status.text.isNotEmpty() }
        assertEquals("Not bound", status.text.toString())
        val rows = activity.findViewById<RecyclerView>(R.id.accountSecurityRecyclerView)
        // Row 0 shows the stored phone, and row 1 shows that a password is set.
        assertEquals("13800000002", rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.textViewValue).text)
        assertEquals("Set", rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.textViewValue).text)
        // Drives a WeChat answer straight into onResp; because a user is stored, it takes the bind
        // path rather than the login path.
        Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
            .onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "consent-2" })
        idleUntil { ShadowToast.getTextOfLatestToast() == "WeChat bound" }
        // Pausing and resuming makes the screen fetch the status again.
        screen.pause().resume()
        idleUntil { status.text.toString() == "Bound" }
        click(activity, R.id.weChatBindLayout)
        assertEquals("WeChat already bound", ShadowToast.getTextOfLatestToast())
        click(activity, R.id.logout)
        click(activity, R.id.cancelAccount)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { nextName() == LoginActivity::class.java.name }
        // The account is gone from the server and the stored user is cleared, so the sign-out
        // cannot be undone by reopening the app.
        assertNull(server.account("10002"))
        assertNull(UserConfigMMKV.user)
    }

    @Test
    fun passwordChangeWithTheOldOneRefusesAWrongOneThenSignsOut() {
        val activity = Robolectric.buildActivity(ModPwdActivity::class.java).setup().get()
        val form = top(activity)
        form.type(R.id.oldPwdInput, "bob123")
        form.type(R.id.newPwdInput, "12345")
        click(activity, R.id.commit)
        // This is checked right after the tap, with no wait, so the 5-character password must be
        // refused before any request is made.
        assertEquals("Password: 6–16 characters", ShadowToast.getTextOfLatestToast())
        // A wrong old password paired with a valid new one is refused by the server.
        form.type(R.id.oldPwdInput, "wrong1")
        form.type(R.id.newPwdInput, "bobnew789")
        click(activity, R.id.commit)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Could not change password" }
        // Only the old password is retyped; the new one stays in its field from the previous
        // attempt.
        form.type(R.id.oldPwdInput, "bob123")
        click(activity, R.id.commit)
        idleUntil { nextName() == LoginActivity::class.java.name }
        assertEquals("bobnew789", server.account("10002")["password"])
    }

    @Test
    fun resetBySmsRefusesAWrongCodeThenSetsTheNewPassword() {
        val activity = Robolectric.buildActivity(ModPwdActivity::class.java).setup().get()
        click(activity, R.id.modByAuthCode)
        val step1 = top(activity)
        // The phone field starts filled with the stored user's phone.
        assertEquals("13800000002", step1.findViewById<EditText>(R.id.phoneInput).text.toString())
        step1.findViewById<View>(R.id.getAuthCode).performClick()
        idleUntil { server.code("13800000002") != null }
        val code = server.code("13800000002")!!
        // Picks a code that differs from the one sent, whatever that code was.
        step1.type(R.id.authCodeInput, if (code == "000000") "111111" else "000000")
        step1.findViewById<View>(R.id.nextStep).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val step2 = top(activity)
        step2.type(R.id.pwdInput1, "bobnew456")
        step2.type(R.id.pwdInput2, "bobnew456")
        step2.findViewById<View>(R.id.commit).performClick()
        // The wrong code is refused only at the final commit, after step 2 has already opened.
        idleUntil { ShadowToast.getTextOfLatestToast() == "wrong verification code" }
        // A refused reset leaves the stored token unchanged.
        assertEquals("token-bob", UserConfigMMKV.user!!.token)
        // Back returns to step 1, whose view the test still holds and can type into.
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        step1.type(R.id.authCodeInput, code)
        step1.findViewById<View>(R.id.nextStep).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        top(activity).apply {
            type(R.id.pwdInput1, "bobnew456")
            type(R.id.pwdInput2, "bobnew456")
            findViewById<View>(R.id.commit).performClick()
        }
        // After a successful reset the app opens the login screen, and the server holds the new
        // password.
        idleUntil { nextName() == LoginActivity::class.java.name }
        assertEquals("bobnew456", server.account("10002")["password"])
    }
}
