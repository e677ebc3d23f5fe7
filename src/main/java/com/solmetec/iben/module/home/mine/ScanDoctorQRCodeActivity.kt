/*
 * Binds the signed-in user to a doctor by a typed code. The trimmed code is first checked for
 * being empty, then sent with the user's uid in a GET. The Boolean reply picks between a success
 * toast that closes the screen and an error toast that keeps it open for another try. The progress
 * dialog covers the request.
 */
package com.solmetec.iben.module.home.mine

import android.view.View
import android.widget.EditText
import androidx.lifecycle.rxLifeScope
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.tools.showCenterToast
import com.solmetec.iben.tools.showErrorToast
import com.solmetec.iben.tools.showSuccessToast
import rxhttp.toParser

/**
 * Binds the doctor whose code is read; this host has no camera, so the code is typed in as a scanner's manual entry.
 */
class ScanDoctorQRCodeActivity : CommonActivity() {

    override fun setViewLayout(): Int = R.layout.activity_scan_doctor

    override fun initialize() {
        setAppBarTitle(R.string.scan_doctor_code)
    }

    override fun bindEvent() {
        findViewById<View>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
        findViewById<View>(R.id.confirm).setOnClickListener {
            // Trimmed, so a code of only spaces counts as empty.
            val code = findViewById<EditText>(R.id.codeInput).text.toString().trim()
            if (code.isEmpty()) {
                showCenterToast(R.string.plz_input_doctor_code)
                return@setOnClickListener
            }
            // No onError is given, so a refusal shows the server's message as a toast. A reply
            // with no data fails the Boolean parse and shows the network message, reaching neither
            // branch below.
            execute(rxLifeScope, {
                val bound = getRequest("/doctor/bind", hashMapOf("uid" to UserConfigMMKV.user?.uid, "doctorCode" to code))
                    .toParser(object : ResultBodyDataParser<Boolean>() {}).await()
                // False means the server declined without an error; the screen stays open.
                if (bound) {
                    showSuccessToast(R.string.bind_doctor_success)
                    finish()
                } else {
                    showErrorToast(R.string.bind_doctor_failed)
                }
            }, null, { showProgressDialog(R.string.operating) }, { dismissProgressDialog() })
        }
    }
}
