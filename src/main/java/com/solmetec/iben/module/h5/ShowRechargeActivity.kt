/*
 * Hosts a web page whose address comes in as the "arg1" extra, and gives the app bar and
 * background dark colors when that page is the VIP center. initialize sets up the WebView, a
 * JavaScript bridge, the progress bar and navigation handling. doExtra loads the page the first
 * time and reloads it on later calls, with isLoadUrl tracking which case applies. When the
 * activity resumes after a load and familyUserId is non-empty, that id is passed once to the
 * page's callback function and then cleared. Back presses step through the WebView history before
 * closing, and onDestroy tears down the WebView.
 */
package com.solmetec.iben.module.h5

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.tools.forColor
import com.solmetec.iben.tools.showCenterToast
import com.solmetec.iben.tools.transparentStatusBar
import kotlinx.android.synthetic.main.activity_show_recharge_web_view.*

class ShowRechargeActivity : CommonActivity() {

    companion object {

        /**
         * Builds the VIP center address from uid, which defaults to the stored user's id; a null
         * uid appears as the text "null" in the query string.
         */
        fun showVipCenter(context: Context, uid: String? = UserConfigMMKV.getUser()?.uid) {
            val intent = Intent(context, ShowRechargeActivity::class.java)
            intent.putExtra("arg1", "https://m.vendor.example/#/pages/vip/center?familyUserId=${uid}")
            context.startActivity(intent)
        }

        var orderId: String = ""
    }

    // Lazy, so the intent is read only on first use after the activity exists; a missing extra
    // gives an empty string, which none of the prefix checks below match.
    private val url by lazy {
        intent.getStringExtra("arg1") ?: ""
    }

    // Stays false until doExtra's first loadUrl; after that, doExtra reloads instead of loading,
    // and onResume may push familyUserId to the page.
    private var isLoadUrl = false

    var familyUserId = ""

    @SuppressLint("SetJavaScriptEnabled")
    override fun initialize() {
        // Only the VIP center page gets the dark bar, title and tint; other pages keep the
        // layout's colors.
        if (url.startsWith("https://m.vendor.example/#/pages/vip/center")) {
            transparentStatusBar(this, false)
            findViewById<LinearLayout>(R.id.rechargeWebLayout).setBackgroundColor(Color.parseColor("#FF353A53"))
            findViewById<View>(R.id.appBar).setBackgroundColor(Color.parseColor("#FF353A53"))
            findViewById<TextView>(R.id.appBarTitle).setTextColor(forColor(R.color.text_1_rev))
            findViewById<ImageView>(R.id.appBarLeftButton).imageTintList = ColorStateList.valueOf(forColor(R.color.windowBg_1))
        }
        findViewById<WebView>(R.id.baseWebView).settings.apply {

            allowFileAccess = true
            javaScriptEnabled = true

            domStorageEnabled = true

            javaScriptCanOpenWindowsAutomatically = true
            cacheMode = WebSettings.LOAD_DEFAULT
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            useWideViewPort = true
            loadWithOverviewMode = true
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            setGeolocationEnabled(true)
            setSupportZoom(false)
        }

        // Page scripts reach the bridge under the name "basic"; its callback runs doExtra, so the
        // page can trigger the first load or a reload.
        baseWebView.addJavascriptInterface(VipJsInterface(this) {
            doExtra()
        }, "basic")

        baseWebView.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // At 100 the bar hides; below that it shows, animating the change on API 24 (N)
                // and up and setting it directly on older versions.
                if (newProgress == 100) {
                    webViewProgress.hide()
                } else {
                    webViewProgress.show()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        webViewProgress.setProgress(newProgress, true)
                    } else {
                        webViewProgress.progress = newProgress
                    }
                }
                super.onProgressChanged(view, newProgress)
            }
        }
        baseWebView.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A request with no URL falls back to the default handling.
                val url = request?.url?.toString() ?: return super.shouldOverrideUrlLoading(view, request)
                // This scheme is handed to another app and never loaded in the WebView; if no
                // activity can take it, startActivity throws and a toast is shown instead.
                if (url.startsWith("weixin://")) {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Exception) {
                        showCenterToast("该手机没有安装微信")
                    }
                    return true
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    return if (url.contains("wx.tenpay.com")) {
                        val extraHeaders = hashMapOf("Referer" to "https://m.vendor.example")
                        view?.loadUrl(url, extraHeaders)
                        true
                    } else {
                        false
                    }
                }
                // Any other scheme is consumed and not loaded.
                return true
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Any certificate error cancels the load.
                handler?.cancel()
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Only a failed main-frame load switches to the shared error page; errors on
                // sub-resources get the default handling.
                if (request?.isForMainFrame == true && error != null) {
                    view?.loadUrl(ShowWebFragment.DEFAULT_ERROR_PAGE_PATH)
                } else {
                    super.onReceivedError(view, request, error)
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                webViewProgress.show()
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                webViewProgress.hide()
                super.onPageFinished(view, url)
            }
        }
        // Returning true consumes the long press, so the WebView's default long-press behavior
        // remains only on the VIP center page.
        baseWebView.setOnLongClickListener {
            !url.contains("https://m.vendor.example/#/pages/vip/center")
        }
    }

    override fun setViewLayout(): Int {
        return R.layout.activity_show_recharge_web_view
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            onBackPressedSupport()
        }
    }

    // The first call loads url. Later calls reload whatever page is current, which may differ from
    // url after navigation.
    override fun doExtra() {
        if (isLoadUrl) {
            baseWebView.reload()
        } else {
            baseWebView.loadUrl(url)
            isLoadUrl = true
        }
    }

    override fun onResume() {
        super.onResume()
        baseWebView?.onResume()
        // Runs only after the first load, so a page exists to receive the callback. Clearing
        // familyUserId makes each value go out once. The script's result is ignored.
        if (isLoadUrl && familyUserId.isNotEmpty()) {
            baseWebView?.evaluateJavascript("javascript:callback('${familyUserId}')") {

            }
            familyUserId = ""
        }
    }

    override fun onPause() {
        super.onPause()
        baseWebView?.onPause()
    }

    override fun onDestroy() {

        try {
            // Loading stops and the client and listener are detached before destroy. The null-safe
            // call and the caught exception make sure super.onDestroy still runs if teardown
            // fails.
            baseWebView?.apply {
                stopLoading()
                webChromeClient = null
                setDownloadListener(null)
                destroy()
            }
        } catch (e: Exception) {
        }

        super.onDestroy()
    }

    override fun onBackPressedSupport() {
        // Moves back through the page history first and closes the activity only when none is
        // left.
        if (baseWebView.canGoBack()) {
            baseWebView.goBack()
        } else {
            super.onBackPressedSupport()
        }
    }
}
