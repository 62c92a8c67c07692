/*
 * Exercises stamping with a simulated seal against the test server. It covers count-limited and
 * time-limited screens, fault alarms, refusals by the server, photos after stamping, and results
 * and alarms kept while offline and sent later. The tests mostly follow one path: make the seal,
 * open a stamp screen, feed GPS fixes until the screen's location listener has one, tap the stamp
 * image until the seal unlocks, press the seal, then poll the server's store for records, alarms
 * or photo paths. Setup clears DbControl's static instance and mounts external storage; teardown
 * puts back the uncaught-exception handler saved in setup. Uploads run by replaying the recorded
 * UploadImageService starts on one built service.
 */
package cn.jaltevex.smartSealForHS10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.AppTest;
import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.db.DbControl;
import cn.jaltevex.smartSealForHS10.db.ImageBean;
import cn.jaltevex.smartSealForHS10.fragment.StampImgFragment;
import cn.jaltevex.smartSealForHS10.service.UploadImageService;
import cn.jaltevex.smartSealForHS10.view.NewCameraPreview;
import cn.pelveno.localalbum.common.LocalImageHelper;
import cn.pelveno.localalbum.ui.ImageScrollView;
import cn.pelveno.localalbum.ui.LocalAlbum;
import cn.pelveno.localalbum.ui.NoAddImageScrollView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import sealdevice.SealDevice;

/** Stamping with the seal: count- and time-limited, post-stamp photos, offline reports. */
public class StampingWithSealTest extends AppTest {
    private static final String MAC = "00:11:22:33:44:55";
    private static final String SERIAL = "HS10A0001000000";
    /**
     * The default handler as it was when the test started, put back after each test.
     */
    private Thread.UncaughtExceptionHandler crashHandler;

