/*
 * Shows one day of heart monitoring for the selected family member as four panels: heart-rate line
 * chart, PPG result pie, ECG grade pie and HRV line chart. initialize turns the date into the
 * shared Calendar cal and styles the charts, and bindEvent registers one observer per LiveData.
 * doExtra starts four requests, awaits them and posts each result, and the matching observer then
 * fills its summary text, label rows and chart. cal must hold the parsed day before the request
 * helpers read its day bounds, and the heart-rate observer also reads it to place points. A null
 * result shows as zero counts or "--" rather than an error.
 */
package com.solmetec.iben.module.data.heart

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.rxLifeScope
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.jstudio.jkit.dp2px
import com.jstudio.jkit.endTimeInMillisOfToday
import com.jstudio.jkit.forAttrColor
import com.jstudio.jkit.setCompoundDrawable
import com.jstudio.jkit.startTimeInMillisOfToday
import com.jstudio.jkit.toPatternString
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.HRVResult
import com.solmetec.iben.entity.HeartEcgStatistic
import com.solmetec.iben.entity.HeartGradeEnum
import com.solmetec.iben.entity.HeartRatePack
import com.solmetec.iben.entity.ModuleData
import com.solmetec.iben.entity.TotalPPGStatistic
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.ResultBodyArrayParser
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.tools.changeTimeToStamp
import com.solmetec.iben.tools.fillHeartRateDailyChartData
import com.solmetec.iben.tools.forColor
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.getModuleData
import com.solmetec.iben.tools.setEcgCountPieChartStyle
import com.solmetec.iben.tools.setHeartRateDailyChartStyle
import com.solmetec.iben.tools.setLineStyle
import com.solmetec.iben.tools.timeInMillisToDayPosition
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_heart_daily_data.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rxhttp.async
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

class HeartDailyDataActivity : CommonActivity() {

    /**
     * Each LiveData is posted once from doExtra's coroutine with postValue, so its observer runs
     * on the main thread; heartRateLiveData, ppgLiveData and ecgStatLiveData can carry null.
     */
    private val heartRateLiveData: MutableLiveData<HeartRatePack> = MutableLiveData()
    private val ppgLiveData: MutableLiveData<TotalPPGStatistic> = MutableLiveData()
    private val ecgStatLiveData: MutableLiveData<HeartEcgStatistic> = MutableLiveData()
    private val hrvLiveData: MutableLiveData<List<HRVResult>> = MutableLiveData()

    /**
     * Holds the shown day once initialize sets it; the request helpers take their start and end
     * bounds from it, and setHrvData uses its start as the zero point.
     */
    private val cal = Calendar.getInstance()
    /**
     * Comes from the "arg1" extra in yyyy-MM-dd form, else today's date in the same form; lazy so
     * the intent is read only on first use, and it is sent unchanged as dateStr in the heart-rate
     * request.
     */
    private val date by lazy {
        intent.getStringExtra("arg1") ?: System.currentTimeMillis().toPatternString(
            "yyyy-MM-dd"
        )
    }

    override fun initialize() {
        // Must run before any request helper, since they all read day bounds from cal rather than
        // parsing date again.
        cal.timeInMillis = changeTimeToStamp(date, "yyyy-MM-dd")
        // Title is the day in the pattern_mm_dd format followed by the heart_monitor_data string.
        setAppBarTitle("${cal.toPatternString(forString(R.string.pattern_mm_dd))}${forString(R.string.heart_monitor_data)}")
        this.setHeartRateDailyChartStyle(hrChart, nestedScrollView)
        this.setPieChartStyle(ppgChart)
        this.setEcgCountPieChartStyle(ecgCountPieChart)
        this.setHeartRateDailyChartStyle(hrvChart, nestedScrollView)
    }

