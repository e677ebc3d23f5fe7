/*
 * Shows a settings screen made of three labelled lists: account, feedback and app entries, each in
 * its own RecyclerView through a FunctionItemAdapter. initialize builds the three adapters, which
 * are lateinit, so bindEvent and doExtra need it to have run first. bindEvent sends every tap to
 * onItemClick, matching on the tapped item's title. doExtra and clearCache both write the
 * cache-size text of appItems[0], and the clear-cache confirmation reads that same text. Sign-out,
 * the version dialog and screen navigation start from these click handlers.
 */
package com.solmetec.iben.module.systemSet

import android.content.Intent
import android.webkit.WebStorage
import android.widget.TextView

import androidx.core.view.get
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.rxLifeScope

import com.jstudio.jkit.ResKit
import com.solmetec.iben.App
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonApp
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.common.FunctionItemAdapter
import com.solmetec.iben.common.UpgradeDialogFragment
import com.solmetec.iben.entity.FunctionItem
import com.solmetec.iben.image.GlideApp
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.accountSecurity.AccountSecurityActivity
import com.solmetec.iben.module.home.mine.FeedbackActivity
import com.solmetec.iben.module.launch.SplashScreenActivity
import com.solmetec.iben.network.execute
import com.solmetec.iben.tools.addPaddingItemDecoration
import com.solmetec.iben.tools.clearFileCache
import com.solmetec.iben.tools.forColor
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.getTotalCacheSize
import com.solmetec.iben.tools.newAlertDialog
import com.solmetec.iben.tools.showCenterToast

import kotlinx.android.synthetic.main.fragment_system_set.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import rxhttp.RxHttpPlugins

class SystemSetFragment : CommonFragment() {

    private lateinit var accountItemAdapter: FunctionItemAdapter
    /**
     * Built when the fragment is created. The value text is the stored user's phone number, or an
     * empty string if there is no user or no phone.
     */
    private val accountItems = mutableListOf(
        FunctionItem(0, forString(R.string.account_and_security), UserConfigMMKV.user?.phone ?: "", true),
    )

    private lateinit var feedbackItemAdapter: FunctionItemAdapter
    private val feedbackItems = mutableListOf(
        FunctionItem(0, forString(R.string.feedback), isJump = true),
    )

    private lateinit var appItemAdapter: FunctionItemAdapter
    /**
     * The order matters: doExtra and clearCache write to index 0 as the clear-cache entry, and
     * initialize drops the last entry.
     */
    private val appItems = mutableListOf(
        FunctionItem(0, forString(R.string.clear_cache), isJump = true),
        FunctionItem(0, forString(R.string.about_app), isJump = true),
        FunctionItem(
            0,
            forString(R.string.version_update),
            if (SplashScreenActivity.latestVersionInfo == null) forString(R.string.tip_is_latest_version) else forString(
                R.string.find_new_version,
            ),
        ),
    )

    override fun setViewLayout(): Int {
        return R.layout.fragment_system_set
    }

    override fun initialize() {
        setAppBarTitle(R.string.system_set)

        accountItemAdapter = FunctionItemAdapter(supportActivity).also {
            systemSetRecyclerView1.adapter = it
            it.setData(accountItems)
        }

        feedbackItemAdapter = FunctionItemAdapter(supportActivity).also {
            systemSetRecyclerView2.adapter = it
            it.setData(feedbackItems)
        }

        appItemAdapter = FunctionItemAdapter(supportActivity).also {
            systemSetRecyclerView3.adapter = it
            systemSetRecyclerView3.addPaddingItemDecoration()
            it.setData(appItems)
        }

        // Drops the version-update entry, relying on it being last in appItems.
        if (SplashScreenActivity.isPreviewingVersion) {
            appItems.removeLast()
        }
    }

