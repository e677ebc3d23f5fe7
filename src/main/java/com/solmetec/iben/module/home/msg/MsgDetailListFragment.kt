/*
 * Shows the messages of one group, picked from the hosting MsgDetailActivity's msgGroup, as a
 * paged list. Rows can be checked for batch mark-as-read or delete, swiped to delete one message,
 * or tapped to open. initialize builds the adapter and load-state wrapper, bindEvent wires the app
 * bar, refresh layout and adapter callbacks, and doExtra starts the first load. Check state lives
 * on each MessageDetailItem's isCheck, so the select-all box, the row checkboxes and the batch
 * buttons all read and write the same objects. Clearing unread and both batch actions reload page
 * one after they succeed, while a single swipe delete only removes that row locally.
 */
package com.solmetec.iben.module.home.msg

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.jkit.parseToJson
import com.jstudio.jkit.toPatternString
import com.jstudio.jkit.visible
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.entity.MessageDetailItem
import com.solmetec.iben.loadsir.ListEmptyCallback
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.h5.ShowWebActivity
import com.solmetec.iben.network.ResultBodyArrayParser
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.ResultBodyParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getErrorMsg
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.newAlertDialog
import com.solmetec.iben.tools.showErrorToast
import com.solmetec.iben.tools.showSuccessToast
import com.solmetec.iben.view.SwipeMenuLayout
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import rxhttp.wrapper.param.RxHttp

class MsgDetailListFragment : CommonFragment() {

    /**
     * Cast on first access, so this fragment must be hosted by a MsgDetailActivity, or the first
     * read throws ClassCastException.
     */
    private val msgActivity: MsgDetailActivity by lazy { supportActivity as MsgDetailActivity }
    private lateinit var msgDetailAdapter: MsgDetailAdapter
    /**
     * Set in initialize, which must run before loadMsgList, because loadMsgList switches between
     * the success and empty states through it.
     */
    private lateinit var loadService: LoadService<Any>


    override fun initialize() {
        // Only groups 1 to 5 get a title; any other value leaves the app bar title as it was.
        when (msgActivity.msgGroup) {
            1 -> setAppBarTitle(R.string.system_message)
            2 -> setAppBarTitle(R.string.app_health_tip)
            3 -> setAppBarTitle(R.string.pre_warn_notify_message)
            4 -> setAppBarTitle(R.string.health_consult)
            5 -> setAppBarTitle(R.string.online_service)
        }
        requireView().findViewById<View>(R.id.appBarRightText).visible()
        requireView().findViewById<TextView>(R.id.appBarRightText).setText(R.string.clear_unread)
        msgDetailAdapter = MsgDetailAdapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.msgDetailRecyclerView).apply {
            adapter = msgDetailAdapter
        }
        // Registering wraps the refresh layout, so the empty callback and the success content can
        // replace each other over the list area.
        loadService = LoadSir.getDefault().register(requireView().findViewById<View>(R.id.msgRefreshLayout))
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener { supportActivity.onBackPressedSupport() }

        requireView().findViewById<View>(R.id.appBarRightText).setOnClickListener {
            // As used in this file, execute takes the request block, an error handler (none here),
            // a start callback and a finish callback; the progress dialog spans the whole request.
            rxLifeScope.execute({
                getRequest(
                    "/sys/message/app/clearMessage",
                    hashMapOf<String, Any?>(
                        "msgGroup" to msgActivity.msgGroup,
                        "uid" to UserConfigMMKV.getUser()?.uid
                    ),
                    false,
                    false,
                    CacheMode.ONLY_NETWORK
                ).toParser(object : ResultBodyDataParser<Boolean>() {}).await().let {
                    // A false body returns from the request block early, so the list is not
                    // reloaded and still shows its unread flags.
                    if (!it) {
                        showErrorToast(R.string.operate_failure)
                        return@execute
                    }
                    showSuccessToast(R.string.clear_unread)
                    loadMsgList()
                }
            }, null, {
                showProgressDialog(R.string.clear_ing)
            }, {
                dismissProgressDialog()
            })
        }

        requireView().findViewById<SmartRefreshLayout>(R.id.msgRefreshLayout).setOnLoadMoreListener {
            loadMsgList(true)
        }

        // The index comes from absoluteAdapterPosition at click time. The item is saved on the
        // activity as selectMsgItem, marked read locally (readState 1), its row is redrawn, and
        // msgActivity.readMessage() is called, whichever way the message was opened.
        msgDetailAdapter.onContentClick = { index ->
            msgActivity.selectMsgItem = msgDetailAdapter.getItem(index)
            val link = msgActivity.selectMsgItem?.link
            if (!link.isNullOrEmpty()) {
                // A non-empty link opens the web page; otherwise toDetailContentFragmentByGroup
                // decides by the item's own group.
                ShowWebActivity.loadUrl(supportActivity, link)
            } else {
                msgActivity.selectMsgItem?.let {
                    toDetailContentFragmentByGroup(it)
                }
            }
            msgActivity.selectMsgItem?.readState = 1
            msgDetailAdapter.notifyItemChanged(index)
            msgActivity.readMessage()
        }

