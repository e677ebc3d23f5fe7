package com.solmetec.iben.entity

/** A row of the sleep item list: [type] 1 total, 2 deep, 3 light, 4 REM, 5 wakes, all read from [data]. */
data class SleepStatisticVo(val type: Int, val title: CharSequence?, val data: SleepDurationStatistics)
