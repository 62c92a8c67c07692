/*
 * Validates a new password entered twice and posts its MD5 digest to reset the password of the
 * user whose id arrives in the "user_id" extra. Validation depends on GlobalData.strongPassword.
 * The value "0" means only a six-character minimum, while any other value is passed to
 * PhoneNumCheck.isComplexPassword and also shown as the minimum length in the error text. Cancel
 * just closes the screen, success shows a toast and closes it, and failure keeps it open.
 */
package cn.jaltevex.smartSealForHS10.activity;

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

public class ResetUserPasswordActivity extends TitleBarActivity {
    private EditText pass;
    private EditText passR;
    private TextView sure;
    private TextView cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_user_password);
        setTitleBarText("重置密码");
        initView();
    }

    public void initView() {
        pass = findViewById(R.id.reset_user_pass);
        passR = findViewById(R.id.reset_user_passR);
        sure = findViewById(R.id.reset_user_sure);
        cancel = findViewById(R.id.reset_user_cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks stop at the first failure, and both fields must be non-empty and equal
                // before any strength rule runs; unlike the registration form, the text is not
                // trimmed.
                if (TextUtils.isEmpty(pass.getText().toString())) {
                    ShowToast.shortTime("请输入密码");
                    return;
                }
                if (TextUtils.isEmpty(passR.getText().toString())) {
                    ShowToast.shortTime("请输入密码");
                    return;
                }
                if(!pass.getText().toString().equals(passR.getText().toString())) {
                    ShowToast.shortTime("两次密码输入不一致");
                    return;
                }
                // With strongPassword "0" only length is tested, and the second length check
                // matches the first because both strings are already known to be equal.
                if(TextUtils.equals(GlobalData.strongPassword,"0")){
                    if(pass.getText().toString().length() < 6) {
                        ShowToast.shortTime("请输入6~20位密码");
                        return;
                    }
                    if(passR.getText().toString().length() < 6) {
                        ShowToast.shortTime("请输入6~20位密码");
                        return;
                    }
                }else {
                    // The code returned by isComplexPassword picks the toast: 1 or 2 gives the
                    // length message, 4 the character-set message, 6 or 7 the leading/trailing
                    // space message, and 9 the three-character-types message; any other code
                    // passes. Each rule is tested on both fields before the next rule runs.
                    if(PhoneNumCheck.isComplexPassword(pass.getText().toString(),GlobalData.strongPassword) == 1 ||
                            PhoneNumCheck.isComplexPassword(pass.getText().toString(),GlobalData.strongPassword) == 2){
                        // The lower bound in the message is the strongPassword value itself, so
                        // "8" gives a range of 8 to 64.
                        ShowToast.shortTime("请输入" + GlobalData.strongPassword + "~64位密码");
                        return;}
                    if(PhoneNumCheck.isComplexPassword(passR.getText().toString(),GlobalData.strongPassword) == 1 ||
                            PhoneNumCheck.isComplexPassword(passR.getText().toString(),GlobalData.strongPassword) == 2){
                        ShowToast.shortTime("请输入" + GlobalData.strongPassword + "~64位密码");
                        return;}
                    if(PhoneNumCheck.isComplexPassword(pass.getText().toString(),GlobalData.strongPassword) == 4){
                        ShowToast.shortTime("不得输入字母、数字、特殊字符以外的符号");
                        return;}
                    if(PhoneNumCheck.isComplexPassword(passR.getText().toString(),GlobalData.strongPassword) == 4){
                        ShowToast.shortTime("不得输入字母、数字、特殊字符以外的符号");
                        return;}
                    if(PhoneNumCheck.isComplexPassword(pass.getText().toString(),GlobalData.strongPassword) == 6
                            || PhoneNumCheck.isComplexPassword(pass.getText().toString(),GlobalData.strongPassword) == 7){
                        ShowToast.shortTime("开头与结尾不能输入空格");
                        return;}
                    if(PhoneNumCheck.isComplexPassword(passR.getText().toString(),GlobalData.strongPassword) == 6
                            || PhoneNumCheck.isComplexPassword(passR.getText().toString(),GlobalData.strongPassword) == 7){
                        ShowToast.shortTime("开头与结尾不能输入空格");
                        return;}
                    if( PhoneNumCheck.isComplexPassword(pass.getText().toString(),GlobalData.strongPassword)==9) {
                        ShowToast.shortTime("新密码必须包含大小写字母、数字、特殊字符中的三种");
                        return;}
                    if(PhoneNumCheck.isComplexPassword(passR.getText().toString(),GlobalData.strongPassword)==9) {
                        ShowToast.shortTime("新密码必须包含大小写字母、数字、特殊字符中的三种");
                        return;}
                }
                String tmpPass = pass.getText().toString();
                // The dialog is shown only after validation passes, and both callbacks dismiss it.
                mProcessDialog.setTitle("正在重置密码").showNormal();
                Map<String, String> map = new HashMap<>();
                // The key is the server field name as written, and only the digest of the
                // untrimmed password is sent.
                map.put("nnewPassword", MD5Util.MD5(tmpPass));

                // The user id is read from the starting intent at submit time and appended as a
                // path segment.
                String userId = getIntent().getStringExtra("user_id");

                postJsonEnqueue("/api/v1/user/userManage/passwordReset/" +userId,map, new OkHttpUtil.NetCallBack() {
                    @Override
                    public void onSucceed(String data) {
                        ShowToast.shortTime("重置密码成功");
                        mProcessDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onFailed(String message) {
                        mProcessDialog.dismiss();
                        // The failure message gets a fixed 870- prefix, and the form stays open
                        // for another try.
                        ShowToast.shortTime("870-" + message) ;
                    }
                });
            }
        });
    }
}
