/*
 * Links a family member's account to the current user by SMS verification of their phone number.
 * The get-code button posts the user id and phone to the send-code endpoint and, on success,
 * starts a countdown job held in authCodeGetJob. That job blocks further code requests until it
 * ends. The commit button posts phone, code and main user id to the check endpoint, and only an
 * explicit true result moves on. In that case it opens FamilyBasicEditFragment in add-by-account
 * mode with the phone and code, replacing this screen. Each request shows a progress dialog while
 * it runs and dismisses it afterwards.
 */
package com.solmetec.iben.module.family

import androidx.core.os.bundleOf
import androidx.lifecycle.rxLifeScope
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.ResultBodyParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.isRunning
import com.solmetec.iben.tools.safeCancel
import com.solmetec.iben.tools.showCenterToast
import com.solmetec.iben.tools.showErrorToast
import com.solmetec.iben.tools.showSuccessToast
import kotlinx.android.synthetic.main.fragment_family_connect.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class FamilyConnectFragment : CommonFragment() {
    /**
     * Countdown job shared between the get-code click handler and startGetAuthCodeCountDownJob;
     * while it runs, taps on the get-code button do nothing.
     */
    private var authCodeGetJob: Job? = null
    override fun initialize() {
        setAppBarTitle(R.string.connect_account)
    }

    override fun bindEvent() {

        appBarLeftButton.setOnClickListener { supportActivity.onBackPressedSupport() }

        //获取验证码
        getAuthCode.setOnClickListener {
            // Comparing with true lets both a null job (none started yet) and a finished one
            // through, so a new code can be requested.
            if (authCodeGetJob?.isRunning() != true) {
                val phone = familyPhone.text
                if (phone.isNullOrEmpty()) {
                    showCenterToast(R.string.plz_input_phone_num)
                } else {
                    rxLifeScope.execute({
                        val map = HashMap<String, Any?>().apply {
                            put("uid", UserConfigMMKV.user?.uid)
                            put("phone", familyPhone.text.toString())
                        }
                        // If this await throws, the success toast and countdown below are skipped,
                        // so the button stays usable for a retry.
                        postRequest(
                            "/family/sendSmsCode",
                            map,
                            false,
                            false,
                            CacheMode.ONLY_NETWORK
                        )
                            .toParser(object : ResultBodyParser<Any?>() {}).await()
                        showSuccessToast(R.string.tip_auth_code_send_success)
                        //启动验证码按钮显示任务
                        startGetAuthCodeCountDownJob()
                    }, null, {
                        showProgressDialog(R.string.operating)
                    }, {
                        dismissProgressDialog()
                    })
                }
            }
        }

        commit.setOnClickListener {
            val phone = familyPhone.text
            if (phone.isNullOrEmpty()) {
                showCenterToast(R.string.plz_input_phone_num)

            } else {
                val code = familyAuthCode.text
                if (code.isNullOrEmpty()) {
                    showCenterToast(R.string.plz_input_auth_code)

                } else {
                    rxLifeScope.execute({
                        val map = HashMap<String, Any?>().apply {
                            put("phone", familyPhone.text.toString())
                            put("code", familyAuthCode.text.toString())
                            put("mainUserId", UserConfigMMKV.user?.uid)
                        }
                        val result = postRequest(
                            "/family/checkSMSCode",
                            map,
                            false,
                            false,
                            CacheMode.ONLY_NETWORK
                        )
                            .toParser(object : ResultBodyDataParser<Boolean>() {}).await()
                        // Checking against true also rejects a null data value, so only a definite
                        // true result proceeds.
                        if (result != true) {
                            showErrorToast(R.string.auth_code_error)
                            return@execute
                        }
                        // The phone and code are read again from the fields and passed as arg2 and
                        // arg3 so the edit screen can complete the add-by-account flow.
                        FamilyBasicEditFragment().apply {
                            arguments = bundleOf(
                                "arg1" to FamilyBasicEditFragment.ADD_BY_ACCOUNT,
                                "arg2" to this@FamilyConnectFragment.familyPhone.text.toString(),
                                "arg3" to this@FamilyConnectFragment.familyAuthCode.text.toString()
                            )
                        }.apply {
                            // startWithPop opens the edit fragment and pops this one, so pressing
                            // back does not return to this verification screen.
                            this@FamilyConnectFragment.startWithPop(this)
                        }
                    }, null, {
                        showProgressDialog(R.string.auth_ing)
                    }, {
                        dismissProgressDialog()
                    })
                }
            }
        }
    }

    fun startGetAuthCodeCountDownJob() {
        // Cancels any earlier countdown so two loops never write to the button label at the same
        // time.
        authCodeGetJob?.safeCancel()
        authCodeGetJob = rxLifeScope.launch {
            // With count 0 the label shows "60s" plus the suffix, and with count 59 it shows "1s".
            // After 60 one-second delays, about a minute, the original label is restored.
            repeat(60) { count ->
                getAuthCode.text = "${60 - count}s" + forString(R.string.auth_code_get_count_down)
                delay(1000)
            }
            getAuthCode.setText(R.string.get_auth_code)
        }
    }

    override fun setViewLayout(): Int {
        return R.layout.fragment_family_connect
    }
}
