// Replacement for JKit (com.jstudio.jkit), which no registry here serves: the members the app calls.
package com.jstudio.jkit

import java.math.BigDecimal
import java.math.RoundingMode

/** [value] rounded half up to [digits] decimals, without trailing zeros beyond them. */
fun round(value: Float, digits: Int): String =
    BigDecimal(value.toString()).setScale(digits, RoundingMode.HALF_UP).toPlainString()

/** The number rounded half up to [digits] decimals, one unless told. */
fun Number.round(digits: Int = 1): String =
    BigDecimal(toString()).setScale(digits, RoundingMode.HALF_UP).toPlainString()

fun Number?.isNullOrZero(): Boolean = this == null || toDouble() == 0.0

/** [value] rounded half up to [digits] decimals. */
fun round(value: Double, digits: Int): String = value.round(digits)

/** Whether the text is a decimal number, such as "12" or "-3.5". */
fun String.isNumber(): Boolean = toBigDecimalOrNull() != null

/** The MD5 digest of the text's UTF-8 bytes, in lower-case hex. */
fun String.toMD5(): String =
    java.security.MessageDigest.getInstance("MD5").digest(toByteArray()).joinToString("") { "%02x".format(it) }
