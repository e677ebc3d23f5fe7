/*
 * Lists the family members held in UserConfigMMKV.liveFamilyList and opens HealthDocumentActivity
 * for the tapped one. initialize hooks a LoadSir loading layout onto the recycler view and fills
 * the adapter once from the list's current value. It then shows either the list or the empty
 * callback. bindEvent uses the adapter that initialize assigned, so it must run after initialize.
 */
package com.solmetec.iben.module.home.mine

import android.content.Context
import android.content.Intent

import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.RelativeX
import com.solmetec.iben.image.ImageKit
import com.solmetec.iben.loadsir.ListEmptyCallback
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.healthDoc.HealthDocumentActivity
import com.solmetec.iben.tools.forString
import kotlinx.android.synthetic.main.activity_health_doc_summary.*
import kotlinx.android.synthetic.main.item_rv_family_health_doc.*

class HealthDocSummaryActivity : CommonActivity() {

    private lateinit var healthDocSumAdapter: HealthDocSumAdapter
    private lateinit var loadService: LoadService<Any>

    override fun initialize() {
        setAppBarTitle(R.string.health_doc)
        // Registering wraps the recycler view, so showSuccess and showCallback below switch
        // between the list and an empty-state view.
        loadService = LoadSir.getDefault().register(healthDocSumRecyclerView)

        healthDocSumAdapter = HealthDocSumAdapter(this)
        with(healthDocSumRecyclerView){
            adapter = healthDocSumAdapter
        }
        // The value is read only once here and is not observed, so later changes to the family
        // list are not shown until the activity is created again.
        healthDocSumAdapter.setData(UserConfigMMKV.liveFamilyList.value)
        if (healthDocSumAdapter.itemCount > 0) {
            loadService.showSuccess()
        } else {
            // With zero members, the empty-state callback is shown in place of the list.
            loadService.showCallback(ListEmptyCallback::class.java)
        }
    }

    override fun bindEvent() {
        appBarLeftButton.setOnClickListener { onBackPressedSupport() }
        healthDocSumAdapter.setOnItemClickBlock { _, position, _ ->
            val entity = healthDocSumAdapter.getItem(position)
            startActivity(Intent(this, HealthDocumentActivity::class.java).apply {
                // The tapped member's familyUserId is passed under the extra key "arg1".
                putExtra("arg1", entity.familyUserId)
            })
        }
    }

    companion object {
        class HealthDocSumAdapter(context: Context) : ListAdapter<RelativeX>(context, null) {
            override fun setViewLayout(type: Int) = R.layout.item_rv_family_health_doc

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: RelativeX) {
                ImageKit.with(context).load(entity.avatar).avatar().into(holder.userAvatar)
                // The signed-in user's own entry is labelled "me" instead of the nickname
                holder.userName.text = if (entity.familyUserId == UserConfigMMKV.user?.uid) forString(R.string.me) else entity.nickName
                // Gender and age strings are joined by three spaces into one line.
                holder.userPhone.text = entity.genderStr + "   " + entity.ageStr
            }
        }
    }

    override fun setViewLayout() = R.layout.activity_health_doc_summary

}
