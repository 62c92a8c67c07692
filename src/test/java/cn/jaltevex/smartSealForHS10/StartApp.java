/*
 * Points the app at a server address, grants the runtime permissions it asks for, and builds
 * LoginActivity from a launcher intent. It then accepts the consent dialog and pumps the main
 * looper for a few seconds of real time. Finally it prints the text of every visible view on the
 * consent dialog and on the login screen.
 */
package cn.jaltevex.smartSealForHS10;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.activity.LoginActivity;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its launcher does, against the server at -Dseal.server (the stand-in started as
 * README says), agrees to the first-run consent, and prints what each screen shows. Run by README's
 * start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        SPUtil.setString("server_type", "private");
        SPUtil.setString("ip_address", System.getProperty("seal.server", "http://127.0.0.1:8090"));
        // Granting these permissions up front means any permission check on the screens finds them
        // already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Activity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        print("consent dialog", consent.getWindow().getDecorView());
        consent.findViewById(R.id.tv_select_dialog_ok).performClick();
        // Each of the 100 rounds runs whatever the main looper has queued, then sleeps 30 ms, for
        // about 3 s of real time in all. This gives work on other threads, such as network
        // replies, time to post back to the main looper.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        print(login.getClass().getSimpleName(), login.getWindow().getDecorView());
    }

    private static void print(String screen, View root) {
        System.out.println("=== " + screen);
        printTree(root);
    }

    /**
     * Walks the tree depth-first, parent before children. A view that is INVISIBLE or GONE is
     * skipped along with its whole subtree. Text shows as is, an empty field shows its hint in
     * parentheses, an EditText is wrapped in brackets, and newlines are flattened. For example, an
     * empty EditText with hint "账号" prints "[(账号)]".
     */
    private static void printTree(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty()) {
                System.out.println((view instanceof EditText ? "[" + shown + "]" : shown).replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTree(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
