/*
 * Shows the account-and-security screen: a two-row list built from the cached user, a WeChat-bind
 * row and a logout entry. initialize fills row 0 with the phone, or else the e-mail, and fills row
 * 1 with the modify-password entry. doExtra then fetches the security status, stores it in
 * accountStatus, and updates row 1's extra text and the WeChat label. Click handlers read that
 * shared accountStatus, so until the fetch completes the WeChat row is treated as not bound. After
 * one successful load, the status is fetched again whenever the fragment becomes visible again.
 */
package com.solmetec.iben.module.accountSecurity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.common.FunctionItemAdapter
import com.solmetec.iben.entity.AccountStatus
import com.solmetec.iben.entity.FunctionItem
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.tools.addPaddingItemDecoration
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.showCenterToast
import com.solmetec.iben.tools.showErrorToast
import com.solmetec.iben.wxapi.WXEntryActivity
import rxhttp.wrapper.cahce.CacheMode
import rxhttp.toParser

class AccountSecurityFragment : CommonFragment() {

    override fun setViewLayout() = R.layout.fragment_account_security

    private lateinit var functionItemAdapter: FunctionItemAdapter
    /**
     * Set only after a successful status fetch, and checked by onSupportVisible before it
     * refreshes.
     */
    private var isLoaded: Boolean = false
    private var accountStatus: AccountStatus? = null

    override fun initialize() {
        setAppBarTitle(R.string.account_and_security)
        functionItemAdapter = FunctionItemAdapter(supportActivity)
        requireView().findViewById<RecyclerView>(R.id.accountSecurityRecyclerView).adapter =
            functionItemAdapter
        requireView().findViewById<RecyclerView>(R.id.accountSecurityRecyclerView)
            .addPaddingItemDecoration()

        // Creates two placeholder rows so both indices can be assigned; if the user has neither a
        // phone nor an e-mail, row 0 stays an item with an empty title.
        val dataSet = ArrayList<FunctionItem>(2).apply {
            for (i in 0..1) {
                add(FunctionItem(0, ""))
            }
        }
        UserConfigMMKV.user?.email?.orEmpty()?.takeIf {
            it.isNotEmpty()
        }?.let {
            dataSet[0] = FunctionItem(0, R.string.email.forString(), it, false)
        }
        // A bound phone number takes the first row over the e-mail
        UserConfigMMKV.user?.phone?.takeIf {
            it.isNotEmpty()
        }?.let {
            dataSet[0] = FunctionItem(0, R.string.phone_num.forString(), it, false)
        }
        dataSet[1] =
            FunctionItem(0, R.string.modify_password.forString(), showArrowRight = true)
        functionItemAdapter.setData(dataSet)
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        // Only row 1, modify password, reacts to a click; the contact row at index 0 has no
        // action.
        functionItemAdapter.onItemClickBlock = { _, position, _ ->
            if (position == 1) {
                startActivity(Intent(supportActivity, ModPwdActivity::class.java))
            }
        }
        requireView().findViewById<View>(R.id.weChatBindLayout).setOnClickListener {
            if (accountStatus?.wxBindStatus == 1) {
                showCenterToast(R.string.tip_wechat_binded)
            } else {
                // Binding needs a phone on the cached user; when one is present, a WeChat login
                // request is sent instead of the error toast.
                if (UserConfigMMKV.user?.phone == null) {
                    showErrorToast(R.string.plz_bind_phone_first)
                } else {
                    WXEntryActivity.sendWeChatLoginReq()
                }
            }
        }
        requireView().findViewById<View>(R.id.logout).setOnClickListener {
            start(LogOutConfirmFragment())
        }
    }

    override fun doExtra() {
        execute(rxLifeScope, {
            val request = getRequest(
                "/user/login/accountSecurityStatus", hashMapOf("uid" to UserConfigMMKV.user?.uid),
                false, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            )
            accountStatus =
                request.toParser(AccountSecurityStatusParser()).await()
            // A setPasswordStatus of 0 shows unit_setting; any other value, or a null status,
            // shows set_ed.
            functionItemAdapter.getItem(1).extraInfo =
                if (accountStatus?.setPasswordStatus == 0) R.string.unit_setting.forString() else R.string.set_ed.forString()
            functionItemAdapter.notifyItemChanged(1)
            requireView().findViewById<TextView>(R.id.wechatBindStatus)
                .setText(if (accountStatus?.wxBindStatus == 0) R.string.to_bind else R.string.binded)
            isLoaded = true
        }, null, showProgress = {
            showProgressDialog(R.string.loading)
        }, hideProgress = {
            dismissProgressDialog()
        })
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Does nothing before the first successful load, so only visibilities after that trigger a
        // refresh.
        if (isLoaded) {
            doExtra()
        }
    }
}
