package com.solmetec.iben.module.family

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.solmetec.iben.Backend
import com.solmetec.iben.Host.idleUntil
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.User
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.h5.ShowWebActivity
import com.solmetec.iben.module.home.main.HealthHistoryActivity
import me.yokeyword.fragmentation.ISupportFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Hosts the family screens that are in the build without the family list. */
class FamilyHost : CommonActivity() {
    override fun setViewLayout() = R.layout.activity_fragment_container
    override fun initialize() = loadRootFragment(R.id.fragmentContainer, root as ISupportFragment)

    companion object {
        var root: Fragment? = null
    }
}

@RunWith(RobolectricTestRunner::class)
class FamilyTest {
    @get:Rule
    val backend = Backend()
    private val server get() = backend.server

    @Before
    fun setUp() {
        UserConfigMMKV.user = User(uid = "10001", phone = "13800000001", token = "token-alice", nickName = "Alice")
    }

    private fun open(fragment: Fragment): FamilyHost {
        FamilyHost.root = fragment
        return Robolectric.buildActivity(FamilyHost::class.java).setup().get()
    }

    private fun top(activity: FamilyHost) = activity.supportFragmentManager.fragments.last { !it.isHidden }.requireView()

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun View.tap(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Picks [relation] in the relation list opened from the form on top of [activity]. */
    private fun pickRelation(activity: FamilyHost, relation: String) {
        top(activity).tap(R.id.familyRelation)
        val group = top(activity).findViewById<RadioGroup>(R.id.familyTypeRadioGroup)
        idleUntil { group.childCount > 0 }
        (group.children.first { (it as RadioButton).text == relation }).performClick()
        top(activity).tap(R.id.appBarRightText)
    }

    @Test
    fun memberAddedWithAPickedRelationThenEditedAndDeleted() {
        val activity = open(FamilyBasicEditFragment())
        val form = top(activity)
        form.type(R.id.familyName, "Ann")
        pickRelation(activity, "Daughter")
        assertEquals("Daughter", form.findViewById<TextView>(R.id.familyRelation).text.toString())
        form.tap(R.id.commit)
        idleUntil { activity.isFinishing }
        val ann = server.account("20001")
        assertEquals("Ann", ann["nickName"])

        val edit = open(FamilyBasicEditFragment().apply {
            arguments = bundleOf("arg1" to "edit", "arg4" to "20001", "arg5" to "Ann", "arg6" to "Daughter")
        })
        top(edit).type(R.id.familyName, "Annie")
        top(edit).tap(R.id.commit)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Saved" }

        val delete = open(FamilyBasicEditFragment().apply {
            arguments = bundleOf("arg1" to "edit", "arg4" to "20001", "arg5" to "Annie", "arg6" to "Daughter")
        })
        UserConfigMMKV.selectedFamilyId = "20001"
        top(delete).tap(R.id.appBarRightText)
        confirm()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Family member deleted" }
        assertEquals("10001", UserConfigMMKV.selectedFamilyId)
    }

    @Test
    fun anEmptyNameOrRelationIsRefused() {
        val activity = open(FamilyBasicEditFragment())
        top(activity).tap(R.id.commit)
        assertEquals("Enter a nickname", ShadowToast.getTextOfLatestToast())
        top(activity).type(R.id.familyName, "Ann")
        top(activity).tap(R.id.commit)
        assertEquals("Select a relation", ShadowToast.getTextOfLatestToast())
        top(activity).tap(R.id.familyRelation)
        idleUntil { top(activity).findViewById<RadioGroup>(R.id.familyTypeRadioGroup).childCount > 0 }
        top(activity).tap(R.id.appBarRightText)
        assertEquals("Select a relation", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anAccountIsLinkedWithTheCodeSentToItsPhoneAndAWrongCodeRefused() {
        val activity = open(FamilyConnectFragment())
        val connect = top(activity)
        connect.type(R.id.familyPhone, "13800000005")
        connect.tap(R.id.getAuthCode)
        idleUntil { server.code("13800000005") != null }
        val code = server.code("13800000005")!!
        connect.type(R.id.familyAuthCode, if (code == "000000") "111111" else "000000")
        connect.tap(R.id.commit)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Wrong code" }
        connect.type(R.id.familyAuthCode, code)
        connect.tap(R.id.commit)
        idleUntil { top(activity).findViewById<View>(R.id.familyName) != null }
        top(activity).type(R.id.familyName, "Tom")
        pickRelation(activity, "Brother")
        top(activity).tap(R.id.commit)
        idleUntil { top(activity).findViewById<TextView>(R.id.resultTitle)?.text == "Family member linked" }
    }

    @Test
    fun aMembersHistoryListsItsReportDaysAndOpensTheReport() {
        val intent = Intent(RuntimeEnvironment.getApplication(), HealthHistoryActivity::class.java).putExtra("arg1", "10001")
        val activity = Robolectric.buildActivity(HealthHistoryActivity::class.java, intent).setup().get()
        val days = activity.findViewById<RecyclerView>(R.id.healthHistoryRecyclerView)
        idleUntil { days.childCount > 0 }
        assertEquals("2026-12-15", (days.getChildAt(0) as TextView).text.toString())
        days.getChildAt(0).performClick()
        val report = shadowOf(activity).nextStartedActivity
        assertEquals(ShowWebActivity::class.java.name, report.component!!.className)
        assertEquals(true, report.getStringExtra("arg1")!!.contains("date=2026-12-15&familyUserId=10001"))
    }
}
