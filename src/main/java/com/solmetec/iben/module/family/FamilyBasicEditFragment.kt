/*
 * A screen for adding or editing one family member, with its mode read from argument "arg1" and
 * defaulting to adding a new member. initialize sets the title and, in edit mode, fills in the
 * name and relation and shows a delete action. bindEvent wires the clear, relation picker, delete
 * and commit handlers. Commit checks both fields and then sends one of three POST requests by
 * mode. The relation text is filled from the result of a picker fragment opened with
 * REQUEST_SELECT_TYPE.
 */
package com.solmetec.iben.module.family

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.rxLifeScope
import com.jstudio.jkit.UIKit
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.module.device.UserWatchResultFragment
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.ResultBodyParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.newAlertDialog
import com.solmetec.iben.tools.showCenterToast
import kotlinx.android.synthetic.main.fragment_family_basic_edit.*
import kotlinx.coroutines.Job
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class FamilyBasicEditFragment : CommonFragment() {

    companion object {

        const val ADD_BY_ACCOUNT = "add_by_account"
        const val REQUEST_SELECT_TYPE = 900001
        const val ADD_NEW = "add"
        const val EDIT = "edit"
    }

    /**
     * Arguments are positional ("arg1" to "arg6"); a missing value falls back to ADD_NEW or an
     * empty string. They are read lazily, so they must be set before first use.
     */
    private val action by lazy { arguments?.getString("arg1") ?: ADD_NEW }
    private val familyPhone by lazy { arguments?.getString("arg2") ?: "" }
    private val familyAuthCode by lazy { arguments?.getString("arg3") ?: "" }
    private val familyUserId by lazy { arguments?.getString("arg4") ?: "" }
    private val familyNickName by lazy { arguments?.getString("arg5") ?: "" }
    private val familyRelationStr by lazy { arguments?.getString("arg6") ?: "" }

    override fun setViewLayout(): Int = R.layout.fragment_family_basic_edit

    override fun initialize() {
        when (action) {
            ADD_BY_ACCOUNT, ADD_NEW -> {
                setAppBarTitle(R.string.add_family)
            }
            EDIT -> {
                setAppBarTitle(R.string.edit_family)
            }
        }
        // Only EDIT shows delete and fills in the fields; ADD_BY_ACCOUNT starts with empty fields
        // like ADD_NEW.
        if (action == EDIT) {
            UIKit.visible(appBarRightText)
            appBarRightText.setText(R.string.delete)
            familyName.setText(familyNickName)
            familyRelation.text = familyRelationStr
        }
        // The clear button starts visible in every mode but ADD_NEW, even over an empty field in
        // ADD_BY_ACCOUNT; the text watcher corrects it on the first change.
        familyNameClear.visibility = if (action != ADD_NEW) View.VISIBLE else View.GONE
    }

    override fun bindEvent() {
        appBarLeftButton.setOnClickListener {
            supportActivity.onBackPressedSupport()
        }

        // 删除
        appBarRightText.setOnClickListener {
            // Deletion runs only after the dialog is confirmed, and sends this member's
            // familyUserId with the current user's uid.
            newAlertDialog(R.string.tip_family_delete, {
                rxLifeScope.execute({
                    val map = HashMap<String, Any?>()
                    map["familyUserId"] = familyUserId
                    map["mainUserId"] = UserConfigMMKV.user?.uid
                    // Failures skip the success toast and navigation below; the progress dialog is
                    // still dismissed by the last block.
                    postRequest("/family/unbind", map, false, false, CacheMode.ONLY_NETWORK)
                        .toParser(object : ResultBodyParser<Any>() {})
                        .await()
                    showCenterToast(R.string.delete_family_success)
                    // If the deleted member was the selected one, the selection falls back to the
                    // main user's own uid; if no user is stored, the selection is left unchanged.
                    if (familyUserId == UserConfigMMKV.selectedFamilyId) {
                        UserConfigMMKV.user?.uid?.let { UserConfigMMKV.selectedFamilyId = it }
                    }
                    supportActivity.onBackPressedSupport()
                }, null, {
                    showProgressDialog(R.string.operating)
                }, {
                    dismissProgressDialog()
                })
            })
        }

        // 家庭成员昵称清空
        familyNameClear.setOnClickListener {
            familyName.setText(null)
        }

        familyName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Hides the clear button whenever the text becomes empty, including after the
                // clear button itself sets it to null.
                familyNameClear.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        // 选择家庭成员关系
        familyRelation.setOnClickListener {
            startForResult(FamilyTypeListDialogFragment(), REQUEST_SELECT_TYPE)
        }

        // 确定修改
        commit.setOnClickListener {
            // The name is checked before the relation, so only the first missing field is
            // reported.
            if (familyName.text.isNullOrEmpty()) {
                showCenterToast(R.string.plz_input_family_nickname)
            } else if (familyRelation.text.isNullOrEmpty()) {
                showCenterToast(R.string.plz_select_relation)
            } else {
                // Any other action string just navigates back without sending a request.
                when (action) {
                    ADD_BY_ACCOUNT -> addNewFamilyByAccount()
                    ADD_NEW -> addNewEmptyFamily()
                    EDIT -> editFamily()
                    else -> supportActivity.onBackPressedSupport()
                }
            }
        }

    }

    /**
     * Same request pattern as delete: the third block shows the progress dialog and the fourth
     * dismisses it. Unlike editing, success shows no toast.
     */
    private fun addNewEmptyFamily(): Job = rxLifeScope.execute({
        val map = HashMap<String, Any?>()
        map["mainUserId"] = UserConfigMMKV.user?.uid
        map["nickName"] = familyName.text.toString()
        map["relation"] = familyRelation.text.toString()
        postRequest("/family/addFamily", map, false, false, CacheMode.ONLY_NETWORK)
            .toParser(object : ResultBodyParser<Any>() {})
            .await()
        supportActivity.onBackPressedSupport()
    }, null, {
        showProgressDialog(R.string.operating)
    }, {
        dismissProgressDialog()
    })

    /**
     * Sends familyUserId from the arguments so the server knows which member to update; the name
     * and relation come from the current field text.
     */
    private fun editFamily(): Job = rxLifeScope.execute({
        val map = HashMap<String, Any?>()
        map["nickName"] = familyName.text.toString()
        map["relation"] = familyRelation.text.toString()
        map["mainUserId"] = UserConfigMMKV.user?.uid
        map["familyUserId"] = familyUserId
        postRequest("/family/updateFamily", map, false, false, CacheMode.ONLY_NETWORK)
            .toParser(object : ResultBodyParser<Any>() {})
            .await()
        showCenterToast(R.string.modify_success)
        supportActivity.onBackPressedSupport()
    }, null, {
        showProgressDialog(R.string.operating)
    }, {
        dismissProgressDialog()
    })

    private fun addNewFamilyByAccount(): Job = rxLifeScope.execute({
        val map = HashMap<String, Any?>()
        map["mainUserId"] = UserConfigMMKV.user?.uid
        map["nickName"] = familyName.text.toString()
        // The order is always sent as 0. Phone and code come from arguments "arg2" and "arg3", not
        // from the form.
        map["orders"] = 0
        map["relation"] = familyRelation.text.toString()
        map["phone"] = familyPhone
        map["code"] = familyAuthCode
        postRequest("/family/bind", map, false, false, CacheMode.ONLY_NETWORK)
            .toParser(object : ResultBodyParser<Any>() {})
            .await()
        // On success this screen is replaced by the result screen, so going back does not return
        // here.
        startWithPop(UserWatchResultFragment.bindFamilySuccess())
    }, null, {
        showProgressDialog(R.string.operating)
    }, {
        dismissProgressDialog()
    })

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Only an OK result for the relation picker is used; its choice is read from "arg1" of the
        // returned bundle, and null data clears the relation text.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_TYPE) {
            familyRelation.text = data?.getString("arg1")
        }
    }

}
