/*
 * Shows the signed-in user's profile header, membership status and three grids of function
 * shortcuts, and routes taps to other screens or dialogs. initialize builds the three adapters and
 * fills them from the fixed item lists. bindEvent then wires click handlers on those lateinit
 * adapters, so it must run after initialize has assigned them. It also observes the cached user to
 * refresh the header. doExtra fetches membership info and sets isLoaded, after which every
 * onSupportVisible fetches it again. Shortcut taps are dispatched by comparing the tapped item's
 * display string with resource strings, so item names and dispatch branches must stay in step.
 */
package com.solmetec.iben.module.home.mine

import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView

import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.UIKit
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.common.FunctionItemAdapter
import com.solmetec.iben.common.VipOpenTipDialogFragment
import com.solmetec.iben.entity.FunctionItem
import com.solmetec.iben.entity.User
import com.solmetec.iben.entity.VipInfoEntity
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.family.FamilyManageActivity
import com.solmetec.iben.module.h5.ShowRechargeActivity
import com.solmetec.iben.module.h5.ShowWebActivity
import com.solmetec.iben.module.home.HomeActivity
import com.solmetec.iben.module.systemSet.SystemSetActivity
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.addPaddingItemDecoration
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.showErrorToast
import com.solmetec.iben.tools.showIconToast
import com.solmetec.iben.tools.showSuccessToast
import com.solmetec.iben.view.AvatarView

import java.util.HashMap

import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

class MineFragment : CommonFragment() {
    /**
     * Stays false until the first membership fetch in doExtra has updated the UI, so
     * onSupportVisible starts fetching again only after that first load has finished.
     */
    private var isLoaded = false

    override fun setViewLayout(): Int = R.layout.fragment_mine

    /**
     * The family grid, in display order. Each name is resolved through forString when the fragment
     * is constructed, and onFunItemClick matches taps against these exact strings, so a renamed
     * string resource must keep both sides identical.
     */
    private val familyItems = mutableListOf(
        FunctionItem(
            R.drawable.ic_my_device,
            forString(R.string.my_device),
            null,
            true
        ),
        FunctionItem(
            R.drawable.ic_my_family,
            forString(R.string.my_family),
            null,
            true
        ),
        FunctionItem(R.drawable.ic_report, forString(R.string.family_report), null, true),
        FunctionItem(
            R.drawable.ic_health_steward,
            forString(R.string.health_steward),
            null,
            true
        ),
        FunctionItem(
            R.drawable.ic_my_foot_print,
            forString(R.string.my_foot_print),
            null,
            true
        ),
        FunctionItem(
            R.drawable.ic_connect,
            forString(R.string.people_follow_me),
            null,
            true
        ),
        FunctionItem(
            R.drawable.ic_favorite,
            forString(R.string.my_favorite),
            null,
            true
        )
    )
    /**
     * The health grid. Its names are matched in the second group of onFunItemClick branches.
     */
    private val healthItems = mutableListOf(
        FunctionItem(
            R.drawable.ic_health_doc,
            forString(R.string.health_doc),
            null,
            true
        ),
        FunctionItem(
            R.drawable.ic_target_set,
            forString(R.string.target_set),
            null,
            true
        ),
        FunctionItem(
            R.drawable.ic_use_med,
            forString(R.string.remind_take_medicine),
            null,
            true
        )
    )
    /**
     * The app grid. Its names are matched in the last group of onFunItemClick branches.
     */
    private val appItems = mutableListOf(
        FunctionItem(
            R.drawable.ic_feedback,
            forString(R.string.feedback),
            null,
            true
        ),
        FunctionItem(
            R.drawable.ic_help_center,
            forString(R.string.help_center),
            null,
            true
        ),
        FunctionItem(
            R.drawable.ic_setting2,
            forString(R.string.system_set),
            null,
            true
        )
    )

    override fun initialize() {
        initFunList()
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.setting).setOnClickListener {
            startActivity(Intent(supportActivity, SystemSetActivity::class.java))
        }
        // Uses the fragment as lifecycle owner, so the header is refreshed on every change to the
        // cached user only while the fragment is active.
        UserConfigMMKV.liveUser.observe(this) { updateUserInfo(it) }

        requireView().findViewById<View>(R.id.memberActionBt).setOnClickListener {
            ShowRechargeActivity.showVipCenter(supportActivity)
        }

