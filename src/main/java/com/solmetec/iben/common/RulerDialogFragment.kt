/*
 * A dialog around a RulerView. show passes the title, unit, bounds and starting value as fields;
 * initialize wires a live readout and sets up the ruler; confirm hands the ruler's current value
 * to the callback.
 */
package com.solmetec.iben.common

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.jstudio.jkit.round
import com.solmetec.iben.R
import com.solmetec.iben.view.RulerView

/**
 * Picks a number on a ruler, in steps of 0.1; confirm hands it on.
 */
class RulerDialogFragment : CommonDialogFragment() {

    companion object {
        fun show(fm: FragmentManager, title: String, unit: String, min: Float, max: Float, value: Float, onValue: (Float) -> Unit) {
            RulerDialogFragment().apply {
                setStyle(STYLE_NO_FRAME, R.style.DialogFragmentTheme)
                this.title = title
                this.unit = unit
                // Packed as min, max, value; initialize reads them by index in that order.
                range = floatArrayOf(min, max, value)
                this.onValue = onValue
            }.show(fm, null)
        }
    }

    private var title = ""
    private var unit = ""
    private var range = floatArrayOf(0f, 100f, 0f)
    private var onValue: ((Float) -> Unit)? = null

    override fun setViewLayout(): Int = R.layout.dialog_fragment_ruler

    override fun initialize() {
        val view = requireView()
        view.findViewById<TextView>(R.id.rulerTitle).text = title
        val ruler = view.findViewById<RulerView>(R.id.rulerView)
        ruler.setOnValueChangedListener {
            // Rounded to one decimal only for display: 36.54 shows as 36.5 followed by the unit.
            view.findViewById<TextView>(R.id.rulerValue).text = round(it, 1) + unit
        }
        // Gives the ruler its bounds, its starting value and a step of 0.1.
        ruler.setValue(range[0], range[1], range[2], 0.1f, 10)
    }

    override fun bindEvent() {
        val view = requireView()
        view.findViewById<View>(R.id.cancel).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.confirm).setOnClickListener {
            // The ruler's raw currentValue is passed on, not the rounded text shown in the
            // readout.
            onValue?.invoke(view.findViewById<RulerView>(R.id.rulerView).currentValue)
            dismiss()
        }
    }
}
