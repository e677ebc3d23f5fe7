/*
 * Shows the message held in MsgDetailActivity.selectMsgItem (icon, title, time and content) and,
 * for warning messages, a list of emergency numbers loaded from the server. msgSosAdapter is
 * lateinit, so initialize must create it before bindEvent or doExtra touch it. Tapping the body
 * opens the message link in a web page, and tapping a number opens the dialer.
 */
package com.solmetec.iben.module.home.msg

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.view.View
import androidx.lifecycle.rxLifeScope
import com.jstudio.jkit.ResKit
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.entity.MsgSosInfo
import com.solmetec.iben.image.ImageKit
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.h5.ShowWebActivity
import com.solmetec.iben.network.ResultBodyArrayParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.tools.forString
import kotlinx.android.synthetic.main.fragment_msg_detail_content.*
import kotlinx.android.synthetic.main.item_rv_msg_sos_num.*
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class MsgDetailContentFragment : CommonFragment() {

    /**
     * The cast runs on first use and throws if the fragment is hosted by any other activity.
     */
    private val msgActivity: MsgDetailActivity by lazy {
        supportActivity as MsgDetailActivity
    }

    private lateinit var msgSosAdapter: MsgSosAdapter

    override fun setViewLayout(): Int = R.layout.fragment_msg_detail_content

    override fun initialize() {
        // The app bar title comes from the activity's msgGroup, and values outside 1 to 5 leave it
        // unchanged. doExtra reads the selected item's msgGroup instead.
        when (msgActivity.msgGroup) {
            1 -> setAppBarTitle(R.string.system_message)
            2 -> setAppBarTitle(R.string.app_health_tip)
            3 -> setAppBarTitle(R.string.pre_warn_notify_message)
            4 -> setAppBarTitle(R.string.health_consult)
            5 -> setAppBarTitle(R.string.online_service)
        }
        msgSosAdapter = MsgSosAdapter(supportActivity)
        sosRecyclerView.adapter = msgSosAdapter

        msgActivity.selectMsgItem?.also {
            ImageKit.with(this).load(it.icon).centerCrop().avatar().into(msgIcon)
            msgTitle.text = it.title
            // A null createTimeMillis leaves the time text empty.
            msgTime.text = it.createTimeMillis?.let { time ->
                TimeKit.toPatternString(time, forString(R.string.yyyy_mm_dd_hh_mmm))
            }
            msgContent.text = it.content
        }
    }

    override fun bindEvent() {
        appBarLeftButton.setOnClickListener { supportActivity.onBackPressedSupport() }
        msgDetailLayout.setOnClickListener {
            msgActivity.selectMsgItem?.link?.also {
                // A null or empty link makes the tap do nothing.
                if (it.isNotEmpty()) {
                    ShowWebActivity.loadUrl(supportActivity, it)
                }
            }
        }
        msgSosAdapter.setOnItemClickBlock { _, position, _ ->
            msgSosAdapter.getItem(position).phone?.also {
                // ACTION_DIAL only opens the dialer with the number filled in. Items with a null
                // phone are ignored.
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$it")))
            }
        }
    }

    override fun doExtra() {
        // Emergency numbers are only listed for warning messages (group 3)
        sosRecyclerView.visibility =
            if (msgActivity.selectMsgItem?.msgGroup == 3) View.VISIBLE else View.GONE
        // Returns when there is no selected item, or when it is not group 3, so no request is
        // sent.
        if (msgActivity.selectMsgItem?.msgGroup != 3) return

        rxLifeScope.execute({
            val user = UserConfigMMKV.getUser()
            // uid is null when no user is stored. This cache mode tries the network first and
            // reads the cache only if the request fails.
            getRequest(
                "/sys/message/warnPhoneList", hashMapOf(
                    "uid" to user?.uid
                ), false, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            ).toParser(object : ResultBodyArrayParser<MsgSosInfo>() {}).await().also {
                msgSosAdapter.setData(it)
            }
        }, null, {
            // The loading dialog is shown before the request and dismissed by the last block.
            showProgressDialog(R.string.loading)
        }, {
            dismissProgressDialog()
        })
    }

    companion object {
        class MsgSosAdapter(context: Context) : ListAdapter<MsgSosInfo>(context, null) {
            override fun setViewLayout(type: Int): Int {
                return R.layout.item_rv_msg_sos_num
            }

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: MsgSosInfo) {
                holder.msgSosTitle.text = entity.remarks ?: ""
                holder.msgSosNum.text = entity.phone ?: ""
                // The number "120" and the app's service phone get the primary colour tint, and
                // every other number gets a fixed orange tint.
                if (entity.phone == "120" || entity.phone == forString(R.string.service_phone)) {
                    holder.msgSosLayout
                        .setBackgroundTintList(ColorStateList.valueOf(ResKit.forAttrColor(context, R.attr.colorPrimary)))
                } else {
                    holder.msgSosLayout
                        .setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFE68655")))
                }
            }
        }
    }
}
