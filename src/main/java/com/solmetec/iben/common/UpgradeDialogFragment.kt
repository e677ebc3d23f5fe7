/*
 * Shows a forced upgrade prompt, downloads the new APK on request and hands it to the system
 * installer. initialize fills the version name and notes from
 * SplashScreenActivity.latestVersionInfo, and the upgrade button reads the same object for the
 * file name and download URL. When an install attempt returns false, the downloaded file is kept
 * in apkFile. onSupportVisible then retries the install the next time the dialog becomes visible.
 * Each finished path ends by dismissing the dialog.
 */
package com.solmetec.iben.common

import android.view.View
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.jstudio.jkit.IntentKit
import com.jstudio.jkit.UIKit
import com.solmetec.iben.R
import com.solmetec.iben.module.launch.SplashScreenActivity
import com.solmetec.iben.tools.showErrorToast
import java.io.File
import kotlinx.coroutines.Dispatchers
import rxhttp.toDownload
import rxhttp.tryAwait
import rxhttp.wrapper.param.RxHttp

class UpgradeDialogFragment : CommonDialogFragment() {

    /**
     * Null until an install attempt on a completed download returns false. A non-null value is the
     * only thing that makes onSupportVisible retry.
     */
    private var apkFile : File? = null

    override fun initialize() {
        // Back press and outside taps cannot close the dialog, so it ends only through the buttons
        // or the dismiss calls below.
        this.isCancelable = false

        view?.findViewById<TextView>(R.id.newVersionName)!!.text = SplashScreenActivity.latestVersionInfo?.versionName
        view?.findViewById<TextView>(R.id.upgradeContent)!!.text = SplashScreenActivity.latestVersionInfo?.updateContent
    }

    override fun bindEvent() {
        view?.findViewById<View>(R.id.upgradeNow)!!.setOnClickListener {
            rxLifeScope.launch {
                // For example, versionName 2.1.0 gives iben_health_2.1.0.apk under the download
                // path.
                val fileName = "iben_health_${SplashScreenActivity.latestVersionInfo?.versionName}.apk"
                val apkPath = GlobalVar.obtain().downloadPath + File.separator + fileName
                UIKit.visible(view?.findViewById<View>(R.id.downloadTipLayout)!!)
                // Hiding the upgrade button and disabling the later button stops a second download
                // and stops the dialog being closed while the download runs.
                UIKit.invisible(view?.findViewById<View>(R.id.upgradeNow)!!)
                view?.findViewById<MaterialButton>(R.id.upgradeLater)!!.isEnabled = false
                val result = RxHttp.get(SplashScreenActivity.latestVersionInfo?.downloadUrl)
                    .toDownload(apkPath, Dispatchers.Main) {
                        view?.findViewById<LinearProgressIndicator>(R.id.downloadProgress)!!.progress = it.progress
                    }.tryAwait()

                // tryAwait returns null instead of throwing, so a failed download is caught here,
                // reported and ends the dialog.
                if (result == null) {
                    view?.findViewById<LinearProgressIndicator>(R.id.downloadProgress)!!.progress = 0
                    showErrorToast(R.string.download_fail)
                    this@UpgradeDialogFragment.dismiss()
                    return@launch
                }
                val context = CommonApp.obtain()
                val file = File(apkPath)
                // 安装未成功时保留文件，页面再次可见时重试安装
                if (!IntentKit.installApk(context, context, file, context.packageName + ".fileProvider")) {
                    // The dialog stays open here with both buttons still unusable, waiting for
                    // onSupportVisible to finish the job.
                    this@UpgradeDialogFragment.apkFile = file
                }
            }
        }

        view?.findViewById<View>(R.id.upgradeLater)!!.setOnClickListener {
            dismiss()
        }


    }

    override fun setViewLayout(): Int {
        return R.layout.fragment_dialog_upgrade
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Nothing is pending unless a previous install attempt returned false.
        if(apkFile == null){
            return
        }
        val context = CommonApp.obtain()
        // 权限请求

        if (!IntentKit.canInstall(context)) {
            showErrorToast(R.string.lack_install_permission)
            this@UpgradeDialogFragment.dismiss()
            return
        }
        // 安装失败
        if (!IntentKit.installApk(context, context, apkFile!!, context.packageName + ".fileProvider")) {
            showErrorToast(R.string.operate_failure)
            this@UpgradeDialogFragment.dismiss()
            return
        }
        // A successful install request also closes the dialog, so every path after a pending file
        // ends in dismiss.
        this@UpgradeDialogFragment.dismiss()
    }
}
