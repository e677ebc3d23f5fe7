package com.solmetec.iben.module.home.mine

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solmetec.iben.Backend
import com.solmetec.iben.Host.click
import com.solmetec.iben.Host.idleUntil
import com.solmetec.iben.R
import com.kroegerama.imgpicker.BottomSheetImagePicker
import com.solmetec.iben.common.CropImageActivity
import com.solmetec.iben.common.EditGenderDialogFragment
import com.solmetec.iben.common.RulerDialogFragment
import com.solmetec.iben.entity.DeviceInfoData
import com.solmetec.iben.entity.User
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.getData
import com.solmetec.iben.network.postForResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
class ProfileTest {
    @get:Rule
    val backend = Backend()
    private val server get() = backend.server

    @Before
    fun setUp() {
        UserConfigMMKV.user = User(uid = "10001", phone = "13800000001", token = "token-alice")
    }

    /** The profile of [member], or the user's own, once loaded. */
    private fun profile(member: String? = null): UserInfoActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), UserInfoActivity::class.java)
        member?.let { intent.putExtra("arg1", it) }
        val activity = Robolectric.buildActivity(UserInfoActivity::class.java, intent).setup().get()
        idleUntil { activity.value(R.id.userInfo1RecyclerView, 0).isNotEmpty() }
        return activity
    }

    private fun UserInfoActivity.row(listId: Int, position: Int): View {
        val list = findViewById<RecyclerView>(listId)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun UserInfoActivity.value(listId: Int, position: Int) =
        row(listId, position).findViewById<TextView>(R.id.textViewValue).text.toString()

    private fun UserInfoActivity.tap(listId: Int, position: Int) {
        row(listId, position).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the editor the nickname row starts, types [text] and commits. */
    private fun UserInfoActivity.editNickname(text: String): UserInfoEditActivity {
        tap(R.id.userInfo1RecyclerView, 0)
        val started = shadowOf(this).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(UserInfoEditActivity::class.java, started.intent).setup().get()
        edit.findViewById<EditText>(R.id.inputEdit).setText(text)
        click(edit, R.id.commit)
        if (edit.isFinishing) shadowOf(this).receiveResult(started.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        return edit
    }

    @Test
    fun aNicknameEditIsSavedAndShownAfterTheReload() {
        val activity = profile()
        assertEquals("Alice", activity.value(R.id.userInfo1RecyclerView, 0))
        assertEquals("alice@example.com", activity.value(R.id.userInfo2RecyclerView, 1))
        activity.editNickname("Ally")
        idleUntil { activity.value(R.id.userInfo1RecyclerView, 0) == "Ally" }
        assertEquals("Ally", server.account("10001")["nickName"])
        assertEquals("Ally", UserConfigMMKV.user?.nickName)
    }

    @Test
    fun anEmptyNicknameIsRefused() {
        val edit = profile().editNickname("")
        assertEquals("Nickname can't be empty", ShadowToast.getTextOfLatestToast())
        assertFalse(edit.isFinishing)
    }

    @Test
    fun aMembersGenderIsSavedAndTheRulerStartsFromTheirWeight() {
        val activity = profile("10002")
        assertEquals("Dad", activity.value(R.id.userInfo1RecyclerView, 0))
        assertEquals("", activity.value(R.id.userInfo2RecyclerView, 0))
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.sosContactRecyclerView).adapter!!.itemCount)
        activity.tap(R.id.userInfo1RecyclerView, 2)
        val gender = activity.supportFragmentManager.fragments.filterIsInstance<EditGenderDialogFragment>().single()
        gender.requireView().findViewById<RadioGroup>(R.id.genderGroup).check(R.id.female)
        gender.requireView().findViewById<View>(R.id.confirm).performClick()
        idleUntil { activity.value(R.id.userInfo1RecyclerView, 2) == "Female" }
        assertEquals(0L, server.account("10002")["sex"])
        activity.tap(R.id.userInfo3RecyclerView, 0)
        val ruler = activity.supportFragmentManager.fragments.filterIsInstance<RulerDialogFragment>().single()
        assertEquals("80.0kg", ruler.requireView().findViewById<TextView>(R.id.rulerValue).text.toString())
    }
}
