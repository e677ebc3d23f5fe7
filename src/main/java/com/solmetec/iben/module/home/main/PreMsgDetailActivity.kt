/*
 * Shows one warning message, passed in as a serialized HomePreWarnMsg, with its title, time and
 * content.
 */
package com.solmetec.iben.module.home.main

import android.view.View
import android.widget.TextView
import com.jstudio.jkit.TimeKit
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.HomePreWarnMsg

/**
 * One warning from the home bell ("arg1"), in full.
 */
class PreMsgDetailActivity : CommonActivity() {

    override fun setViewLayout(): Int = R.layout.activity_pre_msg_detail

    override fun initialize() {
        setAppBarTitle(R.string.pre_warn_notify_message)
        // Without a HomePreWarnMsg under arg1 the screen keeps only its app bar title.
        val msg = intent.getSerializableExtra("arg1") as? HomePreWarnMsg ?: return
        findViewById<TextView>(R.id.msgTitle).text = msg.title
        // The time is shown only when createTimeMillis is present, formatted to the minute;
        // otherwise the text is empty.
        findViewById<TextView>(R.id.msgTime).text = msg.createTimeMillis?.let { TimeKit.toPatternString(it, "yyyy-MM-dd HH:mm") }
        findViewById<TextView>(R.id.msgContent).text = msg.content
    }

    override fun bindEvent() {
        findViewById<View>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
    }
}
