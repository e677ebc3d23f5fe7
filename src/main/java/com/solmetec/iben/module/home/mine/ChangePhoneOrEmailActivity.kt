/*
 * Lets a signed-in user bind or change the phone number or email on their account, chosen by an
 * int extra given to the screen. initialize sets the title and shows only the matching input, and
 * bindEvent wires the back button, the code link and the commit button. Requesting a code checks
 * the input, posts to the send endpoint for that channel, then runs a 60-step countdown on the
 * link. All of this runs inside one tracked job, so a second tap while it runs does nothing.
 * Commit posts the code, the new value and the stored uid, then returns RESULT_OK and closes.
 */
package com.solmetec.iben.module.home.mine

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.google.android.material.button.MaterialButton
import com.jstudio.jkit.StringKit
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.HttpKit
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.ResultBodyParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.isRunning
import com.solmetec.iben.tools.safeCancel
import com.solmetec.iben.tools.showErrorToast
import com.solmetec.iben.tools.showSuccessToast
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class ChangePhoneOrEmailActivity : CommonActivity() {

    companion object {
        const val ACTION_CHANGE_PHONE = 11100
        const val ACTION_CHANGE_EMAIL = 11101
    }

    /**
     * Read lazily from "arg1" on first use. Any value other than the two constants gives no title
     * and hides both inputs. A code request then sends nothing but still counts down, and commit
     * posts only code and uid.
     */
    private val action by lazy {
        intent.getIntExtra("arg1", 0)
    }
    /**
     * Holds the send-and-countdown job so a new request can check whether one is still running.
     */
    private var authCodeGetJob: Job? = null

    override fun initialize() {
        val phone = UserConfigMMKV.user?.phone ?: ""
        val email = UserConfigMMKV.user?.email ?: ""
        // The title depends on whether the stored user already has the value. For example, action
        // 11100 with an empty phone picks the bind title, and with a non-empty phone the change
        // title. A null user counts as empty.
        val actionTitle = when {
            action == ACTION_CHANGE_PHONE && phone.isEmpty() -> {
                R.string.bind_phone_num
            }
            action == ACTION_CHANGE_PHONE && phone.isNotEmpty() -> {
                R.string.change_phone
            }
            action == ACTION_CHANGE_EMAIL && email.isEmpty() -> {
                R.string.bind_email
            }
            action == ACTION_CHANGE_EMAIL && email.isNotEmpty() -> {
                R.string.change_email
            }
            else -> {
                0
            }
        }
        // 0 means no case matched, so the title the layout already has is kept.
        if (actionTitle != 0) {
            findViewById<TextView>(R.id.actionTitle).setText(actionTitle)
        }
        findViewById<EditText>(R.id.emailInput).visibility = if (action == ACTION_CHANGE_EMAIL) {
            View.VISIBLE
        } else {
            View.GONE
        }
        findViewById<EditText>(R.id.phoneInput).visibility = if (action == ACTION_CHANGE_PHONE) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            onBackPressedSupport()
        }
        findViewById<TextView>(R.id.getAuthCode).setOnClickListener {
            startGetAuthCodeCountDownJob()
        }
        // Checks run in order: first the input for the current action, then the auth code. The
        // first empty one shows its toast and stops the click. Only emptiness is checked here,
        // unlike the phone format check done before sending a code.
        findViewById<MaterialButton>(R.id.commit).setOnClickListener {
            if (action == ACTION_CHANGE_EMAIL) {
                val email = findViewById<EditText>(R.id.emailInput).text?.toString()
                if (email.isNullOrEmpty()) {
                    showErrorToast(R.string.plz_input_email)
                    return@setOnClickListener
                }
            }
            if (action == ACTION_CHANGE_PHONE) {
                val phoneNum = findViewById<EditText>(R.id.phoneInput).text?.toString()
                if (phoneNum.isNullOrEmpty()) {
                    showErrorToast(R.string.plz_input_phone_num)
                    return@setOnClickListener
                }
            }
            val authCode = findViewById<EditText>(R.id.authCodeInput).text?.toString()
            if (authCode.isNullOrEmpty()) {
                showErrorToast(R.string.plz_input_auth_code)
                return@setOnClickListener
            }
            // onStart shows the progress dialog and onFinally hides it again whether the block
            // ends normally or not.
            execute(rxLifeScope, {
                val params = hashMapOf<String, Any?>(
                    "code" to findViewById<EditText>(R.id.authCodeInput).text.toString()
                )
                if (action == ACTION_CHANGE_EMAIL) {
                    params["email"] = findViewById<EditText>(R.id.emailInput).text.toString()
                }
                if (action == ACTION_CHANGE_PHONE) {
                    params["phone"] = findViewById<EditText>(R.id.phoneInput).text.toString()
                }
                // uid is null when no user is stored, and it is sent as null.
                params["uid"] = UserConfigMMKV.user?.uid
                // await suspends until the response is parsed. If it throws, the toast, setResult
                // and finish below are skipped and the screen stays open.
                postRequest(
                    "/user/login/resetPhoneorEmail",
                    params,
                    false,
                    false,
                    CacheMode.ONLY_NETWORK
                ).toParser(object : ResultBodyParser<String>() {}).await()
                when (action) {
                    ACTION_CHANGE_PHONE -> {
                        showSuccessToast(R.string.bind_phone_success)
                    }
                    ACTION_CHANGE_EMAIL -> {
                        showSuccessToast(R.string.bind_email_success)
                    }
                }
                setResult(Activity.RESULT_OK)
                finish()
            }, null, onStart = {
                showProgressDialog(R.string.operating)
            }, onFinally = {
                dismissProgressDialog()
            })
        }
    }

    private fun startGetAuthCodeCountDownJob() {
        // A tap while the countdown runs is ignored. The cancel that follows only touches a job
        // that has already ended.
        if (authCodeGetJob?.isRunning() == true) {
            return
        }
        authCodeGetJob?.safeCancel()
        if (action == ACTION_CHANGE_EMAIL) {
            if (findViewById<EditText>(R.id.emailInput).text.isNullOrEmpty()) {
                showErrorToast(R.string.plz_input_email)
                return
            }
        }
        if (action == ACTION_CHANGE_PHONE) {
            // A phone number must pass StringKit.isPhone, while an email only has to be non-empty.
            if (!StringKit.isPhone(findViewById<EditText>(R.id.phoneInput).text.toString())) {
                showErrorToast(R.string.plz_input_phone_num)
                return
            }
        }
        // The dialog is hidden right after the code is sent, so it does not stay up during the
        // countdown. onFinally hides it again when the job ends.
        authCodeGetJob = execute(rxLifeScope, {
            sendAuth()
            when (action) {
                ACTION_CHANGE_PHONE -> {
                    showSuccessToast(R.string.tip_auth_code_send_success)
                }
                ACTION_CHANGE_EMAIL -> {
                    showSuccessToast(R.string.tip_email_auth_code_send_success)
                }
            }
            dismissProgressDialog()

            // 60 second countdown before another code can be requested
            for (index in 60 downTo 1) {
                // Each step shows text such as "60s" plus the suffix string and then waits one
                // second, so the link stays busy for about 60 s.
                findViewById<TextView>(R.id.getAuthCode).text =
                    index.toString() + "s" + forString(R.string.auth_code_get_count_down)
                delay(1000L)
            }

            // Reached only when all 60 steps finish, and it puts back the normal link text.
            findViewById<TextView>(R.id.getAuthCode).setText(R.string.get_auth_code)
        }, null, onStart = {
            showProgressDialog(R.string.operating)
        }, onFinally = {
            dismissProgressDialog()
        })
    }

    private suspend fun sendAuth() {
        when (action) {
            ACTION_CHANGE_PHONE -> {
                sendAuthToPhone()
            }
            ACTION_CHANGE_EMAIL -> {
                sendAuthToEmail()
            }
        }
    }

    private suspend fun sendAuthToEmail() {
        // Unlike the phone request, this one turns off assembly and adds its headers by hand:
        // country, language and version come from HttpKit, and the device flag is fixed.
        postRequest(
            "/user/login/sendMailCode", hashMapOf(
                "email" to findViewById<EditText>(R.id.emailInput).text.toString()
            )
        )
            .setAssemblyEnabled(false)
            .addHeader("appId", "YOUR_APP_ID")
            .addHeader("appSecret", "YOUR_APP_SECRET")
            .addHeader("country", HttpKit.currentCountry)
            .addHeader("deviceFlag", "e")
            .addHeader("lang", HttpKit.currentLanguage)
            .addHeader("version", HttpKit.appVersionName)
            .toParser(object : ResultBodyParser<String>() {})
            .await()
    }

    /**
     * Sends type 6 with the number and parses a Boolean data body. The value is not used; only
     * whether await returns without throwing matters.
     */
    private suspend fun sendAuthToPhone() {
        postRequest(
            "/user/login/sendResetSMS", hashMapOf(
                "type" to 6,
                "phone" to findViewById<EditText>(R.id.phoneInput).text.toString()
            ),
            false,
            false,
            CacheMode.ONLY_NETWORK
        ).toParser(object : ResultBodyDataParser<Boolean>() {}).await()
    }

    /**
     * Layout that holds every view id looked up in this screen.
     */
    override fun setViewLayout() = R.layout.activity_change_phone_or_email
}
