/*
 * Drives the app against a simulated seal, SealDevice, over Bluetooth and against the test server.
 * It covers binding a new seal, connecting from a screen, lost links, re-keying, firmware updates,
 * cloud registration and the device-info screen. Most tests first create the seals the scan will
 * find, then log in, open a screen, tap list rows or dialog buttons, and poll with runUntil until
 * a toast, dialog text or the GlobalData connection flags reach the expected state. offerFirmware
 * stores the screen it opens in firmwareScreen, so a firmware test can reconnect from that same
 * screen later. The row helpers lay the RecyclerView out at a fixed size, so that its rows exist
 * to search.
 */
package cn.jaltevex.smartSealForHS10.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.AppTest;
import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.service.BluetoothLeService;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

import sealdevice.SealDevice;

/** The seal over Bluetooth: binding, connecting, firmware update, cloud registration, device info. */
public class SealOverBluetoothTest extends AppTest {
    /**
     * The seal that the server already has bound to the "admin" account; its serial is what the
     * device-info screen shows.
     */
    private static final String BOUND_MAC = "00:11:22:33:44:55";
    private static final String BOUND_SERIAL = "HS10A0001000000";
    /**
     * A seal for the "newadmin" account, which that admin binds in the first test.
     */
    private static final String NEW_MAC = "C8:FD:19:00:00:02";
    private static final String NEW_SERIAL = "HS10A0002000000";
    /**
     * Set by offerFirmware and read afterwards to reconnect from the same screen.
     */
    private SealChangeTipsActivity firmwareScreen;

    @Test
    public void anAdminBindsTheNewSealOfHisAccountAndNoOther() {
        // Both seals are made before login so that the scan lists both.
        SealDevice other = seal(BOUND_MAC, BOUND_SERIAL);
        SealDevice mine = seal(NEW_MAC, NEW_SERIAL);
        Intent list = login("newadmin", "123456");
        ActivityController<BluetoothListActivity> controller = Robolectric.buildActivity(BluetoothListActivity.class, list).setup();
        BluetoothListActivity screen = controller.get();

        // The seal bound to another account connects, but its serial does not match, so the app
        // drops the link with a coded toast.
        tapRow(screen, R.id.rv_bluetooth_list, BOUND_MAC);
        runUntil("the serial refused", () -> "827-序列号与服务端不一致,已断开连接".equals(toast()));
        assertFalse(other.isConnected());

        tapRow(screen, R.id.rv_bluetooth_list, NEW_MAC);
        // Binding the admin's own seal moves on to the guide screen.
        Intent guideIntent = startedBy(screen);
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        assertEquals("已连接", rowStatus(screen, R.id.rv_bluetooth_list, NEW_MAC));
        // The work keys written to the seal must be the pair that the server stored for its
        // serial.
        JsonObject keys = server.store.object("sealKeys").getAsJsonObject(NEW_SERIAL);
        assertArrayEquals(new String[]{keys.get("firstWKey").getAsString(), keys.get("secondWKey").getAsString()}, mine.workKeys());
        // The binding sets the seal's clock but leaves it unlocked.
        assertTrue(mine.clock() != null && !mine.isLocked());
        // The list screen is torn down before the guide screen starts.
        controller.pause().stop().destroy();

        GuideActivity guide = start(GuideActivity.class, guideIntent);
        // The first "next" locks the seal and then asks for ink; the text ends with a newline, so
        // the compare includes it.
        click(guide, R.id.guide_btn_next);
        runUntil("the seal locked", () -> "请添加印油完成后点击确定\n".equals(text(guide, R.id.guide_tv_guide)));
        assertTrue(mine.isLocked());
        assertFalse(mine.isChangingStamp());
        // The second "next" ends the guide and opens the main tabs.
        click(guide, R.id.guide_btn_next);
        assertEquals(MainTabsActivity.class.getName(), startedBy(guide).getComponent().getClassName());
        JsonObject equip = server.store.find("equips", "ascSn", NEW_SERIAL);
        // The server's equipment row for the new serial now has status "0" and carries the new
        // address.
        assertEquals("0", equip.get("equipStatus").getAsString());
        assertEquals(NEW_MAC, equip.get("blueToothMac").getAsString());
    }

