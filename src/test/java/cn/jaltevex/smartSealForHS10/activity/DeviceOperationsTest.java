/*
 * Exercises the seal flows that begin on the home tabs, checking both a simulated SealDevice and
 * the test server's store. A test logs in, finds a tab fragment on MainTabsActivity, taps an entry
 * and follows the started intents, building screens with Robolectric controllers where their
 * lifecycle must be stepped by hand. The home controller is kept in a field so openedFrom can
 * pause and stop home once a tab has opened another screen. Screens that talk to the seal go
 * through connect, which accepts the reconnect dialog and waits on GlobalData's connect and
 * key-check flags. Lists are read by laying their RecyclerView out on a tall area and polling
 * until the expected rows show.
 */
package cn.jaltevex.smartSealForHS10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.AppTest;
import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.fragment.DeviceManageFragment;
import cn.jaltevex.smartSealForHS10.fragment.SealManageFragment;
import cn.jaltevex.smartSealForHS10.fragment.SettingFragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sealdevice.SealDevice;

/** Device operations from the device, seal and settings tabs: seal change, unlock mode, take-out, fault report, alarms. */
public class DeviceOperationsTest extends AppTest {
    /**
     * Bluetooth address of the simulated seal; the take-out guide test also passes it as the
     * blueToothMac extra.
     */
    private static final String MAC = "00:11:22:33:44:55";
    /**
     * Serial of the simulated seal; the take-out test expects it on the take-out screen once the
     * seal is picked.
     */
    private static final String SERIAL = "HS10A0001000000";
    /**
     * Set by home() and paused and stopped by openedFrom, so openedFrom only works after a home()
     * call in the same test.
     */
    private ActivityController<MainTabsActivity> home;

    @Test
    public void anApprovedSealChangeIsDoneWithTheSeal() {
        // The seal is created before login; its mode and lock flags are what the later assertions
        // read.
        SealDevice seal = seal(MAC, SERIAL);
        // The flag is set before login; with it, the apply screen's new-seal field opens
        // ReplaceSealsActivity for a pick, which this test follows.
        server.store.object("baseData").addProperty("openSealLifecycle", "1");
        MainTabsActivity home = home("admin");
        tap(tab(home, DeviceManageFragment.class), R.id.ll_change_seal);
        SealChangeActivity list = start(SealChangeActivity.class, openedFrom(home));
        // Exactly two changes are listed before this test's application is added.
        rows(list, R.id.rv_seal_change_list, 2);

        click(list, R.id.title_bar_right);
        SealChangeApplyActivity apply = start(SealChangeApplyActivity.class, startedBy(list));
        click(apply, R.id.tv_seal_change_apply_new);
        // Picking a seal starts a screen for a result, and its reply is delivered back by hand two
        // lines below.
        ShadowActivity.IntentForResult pick = startedForResult(apply);
        ReplaceSealsActivity seals = start(ReplaceSealsActivity.class, pick.intent);
        row(seals, R.id.rv_replace_seals_list, R.id.tv_replace_seal_name, "合同专用章").performClick();
        shadowOf(apply).receiveResult(pick.intent, shadowOf(seals).getResultCode(), shadowOf(seals).getResultIntent());
        type(apply, R.id.seal_change_apply_reason, "启用合同专用章");
        click(apply, R.id.seal_change_apply_sure);
        runUntil("the application", () -> "提交申请成功,等待审核".equals(toast()));
        // The new application is stored as c-3 and carries both the picked seal's name and its id.
        JsonObject applied = server.store.find("sealChanges", "replaceSealApplyId", "c-3");
        assertEquals("合同专用章", applied.get("sealNameNew").getAsString());
        assertEquals("s-3", applied.get("newSealId").getAsString());

        // c-1, approved, is done with the seal: change-stamp mode, then the new seal locked in
        button(row(list, R.id.rv_seal_change_list, R.id.tv_stamp_list_stamp, "换章")).performClick();
        // The list passes the chosen application's id to the tips screen as applyId.
        Intent tipsIntent = startedBy(list);
        assertEquals("c-1", tipsIntent.getStringExtra("applyId"));
        // Built with a controller so the tips screen can be paused, stopped and destroyed before
        // the guide screen starts its own connection.
        ActivityController<SealChangeTipsActivity> tips = Robolectric.buildActivity(SealChangeTipsActivity.class, tipsIntent).setup();
        // connect's tap raises the reconnect dialog and waits for the seal; the following tap runs
        // with the seal ready and starts the guide.
        connect(tips.get(), R.id.tv_seal_change_tips_continue);
        click(tips.get(), R.id.tv_seal_change_tips_continue);
        Intent guideIntent = startedBy(tips.get());
        assertTrue(seal.isChangingStamp() && !seal.isLocked());
        // The change's server status is already updated when the guide is started, before the seal
        // is locked again.
        assertEquals("3", server.store.find("sealChanges", "replaceSealApplyId", "c-1").get("status").getAsString());
        tips.pause().stop().destroy();
        ActivityController<SealChangeGuideOneActivity> guide = Robolectric.buildActivity(SealChangeGuideOneActivity.class, guideIntent).setup();
        click(guide.get(), R.id.tv_guide_seal_change_btn1);
        runUntil("the change done", () -> "换章完成".equals(toast()));
        assertTrue(seal.isLocked() && !seal.isChangingStamp() && guide.get().isFinishing());
        guide.pause().stop().destroy();
        // Once the guide finishes, the equip record holds the new seal name.
        assertEquals("新公章", server.store.find("equips", "equipMainRegisterId", "e-1").get("sealName").getAsString());

        // the detail shows each state
        SealChangeActivity again = start(SealChangeActivity.class, new Intent(app(), SealChangeActivity.class));
        // Three rows now: the two listed before plus c-3.
        List<View> rows = rows(again, R.id.rv_seal_change_list, 3);
        // States in row order; the loop ends on the third row, so detail afterwards belongs to the
        // failed change.
        String[] states = {"审核中", "换章结束", "审核失败"};
        SealChangeDetailActivity detail = null;
        for (int i = 0; i < 3; i++) {
            rows.get(i).performClick();
            detail = start(SealChangeDetailActivity.class, startedBy(again));
            assertEquals(states[i], text(detail, R.id.seal_change_detail_status));
        }
        // Only the failed change's detail is checked for its fail section and reason.
        assertTrue(shown(detail.findViewById(R.id.seal_change_detail_fail)));
        assertEquals("名称不符合规范", text(detail, R.id.seal_change_detail_fail_reason));
    }