        requireView().findViewById<View>(R.id.userInfoLayout).setOnClickListener {
            startActivity(Intent(supportActivity, UserInfoActivity::class.java))
        }
        // The view and data arguments are ignored. The item is looked up again by position and
        // dispatched by its display name, and the same pattern is repeated for the other two
        // adapters.
        familyItemAdapter.setOnItemClickBlock { view, position, data ->
            onFunItemClick(
                familyItemAdapter.getItem(
                    position
                ).nameStr
            )
        }
        healthItemAdapter.setOnItemClickBlock { view, position, data ->
            onFunItemClick(
                healthItemAdapter.getItem(
                    position
                ).nameStr
            )
        }
        appItemAdapter.setOnItemClickBlock { view, position, data ->
            onFunItemClick(
                appItemAdapter.getItem(
                    position
                ).nameStr
            )
        }
    }

    /**
     * A null user clears the name, and the gender/age line falls back to empty strings around the
     * separator. For example, genderStr "Male" with a null ageStr yields "Male " with a trailing
     * space.
     */
    private fun updateUserInfo(user: User?) {
        requireView().findViewById<AvatarView>(R.id.userAvatar).auto(user)
        requireView().findViewById<TextView>(R.id.userName).text = user?.nickName
        requireView().findViewById<TextView>(R.id.userGenderAge).text =
            "${user?.genderStr ?: ""} ${user?.ageStr ?: ""}"
    }

    /**
     * Builds the path from the cached uid, so a missing user puts "null" into the path. tryAwait
     * yields null on failure, and a failed request therefore renders the same non-member state as
     * a non-member response.
     */
    override fun doExtra() {
        rxLifeScope.launch {
            val user: User? = UserConfigMMKV.user
            val entity = getRequest("/user/info/get/vip/info/${user?.uid}", HashMap())
                .toParser(object : ResultBodyDataParser<VipInfoEntity>() {})
                .tryAwait()
            // Only memberState 1 is treated as a member. Any other value, including a missing
            // entity, takes the else branch.
            if (entity != null && entity.memberState == 1) {
                //会员
                requireView().findViewById<TextView>(R.id.memberSubtitle).text =
                    "${entity.memberName}: ${
                        String.format(
                            forString(R.string.expire_at),
                            entity.memberExpiryTime?.let { TimeKit.toPatternString(it, "yyyy-MM-dd") }
                        )
                    }"
                requireView().findViewById<TextView>(R.id.memberActionBt)
                    .setText(R.string.renew_update)
                UIKit.visible(requireView().findViewById(R.id.vipFlag))
            } else {
                requireView().findViewById<TextView>(R.id.memberSubtitle)
                    .setText(R.string.subtitle_member)
                requireView().findViewById<TextView>(R.id.memberActionBt)
                    .setText(R.string.open_immediately)
                UIKit.gone(requireView().findViewById(R.id.vipFlag))
            }
            // Set after either branch, including after a failed fetch, so later visibility changes
            // keep retrying.
            isLoaded = true
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Refreshes membership only after the first load has finished. The message badge is
        // refreshed on every visit, and the cast requires the host activity to be HomeActivity,
        // otherwise it throws.
        if (isLoaded) doExtra()
        (supportActivity as HomeActivity).refreshMsgNotify()
    }

    /**
     * Branches are compared by string equality in order. A null or unmatched name does nothing.
     */
    private fun onFunItemClick(nameStr: String?) {
        when (nameStr) {
            forString(R.string.my_device) -> openActivity(MyDeviceActivity::class.java)
            forString(R.string.my_family) -> openActivity(FamilyManageActivity::class.java)
            forString(R.string.family_report) -> ShowWebActivity.showFamilyHealth(supportActivity)
            forString(R.string.health_steward) -> {
                showBindDoctorDialog()
            }
            forString(R.string.my_foot_print) -> openActivity(MyFootPrintActivity::class.java)
            forString(R.string.people_follow_me) -> openActivity(PeopleFollowMeActivity::class.java)
            forString(R.string.my_favorite) -> openActivity(MyFavoriteActivity::class.java)
            forString(R.string.one_key_check) -> showErrorToast(R.string.coming_soom)

            forString(R.string.health_doc) -> openActivity(HealthDocSummaryActivity::class.java)
            forString(R.string.target_set) -> openActivity(GoalSettingActivity::class.java)
            forString(R.string.remind_take_medicine) -> ShowWebActivity.showUseMedAlert(
                supportActivity
            )

            forString(R.string.feedback) -> openActivity(FeedbackActivity::class.java)
            forString(R.string.help_center) -> ShowWebActivity.showHelpCenter(supportActivity)
            forString(R.string.system_set) -> openActivity(SystemSetActivity::class.java)
        }
    }

    /**
     * Queries membership again on every tap instead of reusing doExtra's result, so the decision
     * reflects the server state at tap time.
     */
    private fun showBindDoctorDialog() {
        rxLifeScope.launch {
            val user: User? = UserConfigMMKV.user
            val entity = getRequest("/user/info/get/vip/info/${user?.uid}", HashMap())
                .toParser(object : ResultBodyDataParser<VipInfoEntity>() {})
                .tryAwait()
            if (entity != null && entity.memberState == 1) {
                // Counts as bound only when the flag is set and a doctor name is present. A flag
                // without a name still offers the binding dialog.
                if (entity.hasBindDoctor && !entity.doctorName.isNullOrEmpty()) {
                    //进入健康管家
                    ShowWebActivity.showHealthChamberlain(supportActivity)
                } else {
                    //绑定
                    val dialog = ChooseBindingMgrTypeDialog().apply {
                        // Uses a frameless style with the app's dialog theme, the same setup used
                        // for the membership prompt below.
                        setStyle(
                            DialogFragment.STYLE_NO_FRAME,
                            R.style.DialogFragmentTheme
                        )
                    }
                    // Scanning hands off to a separate activity. This fragment is not told the
                    // outcome.
                    dialog.setScanBlock {
                        //扫码
                        startActivity(
                            Intent(
                                supportActivity,
                                ScanDoctorQRCodeActivity::class.java
                            )
                        )
                    }
                    dialog.setDefMgrBlock {
                        //默认管家
                        bindDefaultDoctor()
                    }
                    // Shown with parentFragmentManager without a tag.
                    dialog.show(parentFragmentManager, null)
                }
            } else {
                //弹出开通
                val dialog = VipOpenTipDialogFragment().apply {
                    setStyle(
                        DialogFragment.STYLE_NO_FRAME,
                        R.style.DialogFragmentTheme
                    )
                }
                // Confirming the membership prompt opens the same VIP center as the member button
                // in the header.
                dialog.onConfirm = {
                    ShowRechargeActivity.showVipCenter(supportActivity)
                }
                dialog.show(parentFragmentManager, null)
            }
        }
    }

    /**
     * Sends the uid as a request parameter and reports the server's boolean as a success or
     * failure toast. await, unlike tryAwait, lets a request error propagate to execute instead of
     * yielding null.
     */
    fun bindDefaultDoctor() {
        rxLifeScope.execute({
            val map = hashMapOf<String, String>()
            // Without a cached uid the block returns early and sends no request.
            val uid: String = UserConfigMMKV.user?.uid ?: return@execute
            map["uid"] = uid
            getRequest("/doctor/bind", map, false, false, CacheMode.ONLY_NETWORK)
                .toParser(object : ResultBodyDataParser<Boolean>() {})
                .await().let {
                    if (it) {
                        showIconToast(R.string.bind_doctor_success, R.drawable.ic_done)
                    } else {
                        showErrorToast(R.string.bind_doctor_failed)
                    }
                }
        }, null, {
            // The third lambda shows a progress dialog, and the fourth dismisses it.
            showProgressDialog(R.string.operating)
        }, {
            dismissProgressDialog()
        })
    }

    /**
     * Puts the uid in the path and posts an empty map. Only a true result gives feedback, and a
     * false result shows nothing.
     */
    private fun cancelBindingDoctor() {
        rxLifeScope.execute({
            val map = hashMapOf<String, String>()
            val uid: String = UserConfigMMKV.user?.uid ?: return@execute
            postRequest("/doctor/cancel/bind/$uid", map, false, false, CacheMode.ONLY_NETWORK)
                .toParser(object : ResultBodyDataParser<Boolean>() {})
                .await().let {
                    if (it) {
                        showSuccessToast(R.string.unbind_success)
                    }
                }
        }, null, {
            showProgressDialog(R.string.operating)
        }, {
            dismissProgressDialog()
        })
    }

    /**
     * Launches the given activity with no extras from the hosting activity.
     */
    private fun openActivity(activityClass: Class<*>) = startActivity(Intent(supportActivity, activityClass))

    /**
     * Assigned in initFunList and read by the click handlers in bindEvent. Accessing them before
     * initialize runs throws.
     */
    private lateinit var familyItemAdapter: FunctionItemAdapter
    private lateinit var healthItemAdapter: FunctionItemAdapter
    private lateinit var appItemAdapter: FunctionItemAdapter

    /**
     * The three RecyclerViews map in order to the family, health and app adapters. Each receives a
     * padding decoration before its list is set.
     */
    private fun initFunList() {
        familyItemAdapter = FunctionItemAdapter(supportActivity)
        healthItemAdapter = FunctionItemAdapter(supportActivity)
        appItemAdapter = FunctionItemAdapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.mineFun1RecyclerView).adapter = familyItemAdapter
        requireView().findViewById<RecyclerView>(R.id.mineFun2RecyclerView).adapter = healthItemAdapter
        requireView().findViewById<RecyclerView>(R.id.mineFun3RecyclerView).adapter = appItemAdapter
        requireView().findViewById<RecyclerView>(R.id.mineFun1RecyclerView)
            .addPaddingItemDecoration()
        requireView().findViewById<RecyclerView>(R.id.mineFun2RecyclerView)
            .addPaddingItemDecoration()
        requireView().findViewById<RecyclerView>(R.id.mineFun3RecyclerView)
            .addPaddingItemDecoration()
        familyItemAdapter.setData(familyItems)
        healthItemAdapter.setData(healthItems)
        appItemAdapter.setData(appItems)
    }
}
