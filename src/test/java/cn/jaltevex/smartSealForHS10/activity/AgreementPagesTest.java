package cn.jaltevex.smartSealForHS10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.AppTest;
import cn.jaltevex.smartSealForHS10.R;

import org.junit.Test;

import java.io.InputStream;
import java.util.Scanner;

/** The agreement, privacy, user-protocol and instruction pages, each opened from its link. */
public class AgreementPagesTest extends AppTest {

    /**
     * Reads the URL last passed to the WebView through Robolectric's shadow; nothing is rendered,
     * so only the requested address is checked.
     */
    private static String loaded(Activity page, int webView) {
        return shadowOf((WebView) page.findViewById(webView)).getLastLoadedUrl();
    }

    /**
     * The "\\A" delimiter matches only at the start of input, so next() returns the whole stream
     * as one token. An empty asset would throw NoSuchElementException, and a missing one fails at
     * open.
     */
    private static String asset(String path) throws Exception {
        try (InputStream in = app().getAssets().open(path)) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void eachPageOpensFromItsLinkAndLoadsItsPage() throws Exception {
        SetServerIpActivity setIp = start(SetServerIpActivity.class, new Intent(app(), SetServerIpActivity.class));
        TextView consent = setIp.findViewById(R.id.tv_set_server_agree);
        // Spans come back in text order, so links[0] is the first link in the consent sentence and
        // links[1] the second; the asserts below rely on that order.
        ClickableSpan[] links = ((Spanned) consent.getText()).getSpans(0, consent.length(), ClickableSpan.class);
        // Calling onClick on the span directly needs no touch events; the intent it starts is then
        // read with nextStarted.
        links[0].onClick(consent);
        SecretActivity secret = start(SecretActivity.class, nextStarted(setIp));
        assertEquals("http://test.policy-host.example:8110/privacy-secret.html", loaded(secret, R.id.secret_webview));
        links[1].onClick(consent);
        AgreementActivity agreement = start(AgreementActivity.class, nextStarted(setIp));
        assertEquals("http://docs.example:8110/privacy-agreement.html", loaded(agreement, R.id.agreement_webview));

        RegisterSubmitActivity register = start(RegisterSubmitActivity.class,
                new Intent(app(), RegisterSubmitActivity.class).putExtra("SN", "4853313041303030"));
        click(register, R.id.tv_register_pro);
        UserProtocolActivity protocol = start(UserProtocolActivity.class, nextStarted(register));
        assertEquals("file:///android_asset/jaltevex_user_protocol.html", loaded(protocol, R.id.tv_user_protocol_webview));
        assertTrue(asset("jaltevex_user_protocol.html").contains("<title>用户协议</title>"));

        // openLogin is used here instead of building LoginActivity directly; the help icon is
        // tapped on the screen it returns.
        LoginActivity login = openLogin();
        click(login, R.id.iv_use_helper);
        InstructionActivity instruction = start(InstructionActivity.class, nextStarted(login));
        assertEquals("file:///android_asset/README_Phone/README_Phone.html", loaded(instruction, R.id.instruction_webview));
        assertTrue(asset("README_Phone/README_Phone.html").contains("<title>使用说明</title>"));
    }
}
