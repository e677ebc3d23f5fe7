/*
 * Binds each FunctionItem to a row with an optional icon, a name, an optional value and an arrow.
 */
package com.solmetec.iben.common

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.solmetec.iben.R
import com.solmetec.iben.entity.FunctionItem

/**
 * The rows of a settings list.
 */
class FunctionItemAdapter(context: Context) : ListAdapter<FunctionItem>(context, null) {

    override fun setViewLayout(type: Int): Int = R.layout.item_rv_function

    override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: FunctionItem) {
        val view = holder.containerView
        view.findViewById<ImageView>(R.id.functionIcon).run {
            // An iconRes of 0 means no icon: the view is hidden and no resource is loaded.
            visibility = if (entity.iconRes == 0) View.GONE else View.VISIBLE
            if (entity.iconRes != 0) setImageResource(entity.iconRes)
        }
        view.findViewById<TextView>(R.id.functionName).text = entity.nameStr
        // When showExtraInfo is false the text is set to null, which clears a value left over from
        // a recycled row.
        view.findViewById<TextView>(R.id.textViewValue).text = entity.extraInfo.takeIf { entity.showExtraInfo }
        // Any of the three flags shows the arrow; INVISIBLE rather than GONE keeps its space, so
        // the values line up across rows.
        view.findViewById<View>(R.id.functionArrow).visibility =
            if (entity.isJump || entity.showArrowRight || entity.hasNext) View.VISIBLE else View.INVISIBLE
    }
}
