/*
 * Lists string entries, one per item_rv_sos_num row, each with a delete control; the adapter
 * starts with no data and a delete tap passes the bound row position to onDelete, removing nothing
 * itself.
 */
package com.solmetec.iben.module.device

import android.content.Context
import android.view.View
import android.widget.TextView
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.solmetec.iben.R

class SosNumAdapter(context: Context) : ListAdapter<String>(context, null) {

    var onDelete: ((Int) -> Unit)? = null

    override fun setViewLayout(type: Int): Int {
        return R.layout.item_rv_sos_num
    }

    override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: String) {
        holder.containerView.findViewById<TextView>(R.id.sosNum).text = entity
        holder.containerView.findViewById<View>(R.id.sosDelete).setOnClickListener {
            onDelete?.invoke(position)
        }
    }
}
