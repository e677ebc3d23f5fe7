/*
 * Data shapes for blood-sugar goals and for blood-ketone and uric-acid readings, plus the grade
 * table that maps a reading's gradeCode to a label and a colour.
 */
package com.solmetec.iben.entity

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.solmetec.iben.R

/** A member's blood-sugar goals: fasting and after a meal, and when they were last set. */
data class BloodSugarSummary(val fastGoal: Any? = null, val afterGoal: Any? = null, val lastTime: Long = 0)

/** A page of blood-ketone readings, newest first. */
data class UcDataRecords(val records: List<Uc>? = null)

/** A blood-ketone reading in mmol/L with its grade (EnumUaUcRaging). */
data class Uc(val uc: Double? = null, val gradeCode: Int? = null, val recordTime: Long = 0)

/** A page of uric-acid readings, newest first. */
data class UaDataRecords(val records: List<Ua>? = null)

/** A uric-acid reading in μmol/L with its grade (EnumUaUcRaging). */
data class Ua(val ua: Double? = null, val gradeCode: Int? = null, val recordTime: Long = 0)

/**
 * Each entry pairs a grade code with the string and colour shown for it; UNKNOWN carries a null
 * code.
 */
enum class EnumUaUcRaging(val gradeCode: Int?, @StringRes val labelRes: Int, @ColorRes val colorRes: Int) {
    /**
     * Codes 0, 1 and 2 grade a reading as low, normal and high.
     */
    LOW(0, R.string.too_low, R.color.label_warning),
    NORMAL(1, R.string.normal, R.color.label_normal),
    HIGH(2, R.string.too_high, R.color.label_error),
    UNKNOWN(null, R.string.unknown, R.color.label_unknown)
}
