/*
 * Tests the admin's user management screens under Robolectric against the test server's in-memory
 * store: the tests seed or read `server.store`'s "users" list, drive the screens through the
 * `AppTest` helpers, and check both what the screen shows or toasts and what the store holds
 * afterwards. `userTab` logs in as admin and waits for the tab's first page. `detail` finds a
 * user's row by the real name held in the store and opens the detail screen the row starts. `row`
 * forces a layout so that the row's view holder exists before it is read.
 */
package cn.jaltevex.smartSealForHS10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.AppTest;
import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.fragment.UserManageFragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** The admin's user tab and the screens it opens: add a user, a user's detail, delete, password reset. */
public class UserManageTest extends AppTest {

    @Test
    public void userTabPagesThroughTheUsers() {
        // Twenty copies of the "common" user with distinct ids and usernames push the total past
        // one page, so the first load can show only 20 rows and the rest must come from a second
        // page.
        for (int i = 0; i < 20; i++) {
            JsonObject user = user("common").deepCopy();
            user.addProperty("id", "u-extra-" + i);
            user.addProperty("username", "extra" + i);
            user.addProperty("realName", "用户" + i);
            server.store.list("users").add(user);
        }
        RecyclerView list = userList(userTab());
        // Exactly 20 rows before any scrolling shows the first request brought one full page.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("张管理", name(list, 0));
        // A scroll far past the end reaches the last row, which should trigger the next page's
        // load.
        list.scrollBy(0, 100000);
        idleUntil("page 1", () -> list.getAdapter().getItemCount() > 20);
        // `row` scrolls back to position 0, so this checks that loading the next page left the
        // first row's type text intact.
        assertEquals("设备管理员", ((TextView) row(list, 0).findViewById(R.id.item_user_manage_type)).getText().toString());
        // The last extra user in the last row shows the second page was appended after the first.
        assertEquals("用户19", name(list, list.getAdapter().getItemCount() - 1));
    }

    @Test
    public void addedUserLogsIn() throws IOException {
        UserManageFragment tab = userTab();
        tab.getView().findViewById(R.id.title_bar_right).performClick();
        // The right-hand title bar button starts `AddUserActivity`; the intent it started is
        // replayed to build that screen.
        AddUserActivity add = start(AddUserActivity.class, nextStarted(tab.getActivity()));
        type(add, R.id.et_add_user_username, "newop");
        type(add, R.id.et_add_user_realname, "钱新人");
        type(add, R.id.et_add_user_pwd, "654321");
        type(add, R.id.et_add_user_phone, "13900000009");
        type(add, R.id.et_add_user_department, "财务部");
        ((AppCompatSpinner) add.findViewById(R.id.sp_add_user_type)).setSelection(1);
        // the avatar from the camera, which writes the shot to the screen's file, through the crop,
        // which writes it again
        click(add, R.id.riv_add_user_avatar);
        // Item 0 of the avatar dialog is the camera choice, as the next intent's action confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity shadow = shadowOf(add);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The image must exist at this path before each result is delivered, or the screen has
        // nothing to read.
        File shot = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        jpeg(shot);
        shadow.receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop writes to the same file, so it is written again before the crop's result
        // arrives.
        jpeg(shot);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        click(add, R.id.tv_add_user_save);
        // The screen finishes only after the save succeeds, so waiting for `isFinishing` waits for
        // the server's reply.
        idleUntil("the user added", add::isFinishing);
        assertEquals("添加用户成功", toast());

        JsonObject user = user("newop");
        assertEquals("EQUIP_OPERATOR", user.get("userType").getAsString());
        // The avatar reaches the store as a base64 JPEG data URI built from the file.
        assertTrue(user.get("avatar").getAsString().startsWith("data:image/jpeg;base64,"));
        // A login that leads to `MainTabsActivity` proves the stored password works.
        assertEquals(MainTabsActivity.class.getName(), login("newop", "654321").getComponent().getClassName());
    }

    @Test
    public void addUserRefusesEmptyOrWrongFields() {
        // Each refusal below fills in one more field, so the messages also pin down the order in
        // which the checks run.
        login("admin", "123456");
        AddUserActivity add = start(AddUserActivity.class, new Intent(app(), AddUserActivity.class));
        refused(add, R.id.tv_add_user_save, "用户名不能为空");
        type(add, R.id.et_add_user_username, "newop");
        refused(add, R.id.tv_add_user_save, "真实姓名不能为空");
        type(add, R.id.et_add_user_realname, "钱新人");
        type(add, R.id.et_add_user_phone, "12345678901");
        // "12345678901" has 11 digits but is still refused as a phone number.
        refused(add, R.id.tv_add_user_save, "请输入正确的手机号");
        // Clearing the phone lets the next check run, so an empty phone passes that check.
        type(add, R.id.et_add_user_phone, "");
        refused(add, R.id.tv_add_user_save, "密码不能为空");
        type(add, R.id.et_add_user_pwd, "12345");
        // "12345" has five characters, one short of the minimum of six.
        refused(add, R.id.tv_add_user_save, "请输入6~20位密码");
        type(add, R.id.et_add_user_pwd, "123456");
        refused(add, R.id.tv_add_user_save, "请输入部门");
        // No refused save reached the store.
        assertNull(user("newop"));
    }

    @Test
    public void userDetailShowsAndDeletesTheUser() {
        UserDetailActivity detail = detail(userTab(), "operator");
        assertEquals("operator", text(detail, R.id.user_info_username));
        assertEquals("李操作", text(detail, R.id.user_info_realname));
        assertEquals("13800000002", text(detail, R.id.user_info_phone));
        assertEquals("行政部", text(detail, R.id.user_info_department));
        click(detail, R.id.user_info_delete);
        // Deleting needs the confirmation dialog's positive button; the request goes out only
        // after this click.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("the user deleted", detail::isFinishing);
        assertEquals("删除用户成功", toast());
        assertNull(user("operator"));
    }