        // The item is read before the dialog opens, so the confirm action deletes that object even
        // if positions change while the dialog is shown.
        msgDetailAdapter.onDeleteMsg = { swipeMenuLayout, index ->
            val selectItem = msgDetailAdapter.getItem(index)
            newAlertDialog(R.string.confirm_delete_msg, {
                swipeMenuLayout.quickClose()
                rxLifeScope.launch {
                    // Sends a JSON array holding one duid. removeData runs only after await
                    // returns, so a thrown request error leaves the row in the list. No progress
                    // dialog and no reload happen on this path.
                    RxHttp.postJsonArray("/sys/message/app/del/batch")
                        .addAll(parseToJson(listOf(selectItem.duid)))
                        .addHeader("decrypt", "0")
                        .setDecoderEnabled(false)
                        .toParser(object : ResultBodyParser<Any>() {})
                        .await()
                    msgDetailAdapter.removeData(selectItem)
                }
            }, {
                swipeMenuLayout.quickClose()
            })
        }

        // Writes isChecked into every loaded item, then notifies the whole range with a payload so
        // the visible rows pick up the new state.
        requireView().findViewById<CheckBox>(R.id.allSelectCheck).setOnCheckedChangeListener { buttonView, isChecked ->
            msgDetailAdapter.collection?.forEach {
                it.isCheck = isChecked
            }
            msgDetailAdapter.notifyItemRangeChanged(0, msgDetailAdapter.itemCount, 2131362766)

        }

        requireView().findViewById<View>(R.id.read).setOnClickListener {
            // Only checked rows that are still unread (readState 0) and have a duid are sent. For
            // example, with three rows checked and two already read, one duid goes out; if every
            // checked row is read, no request is made.
            if (msgDetailAdapter.collection?.any { it.isCheck } == true) {
                val readUids = msgDetailAdapter.collection
                    ?.filter { it.isCheck && it.readState == 0 }
                    ?.mapNotNull { it.duid }
                if (!readUids.isNullOrEmpty()) {
                    rxLifeScope.execute({
                        RxHttp.postJsonArray("/sys/message/app/read/batch")
                            .addAll(parseToJson(readUids))
                            .addHeader("decrypt", "0")
                            .setDecoderEnabled(false)
                            .toParser(object : ResultBodyParser<Any>() {})
                            .await()
                        showSuccessToast(R.string.operate_success)
                        loadMsgList()
                    }, null, {
                        showProgressDialog(R.string.operating)
                    }, {
                        dismissProgressDialog()
                    })
                }
            }
        }


