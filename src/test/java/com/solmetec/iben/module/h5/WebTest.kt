/*
 * Exercises the web page screens under Robolectric. Starters are called from a MainActivity to
 * open ShowWebActivity or ShowRechargeActivity, and the tests then check the loaded page, the
 * permission handling for file picking, the share panel, speaking a report aloud, and the pay
 * bridge's result screen. signIn writes the user and the family list to UserConfigMMKV, and each
 * test that depends on who is signed in calls it before opening the page. Started activities are
 * taken with Host.next, and results that come later are awaited with idleUntil.
 */
package com.solmetec.iben.module.h5

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.net.Uri
import android.speech.tts.TextToSpeech
import android.webkit.WebView
import android.widget.TextView
import com.solmetec.iben.Backend
import com.solmetec.iben.Host.click
import com.solmetec.iben.Host.idleUntil
import com.solmetec.iben.Host.next
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonApp
import com.solmetec.iben.common.SharePanelDialogFragment
import com.solmetec.iben.common.VipOpenTipDialogFragment
import com.solmetec.iben.entity.RelativeX
import com.solmetec.iben.entity.User
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.data.perAlertDialog
import com.solmetec.iben.module.MainActivity
import com.solmetec.iben.payResult.CusAliPayResultActivity
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebTest {
    @get:Rule
    val backend = Backend()
    private val server get() = backend.server

    /** A screen of the app's to start pages from. */
    private fun host() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun signIn(uid: String, token: String) {
        UserConfigMMKV.user = User(uid = uid, token = token)
        // The one family entry is for uid 10001, whose reports dailyReport opens no matter which
        // user is signed in.
        UserConfigMMKV.liveFamilyList.value = listOf(RelativeX("10001", "Alice", "Alice"))
    }

    private fun dailyReport(): ShowWebActivity {
        // Opens the daily report page for member 10001, passing 0 as the page type.
        ShowWebActivity.showHealthPortrait(host(), 0, "2026-12-15", "10001")
        return next()
    }

    @Test
    fun starterOpensItsPageWithItsTitle() {
        ShowWebActivity.showUserProtocol(host())
        val activity = next<ShowWebActivity>()
        assertEquals("User Agreement", activity.findViewById<TextView>(R.id.appBarTitle).text.toString())
        // The agreement page loads a fixed link, so the whole URL must match, query included.
        assertEquals(
            "https://m.sample-portal.example/#/pages/privacyAgreement/privacyAgreement?type=1&duid=14fb6a0743334a491230c8b00b034c87&lang=en",
            shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        )
    }

    @Test
    fun fileChooserAsksForCameraAndStorageFirst() {
        ShowWebActivity.loadUrl(host(), "https://m.sample-portal.example/#/pages/system/help/index")
        val activity = next<ShowWebActivity>()
        val web = activity.findViewById<WebView>(R.id.webView)
        val picked = mutableListOf<Array<Uri>?>()
        // Asks for a file before any permission is granted, which makes the page request the
        // camera and storage permissions together, in that order.
        shadowOf(web).webChromeClient!!.onShowFileChooser(web, { picked.add(it) }, null)
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false)
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // Denying both shows a toast and answers the page's callback with null, and the assertion
        // below shows exactly one null arrived.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED))
        assertEquals("Camera and storage permissions are needed to pick a file", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf<Array<Uri>?>(null), picked)
        shadowOf(CommonApp.obtain()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // With both permissions granted, a second request goes straight to a content picker intent
        // without asking again.
        shadowOf(web).webChromeClient!!.onShowFileChooser(web, { picked.add(it) }, null)
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun permissionExplanationAnswersForTheKnownListsOnly() {
        val activity = host()
        val answers = mutableListOf<Boolean>()
        // RECORD_AUDIO is not one of the permissions this helper explains, and the final check
        // shows it adds no answer.
        activity.perAlertDialog(Manifest.permission.RECORD_AUDIO) { answers.add(it) }
        activity.perAlertDialog(Manifest.permission.CAMERA) { answers.add(it) }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The camera request shows an explanation dialog, and its answer arrives only after the
        // positive button is pressed.
        assertEquals("The camera is needed to take pictures.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        shadowOf(CommonApp.obtain()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Location is already granted at this point, and the call still answers true.
        activity.perAlertDialog(Manifest.permission.ACCESS_FINE_LOCATION) { answers.add(it) }
        // There are exactly two answers, both true: one from the confirmed camera dialog and one
        // from the granted location.
        assertEquals(listOf(true, true), answers)
    }

    @Test
    fun sharingAReportHandsTheShareLinkWithASessionToThePanel() {
        signIn("10001", "token-alice")
        val activity = dailyReport()
        // The right app bar button opens the share panel as a dialog fragment, which is found once
        // the fragment manager holds one.
        click(activity, R.id.appBarRightButton)
        idleUntil { activity.supportFragmentManager.fragments.any { it is SharePanelDialogFragment } }
        val panel = activity.supportFragmentManager.fragments.filterIsInstance<SharePanelDialogFragment>().single()
        // The session id is built for the signed-in uid, and only its prefix is checked.
        assertTrue(panel.shareUrl!!.startsWith("https://m.sample-portal.example/#/pages/share/report/daily?pageType=0&date=2026-12-15&familyUserId=10001&sessionId=session-10001-"))
        assertEquals("Alice's daily report 2026-12-15", panel.shareTitle)
        panel.requireView().findViewById<TextView>(R.id.shareToSession).performClick()
        // Sharing to a chat session ends in a toast saying the needed app is missing.
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun spokenReportNeedsTheBenefitThenSpeaksTheServersText() {
        signIn("10002", "token-bob")
        val withoutBenefit = dailyReport()
        // Uid 10002 lacks the spoken-report benefit, so the second app bar button shows the
        // membership tip instead of speaking.
        click(withoutBenefit, R.id.appBarRightButton2)
        idleUntil { withoutBenefit.supportFragmentManager.fragments.any { it is VipOpenTipDialogFragment } }
        // Signing in again changes only the stored user data, so a fresh report page is opened for
        // the second try.
        signIn("10001", "token-alice")
        click(dailyReport(), R.id.appBarRightButton2)
        idleUntil { ShadowTextToSpeech.getLastTextToSpeechInstance() != null }
        val speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The test reports the speech engine as ready itself, and the server's text is expected as
        // spoken only after onInit succeeds.
        speech.onInitListener.onInit(TextToSpeech.SUCCESS)
        // The text starts with Me because member 10001 is the signed-in user.
        assertEquals(
            "Me: Health report for 2026-12-15. heart rate: 2 readings, average 72.0. steps: 1 readings, average 6540.0.",
            speech.lastSpokenText
        )
    }

    @Test
    fun vipPagePayIsAnsweredUnpaidAndTheResultShowsTheOrder() {
        signIn("10002", "token-bob")
        ShowRechargeActivity.showVipCenter(host())
        val vip = next<ShowRechargeActivity>()
        // Takes the object the page registered as its JavaScript bridge named basic, and calls pay
        // on it the way the page would.
        val bridge = shadowOf(vip.findViewById<WebView>(R.id.baseWebView)).getJavascriptInterface("basic") as VipJsInterface
        bridge.pay("VIP202612150001", 3)
        // Payment finishes later, so the test waits until the app has queued an activity start.
        idleUntil { shadowOf(CommonApp.obtain()).peekNextStartedActivity() != null }
        val result = next<CusAliPayResultActivity>()
        idleUntil { result.findViewById<TextView>(R.id.orderNo).text.isNotEmpty() }
        // The backend answers that the order is unpaid, so the result screen reports failure but
        // still shows the order's number, price and method.
        assertEquals("Payment failed", result.findViewById<TextView>(R.id.payResult).text.toString())
        assertEquals("VIP202612150001", result.findViewById<TextView>(R.id.orderNo).text.toString())
        assertEquals("19.99", result.findViewById<TextView>(R.id.price).text.toString())
        assertEquals("Alipay", result.findViewById<TextView>(R.id.orderMethod).text.toString())
    }
}
