/*
 * A popup listing warning messages. An inline adapter binds each message, the list is attached to
 * the RecyclerView in onViewCreated, and every show launches a request whose result replaces the
 * list.
 */
package com.solmetec.iben.common

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.solmetec.iben.R
import com.solmetec.iben.entity.HomePreWarnMsg
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.ResultBodyArrayParser
import com.solmetec.iben.network.getRequest
import razerdp.basepopup.BasePopupWindow
import rxhttp.toParser
import rxhttp.tryAwait

/**
 * The user's warnings, newest first, fetched each time the popup opens; unread ones marked.
 */
class PreWarnListPopup(context: Context) : BasePopupWindow(context) {

    private val adapter = object : ListAdapter<HomePreWarnMsg>(context, null) {
        override fun setViewLayout(type: Int): Int = R.layout.item_rv_pre_warn

        override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: HomePreWarnMsg) {
            holder.containerView.findViewById<TextView>(R.id.preWarnTitle).text = entity.title
            // A message without createTimeMillis gets null text, which shows as empty.
            holder.containerView.findViewById<TextView>(R.id.preWarnTime).text = entity.createTimeMillis?.let { TimeKit.toPatternString(it, "yyyy-MM-dd HH:mm") }
            // A readState of 0 shows the unread dot; any other value, null included, hides it.
            holder.containerView.findViewById<View>(R.id.preWarnUnread).visibility = if (entity.readState == 0) View.VISIBLE else View.GONE
        }
    }

    init {
        setContentView(R.layout.popup_pre_warn_list)
    }

    override fun onViewCreated(contentView: View) {
        contentView.findViewById<RecyclerView>(R.id.preWarnRecyclerView).adapter = adapter
    }

    fun setOnItemClick(block: (HomePreWarnMsg) -> Unit) {
        adapter.setOnItemClickBlock { _, _, item ->
            dismiss()
            block(item)
        }
    }

    override fun showPopupWindow() {
        super.showPopupWindow()
        (getContext() as AppCompatActivity).rxLifeScope.launch {
            val params = hashMapOf<String, Any?>("uid" to UserConfigMMKV.user?.uid, "msgGroup" to 3)
            // A failed request yields null, and orEmpty turns that into an empty list, so old
            // items are cleared rather than kept.
            adapter.setData(getRequest("/sys/message/user/list/message", params)
                .toParser(object : ResultBodyArrayParser<HomePreWarnMsg>() {}).tryAwait().orEmpty())
        }
    }
}
