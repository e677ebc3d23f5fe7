package com.solmetec.iben.entity

/**
 * A row of a settings list: icon, name and a value; [isJump], [showArrowRight] and [hasNext] all mean the row
 * leads on, and show an arrow.
 */
data class FunctionItem(
    val iconRes: Int,
    val nameStr: String,
    var extraInfo: String? = null,
    val isJump: Boolean = false,
    val showArrowRight: Boolean = false,
    val hasNext: Boolean = false,
) {
    /** Whether the value shows. */
    var showExtraInfo: Boolean = true
}
