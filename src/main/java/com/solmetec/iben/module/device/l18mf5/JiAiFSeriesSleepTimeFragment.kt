/*
 * Edits a watch's sleep window and sleep-record toggle, then sends them to the network service.
 * doExtra seeds the two calendars, the two time labels and the toggle from the host activity's
 * stored setting. Each picker click checks the chosen hour before writing it into its calendar and
 * label. Save reads the label text, not the calendars, so what is sent is the "HH:mm" text last
 * shown.
 */
package com.solmetec.iben.module.device.l18mf5

import android.app.Activity.RESULT_OK
import android.view.View
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.google.android.material.switchmaterial.SwitchMaterial
import com.jstudio.jkit.getHourOfDay
import com.jstudio.jkit.setHourOfDay
import com.jstudio.jkit.setMinute
import com.jstudio.jkit.toPatternString
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.common.TimePickerDialogFragment
import com.solmetec.iben.module.device.UserWatchInfoActivity
import com.solmetec.iben.network.execute
import com.solmetec.iben.tools.showCenterToast
import java.util.Calendar

class JiAiFSeriesSleepTimeFragment : CommonFragment() {
    /**
     * Works only while hosted by UserWatchInfoActivity; any other host makes the cast throw on
     * first use.
     */
    private val watchActivity by lazy { supportActivity as UserWatchInfoActivity }
    /**
     * Seed each picker and keep the last accepted time, so reopening a picker starts from it.
     */
    private val startCal = Calendar.getInstance()
    private val endCal = Calendar.getInstance()

    override fun initialize() {
        setAppBarTitle(R.string.sleep_time)
    }

    override fun bindEvent() {
        view!!.findViewById<View>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressed()
        }
        view!!.findViewById<View>(R.id.startSleepTime).setOnClickListener {
            TimePickerDialogFragment.show(parentFragmentManager, startCal) {
                val calendar = Calendar.getInstance().apply {
                    timeInMillis = it.time
                }
                // Accepts only hours 21 to 23: 22:30 is stored and shown, while 01:00 shows a
                // toast and leaves startCal and the label unchanged.
                if (calendar.getHourOfDay() >= 21 && calendar.getHourOfDay() != 0) {
                    startCal.timeInMillis = it.time
                    view!!.findViewById<TextView>(R.id.startSleepTime).text = it.toPatternString("HH:mm")
                } else {
                    showCenterToast(R.string.sleep_time_period)
                }
            }
        }
        view!!.findViewById<View>(R.id.endSleepTime).setOnClickListener {
            TimePickerDialogFragment.show(parentFragmentManager, endCal) {
                val calendar = Calendar.getInstance().apply {
                    timeInMillis = it.time
                }
                // Wake-up hour must be 5 to 10 inclusive, so 10:59 passes and 11:00 is rejected.
                if (calendar.getHourOfDay() in 5..10) {
                    endCal.timeInMillis = it.time
                    view!!.findViewById<TextView>(R.id.endSleepTime).text = it.toPatternString("HH:mm")
                } else {
                    showCenterToast(R.string.sleep_up_period)
                }
            }
        }
        view!!.findViewById<View>(R.id.saveSetting).setOnClickListener {
            val sleepSwitch = if (view!!.findViewById<SwitchMaterial>(R.id.sleepRecordToggle).isChecked) 1 else 0
            // Sent as shown, e.g. "23:00", not the stored four-digit form.
            val sleepStart = view!!.findViewById<TextView>(R.id.startSleepTime).text?.toString()
            val sleepEnd = view!!.findViewById<TextView>(R.id.endSleepTime).text?.toString()
            // A label is empty when neither doExtra nor a picker filled it, for example when the
            // stored value was not four characters long.
            if (sleepStart.isNullOrEmpty() || sleepEnd.isNullOrEmpty()) {
                showCenterToast(R.string.set_sleep_start_and_end)
                return@setOnClickListener
            }
            commitSleepSetting(sleepSwitch, sleepStart, sleepEnd)
        }
    }

    override fun doExtra() {
        // Stored times are "HHmm" strings
        val sleepStart = watchActivity.l18Setting?.sleepTimeStart ?: "2300"
        val sleepEnd = watchActivity.l18Setting?.sleepTimeEnd ?: "0800"
        // Any other length leaves the calendar and label untouched.
        if (sleepStart.length == 4) {
            // "2300" splits into "23" and "00"; a non-numeric hour falls back to 21 and a
            // non-numeric minute to 0.
            val list = sleepStart.chunked(2)
            val hour = list.getOrNull(0)?.toIntOrNull() ?: 21
            startCal.setHourOfDay(hour)
            val min = list.getOrNull(1)?.toIntOrNull() ?: 0
            startCal.setMinute(min)
            view!!.findViewById<TextView>(R.id.startSleepTime).text = startCal.toPatternString("HH:mm")
        }
        if (sleepEnd.length == 4) {
            val list = sleepEnd.chunked(2)
            // A non-numeric wake-up hour falls back to 10.
            val hour = list.getOrNull(0)?.toIntOrNull() ?: 10
            endCal.setHourOfDay(hour)
            val min = list.getOrNull(1)?.toIntOrNull() ?: 0
            endCal.setMinute(min)
            view!!.findViewById<TextView>(R.id.endSleepTime).text = endCal.toPatternString("HH:mm")
        }
        // Only the exact string "1" checks the toggle; a missing setting leaves it unchecked.
        view!!.findViewById<SwitchMaterial>(R.id.sleepRecordToggle).isChecked = watchActivity.l18Setting?.sleepSwitch == "1"
    }

    override fun setViewLayout(): Int {
        return R.layout.fragment_jiai_series_sleep_time
    }

    private fun commitSleepSetting(isEnable: Int, startTime: String, endTime: String) {
        // The trailing two lambdas show and dismiss the progress dialog around the request.
        execute(rxLifeScope,
                {
                    JiAiFSeriesNetworkService.setSleepTime(isEnable, startTime, endTime, false)
                    showCenterToast(R.string.save_successful)
                    // The caller gets RESULT_OK with no data, and pop then closes this screen.
                    setFragmentResult(RESULT_OK, null)
                    pop()
                },
                null,
                { showProgressDialog(R.string.operating) },
                { dismissProgressDialog() }
        )
    }
}
