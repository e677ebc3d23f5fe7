/*
 * Shows one day's temperature readings for the selected family member. The day comes from the
 * "arg1" extra and is parsed once into the title and again for the chart. doExtra requests that
 * day's measurement box and uses only the first entry. It then either fills the time range, max
 * and min labels and the line chart, or resets them all to placeholders when the entry has no
 * readings. A progress dialog is shown while the request is running.
 */
package com.solmetec.iben.module.data.temperature

import android.widget.ImageView
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.round
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.tools.changeTimeToStamp
import com.solmetec.iben.tools.fillXtTemperatureDailyChartData
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.setXtTemperatureDailyChartStyle
import java.util.Calendar
import androidx.lifecycle.rxLifeScope
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class TemperatureDailyDataActivity : CommonActivity() {
    // Falls back to today when no date is passed in
    private val date by lazy {
        intent.getStringExtra("arg1")
            ?: TimeKit.toPatternString(System.currentTimeMillis(), "yyyy-MM-dd")
    }
    /**
     * Holds the parsed day; used only to format the app bar title.
     */
    private val cal = Calendar.getInstance()

    override fun setViewLayout(): Int {
        return R.layout.activity_temperature_daily_data
    }

    override fun initialize() {
        // The date must be in "yyyy-MM-dd" form, which is both what the list screen passes in and
        // the fallback format.
        cal.timeInMillis = changeTimeToStamp(date, "yyyy-MM-dd")
        setAppBarTitle(TimeKit.toPatternString(cal, forString(R.string.pattern_date_temp_monitor_data)))

        // Styles the chart before any data arrives, so the empty and filled states share one look.
        setXtTemperatureDailyChartStyle(findViewById<LineChart>(R.id.tempLineChart), null)
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
    }

    override fun doExtra() {
        rxLifeScope.execute({
            val map = hashMapOf<String, Any?>()
            map["familyUserId"] = UserConfigMMKV.selectedFamilyId
            map["mainUserId"] = UserConfigMMKV.user?.uid
            map["cardType"] = "Temperature"
            map["dateRange"] = 1
            map["dateStr"] = date
            // Reads from the network first and falls back to the cached copy only when the request
            // fails.
            val moduleData = getRequest("/user/module/getMeasureDataBox", map, false, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                .toParser(ModuleDataListParser())
                .await().firstOrNull()
            // A missing entry, item or pack gives an empty list, so the placeholder branch runs.
            val temperatureList = moduleData?.itemData?.temperaturePack?.valueList ?: arrayListOf()
            if (temperatureList.isEmpty()) {
                findViewById<TextView>(R.id.timeRange).text = "--:-- ~ --:--"
                findViewById<TextView>(R.id.maxTemp).text = forString(R.string.current_max_temp) + ": --"
                findViewById<TextView>(R.id.minTemp).text = forString(R.string.current_min_temp) + ": --"
                findViewById<LineChart>(R.id.tempLineChart).apply {
                    // Clears old series so the chart no longer shows a previous result.
                    data = null
                    notifyDataSetChanged()
                    invalidate()
                }
            } else {
                // The range uses the recordTime of the first and last readings as they are stored
                // in the list.
                findViewById<TextView>(R.id.timeRange).text = TimeKit.toPatternString(temperatureList.first().recordTime, "MM月dd日 HH:mm") + "~" + TimeKit.toPatternString(temperatureList.last().recordTime, "MM月dd日 HH:mm")
                // Without a summary the label shows "--°C" instead of failing.
                findViewById<TextView>(R.id.maxTemp).text = forString(R.string.current_max_temp) + ": ${moduleData?.itemData?.temperaturePack?.summary?.maxValue?.round(1) ?: "--"}°C"
                findViewById<TextView>(R.id.minTemp).text = forString(R.string.current_min_temp) + ": ${moduleData?.itemData?.temperaturePack?.summary?.minValue?.round(1) ?: "--"}°C"
                // Builds a new Calendar for the same day, so the chart code never receives the
                // shared cal.
                fillXtTemperatureDailyChartData(Calendar.getInstance().apply { timeInMillis = changeTimeToStamp(date, "yyyy-MM-dd") }, temperatureList, this@TemperatureDailyDataActivity, findViewById<LineChart>(R.id.tempLineChart))
            }

        }, null, { showProgressDialog(R.string.loading) }, { dismissProgressDialog() })

    }


}
