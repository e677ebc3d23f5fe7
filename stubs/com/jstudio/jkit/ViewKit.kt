// Replacement for JKit (com.jstudio.jkit), which no registry here serves: the members the app calls.
package com.jstudio.jkit

import android.content.Context
import android.view.View
import android.widget.TextView

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun dp2px(context: Context, dp: Int): Int = UIKit.dp2px(context, dp)

fun Context.forAttrColor(attrRes: Int): Int = ResKit.forAttrColor(this, attrRes)

fun TextView.setCompoundDrawable(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) =
    setCompoundDrawablesWithIntrinsicBounds(left ?: 0, top ?: 0, right ?: 0, bottom ?: 0)