    @Test
    public void anApprovedUnlockModeIsOpenedOnTheSealAndClosedAgain() {
        SealDevice seal = seal(MAC, SERIAL);
        MainTabsActivity home = home("admin");
        tap(tab(home, DeviceManageFragment.class), R.id.ll_boss_mode);
        // The list is built with a controller because it must be paused and stopped later while
        // the detail screen is on top.
        ActivityController<BossModeActivity> listController = Robolectric.buildActivity(BossModeActivity.class, openedFrom(home)).setup();
        BossModeActivity list = listController.get();
        // One row, b-1, before this test's application.
        rows(list, R.id.rv_unlock_list, 1);

        click(list, R.id.title_bar_right);
        ApplyBossModeActivity apply = start(ApplyBossModeActivity.class, startedBy(list));
        type(apply, R.id.boss_mode_apply_name, "张管理");
        click(apply, R.id.boss_mode_apply_date);
        // The date picker appears as a dialog fragment tagged year_month_day, not at once, so the
        // test polls the fragment manager for it.
        runUntil("the date picker", () -> apply.getSupportFragmentManager().findFragmentByTag("year_month_day") != null);
        DialogFragment picker = (DialogFragment) apply.getSupportFragmentManager().findFragmentByTag("year_month_day");
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the picker fills the date field; the submit would otherwise be refused for a
        // missing date.
        runUntil("the date", () -> !text(apply, R.id.boss_mode_apply_date).isEmpty());
        type(apply, R.id.boss_mode_apply_reason, "董事会用印");
        click(apply, R.id.boss_mode_apply_sure);
        runUntil("the application", () -> "申请提交成功".equals(toast()));
        // The new application is stored as b-2 with status "2".
        assertEquals("2", server.store.find("bossModes", "bossId", "b-2").get("status").getAsString());

        // b-1, approved, is opened from the list
        connect(list, button(row(list, R.id.rv_unlock_list, R.id.tv_stamp_list_stamp, "开启")));
        // The second tap on the same button, now with the seal ready, opens unlock mode.
        button(row(list, R.id.rv_unlock_list, R.id.tv_stamp_list_stamp, "开启")).performClick();
        runUntil("unlock mode on", () -> "解锁模式开启成功".equals(toast()));
        assertEquals(SealDevice.Mode.UNLOCK, seal.mode());

        // and closed from its detail, above the list
        row(list, R.id.rv_unlock_list, R.id.tv_stamp_list_stamp, "关闭").performClick();
        // The list is paused and stopped before the detail is set up, so only the detail handles
        // the seal while it closes the mode.
        ActivityController<BossModeDetailActivity> detail = Robolectric.buildActivity(BossModeDetailActivity.class, startedBy(list));
        listController.pause().stop();
        detail.setup();
        assertEquals("外带中", text(detail.get(), R.id.boss_mode_detail_status));
        click(detail.get(), R.id.tv_unlock_use);
        // The toast is read only after the detail finishes, because the close is awaited by the
        // finishing flag.
        runUntil("unlock mode off", () -> detail.get().isFinishing());
        assertEquals("解锁模式关闭成功", toast());
        assertEquals(SealDevice.Mode.WORK, seal.mode());
        JsonObject bossMode = server.store.find("bossModes", "bossId", "b-1");
        assertEquals("6", bossMode.get("status").getAsString());
        // The name that stopped the mode is the applicant typed into the application above.
        assertEquals("张管理", bossMode.get("stopByName").getAsString());
        detail.pause().stop().destroy();
    }