    /**
     * DbControl keeps the database of the first application it met: give it this test's. The
     * phone's storage is mounted, with the app's folders on it, where the photos go.
     */
    @Before
    public void freshDatabase() throws ReflectiveOperationException {
        // Setting the static field to null makes the next DbControl.getInstance build a new
        // database for this test's application.
        Field instance = DbControl.class.getDeclaredField("dbControl");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Pointing the public storage directory at the external storage root gives the photo
        // folders somewhere to be created.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        crashHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * The AMap location SDK puts its crash handler in front of the app's: take it away, or the
     * next test's application start would chain the app's handler behind it, in a circle.
     */
    @After
    public void appCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    @Test
    public void aCountLimitedApplicationIsStampedReportedAndPhotographed() throws IOException {
        SealDevice seal = seal(MAC, SERIAL);
        // With autoPhoto set to "1", the screen takes a photo by itself after the stamp.
        application("a-1").addProperty("autoPhoto", "1");
        ActivityController<StampActivity> controller = stampScreen("a-1");
        StampActivity screen = controller.get();
        // The seeded a-1 allows 3 uses.
        assertEquals("可申请授权: 3 次", text(screen, R.id.tv_stamp_times_times));
        NewCameraPreview preview = screen.findViewById(R.id.ncp_stamp_camera_view);
        assertTrue(shown(preview));
        // Each callback registered on the fake surface holder is called by hand, so the camera
        // preview gets its surface.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }

        unlock(screen, fragment(screen), seal);
        // press returns true only if the seal let the press through.
        assertTrue(seal.press());
        runUntil("the stamp reported", () -> records("a-1").size() == 1);
        NoAddImageScrollView photos = screen.findViewById(R.id.isv_stamp_scroll_view);
        runUntil("the photo taken", () -> photos.getFiles().size() == 1);
        // One reported stamp takes the count from 3 to 2, on the screen and on the server alike.
        assertEquals("可申请授权: 2 次", text(screen, R.id.tv_stamp_times_times));
        assertEquals(2, application("a-1").get("remainTimes").getAsInt());
        // The record id ties the later photo to this stamp.
        String recordId = records("a-1").get(0).getAsJsonObject().get("sealRecordId").getAsString();

        click(screen, R.id.tv_stamp_times_exit);
        runUntil("the screen closed", screen::isFinishing);
        // Leaving the screen locks the seal again.
        assertTrue(seal.isLocked());

        // a photo after stamping for the same record, on the page that the stamping page opens for them;
        // the album names the camera's files by the second
        String autoPhoto = photos.getFiles().get(0).getPath();
        // Without this wait, a photo taken in the same second would get the same file name, and
        // the checks below for distinct paths would fail.
        runUntil("the next second", () -> !autoPhoto.endsWith(
                new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss'.jpg'", Locale.CHINA).format(new Date())));
        Bundle bundle = new Bundle();
        bundle.putString("applyId", "a-1");
        bundle.putStringArrayList("recordIds", new ArrayList<>(Collections.singletonList(recordId)));
        // The photo page is opened directly with this record's id, as the stamping page would open
        // it.
        screen.changeFragment(StampImgFragment.getInstance(bundle), false, R.id.rl_stamp_base);
        runUntil("the photo page", () -> fragment(screen) instanceof StampImgFragment);
        String postStampPhoto = shootPostStampPhoto(screen);
        click(screen, R.id.tv_stamp_upload_picture);
        // The screen is destroyed before the uploads run, as when a user leaves after tapping
        // upload.
        controller.pause().stop().destroy();
        runUploads();
        // picIds gains one comma-separated id for each uploaded photo, so two entries mean that
        // both arrived.
        runUntil("both photos uploaded", () -> record("a-1", recordId).get("picIds").getAsString().split(",").length == 2);
        String[] paths = record("a-1", recordId).get("sealRecordsPicPath").getAsString().split(",");
        assertNotEquals(paths[0], paths[1]);
        String[] ids = record("a-1", recordId).get("picIds").getAsString().split(",");
        assertNotEquals(ids[0], ids[1]);
        // The two sets compare the served bytes with the bytes that ImageBean reads from each
        // local file, in any order; a sent set of size 2 shows that the two photos differ.
        Set<String> served = new HashSet<>(), sent = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            served.add(Base64.getEncoder().encodeToString(download(paths[i])));
        }
        for (String photo : new String[]{autoPhoto, postStampPhoto}) {
            ImageBean bean = new ImageBean();
            bean.setPaths(photo);
            sent.add(Base64.getEncoder().encodeToString(bean.getValue()));
        }
        assertEquals(2, sent.size());
        assertEquals(sent, served);
    }

    @Test
    public void bytesOutsideAFrameDoNotHoldUpTheSealsReports() {
        SealDevice seal = seal(MAC, SERIAL);
        ActivityController<StampActivity> controller = stampScreen("a-1");
        StampActivity screen = controller.get();
        unlock(screen, fragment(screen), seal);
        // A lone byte outside any frame reaches the app before the press; the press must still be
        // reported.
        seal.notifyBytes((byte) 0x55);
        assertTrue(seal.press());
        runUntil("the stamp reported", () -> records("a-1").size() == 1);
        controller.pause().stop().destroy();
    }

    @Test
    public void aStampThatTheSealFaultsIsNotCountedAndRaisesAnAlarm() {
        SealDevice seal = seal(MAC, SERIAL);
        ActivityController<StampActivity> controller = stampScreen("a-1");
        StampActivity screen = controller.get();
        unlock(screen, fragment(screen), seal);
        // The seal reports a fault during the stamp instead of a normal result.
        seal.report(0x05);
        runUntil("the alarm", () -> sentAlarms().size() == 1);
        assertEquals("8020-用印异常", toast());
        JsonObject alarm = sentAlarms().get(0).getAsJsonObject();
        // The fault reaches the server as alarm message "45", tied to the application by
        // processId.
        assertEquals("45", alarm.get("alarmMsg").getAsString());
        assertEquals("a-1", alarm.get("processId").getAsString());
        // The faulted stamp adds no record and leaves the count at 3.
        assertEquals(0, records("a-1").size());
        assertEquals("可申请授权: 3 次", text(screen, R.id.tv_stamp_times_times));
        controller.pause().stop().destroy();
    }

    @Test
    public void theLastUseEndsACountLimitedApplication() {
        SealDevice seal = seal(MAC, SERIAL);
        // With one use left, this stamp is the last one.
        application("a-1").addProperty("remainTimes", 1);
        ActivityController<StampActivity> controller = stampScreen("a-1");
        StampActivity screen = controller.get();
        unlock(screen, fragment(screen), seal);
        assertTrue(seal.press());
        runUntil("the stamp reported", () -> records("a-1").size() == 1);
        assertEquals("可申请授权: 0 次", text(screen, R.id.tv_stamp_times_times));
        // At zero the stop button is hidden.
        assertFalse(shown(screen.findViewById(R.id.iv_stamp_stop_stamp)));

        // Another tap is refused by the app with a toast, and the seal stays locked.
        tapStamp(screen);
        runUntil("the refusal", () -> "剩余次数为0，不能用印".equals(toast()));
        assertTrue(seal.isLocked());
        controller.pause().stop().destroy();
    }

    @Test
    public void aStampThatTheServerRefusesCanBeTriedAgain() {
        SealDevice seal = seal(MAC, SERIAL);
        ActivityController<StampActivity> controller = stampScreen("a-1");
        StampActivity screen = controller.get();
        // The fix is fed without tapping, so the tap below is the only one, made after the
        // application has been voided.
        runUntil("a location fix", () -> {
            gpsFix();
            return located(fragment(screen));
        });
        // The application is voided on the server after the screen has loaded, so the refusal
        // comes from the tap's request.
        application("a-1").addProperty("isValid", "1");
        tapStamp(screen);
        runUntil("the refusal", () -> "500:该申请已失效".equals(toast()));
        // After the refusal the stamp image is clickable again, so the user can retry.
        assertTrue(screen.findViewById(R.id.iv_stamp_times_stamp).isClickable());
        assertTrue(seal.isLocked());
        controller.pause().stop().destroy();
    }

    @Test
    public void aTimeLimitedApplicationIsStampedWithinItsWindow() {
        SealDevice seal = seal(MAC, SERIAL);
        // This test logs in itself before building the time-limited screen.
        login("common", "123456");
        ActivityController<StampTimeLimitActivity> controller = timeLimitScreen("a-2");
        StampTimeLimitActivity screen = controller.get();
        assertEquals("用印开始时间: 2026-01-01 08:00:00\n用印结束时间: 2030-12-31 18:00:00", text(screen, R.id.tv_stamp_times_times));
        tapStamp(screen);
        // The first tap brings up the reconnect dialog; confirming it connects and verifies the
        // seal before the real stamp.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_dialog_ok).performClick();
        runUntil("the seal ready", () -> GlobalData.isKeyVarify && GlobalData.isConnect);
        // The activity itself holds the latitude field here, so it is passed as the object that
        // locates.
        unlock(screen, screen, seal);
        assertTrue(seal.press());
        // This screen confirms the report with a toast, which the test waits for before reading
        // the records.
        runUntil("the stamp reported", () -> "盖章结果已上报".equals(toast()));
        assertEquals(1, records("a-2").size());
        controller.pause().stop().destroy();
    }

    @Test
    public void aTimeLimitedApplicationIsRefusedOutsideItsWindow() {
        SealDevice seal = seal(MAC, SERIAL);
        // The window's end is moved earlier, so that this tap falls outside the window.
        application("a-2").addProperty("applyEndTimeReal", "2026-02-01 18:00:00");
        login("common", "123456");
        ActivityController<StampTimeLimitActivity> controller = timeLimitScreen("a-2");
        StampTimeLimitActivity screen = controller.get();
        tapStamp(screen);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_dialog_ok).performClick();
        runUntil("the seal ready", () -> GlobalData.isKeyVarify && GlobalData.isConnect);
        // The number of commands of this kind sent so far; the refused tap must not send another
        // one.
        long serialAsked = seal.commands().stream().filter(c -> c == 0x04).count();
        tapStamp(screen);
        assertEquals("已超过用印时间", toast());
        // Outside the window the stamp image stops taking taps.
        assertFalse(screen.findViewById(R.id.iv_stamp_times_stamp).isClickable());
        assertEquals(serialAsked, seal.commands().stream().filter(c -> c == 0x04).count());
        assertTrue(seal.isLocked());
        controller.pause().stop().destroy();
    }

    @Test
    public void photosTakenAfterStampingGoToTheirStampRecords() throws Exception {
        SealDevice seal = seal(MAC, SERIAL);
        ActivityController<StampActivity> controller = stampScreen("a-1");
        StampActivity screen = controller.get();
        unlock(screen, fragment(screen), seal);
        assertTrue(seal.press());
        runUntil("the stamp reported", () -> records("a-1").size() == 1);
        String recordId = records("a-1").get(0).getAsJsonObject().get("sealRecordId").getAsString();
        click(screen, R.id.tv_stamp_times_exit);
        // Without autoPhoto, leaving the stamp page opens the photo page for the stamp's records.
        runUntil("the photo page", () -> fragment(screen) instanceof StampImgFragment);
        shootPostStampPhoto(screen);
        click(screen, R.id.tv_stamp_upload_picture);
        // Tapping upload closes the screen; the upload itself runs in the service.
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        runUploads();
        // The photo's path on the server includes the record id that it was uploaded for.
        runUntil("the photo uploaded", () -> record("a-1", recordId).get("sealRecordsPicPath").getAsString().contains(recordId));
    }

    @Test
    public void resultsAndAlarmsThatCouldNotBeSentAreSentLater() {
        SealDevice seal = seal(MAC, SERIAL);
        ActivityController<StampActivity> controller = stampScreen("a-1");
        StampActivity screen = controller.get();
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so that it can be put back after the offline part.
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        unlock(screen, fragment(screen), seal);
        // With no active network, the report after the press fails with a coded toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(seal.press());
        runUntil("the report failed", () -> String.valueOf(toast()).startsWith("8026-"));
        // The seal locks even though the result could not be sent.
        runUntil("the seal locked", seal::isLocked);
        seal.report(0x05);
        // A fault raised while offline is kept in the local warning table.
        runUntil("the alarm kept", () -> DbControl.getInstance().selectWarningData().size() == 1);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        unlock(screen, fragment(screen), seal);
        assertTrue(seal.press());
        // Back online, a second stamp is reported at once, while the stored first stamp and the
        // alarm are still not sent.
        runUntil("the second stamp reported", () -> records("a-1").size() == 1);
        assertEquals(0, sentAlarms().size());

        click(screen, R.id.tv_stamp_times_exit);
        runUntil("the photo page", () -> fragment(screen) instanceof StampImgFragment);
        // Breaking off from the photo page needs a confirm; once the screen is gone, the kept
        // alarm is sent and its row removed.
        click(screen, R.id.tv_stamp_break);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_dialog_ok).performClick();
        controller.pause().stop().destroy();
        runUntil("the alarm sent and its row removed", () -> sentAlarms().size() == 1
                && DbControl.getInstance().selectWarningData().isEmpty());

        // Opening the login screen sends the stored first stamp, which makes two records and
        // removes its local row.
        openLogin();
        runUntil("the first stamp sent and its row removed", () -> records("a-1").size() == 2
                && DbControl.getInstance().selectSealInfoData().isEmpty());
        // Two stamps on the seeded 3 leave 1.
        assertEquals(1, application("a-1").get("remainTimes").getAsInt());
        // the alarm as the seal raised it, during the first stamp
        JsonObject alarm = sentAlarms().get(0).getAsJsonObject();
        assertEquals("45", alarm.get("alarmMsg").getAsString());
        assertEquals(SERIAL, alarm.get("ascSn").getAsString());
        // The second record in the list is the stamp sent late, which is the stamp the alarm
        // belongs to.
        assertEquals(records("a-1").get(1).getAsJsonObject().get("sealRecordId"), alarm.get("uniqueIdentifier"));
        assertFalse(alarm.get("alarmTimeStart").getAsString().isEmpty());
    }

