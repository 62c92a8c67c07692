/*
 * Shows an attachment whose relative path arrives in the url intent extra, and picks how to
 * display it from the file suffix. Images are drawn inside an inline HTML page, and office
 * documents open through an online viewer. PDFs load a bundled asset page, which gets the file URL
 * through a JavaScript bridge registered as client. The pre, next and before handlers run script
 * functions through javascript: URLs, so they act on whatever page the view currently holds.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.constants.UrlConstants;

import java.util.Locale;

public class EnclosurePreviewActivity extends TitleBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enclosure_preview);
        setTitleBarText("附件预览");
        webView = (WebView) findViewById(R.id.enclosure_webview);
        // Every suffix check uses endsWith, which is case-sensitive, so a path ending in .JPG or
        // .PDF matches no branch and nothing is loaded.
        file_url = UrlConstants.ROOTURL + getIntent().getStringExtra("url");
        if (file_url.endsWith(".jpg")
                || file_url.endsWith(".png")
                || file_url.endsWith(".jpeg")) {
            // htmlEncode escapes quotes and angle brackets, so the URL stays inside the src
            // attribute.
            webView.loadDataWithBaseURL(null,
                    "<img  src=\"" + TextUtils.htmlEncode(file_url) + "\">",
                    "text/html",
                    "charset=UTF-8", null);
        } else if (!file_url.startsWith("https://view.officeapps.live.com/op/view.aspx?src=")
                && (file_url.endsWith(".doc")
                || file_url.endsWith(".docx")
                || file_url.endsWith(".xls")
                || file_url.endsWith(".xlsx")
                || file_url.endsWith(".ppt")
                || file_url.endsWith(".pptx"))) {
            // The startsWith test keeps a URL that already points at the viewer from being
            // prefixed a second time.
            webView.loadUrl("https://view.officeapps.live.com/op/view.aspx?src="
                    + file_url);
        } else if (file_url.endsWith(".pdf")) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//设置缓存
            webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setJavaScriptEnabled(true);//允许使用js
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportZoom(true);//支持缩放，默认为true。是下面那个的前提。
            webSettings.setBuiltInZoomControls(true);//设置内置的缩放控件。若为false，则该WebView不可缩放
            webSettings.setDomStorageEnabled(true);//设置支持js调用的dom
            // The bridge is registered before loadUrl because an added interface object becomes
            // visible to page script on the next page load.
            webView.addJavascriptInterface(new JsObject(this, file_url), "client");
            webView.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);
                }
            });
            webView.loadUrl("file:///android_asset/pdf.html");
            webView.setWebViewClient(new WebViewClient() {
                // Loading the link in the same view and returning true keeps navigation inside
                // this WebView.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                public void onPageStarted(WebView view, String url, Bitmap facIcon) {
                    super.onPageStarted(view, url, facIcon);
                }

                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });
        } else if (file_url.endsWith(".txt")) {

        }
    }

    WebView webView;
    String file_url;


    /**
     * 加载PDF文件
     *
     * @param view
     */
    public void pre(View view) {
        // Runs getpdf2 in the loaded page and passes the file URL as a quoted script literal.
        String url = "javascript: getpdf2(" + toJsStringLiteral(file_url) + ")";
        webView.loadUrl(url);
    }

    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 128 && Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.append("'").toString();
    }


    /**
     * 下一页
     *
     * @param view
     */
    public void next(View view) {
        webView.loadUrl("javascript: goNext()");
    }

    /**
     * 上一页
     *
     * @param view
     */
    public void before(View view) {
        webView.loadUrl("javascript: goPrevious()");
    }

    /**
     * Exposed to page script under the name client; dismissProgress just returns the URL this
     * object was built with.
     */
    class JsObject {
        Activity mActivity;
        String url;

        public JsObject(Activity activity, String url) {
            this.mActivity = activity;
            this.url = url;
        }

        @JavascriptInterface
        public String dismissProgress() {
            return url;
        }
    }
}
