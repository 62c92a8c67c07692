/*
 * Drives the self-profile editor end to end: the operator opens it from the person tab, changes
 * the real name, takes a new avatar through the camera and crop results, and submits. The test
 * then checks the fake server's stored user and waits for the person tab to show the new name. A
 * second test starts the editor with every extra blank and submits repeatedly, expecting one
 * validation toast per missing field in a fixed order. It also checks that no request reached the
 * profile endpoint.
 */
package cn.jaltevex.smartSealForHS10.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.AppTest;
import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.fragment.PersonCenterFragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;

/** Editing one's own profile from the person tab. */
public class EditSelfInfoActivityTest extends AppTest {

    @Test
    public void editedProfileShowsOnThePersonTab() throws IOException {
        // The controller is kept so the home screen can be paused and resumed later; setup brings
        // the activity and its tab fragments up to resumed, and the login result serves as the
        // starting intent.
        ActivityController<MainTabsActivity> home = Robolectric.buildActivity(MainTabsActivity.class, login("operator", "123456")).setup();
        Fragment tab = personTab(home.get());
        // The click does not build the editor itself; nextStarted picks up the intent it launched,
        // which carries the current profile as extras.
        tab.getView().findViewById(R.id.ll_person_edit_info).performClick();
        Intent intent = nextStarted(home.get());
        assertEquals("李操作", intent.getStringExtra("realname"));
        EditSelfInfoActivity edit = start(EditSelfInfoActivity.class, intent);
        assertEquals("operator", ((TextView) edit.findViewById(R.id.edit_info_username)).getText().toString());
        type(edit, R.id.edit_info_realname, "李新名");
        // a new avatar from the camera, then the crop
        click(edit, R.id.edit_info_pic);
        // Item 0 of the avatar dialog is the choice that leads to a camera intent started for
        // result, as the next lines expect.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity shadow = shadowOf(edit);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is handed a content Uri for its output, not a file Uri.
        assertEquals("content", output.getScheme());
        // A JPEG is written to temp.jpg before the camera result is delivered, so a picture exists
        // at that path when the activity handles RESULT_OK.
        UserManageTest.jpeg(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The crop works on the same Uri the camera was told to write.
        assertEquals(output, crop.getData());
        // The crop result carries only an empty extras Bundle; the avatar's arrival on the server
        // is checked after submitting.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtras(new Bundle()));
        click(edit, R.id.edit_info_submit);
        // Saving is asynchronous; the editor finishes only after the server has answered.
        idleUntil("the profile saved", edit::isFinishing);
        assertEquals("修改个人信息成功", UserManageTest.toast());
        JsonObject user = server.store.find("users", "username", "operator");
        // The server keeps the avatar as a JPEG data URI in base64.
        assertTrue(user.get("avatar").getAsString().startsWith("data:image/jpeg;base64,"));

        // Pausing and resuming the home screen makes the person tab reload the profile, which
        // arrives asynchronously, hence the wait below.
        home.pause().resume();
        TextView name = tab.getView().findViewById(R.id.tv_person_realname);
        idleUntil("the new name on the person tab", () -> name.getText().toString().equals("李新名"));
    }

    @Test
    public void editRefusesEmptyFieldsAndAMissingAvatar() {
        login("operator", "123456");
        // All four extras are blank, so the first submit fails on the user name and each later
        // field typed moves the check on to the next rule.
        EditSelfInfoActivity edit = start(EditSelfInfoActivity.class, new Intent(app(), EditSelfInfoActivity.class)
                .putExtra("avatar", "").putExtra("username", "").putExtra("realname", "").putExtra("phone", ""));
        refused(edit, "用户名不能为空");
        type(edit, R.id.edit_info_username, "operator");
        refused(edit, "真实姓名不能为空");
        type(edit, R.id.edit_info_realname, "李操作");
        refused(edit, "手机号不能为空");
        type(edit, R.id.edit_info_phone, "13800000002");
        refused(edit, "请选择头像");
        // Every refusal happens before any request, so the profile endpoint never appears among
        // the server's recorded calls.
        assertFalse(server.store.calls.contains("/api/v1/user/personInfo"));
    }

    /**
     * Scans the home screen's fragments for the person tab and fails the test with a clear
     * AssertionError if none is attached.
     */
    private static Fragment personTab(MainTabsActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonCenterFragment) {
                return f;
            }
        }
        throw new AssertionError("no person tab");
    }

    /**
     * Submits and expects exactly this toast, so each call checks the first rule still unmet.
     */
    private static void refused(EditSelfInfoActivity edit, String message) {
        click(edit, R.id.edit_info_submit);
        assertEquals(message, UserManageTest.toast());
    }
}
