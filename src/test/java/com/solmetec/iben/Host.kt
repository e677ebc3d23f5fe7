/*
 * Backend starts a new server before each test of a class that holds it as a rule and stops it
 * after. Host bundles the helpers that tests use to drive Robolectric: turning the main looper,
 * taking the screens the app started, tapping views and reading texts.
 */
package com.solmetec.iben

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solmetec.iben.network.Api
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import java.time.Duration

/** The backend stand-in, started for each test of a class that holds it as a rule. */
class Backend : ExternalResource() {
    lateinit var server: BackendServer

    override fun before() {
        // Also repoints Api.Url.BASE_URL, so the app under test calls this server.
        server = Host.startServer()
    }

    override fun after() = server.stop()
}

/**
 * What the tests and the start share: the backend stand-in, the main looper, and the screens the app opens.
 */
object Host {

    /** Starts the backend stand-in on a free port and points the app at it. */
    fun startServer(): BackendServer = BackendServer().start(0).also { Api.Url.BASE_URL = it.url() }

    /** Runs the main looper, its clock going 100 ms a turn, until [done] holds; for 30 s at most. */
    fun idleUntil(done: () -> Boolean) {
        // 30 s in nanoseconds, measured in real time, not looper time.
        val end = System.nanoTime() + 30_000_000_000
        while (true) {
            // done is checked only after a turn, so idleUntil { true } runs exactly one 100 ms
            // turn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            check(System.nanoTime() < end) { "timed out" }
            // The real-time pause lets work on other threads, such as server replies, arrive
            // before the next turn.
            Thread.sleep(20)
        }
    }

    /** The screen the app started last, opened as Android would open it. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(): T {
        // nextStartedActivity removes the intent it returns, so each started screen can be taken
        // only once, by either next or nextName.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: error("no screen was started")
        val type = Class.forName(intent.component!!.className) as Class<T>
        // setup() creates, starts and resumes the screen with the same intent.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The name of the screen the app started last, without opening it. */
    fun nextName(): String? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className

    /** Taps the view [id] of [activity] and lets the app answer. */
    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Runs what the click posted to the main looper without moving its clock; answers from
        // other threads need idleUntil.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The text of the TextView [id] of this screen. */
    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** Lays the list out on a phone-sized screen and gives its row [position]. */
    fun RecyclerView.row(position: Int): View {
        // The list is 1080 px wide and up to 4000 px high, so rows near the top get bound; a row
        // that was never laid out makes the !! throw.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, 4000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The texts a user sees on [view]. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
