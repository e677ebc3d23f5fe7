// Replacement for two span builders the app imports from androidx.core.text, which its served core-ktx lacks.
package androidx.core.text

import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.RelativeSizeSpan

/** Appends what [builderAction] adds at [proportion] of the text size. */
inline fun SpannableStringBuilder.relativeSize(proportion: Float, builderAction: SpannableStringBuilder.() -> Unit) =
    inSpans(RelativeSizeSpan(proportion), builderAction = builderAction)

/** An unchangeable copy of the text with its spans. */
fun SpannableStringBuilder.toSpannedString(): SpannedString = SpannedString(this)
