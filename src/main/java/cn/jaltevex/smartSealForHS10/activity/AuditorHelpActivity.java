/*
 * Displays the bundled usage instructions by loading an HTML page from the app's assets into a
 * WebView under the title bar.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.os.Bundle;
import android.webkit.WebView;

import cn.jaltevex.smartSealForHS10.R;

public class AuditorHelpActivity extends TitleBarActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auditor_help);
        setTitleBarText("使用说明");
        webView = (WebView) findViewById(R.id.wv_auditor_help);
        webView.loadUrl("file:///android_asset/README_Phone/README_Phone.html");
    }
}