        requireView().findViewById<View>(R.id.del).setOnClickListener {
            // Unlike mark-as-read, this sends every checked duid whatever its read state, and only
            // after the user confirms the dialog.
            if (msgDetailAdapter.collection?.any { it.isCheck } == true) {
                val checkedUids = msgDetailAdapter.collection
                    ?.filter { it.isCheck }
                    ?.mapNotNull { it.duid }
                if (!checkedUids.isNullOrEmpty()) {
                    newAlertDialog(R.string.confirm_delete_select_msg, {
                        rxLifeScope.execute({
                            RxHttp.postJsonArray("/sys/message/app/del/batch")
                                .addAll(parseToJson(checkedUids))
                                .addHeader("decrypt", "0")
                                .setDecoderEnabled(false)
                                .toParser(object : ResultBodyParser<Any>() {})
                                .await()
                            showSuccessToast(R.string.delete_msg_success)
                            loadMsgList()
                        }, null, {
                            showProgressDialog(R.string.operating)
                        }, {
                            dismissProgressDialog()
                        })
                    })
                }
            }
        }
    }

    override fun doExtra() {
        loadMsgList()
    }

    /**
     * Pages by cursor rather than by page number. A load-more request on an empty adapter falls
     * back to a first-page load, so setData replaces the list instead of appending.
     */
    private fun loadMsgList(loadMore: Boolean = false) {
        rxLifeScope.execute({
            // Example: loadMore true with 50 items loaded sends fieldIndex equal to item 49's pid;
            // loadMore true with 0 items sends no fieldIndex.
            val isLoadMoreData = loadMore && msgDetailAdapter.itemCount > 0
            val lastMsg: MessageDetailItem? = if (isLoadMoreData) {
                msgDetailAdapter.getItem(msgDetailAdapter.itemCount - 1)
            } else {
                null
            }
            val params = hashMapOf<String, Any?>(
                "msgGroup" to msgActivity.msgGroup,
                "uid" to UserConfigMMKV.getUser()?.uid,
                "pageSize" to 50
            )
            // next page starts after the last loaded message
            lastMsg?.let {
                params["fieldIndex"] = it.pid
            }
            // With this cache mode the request goes to the network first and reads the cached
            // response only if that fails.
            getRequest(
                "/sys/message/user/list/message",
                params,
                false,
                false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            ).toParser(object : ResultBodyArrayParser<MessageDetailItem>() {}).await().let {
                if (isLoadMoreData) {
                    msgDetailAdapter.addData(it)
                } else {
                    msgDetailAdapter.setData(it)
                }
                // The state is chosen from the adapter after the merge, so an empty next page
                // leaves the already loaded items showing.
                if (msgDetailAdapter.itemCount > 0) {
                    loadService.showSuccess()
                } else {
                    loadService.showCallback(ListEmptyCallback::class.java)
                }
                // Called after first-page loads as well; it only ends a load-more that is in
                // progress.
                requireView().findViewById<SmartRefreshLayout>(R.id.msgRefreshLayout).finishLoadMore()
            }
        }, {
            // finishLoadMore(false) marks the load-more as failed, so the footer does not report
            // success and the user can pull again.
            showErrorToast(it.getErrorMsg())
            requireView().findViewById<SmartRefreshLayout>(R.id.msgRefreshLayout).finishLoadMore(false)
        }, {
            showProgressDialog(R.string.loading)
        }, {
            dismissProgressDialog()
        })
    }

    /**
     * Keyed on the item's msgGroup, not the activity's. Groups other than 1, 2 and 3 open nothing,
     * although the tap still marks the message read.
     */
    private fun toDetailContentFragmentByGroup(msgItem: MessageDetailItem) {
        when (msgItem.msgGroup) {
            1, 2, 3 -> start(MsgDetailContentFragment())
        }
    }

    override fun setViewLayout() = R.layout.fragment_msg_detail_list

    companion object {
        /**
         * The click and delete callbacks are null until the fragment assigns them, so taps before
         * bindEvent do nothing.
         */
        class MsgDetailAdapter(context: Context) : ListAdapter<MessageDetailItem>(context, null) {
            /**
             * Controls only whether the row checkboxes are visible.
             */
            var actionEnable = true
            var onDeleteMsg: ((SwipeMenuLayout, Int) -> Unit)? = null
            var onContentClick: ((Int) -> Unit)? = null

            override fun setViewLayout(type: Int) = R.layout.item_rv_msg_detail

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: MessageDetailItem) {
                // Group 3 titles are wrapped in brackets, and the contentSpace view below is shown
                // for that group only.
                holder.containerView.findViewById<TextView>(R.id.msgTitle).text =
                    if (entity.msgGroup == 3) {
                        "【${entity.title}】"
                    } else {
                        "${entity.title}"
                    }

                holder.containerView.findViewById<View>(R.id.contentSpace).visibility = if (entity.msgGroup == 3) View.VISIBLE else View.GONE

                holder.containerView.findViewById<TextView>(R.id.msgContent).text = entity.content

                // The unread dot shows only for readState 0, which is why the content click
                // changes readState and redraws the row.
                holder.containerView.findViewById<View>(R.id.unreadFlag).visibility = if (entity.readState == 0) View.VISIBLE else View.GONE

                // The pattern comes from a string resource. A null createTimeMillis sets the text
                // to null, which clears it.
                holder.containerView.findViewById<TextView>(R.id.msgTime).text = entity.createTimeMillis?.toPatternString(R.string.yyyy_mm_dd_hh_mmm.forString())

                holder.containerView.findViewById<View>(R.id.msgCheckBox).visibility = if (actionEnable) View.VISIBLE else View.GONE

                // drop the listener of a recycled row so it does not change the previous item
                holder.containerView.findViewById<CheckBox>(R.id.msgCheckBox).setOnCheckedChangeListener(null)

                // Setting the checked state while no listener is attached keeps the bind itself
                // from writing back into entity.isCheck.
                holder.containerView.findViewById<CheckBox>(R.id.msgCheckBox).isChecked = entity.isCheck

                // Each bind captures the entity for this position, so a toggle updates the item
                // the row now shows.
                holder.containerView.findViewById<CheckBox>(R.id.msgCheckBox).setOnCheckedChangeListener { buttonView, isChecked ->
                    entity.isCheck = isChecked
                }

                holder.containerView.findViewById<View>(R.id.delMsg).setOnClickListener {
                    // The position is read when the click happens, so it stays correct after rows
                    // above have been removed.
                    onDeleteMsg?.invoke(holder.containerView.findViewById<SwipeMenuLayout>(R.id.swipeMenuLayout), holder.absoluteAdapterPosition)
                }

                holder.containerView.findViewById<View>(R.id.msgDetailLayout).setOnClickListener {
                    onContentClick?.invoke(holder.absoluteAdapterPosition)
                }

            }
        }
    }
}
