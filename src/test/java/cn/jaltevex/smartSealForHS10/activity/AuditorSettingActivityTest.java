/*
 * Drives the auditor's settings screen under Robolectric against the test server, whose store the
 * assertions read back. Each test reaches settings through openSettings, which logs in an auditor
 * holding both authorities and follows the intent that the home screen's settings entry starts.
 * The first test checks which activity each entry starts, that help loads a bundled asset page and
 * about shows a version line, and that logging out empties the token but keeps the server address.
 * The second test renames the auditor, feeds a verified phone back from the check screen's result,
 * and compares the managed seal list with the store.
 */
package cn.jaltevex.smartSealForHS10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The auditor's settings, with personal info, phone verification, managed seals, about and help. */
public class AuditorSettingActivityTest extends AuditorTestBase {

    /**
     * The screen is reached by clicking through from home rather than started directly, so it runs
     * after loginAuditor's session; started() throws an AssertionError if the click opened any
     * other activity.
     */
    private AuditorSettingActivity openSettings() {
        AuditorMainTabsActivity home = loginAuditor(CHECK, REVIEW);
        click(home, R.id.ll_auditor_seal_manage_setting_main);
        return start(AuditorSettingActivity.class, started(home, AuditorSettingActivity.class));
    }

    @Test
    public void settingsOpenEachPageAndLogOut() {
        AuditorSettingActivity settings = openSettings();
        click(settings, R.id.tv_auditor_reset_psw);
        // Only the queued intent is checked here; the target screen is never built, so settings
        // stays the activity that the next click goes to.
        started(settings, ModifySelfPassActivity.class);
        click(settings, R.id.tv_auditor_function_show);
        started(settings, FeatureDemoActivity.class);
        click(settings, R.id.tv_auditor_alarm_info);
        started(settings, AlarmListActivity.class);
        click(settings, R.id.tv_auditor_help);
        AuditorHelpActivity help = start(AuditorHelpActivity.class, started(settings, AuditorHelpActivity.class));
        // The shadow WebView records the last URL it was asked to load, so this checks the asset
        // path without rendering the page.
        assertEquals("file:///android_asset/README_Phone/README_Phone.html",
                shadowOf((WebView) help.findViewById(R.id.wv_auditor_help)).getLastLoadedUrl());
        click(settings, R.id.tv_auditor_about);
        AuditorAboutActivity about = start(AuditorAboutActivity.class, started(settings, AuditorAboutActivity.class));
        // Only the prefix is compared, so the check holds whatever version string follows it.
        assertTrue(text(about.getWindow().getDecorView(), R.id.tv_auditor_about_version).startsWith("当前版本号:"));
        click(about, R.id.tv_agreement);
        started(about, AgreementActivity.class);

        click(settings, R.id.tv_auditor_main_exist);
        // The exit click opens a confirm dialog, and logging out only goes ahead once its OK view
        // is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_dialog_ok).performClick();
        started(settings, LoginActivity.class);
        assertEquals("", SPUtil.getString("token"));
        // The server address outlives the logout, while the token is emptied.
        assertEquals(serverUrl, SPUtil.getString("ip_address"));
    }

    @Test
    public void infoChangesNameAndVerifiedPhoneAndListsTheManagedSeals() {
        AuditorSettingActivity settings = openSettings();
        click(settings, R.id.tv_auditor_info);
        AuditorInfoActivity info = start(AuditorInfoActivity.class, started(settings, AuditorInfoActivity.class));
        View screen = info.getWindow().getDecorView();
        assertEquals("赵审批", text(screen, R.id.tv_auditor_info_realname));
        // This save comes before any edit, and the test asserts nothing about its outcome.
        click(info, R.id.tv_auditor_info_reset);
        click(info, R.id.tv_auditor_info_phone);
        // The check screen is started for a result, so its intent is taken from the for-result
        // queue and kept for handing the result back.
        Intent verify = shadowOf(info).getNextStartedActivityForResult().intent;
        PhoneNumberCheckActivity phone = start(PhoneNumberCheckActivity.class, verify);
        type(phone, R.id.et_check_phone_phoneNum, "13912345678");
        click(phone, R.id.tv_check_phone_getCode);
        idleUntilToast("验证码已发送");
        // The code is read from the server's store under the phone's key, the value the server
        // kept after the get-code request.
        type(phone, R.id.et_check_phone_checkCode, server.store.verifyCodes.get("phone:13912345678"));
        click(phone, R.id.tv_check_phone_confirm);
        idleUntilToast("验证成功");
        // Robolectric does not pass results between activities by itself, so the check screen's
        // result code and intent are delivered to info by hand before the save.
        shadowOf(info).receiveResult(verify, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        type(info, R.id.et_auditor_info_realname, "赵审核");
        click(info, R.id.tv_auditor_info_reset);
        idleUntilToast("修改个人信息成功");
        assertEquals("赵审核", text(screen, R.id.tv_auditor_info_realname));
        assertEquals("13912345678", server.store.find("users", "username", "auditor").get("phone").getAsString());
        // The verified phone ends up both in the server's user record and in local preferences.
        assertEquals("13912345678", SPUtil.getString("PHONE"));

        click(info, R.id.tv_auditor_device_list);
        AuditorDeviceActivity devices = start(AuditorDeviceActivity.class, started(info, AuditorDeviceActivity.class));
        // Waits until the adapter holds one row for each equip in the store, rather than a fixed
        // count.
        idleUntil("the managed seals", () -> rows(devices, R.id.rv_auditor_device) == server.store.list("equips").size());
        // row() lays the screen out and scrolls to position 0 so the row's view holder exists.
        View seal = row(devices, R.id.rv_auditor_device, 0);
        assertEquals("公章", text(seal, R.id.tv_auditor_device_seal_name));
        assertEquals("示例公司", text(seal, R.id.tv_auditor_device_department));
        assertEquals("正常", text(seal, R.id.tv_auditor_device_register_status));
    }
}
