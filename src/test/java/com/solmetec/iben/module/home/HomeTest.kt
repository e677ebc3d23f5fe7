package com.solmetec.iben.module.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.solmetec.iben.Backend
import com.solmetec.iben.Host.click
import com.solmetec.iben.Host.idleUntil
import com.solmetec.iben.Host.nextName
import com.solmetec.iben.Host.texts
import com.solmetec.iben.R
import com.solmetec.iben.common.FirstUseGuideDialogFragment
import com.solmetec.iben.common.VipOpenTipDialogFragment
import com.solmetec.iben.entity.User
import com.solmetec.iben.mmkv.AppConfigMMKV
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.data.heart.HeartDataSummaryActivity
import com.solmetec.iben.module.home.mine.ChooseBindingMgrTypeDialog
import com.solmetec.iben.module.home.mine.MyDeviceActivity
import com.solmetec.iben.module.scan.ScanQRCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val backend = Backend()
    private val server get() = backend.server

    @Before
    fun setUp() {
        AppConfigMMKV.setHasShowFirstUseGuide(true)
        signIn("10001", "token-alice")
    }

    private fun signIn(uid: String, token: String) {
        UserConfigMMKV.user = User(uid = uid, token = token)
        UserConfigMMKV.setCurrentFamilyId(uid)
    }

    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    private fun HomeActivity.tab(id: Int) {
        findViewById<BottomNavigationView>(R.id.homeTabs).selectedItemId = id
        idleUntil { true }
    }

    private fun RecyclerView.row(position: Int): View {
        measure(0, 0)
        layout(0, 0, 1080, 4000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun aMemberWithMeasurementsSeesTheDashboardAndACardOpensItsScreen() {
        val home = home()
        val cards = home.findViewById<RecyclerView>(R.id.healthCardRecyclerView)
        idleUntil { (cards.adapter?.itemCount ?: 0) > 0 && home.findViewById<TextView>(R.id.titleStatus).text.isNotEmpty() }
        assertTrue(texts(cards.row(0)).toString(), texts(cards.row(0)).contains("Heart rate"))
        cards.row(0).performClick()
        idleUntil { nextName() == HeartDataSummaryActivity::class.java.name }
    }
}
