/*
 * Holds a health box and the summary data around it: the box's risks and interpretation, the
 * counts of abnormal and normal risks, control targets and articles. HealthBoxTheme bundles a text
 * colour and a background for each healthStatusColor code from 1 to 3, and UNKNOWN carries a null
 * code.
 */
package com.solmetec.iben.entity

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.solmetec.iben.R

data class HealthBoxData(
    val riskList: List<String>? = null,
    val riskInterpret: String? = null,
    val healthStatusColor: Int? = null,
    val healthStatus: String? = null,
)

/**
 * The look of a health box for the server's healthStatusColor.
 */
enum class HealthBoxTheme(val themeType: Int?, @ColorInt val textBgColor: Int, @DrawableRes val bgResId: Int) {
    /**
     * textBgColor is an ARGB int written as a hex literal: 0xFF is full opacity. toInt() is needed
     * because a literal above Int.MAX_VALUE is typed as Long in Kotlin.
     */
    NORMAL(1, 0xFF43A047.toInt(), R.color.label_normal_bg),
    WARNING(2, 0xFFFB8C00.toInt(), R.color.label_warning_bg),
    ERROR(3, 0xFFE53935.toInt(), R.color.label_error_bg),
    UNKNOWN(null, 0xFF9E9E9E.toInt(), R.color.windowBg_1),
}

data class RiskItem(val name: String? = null, val count: Int = 0)

data class RagingSummary(
    val abnormalRiskList: List<RiskItem>? = null,
    val normalRiskList: List<RiskItem>? = null,
) {
    /**
     * Empty only when both lists are null or have no items, so one non-empty list is enough to
     * make the summary non-empty.
     */
    fun isEmpty(): Boolean = abnormalRiskList.isNullOrEmpty() && normalRiskList.isNullOrEmpty()
}

data class ControlTarget(
    val type: String = "",
    val name: String? = null,
    val targetData: String? = null,
    val targetDataUnit: String? = null,
)

data class Article(
    val covers: String? = null,
    val title: String? = null,
    val source: String? = null,
    val contentType: Int = 0,
    val articleDuid: String? = null,
    val link: String? = null,
)
