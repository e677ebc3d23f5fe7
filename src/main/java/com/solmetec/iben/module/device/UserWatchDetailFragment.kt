/*
 * Shows a read-only list of watch details for the device model held by the host activity.
 * modelInfo is taken lazily from either of two activity types, and initialize turns it into seven
 * title/content rows with fallbacks for missing values. The nested WatchDetailAdapter renders each
 * row and colors the activated status text.
 */
package com.solmetec.iben.module.device

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.entity.DeviceModelInfo
import com.solmetec.iben.entity.WatchDetail
import com.solmetec.iben.module.bind.BindWatchActivity
import com.solmetec.iben.tools.addPaddingItemDecoration
import com.solmetec.iben.tools.forColor
import com.solmetec.iben.tools.forString

class UserWatchDetailFragment : CommonFragment() {

    companion object {
        class WatchDetailAdapter(context: Context) : ListAdapter<WatchDetail>(context, null) {
            override fun setViewLayout(type: Int): Int {
                return R.layout.item_rv_watch_detail
            }

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: WatchDetail) {
                holder.containerView.findViewById<TextView>(R.id.watchDetailTitle).text =
                    entity.title
                holder.containerView.findViewById<TextView>(R.id.watchDetailContent).text =
                    entity.content

                // Only a content equal to the localized activated string gets the label_normal
                // color; other rows keep the layout's text color.
                if (entity.content == forString(R.string.activated)) {
                    holder.containerView.findViewById<TextView>(R.id.watchDetailContent)
                        .setTextColor(forColor(R.color.label_normal))
                }
            }
        }
    }

    private lateinit var watchDetailAdapter: WatchDetailAdapter

    /**
     * Resolved on first access, which happens in initialize; any other host activity yields null,
     * and every row then uses its fallback.
     */
    private val modelInfo: DeviceModelInfo? by lazy {
        when (val activity = supportActivity) {
            is UserWatchInfoActivity -> {
                activity.modelInfo
            }
            is BindWatchActivity -> {
                activity.modelInfo
            }
            else -> {
                null
            }
        }

    }

    override fun initialize() {
        setAppBarTitle(R.string.device_detail)
        watchDetailAdapter = WatchDetailAdapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.watchDetailRecyclerView).adapter =
            watchDetailAdapter
        requireView().findViewById<RecyclerView>(R.id.watchDetailRecyclerView).addPaddingItemDecoration()
        // Example: with modelInfo null, activation shows unactivated, device status shows the
        // unbind string, and the five remaining rows have empty content; activated is shown only
        // when state is exactly 1.
        val data = mutableListOf(
            WatchDetail(forString(R.string.activate_status), if (modelInfo?.state == 1) forString(R.string.activated) else forString(R.string.unactivated)),
            WatchDetail(forString(R.string.device_status), modelInfo?.onlineStr ?: forString(R.string.unbind)),
            WatchDetail(forString(R.string.device_model), modelInfo?.deviceModel ?: ""),
            WatchDetail(forString(R.string.device_num), modelInfo?.uuid ?: ""),
            WatchDetail(forString(R.string.iot_num), modelInfo?.number ?: ""),
            WatchDetail(forString(R.string.factory), modelInfo?.factoryName ?: ""),
            WatchDetail(forString(R.string.version_num), modelInfo?.deviceVersion ?: ""),
        )
        watchDetailAdapter.setData(data)
    }

    override fun bindEvent() {
        // The app bar's left button hands back navigation to the host activity.
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
    }

    override fun setViewLayout(): Int {
        return R.layout.fragment_user_watch_detail
    }
}
