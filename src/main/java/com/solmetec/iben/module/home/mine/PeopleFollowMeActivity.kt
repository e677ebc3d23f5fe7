/*
 * Lists the users who have bound the current user as a family member, and lets the user end each
 * binding. initialize must run before bindEvent, because it creates the lateinit adapter that
 * bindEvent hooks into. A row's delete button leads to a confirmation dialog and then an unbind
 * POST. On success, doExtra reloads the whole list from the server. doExtra fetches the list and
 * switches the loading layout between its empty state and the list content.
 */
package com.solmetec.iben.module.home.mine

import android.content.Context
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.RelativeBind
import com.solmetec.iben.image.ImageKit
import com.solmetec.iben.loadsir.ListEmptyCallback
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.ResultBodyArrayParser
import com.solmetec.iben.network.ResultBodyParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.newAlertDialog
import com.solmetec.iben.tools.showCenterToast
import kotlinx.android.synthetic.main.activity_people_follow_me.*
import kotlinx.android.synthetic.main.item_rv_relative_bind.*
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class PeopleFollowMeActivity : CommonActivity() {

    /**
     * Wraps the recycler view so the screen can show either the empty callback or the list itself.
     */
    private lateinit var loadService: LoadService<Any>
    private lateinit var relativeBindAdapter: RelativeBindAdapter

    override fun setViewLayout(): Int = R.layout.activity_people_follow_me

    override fun initialize() {
        setAppBarTitle(R.string.people_follow_me)
        loadService = LoadSir.getDefault().register(relativeBindRecyclerView)
        // Sets the shared empty layout's text to this screen's own message before that layout is
        // shown.
        loadService.setCallBack(ListEmptyCallback::class.java) { _, view ->
            view.findViewById<TextView>(R.id.emptyText).setText(R.string.no_people_follow_you_yet)
        }
        relativeBindAdapter = RelativeBindAdapter(this)
        relativeBindRecyclerView.adapter = relativeBindAdapter
    }

    override fun bindEvent() {
        appBarLeftButton.setOnClickListener {
            onBackPressedSupport()
        }
        // The adapter passes only the row position, and the entity is read from the adapter's
        // current data when the click happens.
        relativeBindAdapter.onDelUser = {
            val entity = relativeBindAdapter.getItem(it)
            val content = forString(R.string.format_confirm_cancel_relation).format(entity.nickName)
            newAlertDialog(content, null, {
                rxLifeScope.execute({
                    val map = HashMap<String, Any?>()
                    // The current user is sent as the family side and the row's user as the main
                    // side of the binding.
                    map["familyUserId"] = UserConfigMMKV.user?.uid
                    map["mainUserId"] = entity.mainUserId
                    map["type"] = 2
                    postRequest("/family/unbind", map, false, false, CacheMode.ONLY_NETWORK)
                            .toParser(object : ResultBodyParser<Any>() {}).await()
                    showCenterToast(R.string.unbind_relative_success)
                    // Reloads the full list instead of removing the row locally, so the shown data
                    // matches the server.
                    doExtra()
                }, null, {
                    showProgressDialog(R.string.operating)
                }, {
                    dismissProgressDialog()
                })
            }, R.string.do_not_relieve, R.string.relieve_connect)
        }
    }

    override fun doExtra() {
        rxLifeScope.execute({
            val list = getRequest("/family/selectMainUserList", hashMapOf("uid" to UserConfigMMKV.user?.uid),
                    false, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                    .toParser(object : ResultBodyArrayParser<RelativeBind>() {}).await()
            relativeBindAdapter.setData(list)
            // An empty result shows the message set in initialize, while any other result shows
            // the list.
            if (list.size <= 0) {
                loadService.showCallback(ListEmptyCallback::class.java)
            } else {
                loadService.showSuccess()
            }
        }, null, {
            showProgressDialog(R.string.loading)
        }, {
            dismissProgressDialog()
        })
    }

    companion object {

        /**
         * Renders one bound user per row and reports delete clicks through onDelUser.
         */
        class RelativeBindAdapter(context: Context) : ListAdapter<RelativeBind>(context, null) {

            override fun setViewLayout(type: Int): Int = R.layout.item_rv_relative_bind

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: RelativeBind) {
                holder.delUser.setOnClickListener {
                    // Captures the position the row had when bound, and that position is later
                    // used to look up the entity.
                    onDelUser?.invoke(position)
                }
                ImageKit.with(context).load(entity.requireAvatar).centerCrop().avatar().into(holder.userAvatar)
                // Falls back to userName when there is no nickname, and from phone to email in the
                // next line.
                holder.userName.text = entity.nickName ?: entity.userName
                holder.userPhone.text = entity.phone ?: entity.email
                holder.bindTime.text = TimeKit.toPatternString(entity.createTimeMillis, forString(R.string.yyyy_mm_dd))
            }

            /**
             * Assigned in bindEvent, and while it is null the delete clicks do nothing.
             */
            var onDelUser: ((position: Int) -> Unit)? = null

        }

    }

}
