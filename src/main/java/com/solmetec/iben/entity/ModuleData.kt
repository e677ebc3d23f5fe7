/*
 * Models a health module's data box. ModuleData pairs an ItemDict, which names the module's type,
 * with a ModuleItemData holding one pack per kind of measurement. Each pack is a list of timed
 * readings plus, where the server sends one, a summary of the period. SubModule is the lighter
 * form with a single latest value. Where every constructor parameter has a default, Kotlin also
 * generates a no-argument constructor; Gson uses it, so a key missing from the JSON keeps its
 * default.
 */
package com.solmetec.iben.entity

/**
 * A measurement module of a health card, as /user/module/getMeasureDataBox gives it: the module's kind and its
 * data for the asked period. The packs that the module's code does not use stay null.
 */
data class ModuleData(
    val itemDict: ItemDict = ItemDict(),
    val itemData: ModuleItemData? = null,
)

/** A module as the blood-lipid screen reads it: its latest value in the period, with the value's analysis. */
data class SubModule(
    val itemDict: ItemDict = ItemDict(),
    val itemData: SubModuleData? = null,
)

data class SubModuleData(val numberValue: Double? = null, val analyseValue: String? = null, val recordTime: Long = 0)

/**
 * itemType defaults to an empty string rather than null, so comparing it with a module code needs
 * no null check.
 */
data class ItemDict(
    val itemType: String = "",
    val itemName: String? = null,
    val itemImg: String? = null,
)

/**
 * sleepSingle carries one night as segments plus its totals, and sleepMulti carries a list of
 * per-night totals. analyseValue, recordTime, hba1c and sleepSpo2h sit directly on the item and
 * are not part of any pack.
 */
data class ModuleItemData(
    val analyseValue: String? = null,
    val recordTime: Long? = null,
    val hba1c: Double? = null,
    val bpPack: BloodPressurePack? = null,
    val bsPack: BsPack? = null,
    val hrPack: HeartRatePack? = null,
    val ppgPack: PPGStatisticMain? = null,
    val ecgPack: HrStatisticCount? = null,
    val sleepSingle: SleepDurationDailyPack? = null,
    val sleepMulti: SleepDurationMultiDayPack? = null,
    val sleepSpo2h: Double? = null,
    val spo2hPack: Spo2hPack? = null,
    val sportPack: SportPack? = null,
    val temperaturePack: TemperaturePack? = null,
    val weightPack: WeightPack? = null,
)

data class BloodPressurePack(val valueList: List<BloodPressure>? = null)

/**
 * Each point holds the average systolic and diastolic pressure of its readings.
 */
data class BloodPressure(val avgSbp: Double = 0.0, val avgDbp: Double = 0.0, val recordTime: Long = 0)

data class BsPack(val valueList: List<BloodSugar>? = null, val summary: BsSummary? = null)

/**
 * The period's lowest and highest glucose, and how many readings were low, normal or high. The
 * counts default to 0 when absent.
 */
data class BsSummary(val minBs: Double? = null, val maxBs: Double? = null, val lowCount: Int = 0, val normalCount: Int = 0, val highCount: Int = 0)

/** A blood-sugar reading: [ghb] is the glucose value in mmol/L. */
data class BloodSugar(val ghb: Double = 0.0, val recordTime: Long = 0)

data class HeartRatePack(val valueList: MutableList<HeartRate>? = null, val summary: HeartRateSummary? = null)

data class HeartRateSummary(val maxHr: Double? = null, val minHr: Double? = null, val avgHr: Double? = null)

/**
 * Each point carries the average, minimum and maximum heart rate of its readings.
 */
data class HeartRate(val avgValue: Double = 0.0, val minValue: Double = 0.0, val maxValue: Double = 0.0, val recordTime: Long = 0)

/** PPG rhythm results of a period, counted by kind. */
data class PPGStatisticMain(
    val normal: Int = 0,
    val irregular: Int = 0,
    val highRate: Int = 0,
    val lowRate: Int = 0,
    val prematureBeats: Int = 0,
    val middlePrematureBeats: Int = 0,
    val highPrematureBeats: Int = 0,
    val af: Int = 0,
)

/**
 * Counts of normal and abnormal ECG results in the period.
 */
data class HrStatisticCount(val normalCount: Int = 0, val abNormalCount: Int = 0)

/**
 * One night, split into SleepSegment stretches, with the night's totals in summary.
 */
data class SleepDurationDailyPack(
    val valueList: MutableList<SleepSegment>? = null,
    val summary: SleepDurationStatistics? = null,
)

/** A stretch of a night; [sleepType] 1 deep, 2 light, 3 REM, 4 awake. */
data class SleepSegment(val sleepDown: Long = 0, val sleepUp: Long = 0, val sleepType: Int = 0)

/**
 * One SleepDurationStatistics per night across several days.
 */
data class SleepDurationMultiDayPack(val valueList: List<SleepDurationStatistics>? = null)

/** A night's sleep; the times are in seconds. */
data class SleepDurationStatistics(
    val recordTime: Long = 0,
    val allSleepTime: Int = 0,
    val deepSleepTime: Int = 0,
    val lowSleepTime: Int = 0,
    val remSleepTime: Int = 0,
    val wakeCount: Double = 0.0,
    val isPrecision: Int? = null,
)

/**
 * Oxygen-saturation points with the period's average, highest and lowest value.
 */
data class Spo2hPack(val valueList: List<Spo2h>? = null, val summary: ValueSummary? = null)

data class Spo2h(val avgValue: Double = 0.0, val recordTime: Long = 0)

/** The average, highest and lowest value of a period. */
data class ValueSummary(val avgValue: Double? = null, val maxValue: Double? = null, val minValue: Double? = null)

/**
 * One Sport entry per day.
 */
data class SportPack(val valueList: List<Sport>? = null)

/** A day's steps and distance in metres. */
data class Sport(val step: Double = 0.0, val distance: Double = 0.0, val recordTime: Long = 0)

data class TemperaturePack(val valueList: List<Temperature>? = null, val summary: ValueSummary? = null)

/**
 * Like HeartRate, each point carries an average, a minimum and a maximum.
 */
data class Temperature(val avgValue: Double = 0.0, val minValue: Double = 0.0, val maxValue: Double = 0.0, val recordTime: Long = 0)

data class WeightPack(val valueList: List<WeightItem>? = null, val summary: WeightSummary? = null)

/**
 * bmi defaults to 0.0 instead of null, so a missing value reads as zero.
 */
data class WeightSummary(
    val maximumWeight: Double? = null,
    val minimumWeight: Double? = null,
    val difference: Double? = null,
    val bmi: Double = 0.0,
)

/**
 * A single weighing with its time.
 */
data class WeightItem(val weight: Double = 0.0, val recordTime: Long = 0)

/** A day that has measurements. */
data class CalendarScheme(val recordTime: Long = 0)
