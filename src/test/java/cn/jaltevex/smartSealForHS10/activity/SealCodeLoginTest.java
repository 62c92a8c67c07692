/*
 * Tests the two ways to reach stamping without an account login: a seal code typed into a dialog
 * on the login screen, and a code handed to the login screen in its launch intent. Each test reads
 * the application's current code from the server's store, so no code is hard-coded. It then drives
 * the login screen and checks the started intent, the toasts and the API paths that the server
 * recorded. The OA test starts a second SealServer on port 8100 and sets static state through the
 * app. Its finally block stops that server and clears GlobalData.fromOA whatever the assertions
 * do.
 */
package cn.jaltevex.smartSealForHS10.activity;

import static cn.jaltevex.smartSealForHS10.activity.LoginActivityTest.startedClass;
import static cn.jaltevex.smartSealForHS10.activity.LoginActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.jaltevex.smartSealForHS10.AppTest;
import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.constants.UrlConstants;
import cn.jaltevex.smartSealForHS10.fragment.StampCountLimitFragment;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sealserver.SealServer;

/** The ways straight to stamping: a seal code on the login screen, and the OA system's entry. */
public class SealCodeLoginTest extends AppTest {

    /**
     * Reads the flowCode field of the application row whose sealApplyId matches, as the server
     * seeded it.
     */
    private static String flowCode(SealServer server, String sealApplyId) {
        return server.store.find("applications", "sealApplyId", sealApplyId).get("flowCode").getAsString();
    }

    /**
     * Searches depth-first for the first EditText in a view tree and returns null if there is
     * none. The loop condition checks for ViewGroup on each pass, so a leaf view that is not an
     * EditText skips the loop.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the seal-code button and confirms the code in its dialog. */
    private static void enterSealCode(LoginActivity login, String code) {
        // The dialog is taken as the latest one shown, so the click must be what opened it; its
        // text field is found by walking the dialog's window instead of by id.
        click(login, R.id.btn_flowCode);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aSealCodeLogsInAndOpensStampingForItsApplication() {
        LoginActivity login = openLogin();
        // The code belongs to application a-1, so the started screen must carry that id back.
        String code = flowCode(server, "a-1");
        enterSealCode(login, code);
        Intent stamp = nextStarted(login);
        assertEquals(StampActivity.class.getName(), startedClass(stamp));
        assertEquals("a-1", stamp.getStringExtra("sealApplyId"));
        // The same address that the Bluetooth tests use for the bound seal, which comes from the
        // application.
        assertEquals("00:11:22:33:44:55", stamp.getStringExtra("macAddress"));
        // The screen must have resolved the code on the server rather than locally.
        assertTrue(server.store.calls.contains("/api/v1/sealApply/flowCode/" + code));
    }

    @Test
    public void anEmptyUnknownOrUnusableSealCodeIsRefused() {
        LoginActivity login = openLogin();
        // An empty code is refused with a toast; the later checks show that no screen starts.
        enterSealCode(login, "");
        waitForToast("请输入用印码");
        // An unknown code returns the server's error text, shown with its status prefix.
        enterSealCode(login, "999999");
        waitForToast("500:用印码不存在");
        // Application a-5 has a real code, but the app refuses it after the lookup.
        enterSealCode(login, flowCode(server, "a-5"));
        waitForToast("用印码不可用");
        // None of the three attempts may have started any screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theOaEntryOpensStampingWithItsFixedAccount() throws Exception {
        SealServer oa = new SealServer();
        oa.start(8100);
        try {
            String code = flowCode(oa, "a-2");
            // a user who agreed before: the login screen must not go on to its own start-up
            SPUtil.setBoolean("read_agreement", true);
            // The code arrives as the intent extra "flowCode" instead of through the dialog.
            LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class).putExtra("flowCode", code));
            // On this entry the login screen finishes itself at once, after handing off.
            assertTrue(login.isFinishing());
            // The entry switches the app's root URL to the OA server before any request.
            assertEquals("http://oa-server.example:8100", UrlConstants.ROOTURL);
            Intent intent = nextStarted(login);
            assertEquals(StampActivity.class.getName(), startedClass(intent));

            StampActivity stamp = start(StampActivity.class, intent);
            // The stamp screen fills its base container only after the code's application has
            // loaded.
            idleUntil("the seal-code application", () -> stamp.getSupportFragmentManager().findFragmentById(R.id.rl_stamp_base) != null);
            assertTrue(stamp.getSupportFragmentManager().findFragmentById(R.id.rl_stamp_base) instanceof StampCountLimitFragment);
            // A session on the OA server belongs to the fixed account "oa_user".
            assertTrue(oa.store.sessions.containsValue("oa_user"));
            assertTrue(oa.store.calls.contains("/api/v1/sealApply/flowCode/" + code));
            // The base-data request belongs to the login screen's own start-up, so its absence
            // shows that the start-up was skipped.
            assertFalse(oa.store.calls.contains("/api/v1/public/system/baseData"));
        } finally {
            // Stopping the extra server and clearing fromOA keeps later tests on the default
            // server and the normal login path.
            oa.stop();
            GlobalData.fromOA = null;
        }
    }
}
