/*
 * A panel that fills a WeChat webpage message from three fields and sends it through the shared
 * API object for the chosen scene. Callers set the fields in the show block, before the panel
 * appears.
 */
package com.solmetec.iben.common

import android.view.View
import androidx.fragment.app.FragmentManager
import com.solmetec.iben.R
import com.solmetec.iben.tools.showCenterToast
import com.solmetec.iben.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject

/**
 * Shares a link with a title and a text to a WeChat chat or to WeChat Moments.
 */
class SharePanelDialogFragment : CommonDialogFragment() {

    companion object {
        /**
         * config runs on the new panel before show, so fields set there are already in place when
         * a button is tapped.
         */
        fun show(fragmentManager: FragmentManager, config: SharePanelDialogFragment.() -> Unit) =
            SharePanelDialogFragment().apply(config).show(fragmentManager, null)
    }

    var shareTitle: String? = null
    var shareContent: String? = null
    var shareUrl: String? = null

    /**
     * Renamed for the JVM because the setter of the var shareTitle already has the JVM name
     * setShareTitle; both write the same field.
     */
    @JvmName("setTitleOf")
    fun setShareTitle(title: String) {
        shareTitle = title
    }

    @JvmName("setContentOf")
    fun setShareContent(content: String) {
        shareContent = content
    }

    @JvmName("setUrlOf")
    fun setShareUrl(url: String) {
        shareUrl = url
    }

    override fun setViewLayout(): Int = R.layout.dialog_fragment_share_panel

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.shareToSession).setOnClickListener { share(SendMessageToWX.Req.WXSceneSession) }
        requireView().findViewById<View>(R.id.shareToTimeline).setOnClickListener { share(SendMessageToWX.Req.WXSceneTimeline) }
        requireView().findViewById<View>(R.id.cancel).setOnClickListener { dismiss() }
    }

    private fun share(scene: Int) {
        val api = WXEntryActivity.iwxApi
        // Without WeChat installed, a toast is shown and the panel stays open.
        if (!api.isWXAppInstalled) {
            showCenterToast(R.string.wechat_not_installed)
            return
        }
        api.sendReq(SendMessageToWX.Req().apply {
            // The time in milliseconds makes each request's transaction tag distinct.
            transaction = "share${System.currentTimeMillis()}"
            message = WXMediaMessage(WXWebpageObject(shareUrl)).apply {
                title = shareTitle
                description = shareContent
            }
            this.scene = scene
        })
        // Closes right after sending; the outcome of the share is not checked here.
        dismiss()
    }
}
