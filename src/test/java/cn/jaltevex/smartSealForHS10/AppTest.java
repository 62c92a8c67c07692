package cn.jaltevex.smartSealForHS10;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jaltevex.smartSealForHS10.activity.LoginActivity;
import cn.jaltevex.smartSealForHS10.activity.StampActivity;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.constants.UrlConstants;
import cn.jaltevex.smartSealForHS10.service.BluetoothLeService;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import sealdevice.SealDevice;
import sealserver.SealServer;

/**
 * Base of the app's tests: the server stand-in runs on a free port and the app's private server
 * setting points at it, the app's permissions are granted, and helpers drive the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected SealServer server;
    protected String serverUrl;
    private final List<SealDevice> seals = new ArrayList<>();
    private ServiceController<BluetoothLeService> bluetoothService;
    private int servicesSeen;
    private long lastTap;

    @Before
    public void startServer() throws Exception {
        freshPreferences();
        forgetFileProviderRoots();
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
        for (SealDevice seal : seals) {
            seal.switchOff();
        }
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

    /** FileProvider keeps its roots across tests, while each test has its own external storage. */
    private static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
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

    /** A tap at least 2 s after the last (the stamp buttons drop faster taps). */
    protected void tap(View view) {
        long wait = lastTap + 2100 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        lastTap = System.currentTimeMillis();
        view.performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * The message of the latest toast. ShowToast shows every message in one toast, made once with
     * the first message, by changing the text of its own view, which is read here.
     */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        return view != null ? ((TextView) view.findViewById(R.id.tv_toast)).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    /** Opens the login screen, past the consent already given, once the server's base data is in. */
    protected LoginActivity openLogin() {
        SPUtil.setBoolean("read_agreement", true);
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // what earlier screens started is not what this login starts
        }
        String versionCheck = "/api/v1/public/equip/app/newVersion";
        int checked = Collections.frequency(server.store.calls, versionCheck);
        LoginActivity login = start(LoginActivity.class, new Intent(app(), LoginActivity.class));
        idleUntil("the base data and version check", () -> Collections.frequency(server.store.calls, versionCheck) > checked);
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /**
     * StampActivity of common's application, as the list and the detail start it, once the seal is
     * connected and its keys checked.
     */
    protected ActivityController<StampActivity> stampScreen(String id) {
        login("common", "123456");
        JsonObject a = server.store.find("applications", "sealApplyId", id);
        Intent intent = new Intent(app(), StampActivity.class).putExtra("sealApplyId", id)
                .putExtra("macAddress", a.get("sealEquipBlueToothMac").getAsString())
                .putExtra("equipSn", a.get("embenedSn").getAsString());
        ActivityController<StampActivity> controller = Robolectric.buildActivity(StampActivity.class, intent).setup();
        runUntil("the seal ready", () -> GlobalData.isKeyVarify && GlobalData.isConnect);
        return controller;
    }

    /** Logs in on the login screen as the user and returns the intent of the home screen it opens. */
    protected Intent login(String username, String password) {
        LoginActivity login = openLogin();
        type(login, R.id.login_et_username, username);
        type(login, R.id.login_et_psw, password);
        click(login, R.id.btn_login);
        return nextStarted(login);
    }

    /**
     * The phone's Bluetooth on, and the seal stand-in of this address and 15-character serial
     * switched on, with the keys that the server holds for it (a fresh seal's if none); it is
     * switched off after the test. The app's Bluetooth flags start cleared.
     */
    protected SealDevice seal(String address, String serial) {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        GlobalData.isConnect = false;
        GlobalData.isConnecting = false;
        GlobalData.isKeyVarify = false;
        BluetoothLeService.isConnecting = false;
        SealDevice seal = new SealDevice(address, serial);
        JsonObject keys = server.store.object("sealKeys").getAsJsonObject(serial);
        if (keys != null) {
            seal.maintenanceKeys(sealKey(keys, "firstMkey"), sealKey(keys, "secondMkey"));
            if (keys.has("firstWKey")) {
                seal.workKeys(sealKey(keys, "firstWKey"), sealKey(keys, "secondWKey"));
            }
        }
        seals.add(seal);
        return seal.switchOn();
    }

    /** The server's "ddd" is the factory's (zero) key. */
    private static String sealKey(JsonObject keys, String name) {
        String key = keys.get(name).getAsString();
        return "ddd".equals(key) ? null : key;
    }

    /**
     * Like idleUntil, with the main looper's clock going (the Bluetooth link waits on it) and the
     * BluetoothLeService starts that the app makes run, as Robolectric only records them.
     */
    protected void runUntil(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 30_000_000_000L;
        while (true) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Each start of BluetoothLeService goes to one instance, created on the first, as on Android. */
    private void runStartedServices() {
        List<Intent> started = shadowOf(app()).getAllStartedServices();
        for (; servicesSeen < started.size(); servicesSeen++) {
            Intent intent = started.get(servicesSeen);
            if (BluetoothLeService.class.getName().equals(intent.getComponent().getClassName())) {
                if (bluetoothService == null) {
                    bluetoothService = Robolectric.buildService(BluetoothLeService.class, intent).create();
                }
                bluetoothService.withIntent(intent).startCommand(0, servicesSeen + 1);
            }
        }
    }
}
