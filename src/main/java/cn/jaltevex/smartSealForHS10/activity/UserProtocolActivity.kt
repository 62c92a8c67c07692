/*
 * Shows the user agreement by loading a bundled HTML asset into a WebView with JavaScript enabled.
 * Setting a plain WebViewClient makes links open inside this WebView instead of being handed to an
 * external browser.
 */
package cn.jaltevex.smartSealForHS10.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.jaltevex.smartSealForHS10.R

/**
 * 用户协议
 */
class UserProtocolActivity : TitleBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_protocol)
        setTitleBarText("用户协议")
        val webSettings = (findViewById<View>(R.id.tv_user_protocol_webview) as WebView).settings
        webSettings.javaScriptEnabled = true
        (findViewById<View>(R.id.tv_user_protocol_webview) as WebView).loadUrl("file:///android_asset/jaltevex_user_protocol.html")
        (findViewById<View>(R.id.tv_user_protocol_webview) as WebView).webViewClient = WebViewClient()
    }
}
