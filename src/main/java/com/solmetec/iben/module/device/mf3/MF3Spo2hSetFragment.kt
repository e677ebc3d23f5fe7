/*
 * Edits the blood-oxygen alert settings for the watch user shown by the host
 * UserWatchInfoActivity. It reads its starting values from that activity's mf3Setting and
 * alertConfig, and shows them in a switch, an interval label and a ruler for the low threshold.
 * The picked interval is kept in intervalMinute, and the threshold is read from the ruler when
 * saving. Saving posts the user config first, then the family relation for a device that is not
 * the signed-in user's own, then sends the interval through MF3NetworkService, all under a
 * progress dialog.
 */
package com.solmetec.iben.module.device.mf3

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.rxLifeScope
import com.google.android.material.switchmaterial.SwitchMaterial
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.common.ListDialogFragment
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.device.UserWatchInfoActivity
import com.solmetec.iben.network.ResultBodyParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.alwaysGetGesture
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.showErrorToast
import com.solmetec.iben.tools.showSuccessToast
import com.solmetec.iben.view.RulerView
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class MF3Spo2hSetFragment : CommonFragment() {
    private val watchActivity: UserWatchInfoActivity by lazy { supportActivity as UserWatchInfoActivity }

    override fun setViewLayout(): Int = R.layout.fragment_mf3_spo2h_set

    override fun initialize() {
        setAppBarTitle(R.string.spo2h_alert_setting)
        watchActivity.mf3Setting?.let {
            // An oxstart below 600 keeps the default of 10. Otherwise it is divided by 60, so 1800
            // gives 30 minutes.
            intervalMinute = if (it.oxstart < 10 * 60) intervalMinute else it.oxstart / 60
        }
        requireView().findViewById<SwitchMaterial>(R.id.alertSwitch).isChecked =
            watchActivity.alertConfig?.spo2Switch == 1
        requireView().findViewById<TextView>(R.id.intervalTime).text =
            "$intervalMinute${forString(R.string.minute)}"
        // With no alertConfig or no spo2Min the threshold falls back to 95.
        val spo2Min = watchActivity.alertConfig?.spo2Min?.toFloat() ?: 95F
        requireView().findViewById<TextView>(R.id.spo2hLowAlert).text =
            "${spo2Min.toInt()}"

        requireView().findViewById<RulerView>(R.id.spo2hLowRulerView).alwaysGetGesture()
        // The ruler spans 70 to 100 in steps of 1 and starts at spo2Min, so the label and ruler
        // begin in step.
        requireView().findViewById<RulerView>(R.id.spo2hLowRulerView).setValue(
            70F,
            100F,
            spo2Min,
            1F,
            5
        )
    }

    /**
     * This interval in minutes is shared by initialize, the list dialog and the save handler. It
     * stays 10 when no setting exists or oxstart is under ten minutes.
     */
    private var intervalMinute = 10

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        requireView().findViewById<View>(R.id.intervalLayout).setOnClickListener {
            ListDialogFragment(
                dataList = MF3NetworkService.intervalList,
                doOnChecked = {
                    intervalMinute = MF3NetworkService.intervalList[it]
                    requireView().findViewById<TextView>(R.id.intervalTime).text =
                        "$intervalMinute${forString(R.string.minute)}"
                },
                displayOnView = { "$it${forString(R.string.minute)}" }
            ).let { fragment ->
                fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
                fragment.show(parentFragmentManager, this.javaClass.simpleName)
            }
        }
        // This only keeps the label in step with the ruler. The saved threshold is read from the
        // ruler's currentValue, not from this text.
        requireView().findViewById<RulerView>(R.id.spo2hLowRulerView).onValueChangedListener = {
            requireView().findViewById<TextView>(R.id.spo2hLowAlert).text = "${it.toInt()}"
        }
        requireView().findViewById<View>(R.id.saveSetting).setOnClickListener {
            execute(rxLifeScope,
                {
                    // Both config posts are awaited before the interval is sent. An exception from
                    // either ends the block before setSpo2MeasureSetting runs, and the screen
                    // closes only when that call returns true.
                    saveAlertSwitchStatus()
                    if (MF3NetworkService.setSpo2MeasureSetting(intervalMinute)) {
                        showSuccessToast(R.string.save_successful)
                        pop()
                    } else {
                        showErrorToast(R.string.operate_failure)
                    }
                },
                null,
                { showProgressDialog(R.string.operating) },
                { dismissProgressDialog() }
            )
        }
    }

    private suspend fun saveAlertSwitchStatus() {
        // The device counts as the user's own when the watch user id equals the signed-in uid.
        val isSelfDevice = watchActivity.userId == UserConfigMMKV.getUser()?.uid
        val configParams = HashMap<String, Any?>().apply {
            this["createUserUid"] = UserConfigMMKV.getUser()?.uid
            this["uid"] = watchActivity.userId
            this["spo2Min"] = requireView().findViewById<RulerView>(R.id.spo2hLowRulerView).currentValue.toInt()
            // For the user's own device the switch state goes in this user config request.
            if (isSelfDevice) this["spo2Switch"] =
                if (requireView().findViewById<SwitchMaterial>(R.id.alertSwitch).isChecked) 1 else 0
        }
        postRequest("/user/config/update", configParams, false, false, CacheMode.ONLY_NETWORK)
            .toParser(object : ResultBodyParser<Any>() {}).await()
        // For the user's own device one request is enough.
        if (isSelfDevice) return
        // For a family member's device the alert switch is stored on the family relation
        val relationParams = HashMap<String, Any?>().apply {
            // For any other device the switch is sent to the family relation instead, keyed by the
            // family and main user ids.
            this["spo2Switch"] =
                if (requireView().findViewById<SwitchMaterial>(R.id.alertSwitch).isChecked) 1 else 0
            this["familyUserId"] = watchActivity.userId
            this["mainUserId"] = UserConfigMMKV.getUser()?.uid
        }
        postRequest("/family/updateFmRelation", relationParams, false, false, CacheMode.ONLY_NETWORK)
            .toParser(object : ResultBodyParser<Any>() {}).await()
    }
}
