/*
 * Lists the app's permissions, each title paired with its description by position. Saving marks
 * the protocol as agreed and starts the inherited phone-number login page. Phone-number auth is
 * prepared in initialize, so it has already run when the save button leads to startAuthPage.
 */
package com.solmetec.iben.module.launch

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.solmetec.iben.R
import com.solmetec.iben.mmkv.AppConfigMMKV
import com.solmetec.iben.tools.addPaddingItemDecoration

class PermissionStatementActivity : OneKeyLoginAbsActivity() {

    /**
     * Must keep the same size and order as descriptions, since fillContent reads both at one
     * position.
     */
    val titles = arrayListOf(
        R.string.camera_permission,
        R.string.storage_permission,
        R.string.location_permission,
    )

    val descriptions = arrayListOf(
        R.string.camera_desc,
        R.string.storage_desc,
        R.string.location_desc,
    )

    private lateinit var adapter: ListAdapter<Int>

    override fun setViewLayout(): Int = R.layout.activity_permission_statement

    override fun initialize() {
        // Runs at setup so that the later startAuthPage from saveSetting follows it.
        initPhoneNumAuth()
        setAppBarTitle(R.string.permission_statement)
        // Holds 0 up to titles.size - 1, for example 0, 1, 2. Each entity therefore equals its
        // position, which fillContent uses instead.
        val list = ArrayList<Int>(titles.size).apply {
            for (index in titles.indices) {
                add(index)
            }
        }
        adapter = object : ListAdapter<Int>(this, list) {
            override fun setViewLayout(type: Int): Int {
                return R.layout.item_rv_permission
            }

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: Int) {
                holder.containerView.findViewById<TextView>(R.id.permissionName).setText(
                    titles[position]
                )
                holder.containerView.findViewById<TextView>(R.id.permissionDesc).setText(
                    descriptions[position]
                )
            }
        }
        findViewById<RecyclerView>(R.id.permissionsList).run {
            addPaddingItemDecoration(this)
            // The label is needed because inside run a bare adapter would refer to the
            // RecyclerView's own property.
            adapter = this@PermissionStatementActivity.adapter
        }
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.collapseAppBarLeftButton).setOnClickListener {
            onBackPressedSupport()
        }
        findViewById<TextView>(R.id.saveSetting).setOnClickListener {
            // Agreement is stored before the auth page opens, so GuidanceActivity later takes its
            // agreed branch.
            AppConfigMMKV.hasAgreedProtocol = true
            startAuthPage()
        }
    }
}
