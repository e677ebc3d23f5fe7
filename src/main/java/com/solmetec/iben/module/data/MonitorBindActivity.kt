/*
 * Whether "arg1" is present picks one of two modes. With a number, the screen only shows that
 * number in the info text and hides the input and the bind button. Without one, it asks for a
 * number and posts it with the selected family id and deviceType to the device match endpoint. It
 * then toasts and finishes.
 */
package com.solmetec.iben.module.data

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.rxLifeScope
import com.google.android.material.button.MaterialButton
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getData
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.showCenterToast

/**
 * A measuring monitor of the selected member: given its number ("arg1"), the bound monitor's info; without it,
 * binding one by the number entered.
 */
abstract class MonitorBindActivity : CommonActivity() {

    abstract val titleRes: Int

    /** The monitor's kind, as the device match knows it. */
    abstract val deviceType: String

    /**
     * Null when no extra was passed, and null selects bind mode. Any non-null string, even an
     * empty one, selects info mode.
     */
    private val imei by lazy { intent.getStringExtra("arg1") }

    override fun setViewLayout() = R.layout.activity_monitor_bind

    override fun initialize() {
        setAppBarTitle(titleRes)
        // For example, "123" is formatted into format_monitor_bound, while null shows the input
        // prompt instead.
        findViewById<TextView>(R.id.monitorInfo).text =
            imei?.let { getString(R.string.format_monitor_bound, it) } ?: getString(R.string.plz_input_monitor_number)
        // The field and the button follow the same null check, so the button is never shown
        // without the field it reads.
        findViewById<EditText>(R.id.monitorNumber).isVisible = imei == null
        findViewById<MaterialButton>(R.id.bindMonitor).isVisible = imei == null
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
        findViewById<MaterialButton>(R.id.bindMonitor).setOnClickListener {
            val number = findViewById<EditText>(R.id.monitorNumber).text.toString().trim()
            if (number.isEmpty()) {
                showCenterToast(R.string.plz_input_monitor_number)
                return@setOnClickListener
            }
            // finish runs only after the match succeeds. A failure throws out of await and keeps
            // the entered number on screen.
            rxLifeScope.execute({
                postRequest(
                    "/user/device/match",
                    hashMapOf("uid" to UserConfigMMKV.selectedFamilyId, "type" to deviceType, "imei" to number)
                ).getData<Any>().await()
                showCenterToast(R.string.bind_success)
                finish()
            }, null, {
                showProgressDialog(R.string.operating)
            }, {
                dismissProgressDialog()
            })
        }
    }
}
