/*
 * Lists the selected member's home cards, each with a switch, and saves which ones are visible.
 * doExtra loads the cards and seeds shown with the types marked visible. The switches then add
 * types to shown or remove them. save posts the types still in shown, in list order, as one
 * comma-joined string, then closes the screen. The params getter is rebuilt on every read, so each
 * request takes the current user and selected member.
 */
package com.solmetec.iben.module.home.main

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.CardModuleX
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.ResultBodyArrayParser
import com.solmetec.iben.network.ResultBodyParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.showSuccessToast
import rxhttp.toParser

/**
 * Which cards home shows: each card with a switch, saved for the selected member.
 */
class CardEditActivity : CommonActivity() {

    /**
     * Card types switched on; rows read their switch state from this set each time they are bound.
     */
    private val shown = mutableSetOf<String>()

    private val cardAdapter by lazy {
        object : ListAdapter<CardModuleX>(this, null) {
            override fun setViewLayout(type: Int): Int = R.layout.item_rv_card_edit

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: CardModuleX) {
                holder.containerView.findViewById<TextView>(R.id.cardName).text = entity.cardName
                holder.containerView.findViewById<CompoundButton>(R.id.cardShow).apply {
                    // Cleared before isChecked is set: a recycled row still holds the previous
                    // card's listener, which would otherwise change that card's entry in shown.
                    setOnCheckedChangeListener(null)
                    isChecked = entity.cardType in shown
                    setOnCheckedChangeListener { _, checked ->
                        val type = entity.cardType ?: return@setOnCheckedChangeListener
                        if (checked) shown.add(type) else shown.remove(type)
                    }
                }
            }
        }
    }

    private val params get() = hashMapOf<String, Any?>("mainUserId" to UserConfigMMKV.user?.uid, "familyUserId" to UserConfigMMKV.selectedFamilyId)

    override fun setViewLayout(): Int = R.layout.activity_card_edit

    override fun initialize() {
        setAppBarTitle(R.string.edit_cards)
        findViewById<RecyclerView>(R.id.cardRecyclerView).adapter = cardAdapter
    }

    override fun bindEvent() {
        findViewById<View>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
        findViewById<View>(R.id.save).setOnClickListener {
            // visibleCards keeps the adapter's order and drops untyped cards; e.g. types a, b and
            // c with a and c switched on give "a,c".
            execute(rxLifeScope, {
                postRequest("/user/home/rearrangeCards", params + ("visibleCards" to
                    (0 until cardAdapter.itemCount).mapNotNull { cardAdapter.getItem(it).cardType }.filter { it in shown }.joinToString(",")
                )).toParser(object : ResultBodyParser<Any>() {}).await()
                showSuccessToast(R.string.save_successful)
                // finish follows await, so it runs only when the post returned without throwing.
                finish()
            }, null, { showProgressDialog(R.string.operating) }, { dismissProgressDialog() })
        }
    }

    override fun doExtra() {
        execute(rxLifeScope, {
            val cards = getRequest("/user/home/getHealthCards", params).toParser(object : ResultBodyArrayParser<CardModuleX>() {}).await()
            // Cleared first, so a reload doesn't keep types from an earlier load.
            shown.clear()
            // Only visible == 1 marks a card as shown; any other value, null included, leaves it
            // off.
            cards.filter { it.visible == 1 }.mapNotNullTo(shown) { it.cardType }
            cardAdapter.setData(cards)
        })
    }
}
