/*
 * Drives LoginActivity under Robolectric against the test server that AppTest supplies, whose
 * store both holds what the server answers and records the paths it is called on. Each test first
 * edits the store or the SPUtil preferences, then launches the screen, taps its views and waits
 * with idleUntil for asynchronous answers before it checks toasts, started intents and saved
 * preferences. Screens that the login starts, such as the server choice and the password change,
 * are built from the captured intent, and their result is handed back with receiveResult. The
 * order is therefore: capture the intent, run the child screen, then deliver its result to the
 * login.
 */
package cn.jaltevex.smartSealForHS10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.AppTest;
import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.constants.UrlConstants;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;
import cn.jaltevex.smartSealForHS10.view.VersionDialog;

import com.google.gson.JsonObject;
import com.tbruyelle.rxpermissions2.RxPermissionsFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The launcher's login screen: consent, server choice, base data, version check and each way of logging in. */
public class LoginActivityTest extends AppTest {

    /**
     * Resets the cloud maintenance address after every test, because
     * UrlConstants.CLOUD_MAINTAIN_URL is a static field that outlives a single test, and a value
     * left by one test would otherwise reach the next.
     */
    @After
    public void restoreCloudAddress() {
        UrlConstants.CLOUD_MAINTAIN_URL = "https://maintain.example";
    }

    static void waitForToast(String text) {
        // If toast() gives null before any toast appears, calling equals on the expected text just
        // returns false and the wait goes on instead of throwing.
        idleUntil("the toast " + text, () -> text.equals(toast()));
    }

    static String text(Activity activity, int id) {
        // Throws a ClassCastException if the id names a view that is not a TextView, and a
        // NullPointerException if the screen has no such view.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String startedClass(Intent intent) {
        // Works only on explicit intents; for an intent with no component, getComponent() returns
        // null and this line throws.
        return intent.getComponent().getClassName();
    }

    private LoginActivity launch(Intent intent) {
        return start(LoginActivity.class, intent);
    }

    private LoginActivity launch() {
        // An explicit intent with no extras, so the screen takes its ordinary start-up path; the
        // push test passes its own intent instead.
        return launch(new Intent(app(), LoginActivity.class));
    }

    private JsonObject user(String name) {
        // Returns the user's record in the server store; tests edit the returned object in place
        // to change what the server answers for that user, as the expired-password test does with
        // passwordStatus.
        return server.store.find("users", "username", name);
    }

    /**
     * On a first launch the consent dialog is the latest dialog. Its message carries two clickable
     * spans: the first opens AgreementActivity and the second opens SecretActivity. Agreeing
     * stores read_agreement and lets the screen load the server's title.
     */
    @Test
    public void consentLinksOpenTheirPagesAndAgreeingShowsTheLoginScreen() {
        LoginActivity login = launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        TextView msg = consent.findViewById(R.id.tv_select_dialog_msg);
        Spanned text = (Spanned) msg.getText();
        // The substring checks below pin down which span is which before each one is clicked.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《服务协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // Invoking the span's onClick with the message view does what a tap on the linked words
        // does, without having to find the tap position.
        links[0].onClick(msg);
        assertEquals(AgreementActivity.class.getName(), startedClass(nextStarted(login)));
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        links[1].onClick(msg);
        assertEquals(SecretActivity.class.getName(), startedClass(nextStarted(login)));

        consent.findViewById(R.id.tv_select_dialog_ok).performClick();
        // The title comes from the server's answer, so the test waits for it rather than asserting
        // at once.
        idleUntil("the server's title", () -> "印章管理系统".equals(text(login, R.id.login_tv_title)));
        assertTrue(SPUtil.getBoolean("read_agreement", false));
        assertFalse(login.isFinishing());
    }

    /**
     * Cancelling the consent finishes the screen before any base-data request goes out. Accepting
     * it while the camera permission is denied ends the app with a toast.
     */
    @Test
    public void decliningTheConsentOrThePermissionsEndsTheApp() {
        LoginActivity login = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_dialog_cancel).performClick();
        assertTrue(login.isFinishing());
        assertFalse(server.store.calls.contains("/api/v1/public/system/baseData"));

