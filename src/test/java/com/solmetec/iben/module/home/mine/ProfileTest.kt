/*
 * Drives the profile screen and the editors it starts: nickname, gender, weight ruler, phone
 * change with a verification code, SOS contacts and avatar upload. Robolectric records started
 * activities rather than running them. So each editor started for a result is built by hand from
 * the recorded intent, and its result is handed back with receiveResult. After each change the
 * tests check the server's account record, and often the stored user too, so both the request and
 * the local copy are covered.
 */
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
        // The account whose profile opens when no member id is passed.
        UserConfigMMKV.user = User(uid = "10001", phone = "13800000001", token = "token-alice")
    }

    /** The profile of [member], or the user's own, once loaded. */
    private fun profile(member: String? = null): UserInfoActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), UserInfoActivity::class.java)
        // No extra opens the user's own profile; a member uid opens that member's.
        member?.let { intent.putExtra("arg1", it) }
        val activity = Robolectric.buildActivity(UserInfoActivity::class.java, intent).setup().get()
        // A value in the first row of the first list marks the profile as loaded.
        idleUntil { activity.value(R.id.userInfo1RecyclerView, 0).isNotEmpty() }
        return activity
    }

    private fun UserInfoActivity.row(listId: Int, position: Int): View {
        val list = findViewById<RecyclerView>(listId)
        // Lays the list out so the holder at the position exists; 2000 pixels of height leaves
        // room for several rows.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun UserInfoActivity.value(listId: Int, position: Int) =
        row(listId, position).findViewById<TextView>(R.id.textViewValue).text.toString()

    private fun UserInfoActivity.tap(listId: Int, position: Int) {
        row(listId, position).performClick()
        // Runs the looper so the click's posted work, such as starting an editor or showing a
        // dialog, is done before the caller looks.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the editor the nickname row starts, types [text] and commits. */
    private fun UserInfoActivity.editNickname(text: String): UserInfoEditActivity {
        tap(R.id.userInfo1RecyclerView, 0)
        // The nickname row starts the editor for a result; the recorded intent builds it.
        val started = shadowOf(this).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(UserInfoEditActivity::class.java, started.intent).setup().get()
        edit.findViewById<EditText>(R.id.inputEdit).setText(text)
        click(edit, R.id.commit)
        // Only a finished editor hands back its result, so a refused edit leaves the profile
        // untouched, which anEmptyNicknameIsRefused relies on.
        if (edit.isFinishing) shadowOf(this).receiveResult(started.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        return edit
    }

    @Test
    fun aNicknameEditIsSavedAndShownAfterTheReload() {
        val activity = profile()
        // The loaded values: the nickname in the first list and the second row of the second list.
        assertEquals("Alice", activity.value(R.id.userInfo1RecyclerView, 0))
        assertEquals("alice@example.com", activity.value(R.id.userInfo2RecyclerView, 1))
        activity.editNickname("Ally")
        // The edited name shows after the profile handles the editor's result.
        idleUntil { activity.value(R.id.userInfo1RecyclerView, 0) == "Ally" }
        assertEquals("Ally", server.account("10001")["nickName"])
        assertEquals("Ally", UserConfigMMKV.user?.nickName)
    }

    @Test
    fun anEmptyNicknameIsRefused() {
        // Empty text must bring up a toast and leave the editor open.
        val edit = profile().editNickname("")
        assertEquals("Nickname can't be empty", ShadowToast.getTextOfLatestToast())
        assertFalse(edit.isFinishing)
    }

    @Test
    fun aMembersGenderIsSavedAndTheRulerStartsFromTheirWeight() {
        val activity = profile("10002")
        assertEquals("Dad", activity.value(R.id.userInfo1RecyclerView, 0))
        assertEquals("", activity.value(R.id.userInfo2RecyclerView, 0))
        // Waits for the member's single SOS contact too, so the profile has fully loaded before
        // anything is edited.
        idleUntil { activity.findViewById<RecyclerView>(R.id.sosContactRecyclerView).adapter!!.itemCount == 1 }
        // Row 2 of the first list opens the gender dialog.
        activity.tap(R.id.userInfo1RecyclerView, 2)
        val gender = activity.supportFragmentManager.fragments.filterIsInstance<EditGenderDialogFragment>().single()
        gender.requireView().findViewById<RadioGroup>(R.id.genderGroup).check(R.id.female)
        gender.requireView().findViewById<View>(R.id.confirm).performClick()
        idleUntil { activity.value(R.id.userInfo1RecyclerView, 2) == "Female" }
        // Female is stored on the server as 0.
        assertEquals(0L, server.account("10002")["sex"])
        // The first row of the third list opens the ruler, which must start at the member's
        // weight.
        activity.tap(R.id.userInfo3RecyclerView, 0)
        val ruler = activity.supportFragmentManager.fragments.filterIsInstance<RulerDialogFragment>().single()
        assertEquals("80.0kg", ruler.requireView().findViewById<TextView>(R.id.rulerValue).text.toString())
    }

    /**
     * Presses the positive button of the latest dialog, then runs the looper so its action
     * completes.
     */
    private fun confirmDialog() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** What the stand-in holds as the SOS numbers of [uid]. */
    private fun sosOf(uid: String) = runBlocking { getData<DeviceInfoData>("/user/config/query", hashMapOf("uid" to uid)) }.sos

    @Test
    fun aPhoneChangeTakesTheStandInsCodeAndAWrongCodeIsRefused() {
        val activity = profile()
        // The phone row asks for confirmation before it starts the change screen.
        activity.tap(R.id.userInfo2RecyclerView, 0)
        confirmDialog()
        val started = shadowOf(activity).nextStartedActivityForResult
        val change = Robolectric.buildActivity(ChangePhoneOrEmailActivity::class.java, started.intent).setup().get()
        assertEquals("Change phone number", change.findViewById<TextView>(R.id.actionTitle).text.toString())
        change.findViewById<EditText>(R.id.phoneInput).setText("13900000099")
        click(change, R.id.getAuthCode)
        // Waits until the server has issued a code for the new number.
        idleUntil { server.code("13900000099") != null }
        val code = server.code("13900000099")
        // Chooses a code that is sure to differ from the real one: 111111 if the real code is
        // 000000, otherwise 000000.
        change.findViewById<EditText>(R.id.authCodeInput).setText(if (code == "000000") "111111" else "000000")
        click(change, R.id.commit)
        idleUntil { ShadowToast.getTextOfLatestToast() == "wrong verification code" }
        assertFalse(change.isFinishing)
        // The real code is then accepted and the screen finishes.
        change.findViewById<EditText>(R.id.authCodeInput).setText(code)
        click(change, R.id.commit)
        idleUntil { change.isFinishing }
        // Handing back the result makes the profile show the new number.
        shadowOf(activity).receiveResult(started.intent, shadowOf(change).resultCode, shadowOf(change).resultIntent)
        idleUntil { activity.value(R.id.userInfo2RecyclerView, 0) == "13900000099" }
        assertEquals("13900000099", server.account("10001")["phone"])
    }

    @Test
    fun aFifthSosNumberIsSavedAndASixthRefused() {
        // Seeds four SOS numbers before the profile loads, so one more reaches the limit of five.
        runBlocking { postForResult<Any>("/user/config/update", hashMapOf("uid" to "10001", "sos" to "13900000011,13900000012,13900000013,13900000014")).await() }
        val activity = profile()
        idleUntil { activity.findViewById<RecyclerView>(R.id.sosContactRecyclerView).adapter!!.itemCount == 4 }
        click(activity, R.id.addSosContact)
        val started = shadowOf(activity).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(SosEditActivity::class.java, started.intent).setup().get()
        edit.findViewById<EditText>(R.id.sosInput).setText("13900000015")
        click(edit, R.id.commit)
        idleUntil { edit.isFinishing }
        shadowOf(activity).receiveResult(started.intent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        assertEquals(5, activity.findViewById<RecyclerView>(R.id.sosContactRecyclerView).adapter!!.itemCount)
        // The new number is appended last in the comma-separated list.
        assertEquals("13900000011,13900000012,13900000013,13900000014,13900000015", sosOf("10001"))
        click(activity, R.id.addSosContact)
        // At five, adding is refused with a toast and no editor is started.
        assertEquals("Up to 5 SOS contacts", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun anSosDeleteStaysDeleted() {
        val activity = profile()
        // Two SOS numbers are expected for this account.
        idleUntil { activity.findViewById<RecyclerView>(R.id.sosContactRecyclerView).adapter!!.itemCount == 2 }
        activity.row(R.id.sosContactRecyclerView, 0).findViewById<View>(R.id.sosDelete).performClick()
        confirmDialog()
        // After the confirmed delete the server keeps only the second number.
        idleUntil { sosOf("10001") == "13900000012" }
        // A fresh profile confirms that the delete persisted.
        val again = profile()
        idleUntil { again.findViewById<RecyclerView>(R.id.sosContactRecyclerView).adapter!!.itemCount == 1 }
        assertEquals("13900000012", again.row(R.id.sosContactRecyclerView, 0).findViewById<TextView>(R.id.sosNum).text.toString())
    }

    @Test
    fun aPickedPhotoIsCroppedUploadedAndBecomesTheAvatar() {
        val app = RuntimeEnvironment.getApplication()
        // Camera and storage permissions are granted up front so the picker opens without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val photo = File(app.cacheDir, "photo.png")
        // Writes a real 300x200 PNG for the gallery result to point at.
        photo.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val activity = profile()
        click(activity, R.id.userAvatar)
        val picker = activity.supportFragmentManager.fragments.filterIsInstance<BottomSheetImagePicker>().single()
        // The picker's second child holds the source tiles, and its first tile must be the
        // gallery.
        val tiles = (picker.requireView() as ViewGroup).getChildAt(1) as ViewGroup
        assertEquals("Gallery", (tiles.getChildAt(0) as TextView).text.toString())
        tiles.getChildAt(0).performClick()
        val chooser = shadowOf(activity).nextStartedActivityForResult
        // Answers the gallery chooser with the photo's file URI, as a picked image.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        shadowOf(Looper.getMainLooper()).idle()
        // Picking starts the cropper for a result; it is built from that intent, and its commit
        // result is handed back.
        val started = shadowOf(activity).nextStartedActivityForResult
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, started.intent).setup().get()
        click(crop, R.id.commit)
        shadowOf(activity).receiveResult(started.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        // Waits until the server holds an uploaded avatar URL under this uid's avatar path.
        idleUntil { (server.account("10001")["avatar"] as String?)?.startsWith("https://storage.example/avatar/10001/") == true }
        // The stored user must then carry the same URL.
        idleUntil { UserConfigMMKV.user?.avatar == server.account("10001")["avatar"] }
    }
}