    private JsonObject application(String id) {
        return server.store.find("applications", "sealApplyId", id);
    }

    /** The alarms that the app sent (the server's seeds aside). */
    private JsonArray sentAlarms() {
        // Seeded alarms have no receivedTime, so only alarms that the server received from the app
        // pass the filter.
        JsonArray sent = new JsonArray();
        for (JsonElement e : server.store.list("alarms")) {
            if (e.getAsJsonObject().has("receivedTime")) {
                sent.add(e);
            }
        }
        return sent;
    }

    private JsonArray records(String id) {
        return application(id).getAsJsonArray("sealRecords");
    }

    private JsonObject record(String applyId, String recordId) {
        // Linear search over the application's records; returns null if no record has that id.
        for (JsonElement e : records(applyId)) {
            if (recordId.equals(e.getAsJsonObject().get("sealRecordId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** StampTimeLimitActivity as the detail starts it. */
    private ActivityController<StampTimeLimitActivity> timeLimitScreen(String id) {
        JsonObject a = application(id);
        // The extras are taken from the server's row, under the same names that the detail screen
        // uses.
        Intent intent = new Intent(app(), StampTimeLimitActivity.class).putExtra("sealApplyId", id)
                .putExtra("macAddress", a.get("sealEquipBlueToothMac").getAsString())
                .putExtra("equipSn", a.get("embenedSn").getAsString())
                .putExtra("sealApplyStartTime", a.get("applyStartTimeReal").getAsString())
                .putExtra("sealApplyEndTime", a.get("applyEndTimeReal").getAsString());
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(StampTimeLimitActivity.class, intent).setup();
    }

    private static Fragment fragment(StampActivity screen) {
        // Whatever fragment the stamp screen currently shows in its base container.
        return screen.getSupportFragmentManager().findFragmentById(R.id.rl_stamp_base);
    }

    /** Once the screen has a location fix, taps the stamp and waits for the seal to unlock. */
    private void unlock(Activity screen, Object locating, SealDevice seal) {
        // A fix is sent on every poll, so a fix sent before the client starts listening is not the
        // only one.
        runUntil("a location fix", () -> {
            gpsFix();
            return located(locating);
        });
        tapStamp(screen);
        // The seal unlocks only after the tap's request succeeds.
        runUntil("the seal unlocked", () -> !seal.isLocked());
    }

    /** A tap on the stamp image. */
    private void tapStamp(Activity screen) {
        tap(screen.findViewById(R.id.iv_stamp_times_stamp));
    }

    /** A GPS fix near the applicant, which the screens' AMap location client passes on. */
    private static void gpsFix() {
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider must be enabled for the shadow to deliver the simulated fix.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
    }

    /** Whether the screen's location listener has had a fix (its latitude set). */
    private static boolean located(Object screen) {
        try {
            // getDeclaredField looks only at the object's own class, so the field must be declared
            // there; a missing field fails the test as an AssertionError.
            Field latitude = screen.getClass().getDeclaredField("latitude");
            latitude.setAccessible(true);
            return latitude.get(screen) != null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A camera shot on the photo page, through the album, on wifi; returns the photo's file. */
    private String shootPostStampPhoto(StampActivity screen) throws IOException {
        ImageScrollView pictures = screen.findViewById(R.id.isv_stamp_upload);
        // The scroll view must be laid out so that its first child, which opens the album, exists.
        layout(pictures);
        GlobalData.allowGallery = "0"; // as the company's setting has it before a login: the camera alone
        pictures.getChildAt(0).performClick();
        // The stamp screen starts the album for a result; the intent is kept so that the album's
        // result can be returned to the screen under it.
        Intent albumIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        ActivityController<LocalAlbum> albumController = Robolectric.buildActivity(LocalAlbum.class, albumIntent).setup();
        LocalAlbum album = albumController.get();
        // With the gallery disallowed, the album goes straight to the camera intent.
        Intent camera = shadowOf(album).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A small 40×30 JPEG is written where the album expects the camera's picture before the
        // camera's result is delivered.
        try (FileOutputStream photo = new FileOutputStream(LocalImageHelper.getInstance().getCameraImgPath())) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, photo);
        }
        shadowOf(album).receiveResult(camera, Activity.RESULT_OK, null);
        runUntil("the album closed", album::isFinishing);
        albumController.pause().stop().destroy();
        // The album's result code and intent are passed back to the stamp screen as its reply.
        shadowOf(screen).receiveResult(albumIntent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        assertEquals(1, pictures.getFiles().size());
        wifi();
        return pictures.getFiles().get(0).getPath();
    }

    private byte[] download(String path) throws IOException {
        // Photo paths on the server are relative to serverUrl.
        try (InputStream in = new URL(serverUrl + path).openStream()) {
            return in.readAllBytes();
        }
    }

    private static void wifi() {
        // A connected wifi network as the active one.
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the UploadImageService starts that the app made (Robolectric only records them) on one service. */
    private static void runUploads() {
        // One service instance is created for all matching starts; each start becomes one
        // startCommand call on it, with the controller's own intent rather than the recorded one.
        ServiceController<UploadImageService> service = Robolectric.buildService(UploadImageService.class).create();
        for (Intent intent : shadowOf(app()).getAllStartedServices()) {
            if (UploadImageService.class.getName().equals(intent.getComponent().getClassName())) {
                service.startCommand(0, 1);
            }
        }
    }

    private static void layout(View view) {
        // A fixed 1080×300 area, enough for the picture strip's first child to be laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 300);
    }

    private static String text(Activity activity, int id) {
        // Reads a TextView's text on an activity by id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
