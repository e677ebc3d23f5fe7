/*
 * An AlertDialog list that renders each item through displayOnView and reports the tapped index.
 */
package com.solmetec.iben.common

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A list of choices; a tap on one tells [doOnChecked] its position and closes the dialog.
 */
class ListDialogFragment<T>(
    private val dataList: MutableList<T>,
    private val doOnChecked: (Int) -> Unit,
    private val displayOnView: (T) -> String
) : DialogFragment() {

    /**
     * The labels are computed once, when the dialog is built, so later changes to dataList are not
     * shown.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setItems(dataList.map(displayOnView).toTypedArray()) { _, which -> doOnChecked(which) }
            .create()
}
