/*
 * Marks a range of a SpannableString as a tappable link. The companion helper attaches one span,
 * onClick runs the callback, and updateDrawState replaces the text view's link colour and
 * underline. Taps reach the span only when the text view has a link movement method.
 */
package com.solmetec.iben.view

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * A link in a text: coloured, without underline.
 */
class AppClickableSpan(private val color: Int, private val onClick: () -> Unit) : ClickableSpan() {

    companion object {
        /** Links [start] until [end] of [span]; a phrase not found (start -1) gets no link. */
        @JvmStatic
        fun setSpan(span: SpannableString, color: Int, start: Int, end: Int, onClick: () -> Unit) {
            // A start of -1, as indexOf returns for a missing phrase, is skipped so setSpan never
            // gets a negative index.
            if (start < 0) return
            span.setSpan(AppClickableSpan(color, onClick), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    override fun onClick(widget: View) = onClick()

    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        ds.isUnderlineText = false
    }
}
