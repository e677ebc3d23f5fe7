/*
 * Base for watch settings kept as a list of strings. initialize loads the list from the subclass's
 * current, and the adapter shows it. Adding goes through an input dialog and check. Deleting goes
 * through a confirm dialog. Either way the whole new list goes to save, and the screen's list and
 * adapter change only when save returns true.
 */
package com.solmetec.iben.module.device

import android.text.InputType
import android.view.View
import androidx.annotation.StringRes
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.jstudio.jkit.StringKit
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.network.execute
import com.solmetec.iben.tools.newAlertDialog
import com.solmetec.iben.tools.newInputDialog
import com.solmetec.iben.tools.showCenterToast
import com.solmetec.iben.tools.showErrorToast
import com.solmetec.iben.tools.showSuccessToast

/**
 * A series setting screen that keeps a list (numbers, alarms, memos) on the watch: rows are added through an
 * input dialog, checked by [check], and the whole list is saved by [save] at each change.
 */
abstract class WatchListSetFragment : CommonFragment() {
    protected val watchActivity by lazy { supportActivity as UserWatchInfoActivity }
    private lateinit var adapter: SosNumAdapter
    /**
     * The last list the watch accepted, which is replaced only after a successful save.
     */
    private var items = listOf<String>()

    @get:StringRes
    abstract val titleRes: Int

    @get:StringRes
    abstract val hintRes: Int

    /**
     * Subclasses change the input dialog's keyboard by overriding this, as the contact list does
     * for phone numbers.
     */
    open val inputType = InputType.TYPE_CLASS_TEXT

    abstract fun current(): List<String>

    /** Whether [value] may join [items]; a refusal shows its own toast. */
    open fun check(value: String, items: List<String>) = value.isNotBlank()

    abstract suspend fun save(items: List<String>): Boolean

    override fun setViewLayout(): Int = R.layout.fragment_watch_list_set

    override fun initialize() {
        setAppBarTitle(titleRes)
        adapter = SosNumAdapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.listRecyclerView).adapter = adapter
        // The starting list comes from the host activity's cached settings, not from a request.
        items = current()
        adapter.setData(items)
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        requireView().findViewById<View>(R.id.addItem).setOnClickListener {
            newInputDialog(titleRes, hintRes, {
                // The trimmed text is both checked and saved. When check refuses it, nothing is
                // sent. The default check lets duplicates through.
                if (check(it.trim(), items)) saveList(items + it.trim())
            }, inputType = inputType)
        }
        adapter.onDelete = { position ->
            newAlertDialog(R.string.delete, {
                // Deleting position 1 from [a, b, c] saves [a, c]. The shown list keeps b until
                // that save succeeds.
                saveList(items.filterIndexed { i, _ -> i != position })
            })
        }
    }

    private fun saveList(list: List<String>) {
        execute(rxLifeScope, {
            // On a false result items and the adapter keep the previous list, so the screen still
            // shows what the watch last accepted.
            if (save(list)) {
                items = list
                adapter.setData(list)
                showSuccessToast(R.string.save_successful)
            } else {
                showErrorToast(R.string.operate_failure)
            }
        }, null, { showProgressDialog(R.string.operating) }, { dismissProgressDialog() })
    }

    /** The number checks of the SOS and contact lists, as EditOrAddSosContactAction makes them. */
    protected fun checkNumber(value: String, items: List<String>): Boolean {
        // The checks run in order: phone format, the watch's own number, then duplicates. The
        // first one that fails shows its toast and returns false.
        if (!StringKit.isPhone(value)) {
            showCenterToast(R.string.plz_input_phone_num)
            return false
        }
        if (value == watchActivity.phone) {
            showCenterToast(R.string.sos_can_not_self)
            return false
        }
        if (items.any { it == value }) {
            showCenterToast(R.string.sos_exist)
            return false
        }
        return true
    }
}

/** A list kept as one comma-separated string. */
fun String?.toItems(): List<String> = orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }
