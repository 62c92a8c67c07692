/*
 * Shows the privacy policy page in a WebView under a titled bar, with JavaScript enabled.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jaltevex.smartSealForHS10.R;

public class SecretActivity extends TitleBarActivity {
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret);
        setTitleBarText("隐私政策");
        webView = findViewById(R.id.secret_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl("http://test.policy-host.example:8110/privacy-secret.html");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
    }
}
