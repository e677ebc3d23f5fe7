/*
 * Shows one day's blood pressure readings. The day comes from the launching intent or defaults to
 * today, and it titles the screen and styles the chart. doExtra then requests that day's
 * measurements for the selected family member and fills a summary text and the chart. cal is set
 * from date in initialize and read again in doExtra when the chart is filled.
 */
package com.solmetec.iben.module.data.bloodPressure

import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.jstudio.jkit.TimeKit
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.ModuleData
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.ResultBodyArrayParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.tools.changeTimeToStamp
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.getModuleData
import com.solmetec.iben.tools.setBloodPressureDailyChartStyle
import com.solmetec.iben.tools.fillBloodPressureChartData
import com.solmetec.iben.view.DoubleMarkerLineChart
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode
import java.util.Calendar

class BloodPressureDailyDataActivity : CommonActivity() {

    /**
     * A yyyy-MM-dd string; without an "arg1" extra it falls back to today in the same pattern, so
     * the calendar and the request always get a value.
     */
    private val date by lazy {
        intent.getStringExtra("arg1") ?: TimeKit.toPatternString(
            System.currentTimeMillis(),
            "yyyy-MM-dd"
        )
    }

    override fun setViewLayout() = R.layout.activity_blood_pressure_daily_data

    private val cal = Calendar.getInstance()

    override fun initialize() {
        // Parsing date here keeps the title and chart on the same day that is sent to the server.
        cal.timeInMillis = changeTimeToStamp(date, "yyyy-MM-dd")
        setAppBarTitle(
            "${
                TimeKit.toPatternString(
                    cal,
                    R.string.pattern_mm_dd.forString()
                )
            }${R.string.bp_monitor_data.forString()}"
        )
        val chart = findViewById<DoubleMarkerLineChart>(R.id.bpChart)
        // Only styles the empty chart; points are added in doExtra once data arrives.
        setBloodPressureDailyChartStyle(this, chart, null)
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            onBackPressedSupport()
        }
    }

    override fun doExtra() {
        // The last two lambdas show a progress dialog before the request and dismiss it
        // afterwards.
        rxLifeScope.execute({
            val map = hashMapOf<String, Any?>()
            map["familyUserId"] = UserConfigMMKV.selectedFamilyId
            map["mainUserId"] = UserConfigMMKV.user?.uid
            map["cardType"] = "BloodPressure"
            // Same value as the last argument passed to fillBloodPressureChartData below.
            map["dateRange"] = 1
            map["dateStr"] = date
            // Tries the network first and reads the cache only if the request fails.
            val result = "/user/module/getMeasureDataBox".getRequest(
                map, false, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            ).toParser(object : ResultBodyArrayParser<ModuleData>() {}).await()
            val data = result.getModuleData("bp")
            val bpPack = data?.itemData?.bpPack
            val dataList = bpPack?.valueList ?: arrayListOf()
            // With no readings, the summary and chart stay untouched; this also keeps maxOf and
            // minOf, which throw on an empty list, from running.
            if (dataList.isEmpty()) {
                return@execute
            }
            // Takes the highest average systolic value; for example, entries of 128 and 135 give
            // 135.
            val maxSbp = dataList.maxOf {
                it.avgSbp
            }
            val minDbp = dataList.minOf {
                it.avgDbp
            }
            val info = findViewById<TextView>(R.id.bpInfo)
            val infoString = StringBuilder()
            val count = bpPack?.valueList?.size ?: 0
            infoString.append("${R.string.total_measure_count.forString()}: $count${R.string.times.forString()};")
            infoString.append("\n")
            // toInt truncates, so 135.8 is shown as 135.
            infoString.append("${R.string.max_sbp.forString()}: ${maxSbp.toInt()}${R.string.mmhg.forString()};")
            infoString.append("\n")
            infoString.append("${R.string.min_dbp.forString()}: ${minDbp.toInt()}${R.string.mmhg.forString()};")
            infoString.append("\n")
            info.text = infoString.toString()
            val chart = findViewById<DoubleMarkerLineChart>(R.id.bpChart)
            fillBloodPressureChartData(cal, dataList, this@BloodPressureDailyDataActivity, chart, 1)
        }, null, {
            showProgressDialog(R.string.loading)
        }, {
            dismissProgressDialog()
        })
    }
}
