// Replacement for JKit (com.jstudio.jkit), which no registry here serves: the members the app calls.
package com.jstudio.jkit

import android.content.Context
import java.util.Calendar

fun Calendar.startTimeInMillisOfToday(): Long = TimeKit.startTimeInMillisOfToday(this)

fun Calendar.endTimeInMillisOfToday(): Long = TimeKit.endTimeInMillisOfToday(this)

fun Calendar.toPatternString(pattern: String): String = TimeKit.toPatternString(this, pattern)

fun Long.toPatternString(pattern: String): String = TimeKit.toPatternString(this, pattern)

fun Context.dp2px(dp: Int): Int = UIKit.dp2px(this, dp)

fun Calendar.getYear(): Int = TimeKit.getYear(this)

fun Calendar.getMonth(): Int = TimeKit.getMonth(this)

fun Calendar.getDayOfMonth(): Int = TimeKit.getDayOfMonth(this)