    @Test
    public void neitherOneselfNorACommonUserCanBeDeleted() {
        UserManageFragment tab = userTab();
        // The admin, who is logged in here, gets no delete button for themselves or for a common
        // user, while an auditor's detail shows one.
        assertFalse(shown(detail(tab, "admin").findViewById(R.id.user_info_delete)));
        assertFalse(shown(detail(tab, "common").findViewById(R.id.user_info_delete)));
        assertTrue(shown(detail(tab, "auditor").findViewById(R.id.user_info_delete)));
    }

    @Test
    public void resetPasswordLetsTheUserLogInWithTheNewOne() {
        UserDetailActivity detail = detail(userTab(), "operator");
        click(detail, R.id.user_info_reset);
        Intent intent = nextStarted(detail);
        // The operator's id in the seeded store is "u-2".
        assertEquals("u-2", intent.getStringExtra("user_id"));
        ResetUserPasswordActivity reset = start(ResetUserPasswordActivity.class, intent);
        type(reset, R.id.reset_user_pass, "abc12345");
        type(reset, R.id.reset_user_passR, "abc12345");
        click(reset, R.id.reset_user_sure);
        idleUntil("the password reset", reset::isFinishing);
        assertEquals("重置密码成功", toast());
        assertEquals(MainTabsActivity.class.getName(), login("operator", "abc12345").getComponent().getClassName());
    }

    @Test
    public void resetPasswordRefusesMismatchedShortOrWeakPasswords() {
        login("admin", "123456");
        ResetUserPasswordActivity reset = start(ResetUserPasswordActivity.class,
                new Intent(app(), ResetUserPasswordActivity.class).putExtra("user_id", "u-2"));
        // With `strongPassword` at "0", the 6 to 20 length rule applies; at "8", the length and
        // character-class rules below apply.
        GlobalData.strongPassword = "0";
        type(reset, R.id.reset_user_pass, "12345");
        // Only the first field is filled, so the empty confirmation field is refused first.
        refused(reset, R.id.reset_user_sure, "请输入密码");
        type(reset, R.id.reset_user_passR, "12346");
        refused(reset, R.id.reset_user_sure, "两次密码输入不一致");
        type(reset, R.id.reset_user_passR, "12345");
        // Matching but five characters long, the pair fails the length check.
        refused(reset, R.id.reset_user_sure, "请输入6~20位密码");
        GlobalData.strongPassword = "8";
        // "abcdefgh" has eight characters but only lowercase letters, which is one class of the
        // three required.
        type(reset, R.id.reset_user_pass, "abcdefgh");
        type(reset, R.id.reset_user_passR, "abcdefgh");
        refused(reset, R.id.reset_user_sure, "新密码必须包含大小写字母、数字、特殊字符中的三种");
        // "abcDEF1" has three classes but only seven characters.
        type(reset, R.id.reset_user_pass, "abcDEF1");
        type(reset, R.id.reset_user_passR, "abcDEF1");
        refused(reset, R.id.reset_user_sure, "请输入8~64位密码");
        // Set back to "0", the value this test started its checks with.
        GlobalData.strongPassword = "0";
        // No refused attempt sent a reset request for u-2.
        assertFalse(server.store.calls.contains("/api/v1/user/userManage/passwordReset/u-2"));
    }

    /** Logs in as the admin and opens the home screen's user tab, its first page loaded. */
    private UserManageFragment userTab() {
        // `login` returns the intent that starts the home screen.
        MainTabsActivity home = start(MainTabsActivity.class, login("admin", "123456"));
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserManageFragment) {
                RecyclerView list = userList((UserManageFragment) f);
                // The tab loads asynchronously, so callers would otherwise see an empty adapter.
                idleUntil("the user list", () -> list.getAdapter().getItemCount() > 0);
                return (UserManageFragment) f;
            }
        }
        // Fails the test when the home screen has no user tab.
        throw new AssertionError("no user tab");
    }

    private static RecyclerView userList(UserManageFragment tab) {
        return tab.getView().findViewById(R.id.user_manage_list);
    }

    /** The list scrolled to the row and laid out on a phone-sized screen, as the user scrolls it. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // A 480 by 800 exact measure and layout makes the list bind its rows; without it,
        // `findViewHolderForAdapterPosition` finds no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.item_user_manage_name)).getText().toString();
    }

    /** Taps the user's row on the tab and opens the detail screen it starts. */
    private UserDetailActivity detail(UserManageFragment tab, String username) {
        RecyclerView list = userList(tab);
        // Rows show real names, not usernames, so the store supplies the name to match.
        String realName = user(username).get("realName").getAsString();
        // Only the rows loaded so far are searched, so the user must be on a loaded page.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (name(list, i).equals(realName)) {
                row(list, i).performClick();
                return start(UserDetailActivity.class, nextStarted(tab.getActivity()));
            }
        }
        throw new AssertionError("no row for " + username);
    }

    private JsonObject user(String username) {
        return server.store.find("users", "username", username);
    }

    private static void refused(Activity activity, int button, String message) {
        // A refusal is a toast with this text and a screen that stays open.
        click(activity, button);
        assertEquals(message, toast());
        assertFalse(activity.isFinishing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A small JPEG where the camera or the crop would write it. */
    static void jpeg(File file) throws IOException {
        // The parent folder is created first, because `ImageIO.write` does not create missing
        // folders.
        file.getParentFile().mkdirs();
        // An 8 by 8 RGB image is enough for a valid JPEG file.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }
}
