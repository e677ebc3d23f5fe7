/*
 * Tests the system settings screen and the app upgrade path on Robolectric against the Backend
 * rule's test server. setUp clears SplashScreenActivity's version fields, which upgrade tests set,
 * and saves uid 10001 as the signed-in user. Settings rows live in three RecyclerViews: tapRow
 * lays a list out before clicking a row's view, then runs the main looper. confirmDialog presses
 * the positive button of the newest AlertDialog. Upgrade tests feed version info either directly
 * or by launching SplashScreenActivity, then follow the upgrade dialog through the download to the
 * installer intent or to the failure toasts.
 */
package com.solmetec.iben.module.systemSet

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.solmetec.iben.Backend
import com.solmetec.iben.Host.click
import com.solmetec.iben.Host.idleUntil
import com.solmetec.iben.Host.next
import com.solmetec.iben.Host.nextName
import com.solmetec.iben.R
import com.solmetec.iben.common.GlobalVar
import com.solmetec.iben.common.UpgradeDialogFragment
import com.solmetec.iben.entity.User
import com.solmetec.iben.entity.VersionInfo
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.accountSecurity.AccountSecurityActivity
import com.solmetec.iben.module.home.mine.FeedbackActivity
import com.solmetec.iben.module.launch.SplashScreenActivity
import com.solmetec.iben.module.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val backend = Backend()
    private val server get() = backend.server

    @Before
    fun setUp() {
        // With no newer version known, the check-for-updates row only reports the latest version.
        SplashScreenActivity.latestVersionInfo = null
        SplashScreenActivity.hasNewVersion = false
        UserConfigMMKV.user = User(uid = "10001", phone = "13800000001", token = "token-alice")
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are ready to
     * click.
     */
    private fun settings() = Robolectric.buildActivity(SystemSetActivity::class.java).setup().get()

    /** Taps row [position] of the list [listId] on the settings screen. */
    private fun SystemSetActivity.tapRow(listId: Int, position: Int) {
        val list = findViewById<RecyclerView>(listId)
        // Robolectric does not lay out lists on its own. Without measure and layout the list has
        // no view holders, and findViewHolderForAdapterPosition returns null, failing the !!. At
        // 1000×1000 px the rows near the top get bound.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Runs what the click posted, such as a started screen or a shown dialog, before the
        // caller checks for it.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun confirmDialog() {
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun rowsOpenTheirScreensAndFeedbackReachesTheServer() {
        val activity = settings()
        // Row 0 of the first list opens account security.
        activity.tapRow(R.id.systemSetRecyclerView1, 0)
        assertEquals(AccountSecurityActivity::class.java.name, nextName())
        // Row 1 of the third list shows the version and company phone inside this activity. Back
        // closes that view again before the next row is tapped.
        activity.tapRow(R.id.systemSetRecyclerView3, 1)
        assertEquals("V1.0.0", activity.findViewById<TextView>(R.id.appVersion).text.toString())
        click(activity, R.id.companyPhone)
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).nextStartedActivity.action)
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // Row 2 checks for updates. With no newer version set in setUp, it only shows a toast.
        activity.tapRow(R.id.systemSetRecyclerView3, 2)
        assertEquals("Latest version", ShadowToast.getTextOfLatestToast())
        activity.tapRow(R.id.systemSetRecyclerView2, 0)
        val feedback = next<FeedbackActivity>()
        feedback.findViewById<EditText>(R.id.feedbackInput).setText("Bigger fonts, please")
        click(feedback, R.id.submit)
        idleUntil { feedback.isFinishing }
        // The server records feedback as "uid: text". 10001 is the user saved in setUp.
        assertEquals(listOf("10001: Bigger fonts, please"), server.feedback())
        click(activity, R.id.singOut)
        // Sign-out asks for confirmation first. Only the confirmed dialog starts LoginActivity.
        confirmDialog()
        assertEquals(LoginActivity::class.java.name, nextName())
    }

    @Test
    fun clearingTheCacheEmptiesIt() {
        val app = RuntimeEnvironment.getApplication()
        // 3000 bytes in a nested file, so the size shows in KB and clearing has to reach
        // subdirectories.
        File(app.cacheDir, "pages/old.html").apply { parentFile!!.mkdirs() }.writeBytes(ByteArray(3000))
        val activity = settings()
        val size = activity.findViewById<RecyclerView>(R.id.systemSetRecyclerView3)
        // The size is worked out asynchronously. The ?. calls and ?: "" let the wait go on while
        // the row or its text is not there yet.
        idleUntil { (size.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.textViewValue)?.text ?: "").endsWith("KB") }
        activity.tapRow(R.id.systemSetRecyclerView3, 0)
        confirmDialog()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Cache cleared" }
        // Empty directories may remain; only files must be gone.
        assertTrue(app.cacheDir.listFiles().orEmpty().all { it.isDirectory && it.listFiles().isNullOrEmpty() })
        assertEquals("0B", size.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.textViewValue).text.toString())
    }

    @Test
    fun upgradeWithoutTheRightToInstallOrWithoutTheServerSaysSo() {
        SplashScreenActivity.latestVersionInfo = VersionInfo(2, "1.1.0", "", server.url() + "/app/download/iben_health_1.1.0.apk")
        SplashScreenActivity.hasNewVersion = true
        // The app is refused the right to install packages, so upgrading cannot hand the file to
        // the installer.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setCanRequestPackageInstalls(false)
        val screen = Robolectric.buildActivity(SystemSetActivity::class.java).setup()
        val activity = screen.get()
        activity.tapRow(R.id.systemSetRecyclerView3, 2)
        val upgrade = activity.supportFragmentManager.fragments.filterIsInstance<UpgradeDialogFragment>().single()
        upgrade.requireView().findViewById<android.view.View>(R.id.upgradeNow).performClick()
        // The unknown-sources settings intent comes only after an asynchronous step, so the test
        // waits for it.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).nextStartedActivity.action)
        // Pausing and resuming stands in for returning from that settings screen. The right is
        // still refused, so the dialog closes with a toast.
        screen.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("No permission to install apps", ShadowToast.getTextOfLatestToast())
        assertFalse(upgrade.isAdded)
        server.stop()
        activity.tapRow(R.id.systemSetRecyclerView3, 2)
        // last() takes the dialog just shown, since the first one has been removed.
        activity.supportFragmentManager.fragments.filterIsInstance<UpgradeDialogFragment>().last()
            .requireView().findViewById<android.view.View>(R.id.upgradeNow).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Download failed" }
    }

    @Test
    fun aNewerVersionIsOfferedAndDownloadedForTheInstaller() {
        // Starting the splash screen makes it ask the server for the latest version. hasNewVersion
        // turns true once a newer one is found.
        Robolectric.buildActivity(SplashScreenActivity::class.java).setup()
        idleUntil { SplashScreenActivity.hasNewVersion }
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setCanRequestPackageInstalls(true)
        val activity = settings()
        activity.tapRow(R.id.systemSetRecyclerView3, 2)
        val upgrade = activity.supportFragmentManager.fragments.filterIsInstance<UpgradeDialogFragment>().single()
        assertEquals("1.1.0", upgrade.requireView().findViewById<TextView>(R.id.newVersionName).text.toString())
        // The dialog window is 300 dp wide, in pixels: 300 at density 1.0, 600 at 2.0.
        assertEquals((300 * activity.resources.displayMetrics.density).toInt(), upgrade.dialog!!.window!!.attributes.width)
        upgrade.requireView().findViewById<android.view.View>(R.id.upgradeNow).performClick()
        // ACTION_VIEW is the installer hand-off and comes only after the download ends, by which
        // time the bar reads 100.
        idleUntil { shadowOf(activity).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        assertEquals(100, upgrade.requireView().findViewById<LinearProgressIndicator>(R.id.downloadProgress).progress)
        // The server's apk is 65536 bytes. It is saved under GlobalVar.downloadPath with the file
        // name taken from the version's url.
        assertEquals(65536L, File(GlobalVar.downloadPath, "iben_health_1.1.0.apk").length())
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).nextStartedActivity.type)
    }
}
