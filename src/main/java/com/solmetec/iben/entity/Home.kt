/*
 * Models the home screen's data: the selected member's header, sub-cards, report history, warnings
 * and measurement cards with their recent values. The Raging enums pair each grade constant with
 * the server's numeric gradeCode. RiskStatusTheme and RiskStatusHealthTheme bundle the resources
 * for each risk status, from -1 unknown to 4 modeling.
 */
package com.solmetec.iben.entity

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.solmetec.iben.R
import java.io.Serializable

/**
 * The home header of a member: the watch and the latest evaluation.
 */
data class HomeHead(
    val electric: Int? = null,
    val riskStatus: Int? = null,
    val online: Int? = null,
    val reportDailyDate: String? = null,
    val reportDailyTime: Long? = null,
    val reModelTime: Long? = null,
    val deviceImage: String? = null,
    val riskList: List<String>? = null,
)

data class HomeSubCard(
    val cardType: String? = null,
    val cardName: String? = null,
    val link: String? = null,
)

/**
 * The days with a daily report: their count and, per day, the date.
 */
data class HomeHisItem(
    val totalCount: Int = 0,
    val countList: List<String> = emptyList(),
)

/**
 * Serializable, so a whole warning can be put into a Bundle or Intent extra.
 */
data class HomePreWarnMsg(
    val duid: String? = null,
    val title: String? = null,
    val content: String? = null,
    val createTimeMillis: Long? = null,
    val readState: Int? = null,
) : Serializable

data class SportStatistic(val totalStep: Number? = null, val targetStep: Number? = null)

/**
 * data is typed Any?, so Gson fills it with its generic types (maps, lists, strings, doubles or
 * booleans), and its shape depends on the card.
 */
data class CardData(
    val recordTime: Long = 0,
    val value1: Double? = null,
    val value2: Double? = null,
    val data: Any? = null,
    val sportStatisticVo: SportStatistic? = null,
    val gradeCode: Int? = null,
    val analyseData: String? = null,
    val healthStatusColor: Int? = null,
)

data class BasicSleep(val sleepDown: Long? = null, val sleepUp: Long? = null, val sleepLine: String? = null)

/**
 * Both parts may be missing, so a reader has to check each one before using the pair.
 */
data class TimedValue(val recordTime: Long? = null, val value: Double? = null)

/**
 * A home card: one kind of measurement with its latest value and a short history.
 */
data class CardModuleX(
    val cardName: String? = null,
    val cardType: String? = null,
    val value: String? = null,
    val valueSuffix: String? = null,
    val cardImg: String? = null,
    val visible: Int = 1,
    val data: Any? = null,
    val recordTime: Long? = null,
    val cardData: CardData? = null,
    val sleepListVo: MutableList<BasicSleep>? = null,
    val spo2hListVo: List<TimedValue>? = null,
    val bpListVo: List<TimedValue>? = null,
    val weightListVo: MutableList<TimedValue>? = null,
    val hrListVo: List<TimedValue>? = null,
)

/**
 * Codes run from 0 for the lowest oxygen level to 4 for GOOD. Here each constant's ordinal equals
 * its code.
 */
enum class EnumSpo2hRaging(val gradeCode: Int) { LOW_LEVEL3(0), LOW_LEVEL2(1), LOW_LEVEL1(2), NORMAL(3), GOOD(4) }

/**
 * Ordinal equals code here too: LOW is 0, NORMAL is 1, and HIGH1 to HIGH4 are 2 to 5.
 */
enum class EnumTempRaging(val gradeCode: Int) { LOW(0), NORMAL(1), HIGH1(2), HIGH2(3), HIGH3(4), HIGH4(5) }

/**
 * Ordinal equals code, from LOW at 0 to HIGH_EXTREME at 4.
 */
enum class EnumBSRaging(val gradeCode: Int) { LOW(0), NORMAL(1), HIGH_LITTLE(2), HIGH_MIDDLE(3), HIGH_EXTREME(4) }

/**
 * Codes start at 1 here, so ordinal is code minus 1. For example, HIGH has ordinal 2 and code 3.
 */
enum class EnumBFRaging(val gradeCode: Int, @StringRes val labelRes: Int) {
    NORMAL(1, R.string.normal), MIDDLE(2, R.string.borderline), HIGH(3, R.string.too_high), EXTREME(4, R.string.extremely_high)
}

/**
 * Ordinal equals code, from LOW at 0 to HIGH_LEVEL3 at 6. GOOD (1) sits below NORMAL (2).
 */
enum class EnumBPRaging(val gradeCode: Int) {
    LOW(0), GOOD(1), NORMAL(2), NORMAL_HIGH(3), HIGH_LEVEL1(4), HIGH_LEVEL2(5), HIGH_LEVEL3(6)
}

/**
 * How the home header looks for a member's risk status.
 */
enum class RiskStatusTheme(
    val status: Int,
    @DrawableRes val bgResId: Int,
    @StringRes val progressLabelResId: Int,
    @ColorRes val colorResId: Int,
    @DrawableRes val progressBgResId: Int,
) {
    /**
     * status is the header's riskStatus number. UNKNOWN (-1) and DISCONNECT (0) share the same
     * colours and progress drawable and differ only in their label.
     */
    UNKNOWN(-1, R.color.label_unknown_bg, R.string.status_unknown, R.color.label_unknown, R.drawable.progress_unknown),
    DISCONNECT(0, R.color.label_unknown_bg, R.string.status_disconnect, R.color.label_unknown, R.drawable.progress_unknown),
    LOW_RISK(1, R.color.label_normal_bg, R.string.status_low_risk, R.color.label_normal, R.drawable.progress_normal),
    MIDDLE_RISK(2, R.color.label_warning_bg, R.string.status_middle_risk, R.color.label_warning, R.drawable.progress_warning),
    HIGH_RISK(3, R.color.label_error_bg, R.string.status_high_risk, R.color.label_error, R.drawable.progress_error),
    /**
     * MODELING also takes the unknown colours and progress drawable, with its own label.
     */
    MODELING(4, R.color.label_unknown_bg, R.string.status_modeling, R.color.label_unknown, R.drawable.progress_unknown),
}

/**
 * Uses the same status numbers as RiskStatusTheme, but carries only a label and a background.
 */
enum class RiskStatusHealthTheme(val status: Int, @StringRes val labelResId: Int, @DrawableRes val bgResId: Int) {
    UNKNOWN(-1, R.string.status_unknown, R.color.label_unknown_bg),
    DISCONNECT(0, R.string.status_disconnect, R.color.label_unknown_bg),
    LOW_RISK(1, R.string.status_low_risk, R.color.label_normal_bg),
    MIDDLE_RISK(2, R.string.status_middle_risk, R.color.label_warning_bg),
    HIGH_RISK(3, R.string.status_high_risk, R.color.label_error_bg),
    MODELING(4, R.string.status_modeling, R.color.label_unknown_bg),
}

data class HealthRisk(val name: String, val level: Int = 0)

data class VipInfoEntity(
    val memberState: Int? = null,
    val memberName: String? = null,
    val memberExpiryTime: Long? = null,
    val hasBindDoctor: Boolean = false,
    val doctorName: String? = null,
)

/** A message group ([msgGroup] 1 to 5) and how many of its messages are unread. */
data class MsgGroupUnread(val msgGroup: Int = 0, val unreadCount: Int = 0)