    override fun bindEvent() {
        appBarLeftButton.setOnClickListener { onBackPressedSupport() }
        heartRateLiveData.observe(this) {
            // total counts readings, and the summary values are cut by toInt, so a maxHr of 98.7
            // shows as "98"; a missing summary shows "--".
            val total = it?.valueList?.size ?: 0
            val maxHr = it?.summary?.maxHr?.toInt()?.toString() ?: "--"
            val minHr = it?.summary?.minHr?.toInt()?.toString() ?: "--"
            val avgHr = it?.summary?.avgHr?.toInt()?.toString() ?: "--"
            hrMeasureInfo.text =
                String.format(forString(R.string.format_hr_daily_measure_info), total, maxHr, minHr, avgHr)
            // An empty list is passed when no data arrived, so the chart is still handed a list.
            cal.fillHeartRateDailyChartData(it?.valueList ?: mutableListOf(), this, hrChart)
        }
        ppgLiveData.observe(this) {
            // Sums all eight PPG counters; normal 10, irregular 2, af 1 and the rest 0 gives a
            // total of 13.
            val total =
                (it?.af ?: 0) + (it?.irregular ?: 0) + (it?.normal ?: 0) + (it?.highRate
                    ?: 0) + (it?.lowRate ?: 0) + (it?.highPrematureBeats ?: 0) + (it?.middlePrematureBeats
                    ?: 0) + (it?.prematureBeats ?: 0)
            ppgMeasureInfo.text =
                String.format(forString(R.string.format_measure_total_count), total)

            // These groupings must match the slices and colors in setPpgData: irregular, high and
            // low rate all use label_1, and the three premature counters use label_warning.
            val irregularHeartRate = (it?.irregular ?: 0) + (it?.highRate ?: 0) + (it?.lowRate ?: 0)
            val suspectedPrematureBeat =
                (it?.prematureBeats ?: 0) + (it?.highPrematureBeats ?: 0) + (it?.middlePrematureBeats ?: 0)
            // Cleared first so that a second emission replaces the four rows instead of adding
            // four more.
            ppgLabelLayout.removeAllViews()
            ppgLabelLayout.addView(
                buildEntryLabel(
                    R.color.label_normal,
                    R.string.normal_data,
                    it?.normal ?: 0
                )
            )
            ppgLabelLayout.addView(
                buildEntryLabel(
                    R.color.label_1,
                    R.string.irregular_heart_rate,
                    irregularHeartRate
                )
            )
            ppgLabelLayout.addView(
                buildEntryLabel(
                    R.color.label_warning,
                    R.string.suspected_premature_beat,
                    suspectedPrematureBeat
                )
            )
            ppgLabelLayout.addView(
                buildEntryLabel(
                    R.color.label_error,
                    R.string.suspected_atrial_fibrillation,
                    it?.af ?: 0
                )
            )

            // Without data the pie is not filled, leaving the no-data text set in
            // setPieChartStyle.
            if (it != null) {
                this.setPpgData(it)
            }
        }
        ecgStatLiveData.observe(this) {
            ecgMeasureInfo.text =
                String.format(forString(R.string.format_measure_total_count), it?.totalCount ?: 0)

            // Nine slots, one per label below, indexed the way setEcgData merges them;
            // ATRIAL_PREMATURE_BEATS 2 and SUPRAVENTRICULAR_PREMATURE_BEATS 1 give slot 3 a count
            // of 3.
            val gradeCounts = ArrayList<Int>(9).apply { repeat(9) { add(0) } }
            gradeCounts[0] = it?.resultMap?.get(HeartGradeEnum.NORMAL.name) ?: 0
            gradeCounts[1] = it?.resultMap?.get(HeartGradeEnum.SINUS_RHYTHM.name) ?: 0
            gradeCounts[2] = it?.resultMap?.get(HeartGradeEnum.AF.name) ?: 0
            gradeCounts[3] = (it?.resultMap?.get(HeartGradeEnum.ATRIAL_PREMATURE_BEATS.name)
                ?: 0) + (it?.resultMap?.get(HeartGradeEnum.SUPRAVENTRICULAR_PREMATURE_BEATS.name) ?: 0)
            gradeCounts[4] = it?.resultMap?.get(HeartGradeEnum.LOW_RATE.name) ?: 0
            gradeCounts[5] = it?.resultMap?.get(HeartGradeEnum.HIGH_RATE.name) ?: 0
            gradeCounts[6] = it?.resultMap?.get(HeartGradeEnum.UNCERTAINTY.name)
                ?: 0
            gradeCounts[7] = it?.resultMap?.get(HeartGradeEnum.NOISE.name)
                ?: 0
            gradeCounts[8] = it?.resultMap?.get(HeartGradeEnum.IRREGULAR.name)
                ?: 0

            label1.text =
                "${forString(R.string.no_abnormal)}: ${gradeCounts[0]}${forString(R.string.times)}"
            label2.text =
                "${forString(R.string.sinus_rhythm)}: ${gradeCounts[1]}${forString(R.string.times)}"
            label3.text =
                "${forString(R.string.af)}: ${gradeCounts[2]}${forString(R.string.times)}"
            label4.text =
                "${forString(R.string.pre_beat)}: ${gradeCounts[3]}${forString(R.string.times)}"
            label5.text =
                "${forString(R.string.low_hr)}: ${gradeCounts[4]}${forString(R.string.times)}"
            label6.text =
                "${forString(R.string.high_hr)}: ${gradeCounts[5]}${forString(R.string.times)}"
            label7.text =
                "${forString(R.string.uncertainty)}: ${gradeCounts[6]}${forString(R.string.times)}"
            label8.text =
                "${forString(R.string.ecg_noise)}: ${gradeCounts[7]}${forString(R.string.times)}"
            label9.text =
                "${forString(R.string.irregular_heart_rate)}: ${gradeCounts[8]}${forString(R.string.times)}"
            // Receives the full nine-slot list; the pie merges it into five slices while the
            // labels keep all nine.
            this.setEcgData(gradeCounts)
        }
        // it.size is read without a null check, which holds only because doExtra posts an empty
        // list in place of null.
        hrvLiveData.observe(this) {
            hrvMeasureInfo.text =
                String.format(forString(R.string.format_measure_total_count), it.size)
            this.setHrvData(it)
        }
    }

