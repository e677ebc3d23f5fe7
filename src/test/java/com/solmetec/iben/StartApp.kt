/*
 * Walks a new user from the splash screen through guidance, agreement, permissions, SMS login and
 * profile setup to the home screen, against a local backend server. It saves each screen as a
 * picture and prints its visible texts. Each step takes the screen the previous one started with
 * next, taps through Host.click, and uses idleUntil wherever the answer comes from the server.
 */
package com.solmetec.iben

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.solmetec.iben.Host.click
import com.solmetec.iben.Host.idleUntil
import com.solmetec.iben.Host.next
import com.solmetec.iben.module.launch.SplashScreenActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: the app in its host, from the launcher, as a new user walks it. Run by `mvn -B test -Dtest=StartApp`;
 * a PNG of each screen goes to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    /**
     * Numbers the PNGs in the order the screens are shown.
     */
    private var count = 0

    private fun show(activity: Activity) {
        val view = activity.window.decorView
        // The decor view must already be laid out; otherwise its width and height are zero and
        // createBitmap throws.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // For example, 1-SplashScreenActivity.png for the first screen; mkdirs creates
        // target/screens on first use.
        val file = File("target/screens/${++count}-${activity.javaClass.simpleName}.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== ${file.name}: ${Host.texts(view)}")
    }

    @Test
    fun start() {
        val server = Host.startServer()
        // visible() attaches the window, so the decor view gets a size to draw.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().visible().get()
        show(splash)
        val guidance = next<Activity>()
        show(guidance)
        val pager = guidance.findViewById<ViewPager2>(R.id.guidancePager)
        for (page in 1..2) {
            pager.currentItem = page
            // One 100 ms turn lets the pager settle on the page before it is drawn.
            idleUntil { true }
            show(guidance)
        }
        click(guidance, R.id.startUsing)
        val agreement = next<Activity>()
        idleUntil { agreement.findViewById<android.view.View>(R.id.agreeToUse).isEnabled }
        show(agreement)
        click(agreement, R.id.agreeToUse)
        val permissions = next<Activity>()
        show(permissions)
        click(permissions, R.id.saveSetting)
        val login = next<Activity>()
        show(login)
        login.findViewById<EditText>(R.id.phoneInput).setText("13900000001")
        click(login, R.id.getAuthCode)
        // The server records the code it sent, and the test then types that code in.
        idleUntil { server.code("13900000001") != null }
        login.findViewById<EditText>(R.id.authCodeInput).setText(server.code("13900000001"))
        login.findViewById<CheckBox>(R.id.agreementCheck).isChecked = true
        click(login, R.id.loginBtn)
        // peek leaves the intent in place for next to take.
        idleUntil { shadowOf(login).peekNextStartedActivity() != null }
        val profile = next<FragmentActivity>()
        click(profile, R.id.maleLayout)
        show(profile)
        click(profile, R.id.oneStepLeft)
        // The safe call covers the moment before submit is in the layout.
        idleUntil { profile.findViewById<View>(R.id.submit)?.isShown == true }
        show(profile)
        click(profile, R.id.submit)
        idleUntil { shadowOf(profile).peekNextStartedActivity() != null }
        val home = next<Activity>()
        // Home is ready once its card list has at least one item.
        idleUntil { (home.findViewById<RecyclerView>(R.id.healthCardRecyclerView).adapter?.itemCount ?: 0) > 0 }
        show(home)
        server.stop()
    }
}
