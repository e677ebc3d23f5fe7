// Replacement for JKit (com.jstudio.jkit), which no registry here serves: the members the app calls.
package com.jstudio.jkit

import java.math.BigDecimal
import java.math.RoundingMode

/** [value] rounded half up to [digits] decimals, without trailing zeros beyond them. */
fun round(value: Float, digits: Int): String =
    BigDecimal(value.toString()).setScale(digits, RoundingMode.HALF_UP).toPlainString()

fun Double.round(digits: Int): String = BigDecimal(toString()).setScale(digits, RoundingMode.HALF_UP).toPlainString()
