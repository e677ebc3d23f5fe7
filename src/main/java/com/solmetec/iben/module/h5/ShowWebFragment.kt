/*
 * Sets up one WebView from the bundle that getFragment builds. action chooses between loading a
 * URL, rendering the url argument as HTML, and posting extraContent to it. The WebViewClient hands
 * non-web links to other apps when shouldOverrideUrl is set, ends pull-to-refresh when a page
 * finishes, and replaces a failed main page with a bundled error page. File uploads go through a
 * permission check to a GetContent picker, and filePathCallback holds the page's pending callback.
 * Back presses walk the page history first.
 */
package com.solmetec.iben.module.h5

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.tools.showCenterToast
import me.yokeyword.fragmentation.ISupportFragment

/**
 * The web page of [ShowWebActivity]: a URL, rich text or a posted form, with pull to refresh where asked.
 */
class ShowWebFragment : CommonFragment() {

    companion object {
        /**
         * A page in the app's assets, loaded in place of any main-frame page that fails.
         */
        const val DEFAULT_ERROR_PAGE_PATH = "file:///android_asset/error.html"

        /**
         * initialize reads every argument back; for rich content, url carries the HTML itself.
         */
        fun getFragment(action: Int, url: String?, enableRefresh: Boolean, shouldOverrideUrl: Boolean, extraContent: String?): ISupportFragment =
            ShowWebFragment().apply {
                arguments = bundleOf(
                    "action" to action, "url" to url, "enableRefresh" to enableRefresh,
                    "shouldOverrideUrl" to shouldOverrideUrl, "extraContent" to extraContent
                )
            }
    }

    /**
     * Lazy, so the lookup happens only after the view exists; touching it before then makes
     * requireView throw.
     */
    private val webView by lazy { requireView().findViewById<WebView>(R.id.webView) }
    /**
     * The page's pending upload callback. Every path that settles it answers once and clears it,
     * so no request is answered twice or left open.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Registered as a field initializer because registration must come before the fragment is
     * created. A cancelled pick gives a null uri, which is passed on as null so the page sees no
     * file.
     */
    private val fileChooser = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        filePathCallback?.onReceiveValue(uri?.let { arrayOf(it) })
        filePathCallback = null
    }

    override fun setViewLayout(): Int = R.layout.fragment_show_web

    @SuppressLint("SetJavaScriptEnabled")
    override fun initialize() {
        val args = requireArguments()
        val url = args.getString("url").orEmpty()
        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout.setEnableRefresh(args.getBoolean("enableRefresh"))
        // Pull to refresh reloads the current page, and onPageFinished stops the spinner.
        refreshLayout.setOnRefreshListener { webView.reload() }
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val uri = request.url
                // Returning false lets the WebView load http and https links itself, and every
                // link when shouldOverrideUrl is off; a tel: link instead goes out through
                // ACTION_VIEW.
                if (!args.getBoolean("shouldOverrideUrl") || uri.scheme == "http" || uri.scheme == "https") return false
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: ActivityNotFoundException) {
                    showCenterToast(R.string.operate_failure)
                }
                // True even when no app took the link, so the WebView does not try to load a
                // scheme it cannot open.
                return true
            }

            override fun onPageFinished(view: WebView, url: String?) {
                // Called for every finished page, the error page included, which also stops a
                // refresh that failed.
                refreshLayout.finishRefresh()
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Failed subresources such as images are ignored; only a failed main page is
                // replaced.
                if (request.isForMainFrame) view.loadUrl(DEFAULT_ERROR_PAGE_PATH)
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(view: WebView, callback: ValueCallback<Array<Uri>>, params: FileChooserParams?): Boolean {
                // A chooser opened while another is still pending first answers the old callback
                // with null.
                filePathCallback?.onReceiveValue(null)
                filePathCallback = callback
                // Returning true tells the WebView the app will answer callback later, from
                // fileChooser or from the denial path.
                openFileChooserWithPermissionCheck()
                return true
            }
        }
        // Reports vertical scroll only when the host is a ShowWebActivity; any other host gets
        // nothing.
        webView.setOnScrollChangeListener { _, _, scrollY, _, _ -> (activity as? ShowWebActivity)?.onWebViewScroll(scrollY) }
        when (args.getInt("action")) {
            // With a null base URL, relative links in the HTML have nothing to resolve against.
            ShowWebActivity.OPERATE_LOAD_RICH_CONTENT -> webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null)
            // extraContent is sent as the POST body in UTF-8 bytes; a missing value sends an empty
            // body.
            ShowWebActivity.OPERATE_POST_URL -> webView.postUrl(url, args.getString("extraContent").orEmpty().toByteArray())
            else -> webView.loadUrl(url)
        }
    }

    /**
     * Accepts any MIME type.
     */
    fun openFileChooser() = fileChooser.launch("*/*")

    /**
     * Shows the missing-permission toast, then gives the page an empty answer so it is not left
     * waiting.
     */
    fun onShowRationale() {
        showCenterToast(R.string.lack_camera_storage_permission)
        onPermissionDenied()
    }

    fun onPermissionDenied() {
        filePathCallback?.onReceiveValue(null)
        filePathCallback = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Passes the grant results to the two-argument onRequestPermissionsResult that completes
        // openFileChooserWithPermissionCheck.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onBackPressedSupport(): Boolean {
        // Returning false lets the host's normal back handling close the screen once the page
        // history is empty.
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }
}
