/*
 * Subclasses supply the title, load, save and the add dialog, and this class keeps items as the
 * shown copy. Adding or deleting builds a new list; update saves it and only then shows it, so a
 * failed save leaves the screen unchanged. doExtra loads once at start, and show refreshes the
 * adapter, the empty view and the onShown hook together.
 */
package com.solmetec.iben.module.healthDoc

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.jkit.toPatternString
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.common.DatePickerDialogFragment
import com.solmetec.iben.common.ListDialogFragment
import com.solmetec.iben.entity.ItemOtherHis
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getList
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.tools.addPaddingItemDecoration
import com.solmetec.iben.tools.newAlertDialog
import com.solmetec.iben.view.SwipeMenuLayout
import java.util.Calendar

/**
 * One kind of a member's health record: the list from the server, an entry added, or one swiped away and deleted;
 * each change saves the whole list.
 */
abstract class HisListFragment : CommonFragment() {

    /**
     * Lazy cast: the host must be a HealthDocumentActivity, or first use throws
     * ClassCastException.
     */
    protected val documentActivity by lazy { supportActivity as HealthDocumentActivity }

    /**
     * Changed only by show, so it always matches what was last loaded or saved.
     */
    private val items = mutableListOf<ItemOtherHis>()
    private lateinit var hisAdapter: HisItemAdapter

    @get:StringRes
    abstract val title: Int

    /**
     * Returns the member's whole record of this kind; an empty list shows the empty view.
     */
    abstract suspend fun load(): List<ItemOtherHis>

    /** Saves [list] as the member's whole record of this kind. */
    abstract suspend fun save(list: List<ItemOtherHis>)

    /** Asks the user for a new entry and hands it to [onAdded]. */
    abstract fun add(onAdded: (ItemOtherHis) -> Unit)

    /** Called with the entries each time the list shows them. */
    open fun onShown(list: List<ItemOtherHis>) {}

    override fun setViewLayout(): Int = R.layout.fragment_other_his

    override fun initialize() {
        setAppBarTitle(title)
        hisAdapter = HisItemAdapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.hisRecyclerView).run {
            adapter = hisAdapter
            addPaddingItemDecoration()
        }
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        requireView().findViewById<View>(R.id.addHis).setOnClickListener {
            // A new list with the entry at the end; items itself is replaced only after the save
            // succeeds.
            add { update(items + it) }
        }
        hisAdapter.onDelete = { swipeMenuLayout, index ->
            newAlertDialog(R.string.confirm_delete_record, {
                // Both buttons close the swiped row: confirm does so before saving, and cancel
                // restores the row.
                swipeMenuLayout.quickClose()
                // Drops the entry at the row's position: deleting index 1 of [a, b, c] saves [a,
                // c].
                update(items.filterIndexed { i, _ -> i != index })
            }, {
                swipeMenuLayout.quickClose()
            })
        }
    }

    override fun doExtra() {
        // No error handler is passed here, nor in update or pickName.
        rxLifeScope.execute({ show(load()) }, null, {
            showProgressDialog(R.string.loading)
        }, {
            dismissProgressDialog()
        })
    }

    private fun update(list: List<ItemOtherHis>) {
        rxLifeScope.execute({
            // The screen changes only once save returns.
            save(list)
            show(list)
        }, null, {
            showProgressDialog(R.string.operating)
        }, {
            dismissProgressDialog()
        })
    }

    private fun show(list: List<ItemOtherHis>) {
        items.clear()
        items.addAll(list)
        // The adapter gets a copy, so later changes to items do not reach it until the next
        // setData.
        hisAdapter.setData(items.toList())
        requireView().findViewById<View>(R.id.emptyHis).visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        // Receives items itself, not a copy; it holds this load's entries until the next show
        // clears and refills them.
        onShown(items)
    }

    /** Offers the names the server lists under [path] and hands on the one tapped. */
    protected fun pickName(path: String, params: Map<String, Any?>, onPicked: (String) -> Unit) {
        rxLifeScope.execute({
            // A mutable copy is handed to the dialog; the tapped index picks the name, and the
            // third argument shows each name as it is.
            val names = getRequest(path, params).getList<String>().await().toMutableList()
            ListDialogFragment(names, { onPicked(names[it]) }, { it }).show(parentFragmentManager, null)
        }, null, {
            showProgressDialog(R.string.loading)
        }, {
            dismissProgressDialog()
        })
    }

    /** Asks for a day up to today and hands it on as "yyyy-MM-dd". */
    protected fun pickDate(onPicked: (String) -> Unit) {
        // set keeps the current time of day; month 0 is January, so this is 1 January 1900.
        val start = Calendar.getInstance().apply { set(1900, 0, 1) }
        DatePickerDialogFragment.show(parentFragmentManager, Calendar.getInstance(), start, Calendar.getInstance()) {
            onPicked(it.toPatternString("yyyy-MM-dd"))
        }
    }

    /**
     * Binds the name and optional date of each row, and reports delete taps with the row's swipe
     * layout and position.
     */
    class HisItemAdapter(context: Context) : ListAdapter<ItemOtherHis>(context, null) {

        var onDelete: ((SwipeMenuLayout, Int) -> Unit)? = null

        override fun setViewLayout(type: Int): Int = R.layout.item_rv_other_his

        override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: ItemOtherHis) {
            val view = holder.containerView
            view.findViewById<TextView>(R.id.hisName).text = entity.hisName
            view.findViewById<TextView>(R.id.hisDate).text = entity.date
            // A null or empty date hides the field, so the row shows the name only.
            view.findViewById<View>(R.id.hisDate).visibility = if (entity.date.isNullOrEmpty()) View.GONE else View.VISIBLE
            view.findViewById<View>(R.id.delHis).setOnClickListener {
                // The position is read at tap time, so it stays correct after rows above it are
                // removed.
                onDelete?.invoke(view.findViewById(R.id.swipeMenuLayout), holder.absoluteAdapterPosition)
            }
        }
    }
}
