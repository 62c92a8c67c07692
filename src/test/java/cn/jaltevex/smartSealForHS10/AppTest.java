package cn.jaltevex.smartSealForHS10;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.activity.LoginActivity;
import cn.jaltevex.smartSealForHS10.constants.UrlConstants;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import sealserver.SealServer;

/**
 * Base of the app's tests: the server stand-in runs on a free port and the app's private server
 * setting points at it, the app's permissions are granted, and helpers drive the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected SealServer server;
    protected String serverUrl;

    @Before
    public void startServer() throws Exception {
        freshPreferences();
        server = new SealServer();
        serverUrl = "http://127.0.0.1:" + server.start(0);
        SPUtil.setString("server_type", "private");
        SPUtil.setString("ip_address", serverUrl);
        UrlConstants.ROOTURL = serverUrl;
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * SPUtil keeps the preferences of the first application it met, while Robolectric makes a new
     * application for each test: bind it to this test's empty preferences.
     */
    public static void freshPreferences() throws ReflectiveOperationException {
        Field prefs = SPUtil.class.getDeclaredField("mSharedPreferences");
        prefs.setAccessible(true);
        prefs.set(null, PreferenceManager.getDefaultSharedPreferences(app()));
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity that the given one starts, waiting for it. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        idleUntil("an activity started by " + activity.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** Opens the login screen, past the consent already given, once the server's base data is in. */
    protected LoginActivity openLogin() {
        SPUtil.setBoolean("read_agreement", true);
        String versionCheck = "/api/v1/public/equip/app/newVersion";
        int checked = Collections.frequency(server.store.calls, versionCheck);
        LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        idleUntil("the base data and version check", () -> Collections.frequency(server.store.calls, versionCheck) > checked);
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Logs in on the login screen as the user and returns the intent of the home screen it opens. */
    protected Intent login(String username, String password) {
        LoginActivity login = openLogin();
        type(login, R.id.login_et_username, username);
        type(login, R.id.login_et_psw, password);
        click(login, R.id.btn_login);
        return nextStarted(login);
    }
}
