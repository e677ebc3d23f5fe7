/*
 * Binds each HomeSubCard to an item_rv_home_sub_card row showing only its card name; no click
 * handling is set here.
 */
package com.solmetec.iben.module.home.main.adapter

import android.content.Context
import android.widget.TextView
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.solmetec.iben.R
import com.solmetec.iben.entity.HomeSubCard

/**
 * The small cards above the home cards, each a shortcut to a module or a page.
 */
class HomeSubCardAdapter(context: Context) : ListAdapter<HomeSubCard>(context, null) {

    override fun setViewLayout(type: Int): Int = R.layout.item_rv_home_sub_card

    override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: HomeSubCard) {
        // A null cardName leaves the label empty.
        holder.containerView.findViewById<TextView>(R.id.subCardName).text = entity.cardName
    }
}
