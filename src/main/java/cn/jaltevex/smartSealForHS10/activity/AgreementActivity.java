/*
 * Shows the service agreement by loading a fixed web page into a WebView with JavaScript enabled.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jaltevex.smartSealForHS10.R;

public class AgreementActivity extends TitleBarActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        setTitleBarText("服务协议");
        webView = (WebView) findViewById(R.id.agreement_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://docs.example:8110/privacy-agreement.html");
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
    }
}
