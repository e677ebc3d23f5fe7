/*
 * Maps a member's numeric risk status (1 to 4) to the label text, text colour and background
 * colour of its row. MODELING uses the text_4 and windowBg_1 colours instead of a risk label pair.
 */
package com.solmetec.iben.entity

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.solmetec.iben.R

/**
 * The risk label of a family member's row.
 */
enum class FamilyRiskStatus(val status: Int, @StringRes val labelResId: Int, @ColorRes val colorResId: Int, @ColorRes val bgColorResId: Int) {
    LOW(1, R.string.family_risk_low, R.color.label_normal, R.color.label_normal_bg),
    MEDIUM(2, R.string.family_risk_medium, R.color.label_warning, R.color.label_warning_bg),
    HIGH(3, R.string.family_risk_high, R.color.label_error, R.color.label_error_bg),
    MODELING(4, R.string.family_risk_modeling, R.color.text_4, R.color.windowBg_1),
}
