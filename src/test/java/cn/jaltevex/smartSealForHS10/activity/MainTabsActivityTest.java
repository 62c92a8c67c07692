/*
 * Checks the home screen each user reaches after logging in: which bottom tabs a role gets, which
 * tabs the seal's equipment type removes, what each tab shows and which screen each tile starts,
 * plus logout and the double back press. Each test logs in through the shared login helper and
 * starts MainTabsActivity from the intent the login produced. It then waits in settle until the
 * HTTP client has no calls left and the main looper is idle, so tab contents loaded from the
 * server are in place before anything is read. Tabs are found by their labels, and each pager page
 * is expected at the same index as its tab.
 */
package cn.jaltevex.smartSealForHS10.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.AppTest;
import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.service.BluetoothLeService;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;

import com.google.gson.JsonObject;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The device user's home: the tabs each kind of user lands on after login, and what each tab opens. */
public class MainTabsActivityTest extends AppTest {

    @Test
    public void eachRoleSeesItsTabs() {
        assertEquals(asList("用印管理", "设备管理", "个人中心", "用户管理", "设置"), tabs(home("admin")));
        assertEquals(asList("用印管理", "设备管理", "个人中心", "设置"), tabs(home("operator")));
        assertEquals(asList("用印管理", "个人中心", "设置"), tabs(home("common")));
    }

    @Test
    public void theSealsEquipTypeDropsTabs() {
        // Equip type "0" removes the device tab for admin, and "3" also removes user management.
        equip().addProperty("equipType", "0");
        assertEquals(asList("用印管理", "个人中心", "用户管理", "设置"), tabs(home("admin")));
        equip().addProperty("equipType", "3");
        assertEquals(asList("用印管理", "个人中心", "设置"), tabs(home("admin")));
    }

    @Test
    public void theSealTabCountsAndOpensEachSealUseScreen() {
        MainTabsActivity home = home("common");
        select(home, "用印管理");
        // a-1 and a-2 are approved for stamping, a-4 was rejected back to the applicant
        assertEquals("2", text(home, R.id.tv_seal_manage_stamp_num));
        assertEquals("1", text(home, R.id.tv_seal_manage_history_num));

        assertFalse(opens(home, R.id.ll_seal_manage_apply, ApplySealActivity.class).hasExtra("apply_type"));
        // The clament apply tile starts the same apply screen with apply_type 3000, while the
        // plain apply tile sends no apply_type at all.
        assertEquals(3000, opens(home, R.id.ll_seal_manage_clament_apply, ApplySealActivity.class).getIntExtra("apply_type", 0));
        opens(home, R.id.ll_seal_manage_stamp, StampListActivity.class);
        opens(home, R.id.ll_seal_manage_history, HistoryActivity.class);
        opens(home, R.id.ll_seal_manage_review, ReviewActivity.class);
        opens(home, R.id.ll_seal_manage_take_out, ClamentTakeOutActivity.class);
    }

    @Test
    public void thePersonTabShowsTheUserAndOpensProfileAndNotices() {
        Intent intent = login("operator", "123456");
        // changed on the server since login: the tab shows the server's own info
        user("operator").addProperty("department", "财务部");
        MainTabsActivity home = open(intent);
        select(home, "个人中心");
        assertEquals("李操作", text(home, R.id.tv_person_realname));
        assertEquals("财务部", text(home, R.id.tv_person_department));
        assertEquals("设备操作员", text(home, R.id.tv_person_role));
        // The avatar view has a drawable once the tab has settled.
        assertNotNull(((ImageView) home.findViewById(R.id.iv_person_avatar)).getDrawable());

        // The edit tile passes the user's username, real name and phone as extras.
        Intent edit = opens(home, R.id.ll_person_edit_info, EditSelfInfoActivity.class);
        assertEquals("operator", edit.getStringExtra("username"));
        assertEquals("李操作", edit.getStringExtra("realname"));
        assertEquals("13800000002", edit.getStringExtra("phone"));
        opens(home, R.id.ll_person_msg, MessageListActivity.class);
    }

    @Test
    public void theDeviceTabOpensSealChangeUnlockModeAndDeviceInfo() {
        MainTabsActivity home = home("admin");
        select(home, "设备管理");
        opens(home, R.id.ll_change_seal, SealChangeActivity.class);
        opens(home, R.id.ll_boss_mode, BossModeActivity.class);
        opens(home, R.id.ll_device_info, DeviceInfoActivity.class);
    }

    /**
     * An operator is refused both seal change and unlock with permission messages. An admin whose
     * equipRepairStatus is "1" is refused both with repair-mode messages but can still open device
     * info.
     */
    @Test
    public void onlyAnAdminOutOfRepairModeChangesOrUnlocksTheSeal() {
        MainTabsActivity home = home("operator");
        select(home, "设备管理");
        refused(home, R.id.ll_change_seal, "8009-您没有换章的权限！");
        refused(home, R.id.ll_boss_mode, "8011-您没有解锁的权限！");

        user("admin").addProperty("equipRepairStatus", "1");
        home = home("admin");
        select(home, "设备管理");
        refused(home, R.id.ll_change_seal, "8008-设备当前处于维修模式");
        refused(home, R.id.ll_boss_mode, "8010-设备当前处于维修模式");
        opens(home, R.id.ll_device_info, DeviceInfoActivity.class);
    }