    @Test
    public void aSealIsTakenOutInAnEmergency() {
        SealDevice seal = seal(MAC, SERIAL);
        // An operator, not an admin, does the take-out.
        MainTabsActivity home = home("operator");
        tap(tab(home, SealManageFragment.class), R.id.ll_seal_manage_take_out);
        ClamentTakeOutActivity takeOut = start(ClamentTakeOutActivity.class, openedFrom(home));
        // Before any pick, the screen fills in the seal name by itself; the test waits for it.
        runUntil("the host's seal", () -> "公章".equals(text(takeOut, R.id.tv_clament_seal_name)));
        click(takeOut, R.id.tv_clament_seal_name);
        ShadowActivity.IntentForResult pick = startedForResult(takeOut);
        GetDeviceListActivity seals = start(GetDeviceListActivity.class, pick.intent);
        row(seals, R.id.rv_clament_seal_list, R.id.tv_apply_seal_reason_name, "公章").performClick();
        shadowOf(takeOut).receiveResult(pick.intent, shadowOf(seals).getResultCode(), shadowOf(seals).getResultIntent());
        // Picking the seal puts the seal's serial on the take-out screen.
        assertEquals(SERIAL, text(takeOut, R.id.tv_clament_seal_sn));

        click(takeOut, R.id.tv_clament_take_out);
        ActivityController<ClamentTakeOutGuideActivity> guide = Robolectric.buildActivity(ClamentTakeOutGuideActivity.class, startedBy(takeOut)).setup();
        // No reconnect dialog is accepted here; the test only waits for both GlobalData flags.
        runUntil("the seal ready", () -> GlobalData.isKeyVarify && GlobalData.isConnect);
        click(guide.get(), R.id.bt_clament_guide_btn2);
        // The same button is reused: its label changes once the lock opens, and the next tap
        // finishes the take-out.
        runUntil("the lock open", () -> "取章完成".equals(text(guide.get(), R.id.bt_clament_guide_btn2)));
        assertTrue(seal.isElecLockOpen());
        JsonObject applied = server.store.find("takeOuts", "tokeOutApplyId", "t-1");
        // The server status changes after the lock opens, so it is polled rather than asserted at
        // once.
        runUntil("the seal out", () -> "2".equals(applied.get("status").getAsString()));
        assertEquals("e-1", applied.get("equipMainRegisterIdSub").getAsString());
        click(guide.get(), R.id.bt_clament_guide_btn2);
        // The second tap moves the record to status "3" and closes the guide.
        runUntil("the take-out done", () -> "3".equals(applied.get("status").getAsString()));
        assertTrue(guide.get().isFinishing());
        guide.pause().stop().destroy();
    }

