/*
 * Hosts the three home tabs as fragments kept in one container and switched by show and hide; the
 * messages tab opens a group picker instead of a page. The fragments are created once, tagged by
 * class name and later found by that tag. refreshMsgNotify fills msgGroups and the tab badge, and
 * showMsgGroups reads msgGroups for its counts, so the picker shows the counts of the last
 * successful refresh. Binding a watch goes through scanLauncher, whose result opens the binding
 * screen.
 */
package com.solmetec.iben.module.home

import android.app.Activity
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.rxLifeScope
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.MsgGroupUnread
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.bind.BindWatchActivity
import com.solmetec.iben.module.home.health.HealthFragment
import com.solmetec.iben.module.home.main.HomeFragment
import com.solmetec.iben.module.home.mine.MineFragment
import com.solmetec.iben.module.home.msg.MsgDetailActivity
import com.solmetec.iben.module.scan.ScanQRCodeActivity
import com.solmetec.iben.network.Api
import com.solmetec.iben.network.ResultBodyArrayParser
import com.solmetec.iben.network.getRequest
import rxhttp.toParser
import rxhttp.tryAwait

/**
 * The signed-in user's home: the Home, Health and Mine tabs, and the messages with their unread count.
 */
class HomeActivity : CommonActivity() {

    /**
     * Each tab's menu id paired with its fragment class. The class name doubles as the fragment
     * tag, and the first entry is the tab shown at start.
     */
    private val tabs = listOf(R.id.tabHome to HomeFragment::class.java, R.id.tabHealth to HealthFragment::class.java, R.id.tabMine to MineFragment::class.java)
    /**
     * Last group counts fetched; empty until refreshMsgNotify succeeds, so until then the picker
     * shows bare names.
     */
    private var msgGroups: List<MsgGroupUnread> = emptyList()

    override fun setViewLayout(): Int = R.layout.activity_home

    override fun initialize() {
        // When the activity is restored the fragment manager already holds the fragments, and
        // adding them again would put duplicates in the container.
        if (supportFragmentManager.fragments.isEmpty()) {
            // commitNow runs the transaction at once, so the tags can be found as soon as
            // initialize returns.
            supportFragmentManager.beginTransaction().apply {
                tabs.forEachIndexed { index, (_, type) ->
                    val fragment = type.newInstance()
                    add(R.id.fragmentContainer, fragment, type.name)
                    // All three are added now, but only the first stays visible.
                    if (index > 0) hide(fragment)
                }
            }.commitNow()
        }
    }

    override fun bindEvent() {
        findViewById<BottomNavigationView>(R.id.homeTabs).setOnItemSelectedListener { item ->
            if (item.itemId == R.id.tabMsg) {
                showMsgGroups()
                // Returning false keeps the current tab selected, because messages open a dialog
                // and not a tab.
                return@setOnItemSelectedListener false
            }
            supportFragmentManager.beginTransaction().apply {
                tabs.forEach { (id, type) ->
                    val fragment: Fragment = supportFragmentManager.findFragmentByTag(type.name) ?: return@forEach
                    if (id == item.itemId) show(fragment) else hide(fragment)
                }
            }.commit()
            true
        }
    }

    /** Asks for the unread messages of each group and shows their sum on the messages tab. */
    fun refreshMsgNotify() {
        // With no signed-in user nothing is requested and the badge keeps its state.
        val uid = UserConfigMMKV.user?.uid ?: return
        rxLifeScope.launch {
            // A failed request gives null through tryAwait and returns early, leaving msgGroups
            // and the badge unchanged.
            msgGroups = getRequest(Api.Platform.GET_MSG_LIST, hashMapOf("uid" to uid))
                .toParser(object : ResultBodyArrayParser<MsgGroupUnread>() {}).tryAwait() ?: return@launch
            // E.g. groups with 2, 0 and 3 unread give a badge of 5; a total of 0 hides the badge.
            val unread = msgGroups.sumOf { it.unreadCount }
            findViewById<BottomNavigationView>(R.id.homeTabs).getOrCreateBadge(R.id.tabMsg).apply {
                isVisible = unread > 0
                number = unread
            }
        }
    }

    /** Lets the user pick a message group, each with its unread count, and opens it. */
    private fun showMsgGroups() {
        val names = resources.getStringArray(R.array.msg_groups)
        AlertDialog.Builder(this).setItems(Array(names.size) { index ->
            val unread = msgGroups.firstOrNull { it.msgGroup == index + 1 }?.unreadCount ?: 0
            if (unread > 0) "${names[index]} ($unread)" else names[index]
        }) { _, which ->
            startActivity(Intent(this, MsgDetailActivity::class.java).putExtra("arg1", which + 1))
        }.show()
    }

    private val scanLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // A cancelled or failed scan opens nothing.
        if (it.resultCode != Activity.RESULT_OK) return@registerForActivityResult
        // The binding screen gets the selected member's id and the text the scan screen returned
        // under arg1, which may be null.
        startActivity(Intent(this, BindWatchActivity::class.java).apply {
            putExtra("arg1", UserConfigMMKV.selectedFamilyId)
            putExtra("arg2", it.data?.getStringExtra("arg1"))
        })
    }

    /** Binds a watch for the selected member: the scan screen, then the binding. */
    fun launchScanActivity() {
        // The scanner also gets the selected member; its result comes back to scanLauncher.
        scanLauncher.launch(Intent(this, ScanQRCodeActivity::class.java).putExtra("arg1", UserConfigMMKV.selectedFamilyId))
    }
}
