/*
 * Tests the forgotten-password screen. The happy path goes from the login screen, requests a code
 * for "common", reads the code the fake server recorded, sets a new password and logs in with it.
 * The refusal test sets two password-strength levels through GlobalData.strongPassword and checks
 * the validation toasts in the order the screen raises them, then submits a well-formed password
 * with a wrong code that the server rejects.
 */
package cn.jaltevex.smartSealForHS10.activity;

import static cn.jaltevex.smartSealForHS10.activity.LoginActivityTest.startedClass;
import static cn.jaltevex.smartSealForHS10.activity.LoginActivityTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.jaltevex.smartSealForHS10.AppTest;
import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;

import org.junit.Test;

/** The forgotten password: a code for the user name, then a new password by the code's rules. */
public class ForgetPasswordActivityTest extends AppTest {

    /**
     * Leaves the user name and code fields as they are, so earlier typing carries over between
     * calls.
     */
    private void newPassword(ForgetPasswordActivity forget, String password, String repeat, String expected) {
        type(forget, R.id.forget_pass_new, password);
        type(forget, R.id.forget_pass_repeat, repeat);
        click(forget, R.id.forget_pass_sure);
        assertEquals(expected, toast());
    }

    @Test
    public void aForgottenPasswordIsResetWithACodeAndTheUserLogsInWithIt() {
        LoginActivity login = openLogin();
        click(login, R.id.login_tv_forget_psw);
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, nextStarted(login));
        type(forget, R.id.forget_pass_username, "common");
        click(forget, R.id.forget_pass_code_tv);
        // The code is created on the fake server; the test waits until it is stored under the user
        // name before reading it back.
        idleUntil("the code sent", () -> server.store.verifyCodes.containsKey("common"));
        type(forget, R.id.forget_pass_code, server.store.verifyCodes.get("common"));
        type(forget, R.id.forget_pass_new, "seal2468");
        type(forget, R.id.forget_pass_repeat, "seal2468");
        click(forget, R.id.forget_pass_sure);
        waitForToast("重置密码成功");
        assertTrue(forget.isFinishing());
        // A login with the new password reaches the main tabs, so the reset took effect.
        assertEquals(MainTabsActivity.class.getName(), startedClass(login("common", "seal2468")));
    }

    @Test
    public void aShortWeakOrMismatchedPasswordOrAWrongCodeIsRefused() {
        // With "0" the test expects a 6-character minimum; with "8" below, an 8-character minimum
        // plus the character-class rules.
        GlobalData.strongPassword = "0";
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class, new Intent(app(), ForgetPasswordActivity.class));
        type(forget, R.id.forget_pass_username, "common");
        // A mismatched repeat is reported before the missing code, and the missing code before the
        // length, so each call isolates one rule.
        newPassword(forget, "seal2468", "seal2469", "两次输入的密码不一致");
        newPassword(forget, "seal2468", "seal2468", "请输入验证码");
        // No code was requested in this test, so this one passes the local checks but fails at the
        // server.
        type(forget, R.id.forget_pass_code, "000000");
        newPassword(forget, "seal2", "seal2", "新密码小于6位");

        GlobalData.strongPassword = "8";
        newPassword(forget, "Seal246", "Seal246", "新密码小于8位");
        newPassword(forget, "seal2468", "seal2468", "新密码必须包含大小写字母、数字、特殊字符中的三种");
        // " Seal2468" has upper and lower case and digits, so only its leading space breaks a
        // rule.
        newPassword(forget, " Seal2468", " Seal2468", "新密码开头不得为空格");
        newPassword(forget, "Seal2468印", "Seal2468印", "新密码不得输入字母、数字、特殊字符以外的符号");

        type(forget, R.id.forget_pass_new, "Seal2468");
        type(forget, R.id.forget_pass_repeat, "Seal2468");
        click(forget, R.id.forget_pass_sure);
        // The server's refusal is shown with its status prefix, and the screen stays open.
        waitForToast("500:验证码错误");
        assertFalse(forget.isFinishing());
        // The stored password still equals this fixed value, so the refused reset changed nothing.
        assertEquals("e14fcd72fc01736928c70c08a0328de5", server.store.find("users", "username", "common").get("password").getAsString());
    }
}