    @Test
    public void aFaultReportPutsTheSealInRepairModeAndItsCancelBackToWork() {
        SealDevice seal = seal(MAC, SERIAL);
        MainTabsActivity home = home("admin");
        tap(tab(home, SettingFragment.class), R.id.tv_setting_bug_report);
        ActivityController<BugReportActivity> report = Robolectric.buildActivity(BugReportActivity.class, openedFrom(home)).setup();
        // connect's tap is the first submit; the plain click that follows shows the missing-type
        // toast.
        connect(report.get(), R.id.btn_bug_submit);
        click(report.get(), R.id.btn_bug_submit);
        assertEquals("请选择故障类型", toast());
        click(report.get(), R.id.ll_bug_report_type);
        ShadowActivity.IntentForResult pick = startedForResult(report.get());
        BugReportTypeActivity types = start(BugReportTypeActivity.class, pick.intent);
        row(types, R.id.rv_apply_seal_reason, R.id.tv_apply_seal_reason_name, "无法盖章").performClick();
        // The picked type comes back through the result and is shown on the report screen.
        shadowOf(report.get()).receiveResult(pick.intent, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals("无法盖章", text(report.get(), R.id.tv_bug_report_type));
        click(report.get(), R.id.btn_bug_submit);
        // A type alone is not enough; the description is checked next.
        assertEquals("故障描述不能为空", toast());
        type(report.get(), R.id.bug_context, "按下后不出印");
        click(report.get(), R.id.btn_bug_submit);
        runUntil("repair mode", () -> seal.mode() == SealDevice.Mode.REPAIR);
        assertTrue(report.get().isFinishing());
        JsonObject failure = server.store.find("failures", "failureId", "f-1");
        // The picked type is stored under selectFaultType as "1", not as its label.
        assertEquals("1", failure.get("selectFaultType").getAsString());
        assertEquals("按下后不出印", failure.get("failureDescription").getAsString());
        report.pause().stop().destroy();
        tap(tab(home, DeviceManageFragment.class), R.id.ll_change_seal);
        // With the seal in repair mode, the device tab refuses a seal change with a coded toast.
        assertEquals("8008-设备当前处于维修模式", toast());

        tap(tab(home, SettingFragment.class), R.id.tv_setting_bug_report);
        // startedBy rather than openedFrom, because openedFrom already paused and stopped the home
        // controller once.
        ActivityController<BugReportActivity> cancel = Robolectric.buildActivity(BugReportActivity.class, startedBy(home)).setup();
        // The revert button goes through connect as well, since it has to reach the seal.
        connect(cancel.get(), R.id.btn_bug_revert);
        click(cancel.get(), R.id.btn_bug_revert);
        runUntil("work mode", () -> cancel.get().isFinishing());
        assertEquals("撤销故障报修成功", toast());
        assertEquals(SealDevice.Mode.WORK, seal.mode());
        // The cancel changes the failure record's status as well as the seal's mode.
        assertEquals("1", failure.get("status").getAsString());
        cancel.pause().stop().destroy();
        tap(tab(home, DeviceManageFragment.class), R.id.ll_change_seal);
        // Out of repair mode, the same tab entry now starts SealChangeActivity.
        assertEquals(SealChangeActivity.class.getName(), startedBy(home).getComponent().getClassName());
    }

    @Test
    public void theAlarmListPagesThroughTheSealsAlarmsAndOneOpensOnTheMap() throws ParseException {
        // the seal tells the stamping screen of common's application of an overtime unlock
        SealDevice seal = seal(MAC, SERIAL);
        // The stamping screen for application a-1 stays up while the seal raises its alarm, then
        // is torn down before the home screen opens.
        ActivityController<StampActivity> stamping = stampScreen("a-1");
        // The same pattern as the start time shown on the alarm rows, which the test finds below
        // by that text.
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        seal.raiseAlarm(time.parse("2026-03-02 03:10:03"), time.parse("2026-03-02 10:02:03"));
        // The raised alarm is reported to the server asynchronously, so the test polls for its
        // record.
        runUntil("the alarm reported", () -> server.store.find("alarms", "alarmMsg", "3") != null);
        stamping.pause().stop().destroy();

        MainTabsActivity home = home("operator");
        tap(tab(home, SettingFragment.class), R.id.tv_setting_alarm_list);
        AlarmListActivity alarms = start(AlarmListActivity.class, openedFrom(home));
        // the first page of 10 fills the screen to its last row, which asks for the next page
        List<View> rows = rows(alarms, R.id.rv_alarm_list, 13);
        // Exactly two calls to the alarm list endpoint, one for each page.
        assertEquals(2, server.store.calls.stream().filter(c -> c.endsWith("equipAlarmTimeoutList")).count());
        // The reported alarm is found by its start time, not by position.
        View reported = row(alarms, R.id.rv_alarm_list, R.id.tv_alarm_list_start_time, "2026-03-02 03:10:03");
        assertEquals("王用印", ((TextView) reported.findViewById(R.id.tv_alarm_list_operater_name)).getText().toString());
        assertEquals("公章", ((TextView) reported.findViewById(R.id.tv_alarm_list_seal_name)).getText().toString());
        // The first row is a different alarm from the reported one, so its detail shows another
        // operator and a location.
        rows.get(0).performClick();
        AlarmDetailActivity detail = start(AlarmDetailActivity.class, startedBy(alarms));
        assertEquals("李操作", text(detail, R.id.tv_alarm_detail_operater_name));
        assertEquals("示例大厦12层", text(detail, R.id.tv_alarm_detail_location));

        click(detail, R.id.tv_alarm_detail_map);
        // The map button first checks for the map app's package and only toasts while it is
        // absent.
        assertEquals("您的手机没有安装高德地图", toast());
        PackageInfo map = new PackageInfo();
        map.packageName = "com.autonavi.minimap";
        // Registering the package with the shadow package manager lets the next tap start the
        // map's view intent.
        shadowOf(app().getPackageManager()).installPackage(map);
        click(detail, R.id.tv_alarm_detail_map);
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The URI carries the alarm's latitude and longitude as the point to show.
        assertEquals("androidamap://viewMap?sourceApplication=智能盖章&poiname=用印位置&lat=39.915119&lon=116.403963&dev=0",
                view.getData().toString());
    }

    @Test
    public void theDeviceTabOpensUnlockModeAndSealChangeToAnAdminOfASealNotInRepair() {
        DeviceManageFragment tab = tab(home("operator"), DeviceManageFragment.class);
        tap(tab, R.id.ll_boss_mode);
        // Each refusal is a coded toast; an operator gets one for unlock mode and one for seal
        // change.
        assertEquals("8011-您没有解锁的权限！", toast());
        tap(tab, R.id.ll_change_seal);
        assertEquals("8009-您没有换章的权限！", toast());

        // The repair flag is put on the admin's user record before home("admin") logs in.
        server.store.find("users", "username", "admin").addProperty("equipRepairStatus", "1");
        MainTabsActivity home = home("admin");
        tap(tab(home, DeviceManageFragment.class), R.id.ll_boss_mode);
        assertEquals("8010-设备当前处于维修模式", toast());
        // A refused tap starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aSealChangeOrUnlockModeApplicationNeedsEveryField() {
        // Logs in without opening home, so the apply screens are started directly.
        login("admin", "123456");
        SealChangeApplyActivity change = start(SealChangeApplyActivity.class, new Intent(app(), SealChangeApplyActivity.class));
        type(change, R.id.seal_change_apply_new, "");
        click(change, R.id.seal_change_apply_sure);
        // An empty new seal name is refused before the reason is checked.
        assertEquals("新印章名不能为空", toast());
        type(change, R.id.seal_change_apply_new, "财务章");
        click(change, R.id.seal_change_apply_sure);
        assertEquals("换章原因不能为空", toast());
        // Set directly on GlobalData, so the next apply screen is built with the flag on.
        GlobalData.openSealLifecycle = "1";
        SealChangeApplyActivity picker = start(SealChangeApplyActivity.class, new Intent(app(), SealChangeApplyActivity.class));
        type(picker, R.id.seal_change_apply_reason, "部门调整");
        click(picker, R.id.seal_change_apply_sure);
        // With the flag on, a reason alone still draws the missing-new-name toast.
        assertEquals("新印章名不能为空", toast());

        ApplyBossModeActivity unlock = start(ApplyBossModeActivity.class, new Intent(app(), ApplyBossModeActivity.class));
        click(unlock, R.id.boss_mode_apply_sure);
        // The unlock application is checked in order: applicant, then date, then reason.
        assertEquals("请填写申请人", toast());
        type(unlock, R.id.boss_mode_apply_name, "张管理");
        click(unlock, R.id.boss_mode_apply_sure);
        assertEquals("请选择日期", toast());
        click(unlock, R.id.boss_mode_apply_date);
        runUntil("the date picker", () -> unlock.getSupportFragmentManager().findFragmentByTag("year_month_day") != null);
        DialogFragment picked = (DialogFragment) unlock.getSupportFragmentManager().findFragmentByTag("year_month_day");
        ((AlertDialog) picked.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil("the date", () -> !text(unlock, R.id.boss_mode_apply_date).isEmpty());
        click(unlock, R.id.boss_mode_apply_sure);
        assertEquals("请填写申请原因", toast());
        // Neither submit endpoint was ever called, so every refusal happened on the device.
        assertFalse(server.store.calls.contains("/api/v1/equip/replace/seal") || server.store.calls.contains("/api/v1/equip/bossmode/apply"));
    }

    @Test
    public void anApprovedChangeWaitsForAFreeSealAndAnUnlockModeForItsStartTime() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        login("admin", "123456");
        // A bossModeStatus of "1" on the equip makes the change list refuse the change with a
        // coded toast.
        server.store.find("equips", "equipMainRegisterId", "e-1").addProperty("bossModeStatus", "1");
        SealChangeActivity changes = start(SealChangeActivity.class, new Intent(app(), SealChangeActivity.class));
        button(row(changes, R.id.rv_seal_change_list, R.id.tv_stamp_list_stamp, "换章")).performClick();
        runUntil("the refusal", () -> "8079-设备当前处于解锁模式".equals(toast()));
        // After the refusal, no activity is started.
        assertNull(shadowOf(changes).getNextStartedActivity());

        // Moves b-1's start a day ahead (86400000 ms is 24 hours), so the row shows a waiting
        // label whose button cannot be clicked.
        server.store.find("bossModes", "bossId", "b-1").addProperty("startTime", System.currentTimeMillis() + 86400000L);
        BossModeActivity unlocks = start(BossModeActivity.class, new Intent(app(), BossModeActivity.class));
        assertFalse(button(row(unlocks, R.id.rv_unlock_list, R.id.tv_stamp_list_stamp, "等待开启")).isClickable());
    }

    @Test
    public void aSealChangeGivenUpIsReportedAsDropped() {
        login("admin", "123456");
        // The tips screen is started directly with applyId c-1, so no list screen is involved.
        SealChangeTipsActivity tips = start(SealChangeTipsActivity.class, new Intent(app(), SealChangeTipsActivity.class).putExtra("applyId", "c-1"));
        click(tips, R.id.tv_seal_change_tips_drop);
        runUntil("the change given up", () -> "放弃换章".equals(toast()));
        assertTrue(tips.isFinishing());
        // Giving up sets the change to status "4".
        assertEquals("4", server.store.find("sealChanges", "replaceSealApplyId", "c-1").get("status").getAsString());
    }

    @Test
    public void theTakeOutGuideAsksForBluetoothAndItsButtonsWorkOnceItIsOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Cleared first, so the guide starts without a key check already done.
        GlobalData.isKeyVarify = false;
        Intent intent = new Intent(app(), ClamentTakeOutGuideActivity.class).putExtra("equipMainRegisterId", "e-1")
                .putExtra("equipMainRegisterIdSeal", "e-1").putExtra("blueToothMac", MAC).putExtra("sn", "");
        ClamentTakeOutGuideActivity guide = start(ClamentTakeOutGuideActivity.class, intent);
        ShadowActivity.IntentForResult enable = startedForResult(guide);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        // Only one enable request is made; the for-result queue is empty afterwards.
        assertNull(shadowOf(guide).getNextStartedActivityForResult());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Bluetooth is switched on before the OK result is delivered, and the guide then starts a
        // BLE scan.
        shadowOf(guide).receiveResult(enable.intent, Activity.RESULT_OK, null);
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        click(guide, R.id.bt_clament_guide_btn2);
        // Without a connected seal, the second button shows the reconnect dialog instead of going
        // on.
        assertEquals("重新连接蓝牙", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_edit_dialog_title)).getText().toString());
        click(guide, R.id.bt_clament_guide_btn1);
        // The first button closes the guide.
        assertTrue(guide.isFinishing());
    }

    // ---- helpers ----

    /** Logs in and opens the home screen that the login opens. */
    private MainTabsActivity home(String user) {
        // login gives the intent the login would start; setup runs the home screen through create,
        // start and resume.
        home = Robolectric.buildActivity(MainTabsActivity.class, login(user, "123456")).setup();
        // The tab fragments attach after setup, so the test waits until the fragment manager holds
        // any.
        runUntil("the tabs", () -> !home.get().getSupportFragmentManager().getFragments().isEmpty());
        return home.get();
    }

    /**
     * The screen that a tab opened is on top: the home screen is no longer visible (else its
     * handshake with the seal would run beside the screen's).
     */
    private Intent openedFrom(MainTabsActivity screen) {
        // The intent is taken before home is paused; the caller starts that screen.
        Intent opened = startedBy(screen);
        home.pause().stop();
        return opened;
    }

    /**
     * Returns the first attached fragment of that type and fails the test if home has none.
     */
    private static <T extends Fragment> T tab(MainTabsActivity home, Class<T> type) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private static void tap(Fragment tab, int id) {
        // Needs the tab's view to exist; getView is null before the fragment's view is created.
        tab.getView().findViewById(id).performClick();
    }

    /** Taps the view, which asks for the seal, accepts the reconnect and waits for the key check. */
    private void connect(Activity screen, int id) {
        connect(screen, screen.findViewById(id));
    }

    private void connect(Activity screen, View button) {
        button.performClick();
        // Each tap here brings up the reconnect dialog, and its OK view is clicked to go on.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_dialog_ok).performClick();
        runUntil("the seal ready", () -> GlobalData.isKeyVarify && GlobalData.isConnect);
    }

    private Intent startedBy(Activity activity) {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        // Polls the started-activity queue, taking the intent off it, so each start is returned
        // only once.
        runUntil("an activity started by " + activity.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private ShadowActivity.IntentForResult startedForResult(Activity activity) {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        runUntil("an activity started for a result", () -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        // The for-result start is also taken off the plain started queue, so a later startedBy on
        // this activity gets the following start.
        shadowOf(activity).getNextStartedActivity();
        return next[0];
    }

    /** The list's rows once it shows this many, laid out on a tall screen. */
    private List<View> rows(Activity screen, int listId, int count) {
        List<View> rows = new ArrayList<>();
        runUntil(count + " rows", () -> {
            // Cleared on every poll so rows from an earlier layout are not counted twice.
            rows.clear();
            rows.addAll(laidOut(screen, listId));
            // The count must match exactly; with more rows the wait goes on until runUntil gives
            // up.
            return rows.size() == count;
        });
        return rows;
    }

    /** The row whose view of this id shows the text, once there is one. */
    private View row(Activity screen, int listId, int viewId, String text) {
        View[] row = new View[1];
        runUntil("a row showing " + text, () -> {
            // Checks only the children laid out on this pass; the first row whose view shows the
            // text wins.
            for (View child : laidOut(screen, listId)) {
                TextView view = child.findViewById(viewId);
                if (text.equals(view.getText().toString())) {
                    row[0] = child;
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    private static View button(View row) {
        // The action button of a list row; the seal change and unlock lists share this id.
        return row.findViewById(R.id.tv_stamp_list_stamp);
    }

    private static List<View> laidOut(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        // A 4000-pixel height lays out more rows than a 1920-pixel screen, so the rows a test
        // expects are on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        // Returns only the children laid out, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String text(Activity activity, int id) {
        // Looks the view up on the activity, where the base class's text looks it up on a given
        // view.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