    override fun doExtra() {
        // All four requests are started before the first await, so they run at the same time;
        // results are awaited and posted in a fixed order, heart rate first.
        rxLifeScope.execute({
            val hrDataAsync = getHrDataAsync()
            val ppgDataAsync = getPPGDataAsync()
            val ecgStatAsync = getEcgStatisticAsync()
            val hrvDataAsync = getHrvDataAsync()

            // The response is a list of module entries, and only the one keyed "heart_rate"
            // supplies the hrPack.
            val data = hrDataAsync.tryAwait()?.getModuleData("heart_rate")
            heartRateLiveData.postValue(data?.itemData?.hrPack)
            ppgLiveData.postValue(ppgDataAsync.tryAwait())
            ecgStatLiveData.postValue(ecgStatAsync.tryAwait())
            // Posts an empty list rather than null because the HRV observer reads size directly.
            hrvLiveData.postValue(hrvDataAsync.tryAwait() ?: mutableListOf())
        }, null, showLoadingTip = {
            showProgressDialog(R.string.loading)
        }, hideLoadingTip = {
            dismissProgressDialog()
        })
    }

    /**
     * Builds the request on the IO dispatcher and returns a Deferred from async on lifecycleScope,
     * so the call runs tied to this activity; dateRange 1 with dateStr asks for the one shown day.
     */
    private suspend fun getHrDataAsync() = withContext(Dispatchers.IO) {
        val paramsMap = hashMapOf<String, Any?>(
            "familyUserId" to UserConfigMMKV.selectedFamilyId,
            "mainUserId" to UserConfigMMKV.user?.uid,
            "cardType" to "Heart",
            "dateRange" to 1,
            "dateStr" to date
        )
        getRequest(
            url = "/user/module/getMeasureDataBox",
            paramsMap = paramsMap,
            isEncrypt = false,
            isLoadingDialog = false,
            cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE,
        ).toParser(object : ResultBodyArrayParser<ModuleData>() {})
            .async(lifecycleScope)
    }

    /**
     * The PPG counts use cal's start and end of day as minTime and maxTime, with the selected
     * family id sent as uid.
     */
    private suspend fun getPPGDataAsync() = withContext(Dispatchers.IO) {
        val paramsMap = hashMapOf<String, Any?>(
            "dateType" to "DAY",
            "maxTime" to cal.endTimeInMillisOfToday(),
            "minTime" to cal.startTimeInMillisOfToday(),
            "uid" to UserConfigMMKV.selectedFamilyId
        )
        getRequest(
            url = "/heart/ppg/result/countV2",
            paramsMap = paramsMap,
            isEncrypt = false,
            isLoadingDialog = false,
            cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).toParser(object : ResultBodyDataParser<TotalPPGStatistic>() {})
            .async(lifecycleScope)
    }

