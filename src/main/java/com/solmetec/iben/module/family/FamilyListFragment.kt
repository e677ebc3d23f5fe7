/*
 * Shows the signed-in user's family members in a list, loads them from the server, and sends each
 * row action to another screen or request. initialize creates the adapter and attaches it.
 * bindEvent wires the app bar buttons and the adapter's callback properties. doExtra fetches the
 * list, fills the adapter and also publishes it to UserConfigMMKV.liveFamilyList. After the first
 * successful load, each return to visibility loads the list again. Binding a watch takes two
 * steps: the chosen member id is stored on the host activity, then the scanner's result opens
 * BindWatchActivity with that id.
 */
package com.solmetec.iben.module.family

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.jstudio.jkit.ResKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.entity.FamilyRiskStatus
import com.solmetec.iben.entity.RelativeX
import com.solmetec.iben.image.ImageKit
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.bind.BindWatchActivity
import com.solmetec.iben.module.device.UserWatchInfoActivity
import com.solmetec.iben.module.h5.ShowRechargeActivity
import com.solmetec.iben.module.home.main.HealthHistoryActivity
import com.solmetec.iben.module.home.mine.UserInfoActivity
import com.solmetec.iben.module.launch.SplashScreenActivity
import com.solmetec.iben.module.scan.ScanQRCodeActivity
import com.solmetec.iben.network.ResultBodyArrayParser
import com.solmetec.iben.network.ResultBodyParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getErrorMsg
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.forColor
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.newAlertDialog
import com.solmetec.iben.tools.showCenterToast
import com.solmetec.iben.tools.showErrorToast
import com.solmetec.iben.tools.showSuccessToast
import com.solmetec.iben.view.SwipeMenuLayout
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class FamilyListFragment : CommonFragment() {

    /**
     * The cast runs on first access, so the fragment must be hosted by FamilyManageActivity or
     * that access throws ClassCastException.
     */
    private val familyActivity by lazy { supportActivity as FamilyManageActivity }

    override fun setViewLayout(): Int {
        return R.layout.fragment_family_list
    }

    /**
     * 是否刷新数据
     */
    private var isLoaded = false

    /**
     * Created in initialize; bindEvent and doExtra touch it, so they must run after initialize or
     * Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var familyInfoAdapter: FamilyInfoAdapter

    override fun initialize() {
        setAppBarTitle(R.string.my_family)
        setAppBarOptionButton(R.drawable.ic_add_in_circle)
        familyInfoAdapter = FamilyInfoAdapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.familyRecyclerView).apply {
            adapter = familyInfoAdapter
        }
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }

        // The cap counts whatever rows the adapter holds right now, so 9 rows opens the editor and
        // 10 shows the limit toast; before the first load the count is 0.
        requireView().findViewById<View>(R.id.appBarRightButton).setOnClickListener {
            //跳转添加成员
            //校验数量
            if (familyInfoAdapter.itemCount >= 10) {
                showCenterToast(R.string.family_cout_limit)
            } else {
                start(FamilyBasicEditFragment().apply {
                    // "arg1" carries the editor mode; here it is ADD_NEW, so no member fields are
                    // passed.
                    arguments = bundleOf("arg1" to FamilyBasicEditFragment.ADD_NEW)
                })
            }
        }

        familyInfoAdapter.apply {
            // 查看个人信息
            onContentClick = { position ->
                Intent(supportActivity, UserInfoActivity::class.java).apply {
                    putExtra("arg1", getItem(position).familyUserId)
                    startActivity(this)
                }
            }
            // 编辑成员信息
            onFamilyEdit = { position ->
                val family = getItem(position)
                start(FamilyBasicEditFragment().apply {
                    // In EDIT mode the editor also gets the member's id, nickname and relation
                    // under "arg4" to "arg6".
                    arguments = bundleOf(
                        "arg1" to FamilyBasicEditFragment.EDIT,
                        "arg4" to family.familyUserId,
                        "arg5" to family.nickName,
                        "arg6" to family.relation
                    )
                })
            }
            // 检查报告/看护对象 报告
            onCheckHealthAnalyze = { position ->
                Intent(supportActivity, HealthHistoryActivity::class.java).apply {
                    putExtra("arg1", getItem(position).familyUserId)
                    startActivity(this)
                }
            }
            // 检查报告/看护对象 手表
            onCheckWatch = { position ->
                val familyUserId = getItem(position).familyUserId
                Intent(supportActivity, UserWatchInfoActivity::class.java).apply {
                    putExtra("arg1", familyUserId)
                    startActivity(this)
                }
            }
            // 绑定手表
            onBindWatch = { position ->
                familyActivity.selectFamilyUserId = getItem(position).familyUserId
                Intent(supportActivity, ScanQRCodeActivity::class.java).apply {
                    putExtra("arg1", familyActivity.selectFamilyUserId)
                    scanActivityLauncher.launch(this)
                }
            }
            // 开通会员
            onOpenMember = { position ->
                val familyUserId = getItem(position).familyUserId

                ShowRechargeActivity.showVipCenter(supportActivity, familyUserId)
            }
            // 删除亲属
            onDelFamily = { swipeMenuLayout, position ->
                val familyUserId = getItem(position).familyUserId

                newAlertDialog(R.string.confirm_delete_family, {
                    // The third lambda shows the progress dialog before the request and the fourth
                    // dismisses it afterwards; on failure the swipe menu is closed and the server
                    // message is shown, and the row stays in the list.
                    rxLifeScope.execute({
                        postRequest(
                            "/family/unbind",
                            hashMapOf<String, Any?>(
                                "familyUserId" to familyUserId,
                                "mainUserId" to UserConfigMMKV.user?.uid
                            ),
                            false,
                            false,
                            CacheMode.ONLY_NETWORK
                        ).toParser(object : ResultBodyParser<Any>() {}).await()

                        showSuccessToast(R.string.delete_family_success)

                        swipeMenuLayout.quickClose()

                        // If the deleted member was the selected family member, the selection
                        // falls back to the user's own uid; when there is no user, the selection
                        // is left unchanged.
                        if (familyUserId == UserConfigMMKV.selectedFamilyId) {
                            UserConfigMMKV.user?.uid?.let {
                                UserConfigMMKV.selectedFamilyId = it
                            }
                        }
                        // Uses the position captured when the row was bound, so the row is removed
                        // by index rather than by member id.
                        removeData(position)
                    }, {
                        swipeMenuLayout.quickClose()
                        showErrorToast(it.getErrorMsg())
                    }, {
                        showProgressDialog(R.string.operating)
                    }, {
                        dismissProgressDialog()
                    })
                })
            }
        }

        // 绑定亲属
        requireView().findViewById<View>(R.id.bindFamily).setOnClickListener {
            if (familyInfoAdapter.itemCount >= 10) {
                showCenterToast(R.string.family_cout_limit)
            } else {
                start(FamilyConnectFragment())
            }
        }
    }

    /**
     * Reads from the network first and falls back to the cache when the request fails. The error
     * handler is null, so a failure shows nothing and leaves isLoaded false, which also stops
     * onSupportVisible from reloading.
     */
    override fun doExtra() {
        rxLifeScope.execute({
            val familyInfoList = getRequest(
                "/family/getFms",
                hashMapOf<String, Any?>("mainUserId" to UserConfigMMKV.user?.uid),
                false,
                false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            ).toParser(object : ResultBodyArrayParser<RelativeX>() {}).await()

            familyInfoAdapter.setData(familyInfoList)
            // Publishes the same list to the shared LiveData, so the adapter and that value hold
            // the same members after each load.
            UserConfigMMKV.liveFamilyList.value = familyInfoList
            // Set only after a successful load; from then on onSupportVisible reloads the list.
            isLoaded = true
        }, null, {
            showProgressDialog(R.string.loading)
        }, {
            dismissProgressDialog()
        })
    }

    /**
     * Registered in a property initializer, so registration happens when the fragment is
     * constructed, as the Activity Result API requires. Any result other than RESULT_OK is
     * ignored.
     */
    private val scanActivityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode != Activity.RESULT_OK) return@registerForActivityResult

        // The scanned value comes back under "arg1"; if the extra is missing, sn is null and is
        // still passed on as "arg2".
        val sn = it.data?.getStringExtra("arg1")

        Intent(supportActivity, BindWatchActivity::class.java).apply {
            // Reads the member id that onBindWatch stored before it launched the scanner.
            putExtra("arg1", familyActivity.selectFamilyUserId)
            putExtra("arg2", sn)
            startActivity(this)
        }
    }


    /**
     * The first load is left to doExtra; after that, each time the fragment becomes visible again,
     * such as on return from the editor, the list is fetched again.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        if (isLoaded) {
            doExtra()
        }
    }

    companion object {
        /**
         * Binds one RelativeX per row and runs no actions itself; every tap is forwarded to one of
         * the nullable callbacks below, which stay silent until the fragment sets them.
         */
        class FamilyInfoAdapter(context: Context) : ListAdapter<RelativeX>(context, null) {

            override fun setViewLayout(type: Int): Int = R.layout.item_rv_family_info

            init {
                setHasStableIds(true)
            }

            /**
             * Ids are positions, not member ids, so after removing row 2 the member formerly at id
             * 3 is reported as id 2.
             */
            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: RelativeX) {
                // True only when the row's member id equals the signed-in user's uid; with no
                // user, ids that are not null never match.
                val isMainUser = entity.familyUserId == UserConfigMMKV.user?.uid

                val containerView = holder.containerView

                // The user's own row has no edit button.
                containerView.findViewById<View>(R.id.editFamily).isGone = isMainUser
                // 关系
                containerView.findViewById<TextView>(R.id.familyTitle).text = if (isMainUser) {
                    forString(R.string.me)
                } else {
                    entity.relation
                }
                // 头像
                ImageKit.with(context)
                    .load(entity.requireAvatar)
                    .centerCrop()
                    .avatar()
                    .into(containerView.findViewById<ImageView>(R.id.familyAvatar))
                // 昵称
                containerView.findViewById<TextView>(R.id.familyName).text = if (isMainUser) {
                    UserConfigMMKV.user?.nickName
                } else {
                    entity.nickName
                }

                // Swiping to delete is enabled by position, not by isMainUser: row 0 can never be
                // swiped, and every other row can.
                containerView.findViewById<SwipeMenuLayout>(R.id.swipeMenuLayout).apply {
                    //主用户不可以删除
                    setSwipeEnable(position != 0)
                }

                // Each listener captures this bind's position, so callbacks receive the index the
                // row had when it was last bound.
                containerView.findViewById<View>(R.id.familyInfoLayout).setOnClickListener {
                    onContentClick?.invoke(position)
                }

                containerView.findViewById<View>(R.id.openMemberTip).setOnClickListener {
                    onOpenMember?.invoke(position)
                }

                containerView.findViewById<View>(R.id.checkAnalyze).setOnClickListener {
                    onCheckHealthAnalyze?.invoke(position)
                }

                containerView.findViewById<View>(R.id.checkWatch).setOnClickListener {
                    onCheckWatch?.invoke(position)
                }

                containerView.findViewById<View>(R.id.familyBindWatch).setOnClickListener {
                    onBindWatch?.invoke(position)
                }

                containerView.findViewById<View>(R.id.editFamily).setOnClickListener {
                    onFamilyEdit?.invoke(position)
                }

                containerView.findViewById<View>(R.id.delFamily).setOnClickListener {
                    onDelFamily?.invoke(containerView.findViewById<SwipeMenuLayout>(R.id.swipeMenuLayout), position)
                }

                // A member counts as having no watch only when both phone and email are null or
                // empty; for example, phone empty and email set counts as linked.
                val noBindWatch = entity.phone.isNullOrEmpty() && entity.email.isNullOrEmpty()

                // 手机号或者邮箱都为空 不显示查看手表和看护报告
                containerView.findViewById<View>(R.id.familyMainInfoLayout).isGone = noBindWatch
                containerView.findViewById<View>(R.id.familyBindWatch).isVisible = noBindWatch
                containerView.findViewById<View>(R.id.checkWatch).isGone = noBindWatch
                containerView.findViewById<View>(R.id.checkAnalyze).isGone = noBindWatch

                // Rows without a phone or email stop here, with only the bind button shown among
                // the watch actions.
                if (noBindWatch) return

                //online 监护人未绑定手表=null 已绑定=0离线 =1在线
                val online = entity.online
                // online is null for no bound watch, 0 for offline and 1 for online, so the
                // battery views show for any bound watch, even an offline one.
                val isOnline = (online == 1 || online == 0)

                // 电量
                containerView.findViewById<View>(R.id.familyBattery).isVisible = isOnline

                containerView.findViewById<ProgressBar>(R.id.familyBattery).apply {
                    // Falls back to 65 when electric is null or toInt throws; for example, 80
                    // gives 80 and null gives 65.
                    this.progress = runCatching { entity.electric!!.toInt() }.getOrNull() ?: 65
                }

                containerView.findViewById<View>(R.id.familyBatteryValue).isVisible = isOnline
                containerView.findViewById<TextView>(R.id.familyBatteryValue).text = "${entity.electric}%"

                // 查看手表根据是否绑定手表
                containerView.findViewById<View>(R.id.checkWatch).isGone = entity.online == null
                containerView.findViewById<View>(R.id.checkAnalyze).isGone = entity.online == null
                // 绑定手表根据是否绑定手表
                containerView.findViewById<View>(R.id.familyBindWatch).isVisible = entity.online == null

                // 在线状态
                val statusIcon = when {
                    online == 1 && isMainUser -> R.drawable.ic_wear_status_connect
                    online == 1 && !isMainUser -> R.mipmap.ic_wear_status_family_connect
                    else -> R.drawable.ic_wear_status_disconnect
                }
                containerView.findViewById<ImageView>(R.id.familyStatusIcon).setImageResource(statusIcon)

                // The status text colour comes from theme attributes: text_1 when online, text_4
                // otherwise.
                val statusTextColor = if (online == 1) {
                    R.attr.text_1
                } else {
                    R.attr.text_4
                }
                containerView.findViewById<TextView>(R.id.familyStatus).setTextColor(ResKit.forAttrColor(context, statusTextColor))

                containerView.findViewById<TextView>(R.id.familyStatus).text = entity.onlineStr

                // A missing risk status counts as 0, which hides the label; for example, 3 shows
                // it and 5 hides it.
                val status = entity.riskStatus ?: 0
                containerView.findViewById<View>(R.id.familyLabel).isVisible = (status in 1..4)

                // The label's text, text colour and background tint come from the first
                // FamilyRiskStatus whose status matches; if none matches, those fields are not set
                // in this bind.
                FamilyRiskStatus.values().firstOrNull {
                    it.status == status
                }?.let {
                    containerView.findViewById<TextView>(R.id.familyLabel).apply {
                        setText(it.labelResId)
                        this.setTextColor(forColor(it.colorResId))
                        this.backgroundTintList = ColorStateList.valueOf(forColor(it.bgColorResId))
                    }
                }

                containerView.findViewById<ImageView>(R.id.vipStatus).apply {
                    setImageResource(
                        if (entity.memberState == 1) R.mipmap.ic_vip_mark else R.mipmap.ic_no_vip_mark
                    )
                }

                // The open-membership tip is hidden for members (memberState 1) and whenever the
                // app reports a preview version.
                containerView.findViewById<View>(R.id.openMemberTip).isGone = (entity.memberState == 1) || SplashScreenActivity.isPreviewingVersion()
            }

            /**
             * Each callback defaults to null; until the fragment assigns it, taps on the matching
             * view do nothing.
             */
            var onContentClick: ((position: Int) -> Unit)? = null

            var onOpenMember: ((position: Int) -> Unit)? = null

            var onCheckHealthAnalyze: ((position: Int) -> Unit)? = null

            var onCheckWatch: ((position: Int) -> Unit)? = null

            var onBindWatch: ((position: Int) -> Unit)? = null

            var onFamilyEdit: ((position: Int) -> Unit)? = null

            /**
             * Gets the row's swipe layout as well as the position, so the handler can close the
             * menu after a delete succeeds or fails.
             */
            var onDelFamily: ((swipeMenuLayout: SwipeMenuLayout, position: Int) -> Unit)? = null
        }
    }
}
