/*
 * Hosts the message-detail list fragment in a container and can mark one message as read.
 * readMessage posts the duid held in selectMsgItem at the moment it runs, so the item must be set
 * before the call. The request runs in the activity's rxLifeScope, which ties it to the activity's
 * lifecycle.
 */
package com.solmetec.iben.module.home.msg

import androidx.lifecycle.rxLifeScope

import com.jstudio.jkit.JsonKit
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.MessageDetailItem
import com.solmetec.iben.network.ResultBodyParser

import rxhttp.toParser
import rxhttp.wrapper.param.RxHttp

/**
 * 消息
 *
 */
class MsgDetailActivity : CommonActivity() {

    var selectMsgItem: MessageDetailItem? = null

    val msgGroup by lazy {
        // Falls back to group 1 when the intent has no "arg1".
        intent.getIntExtra("arg1", 1)
    }

    override fun initialize() {
        loadRootFragment(R.id.fragmentContainer, MsgDetailListFragment())
    }

    // Marks the selected message as read; does nothing when no message is selected
    fun readMessage() = rxLifeScope.launch {
        val duid = selectMsgItem?.duid ?: return@launch
        RxHttp.postJsonArray("/sys/message/app/read/batch").apply {
            // The duid is serialized by JsonKit and added to the JSON array body.
            addAll(JsonKit.parseToJson(duid))
            addHeader("decrypt", "0")
            setDecoderEnabled(false)
        }.toParser(object : ResultBodyParser<Any>() {}).await()
    }

    override fun setViewLayout(): Int {
        return R.layout.activity_fragment_container
    }

}
