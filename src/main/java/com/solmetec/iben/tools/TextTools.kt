package com.solmetec.iben.tools

import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan

/** [text] drawn at [scale] times the text size around it. */
fun createScaleFontSpan(text: String, scale: Float): CharSequence =
    SpannableString(text).apply { setSpan(RelativeSizeSpan(scale), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
