/*
 * Changes the current user's own password. onCreate reads fromLogin, which sets the title and
 * decides whether a result is returned. Confirm runs checkPasswordReasonable first, then posts the
 * MD5 hashes of the old and new passwords to /api/v1/user/password while the progress dialog is
 * shown. On success the screen closes, and when it was opened from login it hands the plain new
 * password back under "newpsw".
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.utils.MD5Util;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.PhoneNumCheck;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改自己的密码：密码过期时从登录页进入（修改成功后把新密码返回登录页），或从设置进入
 */
public class ModifySelfPassActivity extends TitleBarActivity implements View.OnClickListener {
    private EditText oldPass;
    private EditText newPass;
    private EditText newPassRepeat;
    private boolean fromLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_self_pass);
        fromLogin = getIntent().getBooleanExtra("fromLogin", false);
        setTitleBarText(fromLogin ? "密码已过期，请修改密码" : "修改密码");
        oldPass = findViewById(R.id.modify_pass_old);
        newPass = findViewById(R.id.modify_pass_new);
        newPassRepeat = findViewById(R.id.modify_pass_repeat);
        TextView sure = findViewById(R.id.modify_pass_sure);
        TextView cancel = findViewById(R.id.modify_pass_cancel);
        sure.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the screen without setting a result.
        if (v.getId() == R.id.modify_pass_cancel) {
            finish();
        } else if (v.getId() == R.id.modify_pass_sure) {
            if (!checkPasswordReasonable()) {
                return;
            }
            // The new password is captured before the request is sent, so edits made while the
            // request is in flight do not change what is returned.
            final String newPwd = newPass.getText().toString();
            Map<String, String> params = new HashMap<>();
            params.put("oldPassword", MD5Util.MD5(oldPass.getText().toString()));
            params.put("newPassword", MD5Util.MD5(newPwd));
            mProcessDialog.setTitle("正在修改密码").showNormal();
            postJsonEnqueue("/api/v1/user/password", params, new OkHttpUtil.NetCallBack() {
                @Override
                public void onSucceed(String json) {
                    mProcessDialog.dismiss();
                    ShowToast.shortTime("修改密码成功");
                    if (fromLogin) {
                        // Only the login flow gets the plain-text new password back. The server
                        // receives only hashes.
                        setResult(RESULT_OK, new Intent().putExtra("newpsw", newPwd));
                    }
                    finish();
                }

                @Override
                public void onFailed(String errStr) {
                    // On failure the dialog closes, the error is shown in a toast, and the screen
                    // stays open so the user can retry.
                    mProcessDialog.dismiss();
                    ShowToast.shortTime("8066-" + errStr);
                }
            });
        }
    }

    /**
     * 检查密码是否合理（规则与忘记密码相同）
     */
    private boolean checkPasswordReasonable() {
        String oldPwd = oldPass.getText().toString();
        String newPwd = newPass.getText().toString();
        String newPwdRepeat = newPassRepeat.getText().toString();
        // The checks run in order and stop at the first failure, each with its own toast. isEmpty
        // does not trim, so a password made only of spaces passes these checks.
        if (TextUtils.isEmpty(oldPwd)) {
            ShowToast.shortTime("请输入原密码");
            return false;
        } else if (TextUtils.isEmpty(newPwd)) {
            ShowToast.shortTime("新密码不能为空");
            return false;
        } else if (TextUtils.isEmpty(newPwdRepeat)) {
            ShowToast.shortTime("请再次输入新密码");
            return false;
        } else if (!newPwd.equals(newPwdRepeat)) {
            ShowToast.shortTime("两次输入的密码不一致");
            return false;
        }
        // A strongPassword value of "0" leaves only a minimum length of 6. For example, "abc12" (5
        // characters) is rejected and "abc123" passes.
        if (TextUtils.equals(GlobalData.strongPassword, "0")) {//不开启强口令
            if (newPwd.length() < 6) {
                ShowToast.shortTime("新密码小于6位");
                return false;
            }
        } else {
            // Otherwise strongPassword is also shown as the minimum length in the message for code
            // 1. Codes 1, 2, 4, 6, 7 and 9 reject the password. Any other code falls through to
            // default and is accepted.
            switch (PhoneNumCheck.isComplexPassword(newPwd, GlobalData.strongPassword)) {
                case 1:
                    ShowToast.shortTime("新密码小于" + GlobalData.strongPassword + "位");
                    return false;
                case 2:
                    ShowToast.shortTime("新密码密码长度超过" + 64 + "位");
                    return false;
                case 4:
                    ShowToast.shortTime("新密码不得输入字母、数字、特殊字符以外的符号");
                    return false;
                case 6:
                    ShowToast.shortTime("新密码开头不得为空格");
                    return false;
                case 7:
                    ShowToast.shortTime("新密码结尾不得为空格");
                    return false;
                case 9:
                    ShowToast.shortTime("新密码必须包含大小写字母、数字、特殊字符中的三种");
                    return false;
                default:
            }
        }
        return true;
    }
}