        // The second launch shows the consent dialog again, and agreeing to it leads to the
        // runtime permission request for the denied camera.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        LoginActivity refused = launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_dialog_ok).performClick();
        // RxPermissions keeps a headless fragment under the tag "RxPermissions". Feeding its
        // onRequestPermissionsResult a denied camera result plays the user's refusal, since
        // Robolectric shows no system permission dialog.
        RxPermissionsFragment asked = (RxPermissionsFragment) refused.getFragmentManager().findFragmentByTag("RxPermissions");
        asked.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("8054-请授予必要的权限", toast());
        assertTrue(refused.isFinishing());
    }

    /**
     * Starts with read_agreement set, so no consent dialog appears, and with an empty ip_address,
     * which makes the login screen open SetServerIpActivity straight away.
     */
    @Test
    public void theServerIsChosenPrivateOrPublicAndAnswersAtTheChoice() {
        SPUtil.setBoolean("read_agreement", true);
        SPUtil.setString("ip_address", "");
        LoginActivity login = launch();
        Intent choose = nextStarted(login);
        // The server screen is built from the captured intent. Its result is handed back to login
        // by hand, because the two activities are not linked by a real task.
        SetServerIpActivity setIp = Robolectric.buildActivity(SetServerIpActivity.class, choose).setup().get();
        type(setIp, R.id.et_set_server_ip, serverUrl.substring("http://".length()));
        click(setIp, R.id.tv_set_server_sure);
        assertEquals(Activity.RESULT_OK, shadowOf(setIp).getResultCode());
        assertEquals(serverUrl, SPUtil.getString("ip_address"));
        assertEquals("private", SPUtil.getString("server_type"));
        // receiveResult delivers the result of the captured request to login as if
        // SetServerIpActivity had returned, and login then loads its title from the chosen server.
        shadowOf(login).receiveResult(choose, Activity.RESULT_OK, shadowOf(setIp).getResultIntent());
        idleUntil("the private server's title", () -> "印章管理系统".equals(text(login, R.id.login_tv_title)));

        // a public tenant on its cloud address, once the consent box is ticked
        click(login, R.id.login_tv_editip);
        // The edit-server link starts the server screen again, this time for a public tenant. The
        // tenant code goes in the first field, and the cloud address is changed through its own
        // field.
        choose = nextStarted(login);
        setIp = Robolectric.buildActivity(SetServerIpActivity.class, choose).setup().get();
        click(setIp, R.id.rb_server_public);
        type(setIp, R.id.et_set_server_ip, "T0001");
        click(setIp, R.id.tv_change_server_address);
        type(setIp, R.id.et_set_server_ip_address, serverUrl);
        click(setIp, R.id.tv_set_server_sure);
        // A confirm before the agree box is ticked only shows a toast; the second confirm, after
        // ticking the box, saves the choice.
        assertEquals("请先查看隐私政策与用户协议", toast());
        click(setIp, R.id.im_set_server_agree);
        click(setIp, R.id.tv_set_server_sure);
        // For a public server, ip_address holds the tenant code T0001 and cloud_address_public
        // holds the cloud address, unlike the private case, where ip_address is the URL itself.
        assertEquals("public", SPUtil.getString("server_type"));
        assertEquals(serverUrl, SPUtil.getString("cloud_address_public"));
        assertEquals("T0001", SPUtil.getString("ip_address"));
        shadowOf(login).receiveResult(choose, Activity.RESULT_OK, shadowOf(setIp).getResultIntent());
        idleUntil("the tenant's title", () -> "示例租户印章云".equals(text(login, R.id.login_tv_title)));
        assertTrue(shown(login.findViewById(R.id.btn_flowCode)));
    }

    /**
     * Base data is edited in the store before each openLogin, so each newly opened screen reads
     * the changed values. With randomCodeType and flowCode both "0", the code row, the
     * forget-password link and the flow-code button are hidden; with both "1", all three are
     * shown.
     */
    @Test
    public void baseDataSetsTheTitleLogoAndLoginOptions() {
        JsonObject baseData = server.store.object("baseData");
        baseData.addProperty("systemName", "测试印章平台");
        baseData.addProperty("appImageLogin", serverUrl + "/api/v1/public/file/image/login-logo.png");
        baseData.addProperty("randomCodeType", "0");
        baseData.addProperty("flowCode", "0");
        LoginActivity login = openLogin();
        assertEquals("测试印章平台", text(login, R.id.login_tv_title));
        // The logo is fetched from the appImageLogin URL, and the server records that fetch as a
        // call to this path.
        idleUntil("the logo's download", () -> server.store.calls.contains("/api/v1/public/file/image/login-logo.png"));
        assertFalse(shown(login.findViewById(R.id.ll_login_psw_code)));
        assertFalse(shown(login.findViewById(R.id.login_tv_forget_psw)));
        assertFalse(shown(login.findViewById(R.id.btn_flowCode)));

        baseData.addProperty("randomCodeType", "1");
        baseData.addProperty("flowCode", "1");
        login = openLogin();
        assertTrue(shown(login.findViewById(R.id.ll_login_psw_code)));
        assertTrue(shown(login.findViewById(R.id.login_tv_forget_psw)));
        assertTrue(shown(login.findViewById(R.id.btn_flowCode)));
    }

    /**
     * With the default app version, no version dialog appears and the login proceeds. Raising
     * softwareVersion to 2.2.0 makes the next login screen offer the update, download the APK and
     * hand it to the installer.
     */
    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // no update: the login goes on
        assertEquals(MainTabsActivity.class.getName(), startedClass(login("admin", "123456")));
        assertFalse(ShadowDialog.getLatestDialog() instanceof VersionDialog);

        // External storage is mounted first because the APK is written under the external storage
        // directory, as the path check below shows.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.store.object("appVersion").addProperty("softwareVersion", "2.2.0");
        LoginActivity login = openLogin();
        idleUntil("the version dialog", () -> ShadowDialog.getLatestDialog() instanceof VersionDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("更新版本号 ：02.2.0", ((TextView) dialog.findViewById(R.id.dialog_version_new)).getText().toString());
        dialog.findViewById(R.id.dialog_version_btn_update).performClick();
        Intent install = nextStarted(login);
        // An ACTION_VIEW intent with the APK MIME type is how a package file is handed to the
        // system installer.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the file provider's "external" root is the external storage
        String path = install.getData().getPath();
        assertEquals("/external/com.jaltevex.seal.phone/download/apk/sealphone_2_2_0.apk", path);
        // The "/external/" prefix is cut from the provider path and the rest is resolved under the
        // external storage directory. For example,
        // "/external/com.jaltevex.seal.phone/download/apk/sealphone_2_2_0.apk" becomes that
        // directory plus "com.jaltevex.seal.phone/download/apk/sealphone_2_2_0.apk"; version 2.2.0
        // appears as 2_2_0 in the file name.
        File apk = new File(Environment.getExternalStorageDirectory(), path.substring("/external/".length()));
        // The file's bytes must equal the store's apk string, which shows the download saved the
        // server's body unchanged.
        assertEquals(server.store.object("appVersion").get("apk").getAsString(),
                new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void eachKindOfUserLandsOnItsHomeRememberedOrNot() {
        // Each row pairs a username with its expected number of bottom tabs: admin 5, operator 4,
        // common 3. The username is the assertion message, so a failure names the role.
        String[][] homes = {{"admin", "5"}, {"operator", "4"}, {"common", "3"}};
        for (String[] home : homes) {
            Intent intent = login(home[0], "123456");
            assertEquals(MainTabsActivity.class.getName(), startedClass(intent));
            MainTabsActivity tabs = Robolectric.buildActivity(MainTabsActivity.class, intent).create().get();
            assertEquals(home[0], Integer.parseInt(home[1]), ((RadioGroup) tabs.findViewById(R.id.tabs_main_bottom)).getChildCount());
        }
        // An auditor lands on AuditorMainTabsActivity with two pages, and its login also stores
        // has_boss_pc_auth as "1".
        Intent intent = login("auditor", "123456");
        assertEquals(AuditorMainTabsActivity.class.getName(), startedClass(intent));
        AuditorMainTabsActivity auditor = Robolectric.buildActivity(AuditorMainTabsActivity.class, intent).create().get();
        assertEquals(2, ((ViewPager) auditor.findViewById(R.id.vp_auditor_main_container)).getAdapter().getCount());
        assertEquals("1", SPUtil.getString("has_boss_pc_auth"));

        // not remembered: the next login screen starts empty; remembered: it is filled in
        assertEquals("", text(openLogin(), R.id.login_et_username));
        LoginActivity login = openLogin();
        click(login, R.id.login_iv_remember);
        type(login, R.id.login_et_username, "common");
        type(login, R.id.login_et_psw, "123456");
        click(login, R.id.btn_login);
        // Taking the started intent confirms that the remembered login went through before the
        // next screen reads the saved fields.
        nextStarted(login);
        login = openLogin();
        assertEquals("common", text(login, R.id.login_et_username));
        assertEquals("123456", text(login, R.id.login_et_psw));
        assertTrue(login.findViewById(R.id.login_iv_remember).isSelected());
    }

    /**
     * Empty fields are caught by the screen itself, username first and then password, and the
     * toast is checked at once. A wrong password reaches the server, and the server's message
     * comes back behind the app's "8065-" prefix.
     */
    @Test
    public void aWrongPasswordShowsTheServersMessageAndEmptyFieldsTheCodesOwn() {
        LoginActivity login = openLogin();
        click(login, R.id.btn_login);
        assertEquals("请输入用户名", toast());
        type(login, R.id.login_et_username, "admin");
        click(login, R.id.btn_login);
        assertEquals("请输入密码", toast());
        type(login, R.id.login_et_psw, "654321");
        click(login, R.id.btn_login);
        waitForToast("8065-500:用户名或密码错误");
        // Nothing is started after the failed login.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * With randomCodeType "2", a login without a code is refused on the spot. Tapping the code
     * button asks the server for a code and disables the button, and the code the store kept for
     * the user then completes the login.
     */
    @Test
    public void withCodeType2AVerificationCodeIsRequestedAndSentWithTheLogin() {
        server.store.object("baseData").addProperty("randomCodeType", "2");
        LoginActivity login = openLogin();
        type(login, R.id.login_et_username, "operator");
        type(login, R.id.login_et_psw, "123456");
        click(login, R.id.btn_login);
        assertEquals("请输入验证码", toast());
        click(login, R.id.login_tv_code);
        idleUntil("the code sent", () -> server.store.verifyCodes.containsKey("operator"));
        assertFalse(login.findViewById(R.id.login_tv_code).isEnabled());
        // The store keeps the code sent for each username in verifyCodes, so the test types back
        // exactly what the server produced.
        type(login, R.id.login_et_code, server.store.verifyCodes.get("operator"));
        click(login, R.id.btn_login);
        assertEquals(MainTabsActivity.class.getName(), startedClass(nextStarted(login)));
    }

    /**
     * A made-up code "000000" is sent with the login, and the server's refusal comes back as a
     * toast.
     */
    @Test
    public void aWrongVerificationCodeIsRefused() {
        server.store.object("baseData").addProperty("randomCodeType", "2");
        LoginActivity login = openLogin();
        type(login, R.id.login_et_username, "operator");
        type(login, R.id.login_et_psw, "123456");
        type(login, R.id.login_et_code, "000000");
        click(login, R.id.btn_login);
        waitForToast("8065-500:验证码错误");
    }

    /**
     * A passwordStatus of "0" makes the login open ModifySelfPassActivity instead of the home.
     * After the change the server sets it to "1", and the returned OK result lets the login
     * continue.
     */
    @Test
    public void anExpiredPasswordIsChangedAndTheLoginGoesOnWithTheNewOne() {
        user("admin").addProperty("passwordStatus", "0");
        LoginActivity login = openLogin();
        // Remember is ticked so that the new password can be checked in user_psw afterwards.
        click(login, R.id.login_iv_remember);
        type(login, R.id.login_et_username, "admin");
        type(login, R.id.login_et_psw, "123456");
        click(login, R.id.btn_login);
        Intent change = nextStarted(login);
        assertEquals(ModifySelfPassActivity.class.getName(), startedClass(change));
        ModifySelfPassActivity modify = start(ModifySelfPassActivity.class, change);
        type(modify, R.id.modify_pass_old, "123456");
        type(modify, R.id.modify_pass_new, "abc789");
        type(modify, R.id.modify_pass_repeat, "abc789");
        click(modify, R.id.modify_pass_sure);
        idleUntil("the change", modify::isFinishing);
        assertEquals("1", user("admin").get("passwordStatus").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());

        // Handing the change screen's OK result back to login continues the login straight to the
        // home with the new password, which is then remembered.
        shadowOf(login).receiveResult(change, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        assertEquals(MainTabsActivity.class.getName(), startedClass(nextStarted(login)));
        assertEquals("abc789", SPUtil.getString("user_psw"));
        // A fresh login with the new password shows that the server kept the change.
        assertEquals(MainTabsActivity.class.getName(), startedClass(login("admin", "abc789")));
    }

    /**
     * A mismatched repeat and a 5-character new password ("abc78") are refused by the screen
     * itself with immediate toasts. With both valid, a wrong old password is refused by the
     * server, and the screen stays open after each failure.
     */
    @Test
    public void theOwnPasswordChangeKeepsToItsRules() {
        login("admin", "123456");
        ModifySelfPassActivity modify = start(ModifySelfPassActivity.class,
                new Intent(app(), ModifySelfPassActivity.class).putExtra("fromLogin", true));
        type(modify, R.id.modify_pass_old, "123456");
        type(modify, R.id.modify_pass_new, "abc789");
        type(modify, R.id.modify_pass_repeat, "abc788");
        click(modify, R.id.modify_pass_sure);
        assertEquals("两次输入的密码不一致", toast());
        type(modify, R.id.modify_pass_new, "abc78");
        type(modify, R.id.modify_pass_repeat, "abc78");
        click(modify, R.id.modify_pass_sure);
        assertEquals("新密码小于6位", toast());
        type(modify, R.id.modify_pass_new, "abc789");
        type(modify, R.id.modify_pass_repeat, "abc789");
        type(modify, R.id.modify_pass_old, "123457");
        click(modify, R.id.modify_pass_sure);
        waitForToast("8066-500:原密码错误");
        assertFalse(modify.isFinishing());
    }

    /**
     * A push start, with extra "from" set to "GeTui", and remembered credentials logs in without
     * any input and keeps the stored name and password. The saved token is one the server holds a
     * session for.
     */
    @Test
    public void aPushLogsInWithTheStoredUserAndKeepsIt() {
        SPUtil.setBoolean("read_agreement", true);
        SPUtil.setBoolean("remember_user", true);
        SPUtil.setString("user_name", "operator");
        SPUtil.setString("user_psw", "123456");
        LoginActivity login = launch(new Intent(app(), LoginActivity.class).putExtra("from", "GeTui"));
        assertEquals(MainTabsActivity.class.getName(), startedClass(nextStarted(login)));
        assertEquals("operator", SPUtil.getString("user_name"));
        assertEquals("123456", SPUtil.getString("user_psw"));
        assertTrue(server.store.sessions.containsKey(SPUtil.getString("token")));
    }
}
