/*
 * Shows the fences of one user, passed as the string extra arg1, through SosNumAdapter as
 * name-and-radius labels. fences keeps the loaded list so that a delete position maps back to a
 * fence id. doExtra loads once at start, the add button stacks FenceCreateFragment over the list,
 * and both that fragment and the delete path call loadFences to refresh.
 */
package com.solmetec.iben.module.fence

import android.view.View
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.Fence
import com.solmetec.iben.module.device.SosNumAdapter
import com.solmetec.iben.network.Api
import com.solmetec.iben.network.ResultBodyParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getList
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.newAlertDialog
import com.solmetec.iben.tools.showCenterToast
import com.solmetec.iben.tools.showErrorToast
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

/**
 * The geofences of the user in "arg1": listed, added on a map, deleted.
 */
class FenceSettingActivity : CommonActivity() {

    /**
     * Empty when the extra is missing; the list and create requests still send it as uid.
     */
    val userId by lazy { intent.getStringExtra("arg1").orEmpty() }
    private lateinit var fenceAdapter: SosNumAdapter
    /**
     * In the same order as the adapter's labels, which is what lets a delete position index it.
     */
    private var fences = listOf<Fence>()

    override fun setViewLayout(): Int = R.layout.activity_fence_setting

    override fun initialize() {
        setAppBarTitle(R.string.fence_setting)
        fenceAdapter = SosNumAdapter(this)
        findViewById<RecyclerView>(R.id.fenceRecyclerView).adapter = fenceAdapter
    }

    override fun bindEvent() {
        findViewById<View>(R.id.appBarLeftButton).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.addFence).setOnClickListener {
            // Added on top rather than replaced, so the list stays beneath it and back or the
            // fragment's own pop returns to it.
            supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, FenceCreateFragment())
                .addToBackStack(null).commit()
        }
        fenceAdapter.onDelete = { position ->
            newAlertDialog(R.string.delete, {
                rxLifeScope.execute({
                    // The fence is looked up when the dialog is confirmed, in the list as last
                    // loaded.
                    postRequest(Api.Device.F_DELETE_FENCE, hashMapOf("id" to fences[position].id), false, false, CacheMode.ONLY_NETWORK)
                        .toParser(object : ResultBodyParser<Any>() {}).await()
                    // Reloads only after the delete succeeds; a failure leaves the list as it was.
                    loadFences()
                }, { showErrorToast(R.string.operate_failure) }, { showProgressDialog(R.string.operating) }, { dismissProgressDialog() })
            })
        }
    }

    override fun doExtra() {
        rxLifeScope.execute({ loadFences() }, { showErrorToast(R.string.operate_failure) }, { showProgressDialog(R.string.loading) }, { dismissProgressDialog() })
    }

    /**
     * Suspends, so callers run it inside a coroutine. An empty result still reaches the adapter,
     * clearing old rows, before the toast shows.
     */
    suspend fun loadFences() {
        fences = getList<Fence>(Api.Device.F_FENCE_LIST, hashMapOf("uid" to userId)).await()
        // A fence named Home with radius 200 shows as "Home (200 m)".
        fenceAdapter.setData(fences.map { "${it.name} (${it.radius} m)" })
        if (fences.isEmpty()) showCenterToast(R.string.no_fence)
    }
}
