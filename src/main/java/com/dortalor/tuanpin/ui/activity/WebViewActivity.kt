/*
 * Opens a URL in an embedded WebView with JavaScript and DOM storage turned on. The back key steps
 * through the page history before it leaves the screen.
 */
package com.dortalor.tuanpin.ui.activity

import android.content.Context
import android.content.Intent
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import app.session.ApiUrls
import com.dortalor.tuanpin.R
import com.dortalor.tuanpin.app.AppActivity
import com.dortalor.tuanpin.other.JSInterface
import com.dortalor.tuanpin.ui.widget.NestedScrollWebView

/**
 * Shows a web page in the app: the title comes from the caller, or from the page once it loads.
 */
class WebViewActivity : AppActivity() {

    companion object {
        private const val KEY_URL = "url"
        private const val KEY_TITLE = "title"

        fun start(context: Context?, url: String?, title: String? = null) {
            // A null context or a blank URL opens nothing, and the caller is not told.
            if (context == null || url.isNullOrBlank()) return
            val intent = Intent(context, WebViewActivity::class.java)
                .putExtra(KEY_URL, url)
                .putExtra(KEY_TITLE, title)
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.activity_web

    override fun initView() {
        val fixedTitle = intent.getStringExtra(KEY_TITLE)
        if (!fixedTitle.isNullOrEmpty()) setTitle(fixedTitle)
        findViewById<NestedScrollWebView>(R.id.wv_web).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webViewClient = WebViewClient()
            // The invite page calls the app (token, poster, WeChat share) through JSInterface.
            if (intent.getStringExtra(KEY_URL)?.startsWith(ApiUrls.inviteFriendsPageUrl) == true) {
                // The bridge is added only when the URL starts with the invite page address. Page
                // scripts reach it under the name "android".
                addJavascriptInterface(JSInterface(this@WebViewActivity), "android")
            }
            webChromeClient = object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView, title: String?) {
                    // A title given by the caller is never replaced. Otherwise each title the page
                    // reports replaces the previous one.
                    if (fixedTitle.isNullOrEmpty() && !title.isNullOrEmpty()) setTitle(title)
                }
            }
        }
    }

    override fun initData() {
        findViewById<NestedScrollWebView>(R.id.wv_web).loadUrl(intent.getStringExtra(KEY_URL)!!)
    }

    override fun onBackPressed() {
        val webView = findViewById<NestedScrollWebView>(R.id.wv_web)
        // Back walks the page history first, and the activity closes only when no history is left.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