    override fun bindEvent() {
        appBarLeftButton.setOnClickListener {
            supportActivity.onBackPressedSupport()
        }

        // Each click is looked up by the item's display name, not by its position. onItemClick
        // does nothing for a name that matches none of its branches.
        listOf(accountItemAdapter, feedbackItemAdapter, appItemAdapter).forEach { functionItemAdapter ->
            functionItemAdapter.setOnItemClickBlock { _, position, _ ->
                onItemClick(functionItemAdapter.getItem(position).nameStr)
            }
        }

        singOut.setOnClickListener {
            // The sign-out call runs only after the user confirms the dialog.
            newAlertDialog(R.string.sign_out_confirm, {
                (CommonApp.obtain() as App).onSignOut()
            })
        }
    }

    /**
     * After a 300 ms pause, it fills in the cache size and then colours the value text of the
     * child view that sits at the adapter's last index.
     */
    override fun doExtra() {
        rxLifeScope.launch {
            delay(300)
            appItems[0].extraInfo = getTotalCacheSize(supportActivity)
            appItemAdapter.notifyItemChanged(0)

            // Highlight the version hint of the last item when a newer version exists
            systemSetRecyclerView3[appItemAdapter.itemCount - 1].findViewById<TextView>(R.id.textViewValue)?.setTextColor(
                if (SplashScreenActivity.latestVersionInfo == null) {
                    ResKit.forAttrColor(supportActivity, R.attr.text_4)
                } else {
                    forColor(R.color.theme)
                },
            )
        }
    }

    private fun onItemClick(title: String) {
        // The branches are compared in order against localized strings. If two entries had the
        // same title, only the first matching branch would run.
        when (title) {
            forString(R.string.account_and_security) -> {
                openActivity(AccountSecurityActivity::class.java)
            }

            forString(R.string.feedback) -> {
                openActivity(FeedbackActivity::class.java)
            }

            forString(R.string.clear_cache) -> {
                // The confirmation text ends with the size last written to appItems[0].extraInfo,
                // in parentheses and followed by a question mark.
                newAlertDialog(forString(R.string.clear_cache_confirm) + "(${appItems[0].extraInfo})?", {
                    clearCache()
                })
            }

            forString(R.string.about_app) -> {
                start(AboutAppFragment())
            }

            forString(R.string.version_update) -> {
                // The upgrade dialog opens only when latestVersionInfo is non-null and
                // hasNewVersion is true. Version info with no newer version leads to the same
                // "latest version" toast as having no info at all.
                if (SplashScreenActivity.latestVersionInfo != null && SplashScreenActivity.hasNewVersion) {
                    // The dialog is created by reflection through its no-argument constructor. Its
                    // style is set before show, so the frameless theme takes effect.
                    UpgradeDialogFragment::class.java.newInstance().also {
                        it.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
                    }.show(parentFragmentManager, null)
                } else {
                    showCenterToast(R.string.tip_is_latest_version)
                }
            }
        }
    }

    private fun clearCache() {
        // The third and fourth blocks passed here show and dismiss the "operating" progress
        // dialog.
        rxLifeScope.execute({
            // The clearing and the size recount run on Dispatchers.IO. Glide's clearDiskCache must
            // not run on the main thread.
            withContext(Dispatchers.IO) {
                // 清理缓存
                WebStorage.getInstance().deleteAllData()
                GlideApp.get(CommonApp.obtain()).clearDiskCache()
                RxHttpPlugins.getCache().removeAll()
                clearFileCache(CommonApp.obtain())

                // The size is measured again after all four caches are cleared, so the entry shows
                // what is left, not zero.
                appItems[0].extraInfo = getTotalCacheSize(supportActivity)
            }
            // After withContext returns, the adapter is refreshed and the toast is shown, but only
            // after a one-second wait.
            delay(1000)
            appItemAdapter.notifyItemChanged(0)
            showCenterToast(R.string.cache_is_cleared)
        }, null, {
            showProgressDialog(R.string.operating)
        }, {
            dismissProgressDialog()
        })
    }

    private fun openActivity(target: Class<*>) {
        startActivity(
            Intent(
                supportActivity,
                target,
            ),
        )
    }

}
