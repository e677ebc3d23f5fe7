/*
 * Shared helpers for the data-screen tests: signing in, building record time strings, putting
 * records on the server for user 10001 and tapping list rows. Seed records before a screen opens,
 * so its first load already sees them.
 */
package com.solmetec.iben.module.data

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.solmetec.iben.Host.row
import com.solmetec.iben.entity.User
import com.solmetec.iben.mmkv.UserConfigMMKV
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Signs Alice (10001) in, her own data selected. */
fun signInAlice() {
    UserConfigMMKV.user = User(uid = "10001", token = "token-alice")
}

/** Today at [hhmm], [daysAgo] days back. */
fun day(daysAgo: Int, hhmm: String = "08:00"): String = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
    .format(Calendar.getInstance().apply { add(Calendar.DATE, -daysAgo) }.time) + " " + hhmm

/** Puts Alice's record of [type] at [time] into the stand-in. */
fun BackendServer.record(type: String, time: String, value: Number, vararg more: Pair<String, Any>) =
    data.addRecord(mapOf("uid" to "10001", "type" to type, "time" to time, "value" to value) + more)

/** Lays the list out and taps its row [position]. */
fun RecyclerView.tapRow(position: Int) {
    row(position).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