    @Test
    public void aScreenConnectsToTheBoundSealAndChecksItsKeys() {
        SealDevice seal = seal(BOUND_MAC, BOUND_SERIAL);
        // connectFromAScreen logs in as admin and waits until the seal is both connected and
        // key-verified.
        SealChangeTipsActivity screen = connectFromAScreen();
        assertTrue(GlobalData.isConnect && seal.isVerified() && seal.clock() != null);
        // The bound seal's keys are verified without asking for a new master key.
        assertFalse(server.store.calls.contains("/api/v1/public/equip/secretKeyManage/acquireMkey"));
        // The progress dialog must be closed once the seal is ready.
        assertFalse(screen.mProcessDialog.isShowing());
    }

    @Test
    public void aFrameCutOffByALostLinkIsDroppedAndTheNextLinkWorks() {
        SealDevice seal = seal(BOUND_MAC, BOUND_SERIAL);
        SealChangeTipsActivity screen = connectFromAScreen();
        // Two bytes are sent that, as the test name says, begin a frame that never completes; the
        // main looper is idled, so the app takes them in before the link drops.
        seal.notifyBytes((byte) 0x02, (byte) 0x01);
        shadowOf(Looper.getMainLooper()).idle();
        seal.switchOff();
        runUntil("the link lost", () -> !GlobalData.isConnect);
        // After the seal comes back, the same continue-and-confirm steps as in connectFromAScreen
        // reconnect it; the leftover bytes must not stop the keys from checking out.
        seal.switchOn();
        click(screen, R.id.tv_seal_change_tips_continue);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_dialog_ok).performClick();
        runUntil("the seal ready again", () -> GlobalData.isKeyVarify && GlobalData.isConnect);
    }

    @Test
    public void aSealRefusingItsWorkKeysIsKeyedAgain() {
        // The seal starts with stale work keys, so the first check fails and the app must key it
        // again.
        SealDevice seal = seal(BOUND_MAC, BOUND_SERIAL).workKeys("OLDKEY01", "OLDKEY02");
        connectFromAScreen();
        JsonObject keys = server.store.object("sealKeys").getAsJsonObject(BOUND_SERIAL);
        // After reconnecting, the seal holds the server's key pair for its serial.
        assertArrayEquals(new String[]{keys.get("firstWKey").getAsString(), keys.get("secondWKey").getAsString()}, seal.workKeys());
        assertFalse("WKA00011".equals(seal.workKeys()[0]));
        assertTrue(seal.isVerified());
    }

    @Test
    public void theFirmwareThatTheServerOffersGoesToTheSeal() {
        // The seal reports an older firmware than the server offers, so connecting leads to the
        // firmware dialog.
        SealDevice seal = seal(BOUND_MAC, BOUND_SERIAL).firmware("02000000");
        Dialog dialog = offerFirmware();
        runUntil("the seal's success", () -> "固件升级完全成功".equals(toast()));
        // The same dialog that started the update shows the result message.
        assertEquals("固件升级成功，点击确认返回主页", text(dialog, R.id.tv_select_dialog_msg));
        // The seal received exactly the server's firmware content.
        assertArrayEquals(firmware(), seal.firmwareImage());

        // connected again, the seal names the new version and is not offered it again
        dialog.findViewById(R.id.tv_select_dialog_ok).performClick();
        // The seal is disconnected and then reconnected to prove that it is not offered the update
        // a second time.
        BluetoothLeService.disconnect();
        runUntil("the link closed", () -> !GlobalData.isConnect);
        click(firmwareScreen, R.id.tv_seal_change_tips_continue);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_dialog_ok).performClick();
        // The wait ends either when verifyMkey has been called twice (once for each connection)
        // and the progress dialog has closed, or when the firmware dialog shows again; the
        // assertion below rules out the second case.
        runUntil("the seal ready or the update offered", () -> server.store.calls.stream()
                .filter(c -> c.endsWith("verifyMkey")).count() == 2 && !firmwareScreen.mProcessDialog.isShowing() || dialog.isShowing());
        assertEquals("02000001", seal.firmware());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aFirmwarePacketThatTheSealAsksForAgainIsSentAgain() {
        // Packet 2 is answered with a resend request once, so it must go out twice.
        SealDevice seal = seal(BOUND_MAC, BOUND_SERIAL).firmware("02000000").failPacket(2, SealDevice.RESEND);
        offerFirmware();
        runUntil("the seal's success", () -> "固件升级完全成功".equals(toast()));
        assertArrayEquals(firmware(), seal.firmwareImage());
        // the header, packets 1, 2, 2 again and 3, the end
        assertEquals(6, seal.commands().stream().filter(c -> c == 0x1F).count());
    }

    @Test
    public void aFirmwarePacketThatTheSealRefusesEndsTheUpdate() {
        // Packet 2 is refused, which must end the transfer with the coded toast and leave the seal
        // without an image.
        SealDevice seal = seal(BOUND_MAC, BOUND_SERIAL).firmware("02000000").failPacket(2, SealDevice.REFUSED);
        offerFirmware();
        runUntil("the code's message", () -> "8051-固件传输失败，重新升级".equals(toast()));
        assertEquals(null, seal.firmwareImage());
    }

    @Test
    public void aFirmwareOfTheWrongMd5IsNotSent() {
        SealDevice seal = seal(BOUND_MAC, BOUND_SERIAL).firmware("02000000");
        // The stored digest is overwritten so that it no longer matches the content, and the app
        // must stop before sending.
        server.store.object("firmware").addProperty("fileMD5", "00000000000000000000000000000000");
        Dialog dialog = offerFirmware();
        runUntil("the check failed", () -> "文件校验失败，请重试".equals(text(dialog, R.id.tv_select_dialog_msg)));
        // No command of the kind counted as firmware packets in the resend test reaches the seal.
        assertFalse(seal.commands().contains(0x1F));
    }

    @Test
    public void aFiledSealIsRegisteredOnTheCloud() {
        // A seal that the server has on file but has not registered.
        seal("C8:FD:19:00:00:03", "HS10A0003000000");
        RegisterActivity scan = openRegistration();
        tapRow(scan, R.id.register_bluetooth_list, "C8:FD:19:00:00:03");
        // Tapping the row checks the seal with the server, and a confirm dialog opens only if it
        // can be registered.
        runUntil("the registrable dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_dialog_ok).performClick();
        Intent submitIntent = startedBy(scan);
        RegisterSubmitActivity submit = start(RegisterSubmitActivity.class, submitIntent);
        // The serial is filled in from the seal, not typed.
        assertEquals("HS10A0003000000", text(submit, R.id.register_sn));
        type(submit, R.id.register_zhang_name, "财务章");
        type(submit, R.id.register_org, "新公司");
        type(submit, R.id.register_name, "周管理");
        type(submit, R.id.register_admin, "zhou");
        type(submit, R.id.register_admin_password, "654321");
        type(submit, R.id.register_admin_passwordR, "654321");
        type(submit, R.id.register_auditor_name, "吴审批");
        type(submit, R.id.register_checker, "wu");
        type(submit, R.id.register_checker_password, "654321");
        type(submit, R.id.register_checker_passwordR, "654321");
        // The agreement checkbox must be ticked before the finish button submits.
        submit.findViewById(R.id.cb_register_pro).performClick();
        click(submit, R.id.register_finish);
        runUntil("the registration", () -> "设备注册成功".equals(toast()));
        JsonObject equip = server.store.find("equips", "ascSn", "HS10A0003000000");
        // The new equipment row has status "-1", unlike the "0" that a bound seal gets.
        assertEquals("-1", equip.get("equipStatus").getAsString());
        assertEquals("财务章", equip.get("sealName").getAsString());
        // The admin login becomes an equipment admin and the checker becomes a server user.
        assertEquals("EQUIP_ADMIN", server.store.find("users", "username", "zhou").get("userType").getAsString());
        assertEquals("SERVER_USER", server.store.find("users", "username", "wu").get("userType").getAsString());
    }

    @Test
    public void aRegisteredOrUnfiledSealIsNotRegistered() {
        // The bound seal is already registered; the second address is a seal that is not on file.
        seal(BOUND_MAC, BOUND_SERIAL);
        seal("C8:FD:19:00:00:09", "HS10A0009000000");
        RegisterActivity scan = openRegistration();
        tapRow(scan, R.id.register_bluetooth_list, BOUND_MAC);
        runUntil("the registered seal refused", () -> "8059-该设备已注册".equals(toast()));
        tapRow(scan, R.id.register_bluetooth_list, "C8:FD:19:00:00:09");
        runUntil("the unfiled seal refused", () -> "8058-设备未报备".equals(toast()));
    }

    @Test
    public void deviceInfoShowsTheBoundSealsRegistration() {
        // Admin is the account that the bound seal belongs to.
        login("admin", "123456");
        DeviceInfoActivity info = start(DeviceInfoActivity.class, new Intent(app(), DeviceInfoActivity.class));
        // The fields fill in after the registration request returns, so the test polls on the
        // serial first.
        idleUntil("the registration", () -> BOUND_SERIAL.equals(text(info, R.id.tv_id)));
        assertEquals("2026-01-01", text(info, R.id.tv_register_time));
        assertEquals("公章", text(info, R.id.tv_seal_name));
        assertEquals("示例公司", text(info, R.id.tv_company_name));
    }

    /** A screen served by BaseActivity connects to the bound seal when asked to reconnect. */
    private SealChangeTipsActivity connectFromAScreen() {
        // The screen is started for change application "c-1"; its continue button leads to a
        // confirm dialog that starts the reconnect.
        login("admin", "123456");
        SealChangeTipsActivity screen = start(SealChangeTipsActivity.class,
                new Intent(app(), SealChangeTipsActivity.class).putExtra("applyId", "c-1"));
        click(screen, R.id.tv_seal_change_tips_continue);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_dialog_ok).performClick();
        // Both flags must hold: connected alone does not mean that the keys were checked.
        runUntil("the seal ready", () -> GlobalData.isKeyVarify && GlobalData.isConnect);
        return screen;
    }

    /** Connects from firmwareScreen, waits for the firmware dialog and starts the update. */
    private Dialog offerFirmware() {
        login("admin", "123456");
        // Kept in the field, so a test can reconnect from the same screen after the update.
        firmwareScreen = start(SealChangeTipsActivity.class,
                new Intent(app(), SealChangeTipsActivity.class).putExtra("applyId", "c-1"));
        click(firmwareScreen, R.id.tv_seal_change_tips_continue);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_dialog_ok).performClick();
        // The reconnect dialog and the firmware dialog share the ok button id, so the wait checks
        // for the firmware dialog's own header view.
        runUntil("the firmware dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.ll_firmware_dialog_top) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming starts the transfer; the dialog is returned so that the caller can read its
        // result text.
        dialog.findViewById(R.id.tv_select_dialog_ok).performClick();
        return dialog;
    }

    private byte[] firmware() {
        // The firmware content is stored as a string, and its UTF-8 bytes are what the seal should
        // end up with.
        return server.store.object("firmware").get("content").getAsString().getBytes(StandardCharsets.UTF_8);
    }

    private RegisterActivity openRegistration() {
        // Registration is reached from the link on the login screen.
        LoginActivity login = openLogin();
        click(login, R.id.regist_textview);
        Intent next = startedBy(login);
        return start(RegisterActivity.class, next);
    }

    /** Taps the row of the seal with this address once the scan lists it. */
    private void tapRow(Activity screen, int listId, String address) {
        // A one-element array lets the polling lambda keep the row that it found on its last pass.
        View[] row = new View[1];
        runUntil("the seal " + address + " listed", () -> (row[0] = row(screen, listId, address)) != null);
        row[0].performClick();
    }

    /**
     * Reads the row's connection-status text; the caller must know that the row is listed.
     */
    private static String rowStatus(Activity screen, int listId, String address) {
        return ((TextView) row(screen, listId, address).findViewById(R.id.item_btlist_toconn)).getText().toString();
    }

    private static View row(Activity screen, int listId, String address) {
        // Measuring and laying out the list is what makes the RecyclerView create its row views;
        // without it getChildCount stays 0. Only rows that fit the 1080×1920 area are searched.
        RecyclerView list = screen.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // Rows are matched on the displayed address text; the method returns null until the
            // scan adds the row.
            if (address.equals(((TextView) child.findViewById(R.id.tv_device_address)).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    private Intent startedBy(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent from the shadow's queue, so each call moves on
        // to the next started screen.
        runUntil("an activity started by " + activity.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
