/*
 * Tests the `SmartSeal` application: its start-up installs `CrashHandler` as the default uncaught
 * exception handler, takes `UrlConstants.ROOTURL` from stored preferences, and registers a
 * receiver that clears the `GlobalData` connection flags on a GATT disconnect broadcast. A second
 * test starts a local `SealServer`, which the `@After` method stops, and checks that a crash is
 * written to a file and uploaded before the next handler runs.
 */
package cn.jaltevex.smartSealForHS10.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.jaltevex.smartSealForHS10.AppTest;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.constants.UrlConstants;
import cn.jaltevex.smartSealForHS10.utils.CrashHandler;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sealserver.SealServer;

@RunWith(RobolectricTestRunner.class)
public class SmartSealTest {

    private SealServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void startTakesTheStoredServerAndInstallsTheCrashHandlerAndDisconnectReceiver() throws Exception {
        SmartSeal app = (SmartSeal) RuntimeEnvironment.getApplication();
        // Robolectric has already created the application, so the handler comes from its first
        // `onCreate`.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        AppTest.freshPreferences();
        // With fresh preferences, `onCreate` falls back to the public portal address.
        app.onCreate();
        assertEquals("https://portal.example", UrlConstants.ROOTURL);
        SPUtil.setString("server_type", "private");
        app.changeIp("http://127.0.0.1:8090");
        // After a private server is chosen and its address set, `onCreate` reads that address
        // back.
        app.onCreate();
        assertEquals("http://127.0.0.1:8090", UrlConstants.ROOTURL);

        // All three flags start true, so the assertion proves the receiver clears each one.
        GlobalData.isConnect = GlobalData.isKeyVarify = GlobalData.isConnecting = true;
        app.sendBroadcast(new Intent("com.seal.le.ACTION_GATT_DISCONNECTED"));
        // Idling the main looper delivers the broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GlobalData.isConnect || GlobalData.isKeyVarify || GlobalData.isConnecting);
    }

    @Test
    public void anUncaughtExceptionIsKeptAndUploaded() throws Exception {
        SmartSeal app = (SmartSeal) RuntimeEnvironment.getApplication();
        server = new SealServer();
        // `start(0)` returns the port the server listens on, which becomes the upload target.
        UrlConstants.ROOTURL = "http://127.0.0.1:" + server.start(0);
        // the system's handler, next in line, ends the process: what is not uploaded by then is lost
        List<Integer> uploadedWhenTheProcessEnds = new ArrayList<>();
        // This lambda stands in for the next handler and records how many logs had been uploaded
        // when it ran; it must be set before `init` so `CrashHandler` takes it as the next
        // handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uploadedWhenTheProcessEnds.add(server.store.appLogs.size()));
        CrashHandler.getInstance().init(app);

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom in a worker");
        });
        crashing.start();
        // `join` waits until the handler chain has run on the crashing thread.
        crashing.join();
        Thread.setDefaultUncaughtExceptionHandler(null);
        // The handler is installed again with no recording lambda behind it.
        CrashHandler.getInstance().init(app);

        File[] logs = new File(app.getFilesDir(), "crash").listFiles();
        assertEquals(1, logs.length);
        // The next handler ran once, with the crash log already uploaded.
        assertEquals(Collections.singletonList(1), uploadedWhenTheProcessEnds);
        assertTrue(server.store.appLogs.get(0).contains("IllegalStateException: boom in a worker"));
    }
}