    /**
     * Same day bounds as the PPG call, but under beginTimestamp and endTimestamp, with
     * measureItemType fixed to heart_ecg.
     */
    private suspend fun getEcgStatisticAsync() = withContext(Dispatchers.IO) {
        val paramsMap = hashMapOf<String, Any?>(
            "measureItemType" to "heart_ecg",
            "uid" to UserConfigMMKV.selectedFamilyId,
            "beginTimestamp" to cal.startTimeInMillisOfToday(),
            "endTimestamp" to cal.endTimeInMillisOfToday(),
        )
        getRequest(
            url = "/measure/ecg/getStatistic",
            paramsMap = paramsMap,
            isEncrypt = false,
            isLoadingDialog = false,
            cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).toParser(object : ResultBodyDataParser<HeartEcgStatistic>() {})
            .async(lifecycleScope)
    }

    /**
     * HRV results for the shown day; every request here uses REQUEST_NETWORK_FAILED_READ_CACHE, so
     * a network failure falls back to a cached response.
     */
    private suspend fun getHrvDataAsync() = withContext(Dispatchers.IO) {
        val paramsMap = hashMapOf<String, Any?>(
            "uid" to UserConfigMMKV.selectedFamilyId,
            "startTimestamp" to cal.startTimeInMillisOfToday(),
            "endTimestamp" to cal.endTimeInMillisOfToday()
        )
        getRequest(
            url = "/ppg/ppg/hrv/list",
            paramsMap = paramsMap,
            isEncrypt = false,
            isLoadingDialog = false,
            cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).toParser(object : ResultBodyArrayParser<HRVResult>() {})
            .async(lifecycleScope)
    }

    /**
     * An empty list returns early and leaves the chart as it was, so the no-data state comes from
     * the chart style.
     */
    private fun setHrvData(hrvList: List<HRVResult>) {
        if (hrvList.isEmpty()) {
            return
        }
        // The x axis is fixed to 0..144 so positions from timeInMillisToDayPosition land on the
        // same scale whatever the data covers.
        hrvChart.xAxis.setAxisMinimum(0f)
        hrvChart.xAxis.setAxisMaximum(144f)
        val todayStartMillis = cal.startTimeInMillisOfToday()
        // Each reading maps to one point: x from its assessTime measured against the day start, y
        // its avgHrv.
        val entries = hrvList.map { data ->
            val timePos = timeInMillisToDayPosition(data.assessTime, todayStartMillis)
            Entry(timePos.toFloat(), data.avgHrv.toFloat())
        }
        val hrvDataSet = LineDataSet(entries, "").also {
            this.setLineStyle(it)
        }.also {
            // Fill is turned off after setLineStyle, so this line has no shaded area whatever that
            // style sets.
            it.setDrawFilled(false)
        }
        hrvChart.data = LineData(hrvDataSet)
        hrvChart.notifyDataSetChanged()
        hrvChart.invalidate()
    }

    /**
     * When all nine counts are zero it returns, so an empty pie is never drawn.
     */
    private fun setEcgData(countList: List<Int>) {
        if (countList.all { it == 0 }) {
            return
        }

        val entries = ArrayList<PieEntry>()
        val colors = ArrayList<Int>()

        // Nine counts become five slices: 0+1 sinus, 2 AF, 3 premature, 4+5+6+8 irregular, 7
        // noise; counts [3,2,0,1,0,0,1,1,0] give slices 5, 0, 1, 1, 1.
        val sinusCount = (countList[0] + countList[1])
        entries.add(PieEntry(sinusCount.toFloat()))
        colors.add(forColor(R.color.label_normal))

        val afCount = countList[2]
        entries.add(PieEntry(afCount.toFloat()))
        colors.add(forColor(R.color.label_4))

        val prematureCount = countList[3]
        entries.add(PieEntry(prematureCount.toFloat()))
        // Premature beats use label_error here, while the PPG pie colors them label_warning.
        colors.add(forColor(R.color.label_error))

        val irregularCount = (countList[4] + countList[5] + countList[6] + countList[8])
        entries.add(PieEntry(irregularCount.toFloat()))
        colors.add(forColor(R.color.label_1))

        val noiseCount = countList[7]
        entries.add(PieEntry(noiseCount.toFloat()))
        colors.add(forColor(R.color.divider_1))

        // Colors apply by index, so colors must stay in the same order as entries.
        val pieDataSet = PieDataSet(entries, "").also {
            it.setDrawValues(false)
            it.colors = colors
        }
        ecgCountPieChart.data = PieData(pieDataSet)
        ecgCountPieChart.notifyDataSetChanged()
        ecgCountPieChart.invalidate()
    }

