// Replacement for JKit (com.jstudio.jkit), which no registry here serves: the members the app calls.
package com.jstudio.jkit

import java.math.BigDecimal
import java.math.RoundingMode

/** [value] rounded half up to [digits] decimals, without trailing zeros beyond them. */
fun round(value: Float, digits: Int): String =
    BigDecimal(value.toString()).setScale(digits, RoundingMode.HALF_UP).toPlainString()

/** The number rounded half up to [digits] decimals. */
fun Number.round(digits: Int = 0): String =
    BigDecimal(toString()).setScale(digits, RoundingMode.HALF_UP).toPlainString()

fun Number?.isNullOrZero(): Boolean = this == null || toDouble() == 0.0
