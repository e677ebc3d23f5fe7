/*
 * Holds the base for watch settings that pick a number of minutes from a list and can add an
 * on/off switch. It also holds the shared alert-switch save. initialize reads the subclass's
 * current value and switch state. The list dialog changes only the local value, and the save
 * button passes the value and switch state to the subclass's save. On success a toast shows and
 * the screen is popped.
 */
package com.solmetec.iben.module.device

import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.rxLifeScope
import com.google.android.material.switchmaterial.SwitchMaterial
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.common.ListDialogFragment
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.ResultBodyParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.showErrorToast
import com.solmetec.iben.tools.showSuccessToast
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

/**
 * A series setting screen: a value picked from a list (minutes), and, where [switchState] gives one, an on/off
 * switch; [save] sends both to the watch.
 */
abstract class WatchIntervalSetFragment : CommonFragment() {
    protected val watchActivity by lazy { supportActivity as UserWatchInfoActivity }
    /**
     * The chosen minutes, which stay 0 until initialize sets them.
     */
    private var value = 0

    @get:StringRes
    abstract val titleRes: Int

    /**
     * choices[0] is the fallback value, so an override must not be empty.
     */
    open val choices = listOf(5, 10, 30, 60)

    /**
     * The saved minutes, or null when unknown.
     */
    abstract fun current(): Int?

    /** The switch's state now; null leaves the switch out. */
    open fun switchState(): Boolean? = null

    /**
     * Returns whether the watch took the setting.
     */
    abstract suspend fun save(value: Int, isOn: Boolean): Boolean

    override fun setViewLayout(): Int = R.layout.fragment_watch_interval_set

    /**
     * Shows the number followed by the minute unit string, for example 30 and the unit.
     */
    private fun display(value: Int) = "$value${forString(R.string.minute)}"

    override fun initialize() {
        setAppBarTitle(titleRes)
        // A null or non-positive current falls back to the first choice: null or 0 gives 5. A
        // saved 15 that is not in choices is still shown and sent unless the user picks another
        // value.
        value = current()?.takeIf { it > 0 } ?: choices[0]
        requireView().findViewById<TextView>(R.id.intervalTime).text = display(value)
        val isOn = switchState()
        // A null switch state hides the switch row. The switch is checked only when the state is
        // true.
        requireView().findViewById<View>(R.id.switchLayout).visibility = if (isOn == null) View.GONE else View.VISIBLE
        requireView().findViewById<SwitchMaterial>(R.id.settingSwitch).isChecked = isOn == true
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        requireView().findViewById<View>(R.id.intervalLayout).setOnClickListener {
            // The dialog returns an index, which is mapped back through choices. The same display
            // function labels each entry.
            ListDialogFragment(choices.toMutableList(), {
                value = choices[it]
                requireView().findViewById<TextView>(R.id.intervalTime).text = display(value)
            }, { display(it) }).let { fragment ->
                fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
                fragment.show(parentFragmentManager, javaClass.simpleName)
            }
        }
        requireView().findViewById<View>(R.id.saveSetting).setOnClickListener {
            execute(rxLifeScope, {
                // A hidden switch was left unchecked by initialize, so screens without a switch
                // always pass false.
                if (save(value, requireView().findViewById<SwitchMaterial>(R.id.settingSwitch).isChecked)) {
                    showSuccessToast(R.string.save_successful)
                    // The screen is popped only after a successful save, and a false result keeps
                    // it open with the error toast.
                    pop()
                } else {
                    showErrorToast(R.string.operate_failure)
                }
            }, null, { showProgressDialog(R.string.operating) }, { dismissProgressDialog() })
        }
    }

}

/**
 * Saves an alert switch of the viewed user as MF3Spo2hSetFragment does: in the user's config for the user's own
 * watch, on the family relation for a member's.
 */
suspend fun saveAlertSwitch(watchActivity: UserWatchInfoActivity, key: String, isOn: Boolean): Boolean {
    // Compares the viewed user with the signed-in user to choose between the two endpoints.
    val me = UserConfigMMKV.getUser()?.uid
    // For the user's own watch, createUserUid and uid are both the signed-in uid. For a member's
    // watch, the member goes in familyUserId and the signed-in user in mainUserId.
    val params = if (watchActivity.userId == me) hashMapOf<String, Any?>("createUserUid" to me, "uid" to me)
    else hashMapOf<String, Any?>("familyUserId" to watchActivity.userId, "mainUserId" to me)
    // The switch is sent under its own key as 1 or 0, next to the id fields.
    params[key] = if (isOn) 1 else 0
    postRequest(
        if (watchActivity.userId == me) "/user/config/update" else "/family/updateFmRelation",
        params, false, false, CacheMode.ONLY_NETWORK
    ).toParser(object : ResultBodyParser<Any>() {}).await()
    // The result is true whenever the awaited request completes without throwing, so callers learn
    // of failures only through the thrown error.
    return true
}