    private fun setPpgData(ppgData: TotalPPGStatistic) {
        // Six slots are filled by index so each entry lines up with the color at the same position
        // below.
        val entries = ArrayList<PieEntry>(6).apply {
            repeat(6) {
                add(PieEntry(0f))
            }
        }
        // The label strings are built, but setPieChartStyle turns off entry labels, so they do not
        // appear on the chart.
        entries[0] =
            PieEntry(
                ppgData.normal.toFloat(),
                "${forString(R.string.normal_data)}: ${ppgData.normal}${forString(R.string.times)}"
            )
        entries[1] =
            PieEntry(
                ppgData.irregular.toFloat(),
                "${forString(R.string.irregular_heart_rate)}: ${ppgData.irregular}${forString(R.string.times)}"
            )
        entries[2] =
            PieEntry(
                ppgData.highRate.toFloat(),
                "${forString(R.string.hr_too_high)}: ${ppgData.highRate}${forString(R.string.times)}"
            )
        entries[3] =
            PieEntry(
                ppgData.lowRate.toFloat(),
                "${forString(R.string.hr_too_low)}: ${ppgData.lowRate}${forString(R.string.times)}"
            )
        // The three premature counters are summed into one slice, as in the label row grouping in
        // bindEvent.
        val premature = ppgData.prematureBeats + ppgData.middlePrematureBeats + ppgData.highPrematureBeats
        entries[4] =
            PieEntry(
                premature.toFloat(),
                "${forString(R.string.suspected_premature_beat)}: ${premature}${forString(R.string.times)}"
            )
        entries[5] = PieEntry(
            ppgData.af.toFloat(),
            "${forString(R.string.suspected_atrial_fibrillation)}: ${ppgData.af}${forString(R.string.times)}"
        )
        val pieDataSet = PieDataSet(entries, "").also {
            it.setDrawValues(false)
            // Order is normal, irregular, high rate, low rate, premature, AF; slots 1 to 3 share
            // label_1 so they read as one group.
            it.colors =
                arrayListOf(
                    forColor(R.color.label_normal),
                    forColor(R.color.label_1),
                    forColor(R.color.label_1),
                    forColor(R.color.label_1),
                    forColor(R.color.label_warning),
                    forColor(R.color.label_error)
                )
        }
        ppgChart.data = PieData(pieDataSet)
        ppgChart.notifyDataSetChanged()
        ppgChart.invalidate()
    }

    /**
     * Builds one legend row reading "name: count times", with a dot drawable tinted to the given
     * color placed by setCompoundDrawable.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun buildEntryLabel(@ColorRes colorId: Int, @StringRes stringId: Int, count: Int): TextView {
        // A colorId of 0 gives a text-only row with no colored dot.
        return TextView(this).also { tv ->
            if (colorId != 0) {
                tv.setCompoundDrawable(R.drawable.ic_normal_dot_marker)
                tv.compoundDrawableTintList = ColorStateList.valueOf(forColor(colorId))
                tv.compoundDrawablePadding = this.dp2px(5)
            }
            // 10dp of padding on every side spaces the rows in ppgLabelLayout.
            this.dp2px(10).also { tv.setPadding(it, it, it, it) }
            tv.setTextColor(this.forAttrColor(R.attr.text_1))
            tv.textSize = 14f
            tv.text =
                "${forString(stringId)}: ${count}${forString(R.string.times)}"
        }
    }

    /**
     * Used only for ppgChart; the ECG pie is styled by setEcgCountPieChartStyle instead.
     */
    private fun setPieChartStyle(pieChart: PieChart) {
        pieChart.setNoDataTextColor(this.forAttrColor(R.attr.colorPrimary))
        pieChart.setNoDataText(forString(R.string.no_data))
        pieChart.setDrawCenterText(true)
        pieChart.centerText = forString(R.string.measured_data_ratio)
        pieChart.setDrawEntryLabels(false)
        pieChart.setMinOffset(0f)
        pieChart.description.isEnabled = false
        // Touch and rotation are off, so the pie is display-only.
        pieChart.setTouchEnabled(false)
        pieChart.isRotationEnabled = false
        // A 60% hole leaves room for the center text, with a 70% translucent ring around it.
        pieChart.holeRadius = 60f
        pieChart.transparentCircleRadius = 70f
        pieChart.legend.isEnabled = false
    }

    /**
     * The layout id that the synthetic view references such as hrChart and ppgLabelLayout are
     * bound from.
     */
    override fun setViewLayout(): Int {
        return R.layout.activity_heart_daily_data
    }
}
