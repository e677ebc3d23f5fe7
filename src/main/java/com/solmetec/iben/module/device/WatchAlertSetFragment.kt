/*
 * Base for the alert screens of each series. It builds three switch rows from the host activity's
 * alertConfig. Turning a row's switch saves that one key at once through saveAlertSwitch, under a
 * progress dialog. The row's state changes only once the save returns.
 */
package com.solmetec.iben.module.device

import android.view.View
import androidx.annotation.StringRes
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.entity.AlertSwitchConfig
import com.solmetec.iben.network.execute
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.showErrorToast
import com.solmetec.iben.tools.showSuccessToast

/**
 * A series' alert screen: one switch an alert (heart rate, SpO₂, temperature), each saved as it is turned.
 */
abstract class WatchAlertSetFragment : CommonFragment() {
    /**
     * This cast only works while the fragment is hosted by UserWatchInfoActivity.
     */
    private val watchActivity by lazy { supportActivity as UserWatchInfoActivity }
    private lateinit var adapter: AlertReminderAdapter

    @get:StringRes
    abstract val titleRes: Int

    override fun setViewLayout(): Int = R.layout.fragment_watch_alert_set

    override fun initialize() {
        setAppBarTitle(titleRes)
        val config = watchActivity.alertConfig
        // A row is on only when its config value is exactly 1, and a null config shows every row
        // off. Each key is sent as the parameter name, so it must match the backend's field.
        adapter = AlertReminderAdapter(supportActivity, mutableListOf(
            AlertSwitchConfig(forString(R.string.heart_rate_alert), config?.heartSwitch == 1, key = "heartSwitch"),
            AlertSwitchConfig(forString(R.string.spo2_alert), config?.spo2Switch == 1, key = "spo2Switch"),
            AlertSwitchConfig(forString(R.string.temp_alert), config?.twSwitch == 1, key = "twSwitch")
        ))
        requireView().findViewById<RecyclerView>(R.id.alertRecyclerView).adapter = adapter
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        // bindEvent relies on initialize having set adapter already.
        adapter.onToggleChanged = { row, isOn ->
            rxLifeScope.execute({
                // isEnable is updated only after the save returns. A thrown error skips straight
                // to the failure toast and leaves the row's stored state unchanged.
                saveAlertSwitch(watchActivity, row.key, isOn)
                row.isEnable = isOn
                showSuccessToast(R.string.save_successful)
            }, {
                showErrorToast(R.string.operate_failure)
            }, { showProgressDialog(R.string.operating) }, { dismissProgressDialog() })
        }
    }
}
