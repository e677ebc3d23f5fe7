/*
 * Describes one editable form row. title, hint, unit and endIcon hold resource ids, the last two
 * defaulting to 0, and inputType is an android.text.InputType value.
 */
package com.solmetec.iben.entity

import android.text.InputType

/**
 * A row of the wearer's information: its title, hint, unit and end icon resources, and what was entered.
 */
data class WearerInfoItem(
    val title: Int,
    val hint: Int,
    val unit: Int = 0,
    val endIcon: Int = 0,
    val inputType: Int = InputType.TYPE_CLASS_TEXT,
) {
    /**
     * Declared outside the constructor, so equals and copy ignore what was entered.
     */
    var content: String = ""
}
