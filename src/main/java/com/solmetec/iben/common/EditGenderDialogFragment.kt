/*
 * A radio-button dialog; the caller sets the starting gender and the callback through public
 * fields before showing it.
 */
package com.solmetec.iben.common

import android.view.View
import android.widget.RadioGroup
import com.solmetec.iben.R

/**
 * Picks a gender: 1 male, 0 female; confirm hands it on.
 */
class EditGenderDialogFragment : CommonDialogFragment() {

    var defaultSelect: Int = 0
    var onConfirmBlock: ((Int) -> Unit)? = null

    override fun setViewLayout(): Int = R.layout.dialog_fragment_edit_gender

    override fun initialize() {
        // Any value other than 1 preselects female.
        requireView().findViewById<RadioGroup>(R.id.genderGroup).check(if (defaultSelect == 1) R.id.male else R.id.female)
    }

    override fun bindEvent() {
        val view = requireView()
        view.findViewById<View>(R.id.cancel).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.confirm).setOnClickListener {
            // With no button checked the id is -1, which is not male, so 0 is reported.
            onConfirmBlock?.invoke(if (view.findViewById<RadioGroup>(R.id.genderGroup).checkedRadioButtonId == R.id.male) 1 else 0)
            dismiss()
        }
    }
}