    @Test
    public void theSettingsTabOpensItsScreensAndLogsOut() {
        MainTabsActivity home = home("common");
        select(home, "设置");
        opens(home, R.id.tv_setting_image_quality, ImageQualityActivity.class);
        opens(home, R.id.tv_setting_modify_psw, ModifySelfPassActivity.class);
        opens(home, R.id.tv_setting_feature_demo, FeatureDemoActivity.class);
        opens(home, R.id.tv_setting_alarm_list, AlarmListActivity.class);

        // Logout clears the token, the saved login answer and the password but keeps ip_address,
        // so the next login screen talks to the same server.
        logout(home);
        assertEquals("", SPUtil.getString("token"));
        assertEquals("", SPUtil.getString("login_json"));
        assertEquals("", SPUtil.getString("user_psw"));
        assertEquals(serverUrl, SPUtil.getString("ip_address"));
    }

    @Test
    public void logoutKeepsARememberedAccount() {
        // With remember_user set, logout still clears the token but keeps the username and
        // password for the next login screen.
        SPUtil.setBoolean("remember_user", true);
        MainTabsActivity home = home("common");
        select(home, "设置");
        logout(home);
        assertEquals("", SPUtil.getString("token"));
        assertEquals("common", SPUtil.getString("user_name"));
        assertEquals("123456", SPUtil.getString("user_psw"));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheApp() throws InterruptedException {
        MainTabsActivity home = home("common");
        // The first press only shows a toast. After a 2100 ms sleep, longer than the two-second
        // window, the next press counts as a first press again. Only the press right after it
        // finishes the screen and stops BluetoothLeService.
        home.onBackPressed();
        assertEquals("再按一次退出程序", toast());
        assertFalse(home.isFinishing());
        Thread.sleep(2100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertEquals(BluetoothLeService.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
    }

    /** Logs in as the user and opens the home the login screen started. */
    private MainTabsActivity home(String username) {
        return open(login(username, "123456"));
    }

    private MainTabsActivity open(Intent intent) {
        // Checks that the login reached MainTabsActivity before starting it, so a login that went
        // elsewhere fails here rather than later as a missing view.
        assertEquals(MainTabsActivity.class.getName(), intent.getComponent().getClassName());
        MainTabsActivity home = start(MainTabsActivity.class, intent);
        settle();
        return home;
    }

    private static List<String> tabs(MainTabsActivity home) {
        RadioGroup group = home.findViewById(R.id.tabs_main_bottom);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            // Each child of the tab group is cast to RadioButton, so the list gives the tab labels
            // in display order.
            names.add(((RadioButton) group.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /** Taps the tab and checks that its page is the one shown. */
    private static void select(MainTabsActivity home, String tab) {
        RadioGroup group = home.findViewById(R.id.tabs_main_bottom);
        // indexOf gives -1 for a label that is not a tab, and getChildAt(-1) returns null, so
        // selecting a missing tab fails with a NullPointerException.
        group.getChildAt(tabs(home).indexOf(tab)).performClick();
        assertEquals(tabs(home).indexOf(tab), ((ViewPager) home.findViewById(R.id.vp_main_container)).getCurrentItem());
    }

    private static Intent opens(MainTabsActivity home, int tile, Class<?> screen) {
        click(home, tile);
        // Returns the started intent so callers can check its extras.
        Intent started = nextStarted(home);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    private static void refused(MainTabsActivity home, int tile, String message) {
        click(home, tile);
        // A refused tile shows its message and starts nothing.
        assertEquals(message, toast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    private static void logout(MainTabsActivity home) {
        click(home, R.id.tv_setting_logout);
        // Logout asks for confirmation. Clicking OK on the latest dialog confirms it, after which
        // the login screen is started and the home finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_dialog_ok).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    private static String text(MainTabsActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private JsonObject user(String username) {
        return server.store.find("users", "username", username);
    }

    private JsonObject equip() {
        return server.store.find("equips", "ascSn", "HS10A0001000000");
    }

    /** Waits until the app's requests are all answered and their answers shown. */
    private static void settle() {
        OkHttpClient client;
        try {
            // OkHttpUtil keeps its client in the private static field mOkHttpClient, which is read
            // by reflection with a null receiver. A reflection failure is rethrown as an
            // AssertionError so it reports as a test failure.
            Field field = OkHttpUtil.class.getDeclaredField("mOkHttpClient");
            field.setAccessible(true);
            client = (OkHttpClient) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Both counts must be zero, because a call still waiting in the dispatcher queue has not
        // started yet but will still change the screen.
        idleUntil("the app's requests", () -> client.dispatcher().runningCallsCount() == 0
                && client.dispatcher().queuedCallsCount() == 0);
        // Idling the main looper afterwards runs the UI updates that the response callbacks
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
