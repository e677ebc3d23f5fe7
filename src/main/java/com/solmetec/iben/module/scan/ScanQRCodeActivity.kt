/*
 * Returns a typed watch number to the caller. Confirm trims it, refuses an empty one with a toast,
 * and finishes with RESULT_OK and the number. The back button finishes without setting a result,
 * so the caller gets RESULT_CANCELED.
 */
package com.solmetec.iben.module.scan

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.tools.showCenterToast

/**
 * Reads a watch's number for the user in "arg1" and returns it in "arg1". This host has no camera, so the number
 * is typed in, as a scanner's manual entry takes it.
 */
class ScanQRCodeActivity : CommonActivity() {

    override fun setViewLayout(): Int = R.layout.activity_scan_qr_code

    override fun initialize() {
        setAppBarTitle(R.string.watch_num)
    }

    override fun bindEvent() {
        findViewById<android.view.View>(R.id.appBarLeftButton).setOnClickListener { finish() }
        findViewById<android.view.View>(R.id.confirm).setOnClickListener {
            // Trimmed, so a number of only spaces counts as empty.
            val number = findViewById<EditText>(R.id.watchNumInput).text.toString().trim()
            if (number.isEmpty()) {
                showCenterToast(R.string.unknown_watch_num)
                return@setOnClickListener
            }
            setResult(Activity.RESULT_OK, Intent().putExtra("arg1", number))
            finish()
        }
    }
}
