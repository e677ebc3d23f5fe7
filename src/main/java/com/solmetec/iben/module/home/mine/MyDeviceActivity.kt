/*
 * Lists the family members from UserConfigMMKV.loadFamilyList that have an online state. The
 * signed-in user is named as me and others by nickname or relation, each with a wearing, not-worn
 * or powered-off label. Tapping a row opens UserWatchInfoActivity for that member's familyUserId.
 * An empty list shows the empty text instead.
 */
package com.solmetec.iben.module.home.mine

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.RelativeX
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.device.UserWatchInfoActivity
import com.solmetec.iben.network.execute
import com.solmetec.iben.tools.forString

/**
 * The watches bound to the user and to the family, each opening its overview.
 */
class MyDeviceActivity : CommonActivity() {

    private val deviceAdapter by lazy {
        object : ListAdapter<RelativeX>(this, null) {
            override fun setViewLayout(type: Int): Int = R.layout.item_rv_my_device

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: RelativeX) {
                // The user's own row reads as me; other rows show the nickname, or the relation
                // when the nickname is null.
                holder.containerView.findViewById<TextView>(R.id.deviceOwner).text =
                    if (entity.familyUserId == UserConfigMMKV.user?.uid) forString(R.string.me) else entity.nickName ?: entity.relation
                // online 1 reads as worn, 0 as not worn, and any other non-null value as powered
                // off.
                holder.containerView.findViewById<TextView>(R.id.deviceState).setText(
                    if (entity.online == 1) R.string.wearing else if (entity.online == 0) R.string.un_wear else R.string.powered_off
                )
            }
        }
    }

    override fun setViewLayout(): Int = R.layout.activity_my_list

    override fun initialize() {
        setAppBarTitle(R.string.my_device)
        findViewById<RecyclerView>(R.id.myRecyclerView).adapter = deviceAdapter
    }

    override fun bindEvent() {
        findViewById<View>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
        // Looks the member up by position, so it reads the list as doExtra last set it.
        deviceAdapter.setOnItemClickBlock { _, position, _ ->
            startActivity(Intent(this, UserWatchInfoActivity::class.java).putExtra("arg1", deviceAdapter.getItem(position).familyUserId))
        }
    }

    override fun doExtra() {
        execute(rxLifeScope, {
            // A null family list counts as empty, and members whose online is null are left out.
            val list = UserConfigMMKV.loadFamilyList().orEmpty().filter { it.online != null }
            deviceAdapter.setData(list)
            findViewById<View>(R.id.emptyText).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        }, null, { showProgressDialog(R.string.loading) }, { dismissProgressDialog() })
    }
}
