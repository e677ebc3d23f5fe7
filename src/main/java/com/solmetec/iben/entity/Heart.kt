/*
 * Describes heart-rhythm results: HRV readings, the rhythm grades with their display names, and
 * the ECG and PPG tallies of a period.
 */
package com.solmetec.iben.entity

import androidx.annotation.StringRes
import com.solmetec.iben.R
import com.solmetec.iben.tools.forString

/** A heart-rate-variability result: its time, average in ms and grade. */
data class HRVResult(val assessTime: Long = 0, val avgHrv: Double = 0.0, val gradeCode: String? = null)

/** The grades of a heart rhythm; the server sends a grade by its name. */
enum class HeartGradeEnum(@StringRes val nameRes: Int) {
    /**
     * The two premature-beat grades share one string, so the screen shows the same text for both
     * codes.
     */
    NORMAL(R.string.no_abnormal),
    SINUS_RHYTHM(R.string.sinus_rhythm),
    AF(R.string.suspected_atrial_fibrillation),
    ATRIAL_PREMATURE_BEATS(R.string.suspected_premature_beat),
    SUPRAVENTRICULAR_PREMATURE_BEATS(R.string.suspected_premature_beat),
    LOW_RATE(R.string.hr_too_low),
    HIGH_RATE(R.string.hr_too_high),
    UNCERTAINTY(R.string.uncertainty),
    NOISE(R.string.ecg_noise),
    IRREGULAR(R.string.irregular_heart_rate);

    /**
     * The code is the constant's own name, so renaming a constant changes the code it matches.
     */
    val gradeCode: String get() = name

    /**
     * Resolved from the resource on every read instead of being stored in the constant.
     */
    val gradeName: String get() = forString(nameRes)
}

/** A day's PPG rhythm results, counted by kind, as the day detail reads them. */
typealias TotalPPGStatistic = PPGStatisticMain

/** ECG results of a period: their number and the count of each grade by its name. */
data class HeartEcgStatistic(val totalCount: Int? = null, val resultMap: Map<String, Int>? = null)
