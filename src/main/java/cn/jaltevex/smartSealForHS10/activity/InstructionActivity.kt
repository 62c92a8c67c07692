/*
 * Shows the usage guide bundled in the app assets as an HTML page in a WebView, with JavaScript
 * enabled for that page.
 */
package cn.jaltevex.smartSealForHS10.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.jaltevex.smartSealForHS10.R

class InstructionActivity : TitleBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_instruction)
        setTitleBarText("使用说明")
        val webSettings = findViewById<WebView>(R.id.instruction_webview).settings
        webSettings.javaScriptEnabled = true
        findViewById<WebView>(R.id.instruction_webview).loadUrl("file:///android_asset/README_Phone/README_Phone.html")
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        findViewById<WebView>(R.id.instruction_webview).webViewClient = WebViewClient()
    }

}
