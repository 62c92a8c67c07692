/*
 * Resets a forgotten password using a verification code. Tapping the code label starts a 60-second
 * TimeCount, which disables and greys the label while the code request is posted; a failed request
 * cancels the countdown and restores the label at once. Tapping confirm runs
 * checkPasswordReasonable. Only if that passes does it post the user name, the entered code and
 * the MD5Util.MD5 form of the new password, closing the screen on success. The shared timer is
 * created in onCreate and cancelled in onDestroy.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;
import cn.jaltevex.smartSealForHS10.utils.MD5Util;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.PhoneNumCheck;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;

import java.util.HashMap;
import java.util.Map;

public class ForgetPasswordActivity extends TitleBarActivity implements View.OnClickListener {
    /**
     * Refilled from the inputs on each call to checkPasswordReasonable; the request itself reads
     * the views again.
     */
    private String userName;

    private String newPwd;

    private String newPwdRepeat;

    private EditText username;
    private EditText newPass;
    private EditText newPassRepeat;
    private TextView sure;
    private TextView cancel;
    private TimeCount time;
    private TextView tvCode;
    private EditText etCode;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initView();
        setTitleBarVisibility(View.VISIBLE);
        setTitleBarText("忘记密码");

        // 60000 ms in total with a tick every 1000 ms, so the label counts down in whole seconds.
        time = new TimeCount(60000, 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancelled before destruction, so no later tick or finish touches the views of a
        // destroyed screen.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        username = (EditText) findViewById(R.id.forget_pass_username);
        newPass = (EditText) findViewById(R.id.forget_pass_new);
        newPassRepeat = (EditText) findViewById(R.id.forget_pass_repeat);
        sure = (TextView) findViewById(R.id.forget_pass_sure);
        cancel = (TextView) findViewById(R.id.forget_pass_cancel);
        tvCode = (TextView) findViewById(R.id.forget_pass_code_tv);
        etCode = (EditText) findViewById(R.id.forget_pass_code);

        sure.setOnClickListener(this);
        cancel.setOnClickListener(this);
        tvCode.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        /**
         * 隐藏输入键盘
         */
        InputMethodManager inputManager = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Every click first hides the soft keyboard, using the decor view's window token.
        inputManager.hideSoftInputFromWindow(this.getWindow().getDecorView()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (v.getId() == R.id.forget_pass_sure) { //确认修改
            if (checkPasswordReasonable()) { // 密码校验
                mProcessDialog.setTitle("正在修改密码").showNormal();

                Map<String, String> postData = new HashMap<>();

                postData.put("userName", username.getText().toString().trim());

                postData.put("verificationCode", etCode.getText().toString());

                // The new password is sent only in its MD5Util.MD5 form.
                postData.put("nnewPassword", MD5Util.MD5(newPass.getText().toString()));

                postJsonEnqueue("/api/v1/verificationCode/password", postData, new OkHttpUtil.NetCallBack() {
                    @Override
                    public void onSucceed(String result) {
                        // The progress dialog is dismissed in both callbacks; on failure the
                        // returned text is shown and the screen stays open for another try.
                        mProcessDialog.dismiss();
                        ShowToast.shortTime("重置密码成功");
                        finish();
                    }

                    @Override
                    public void onFailed(String result) {
                        mProcessDialog.dismiss();
                        ShowToast.shortTime(result);
                    }
                });
            }
        } else if (v.getId() == R.id.forget_pass_cancel) { //取消
            finish();
        }else if (v.getId() == R.id.forget_pass_code_tv) { //获取验证码
            getRandomCode();
        }
    }


    private void getRandomCode() {
        // The countdown starts before the request is sent, so the label is disabled right away and
        // further taps cannot send more requests while the 60 seconds run.
        time.start();

        Map<String, String> postData = new HashMap<>();

        postData.put("username", username.getText().toString().trim());

        postJsonEnqueue("/api/loginUser/selectLoginVerifyCode", postData, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                LogUtil.d("发送成功");
            }

            @Override
            public void onFailed(String result) {
                // On failure the countdown stops and the label is restored exactly as onFinish
                // does, so a new code can be requested straight away.
                ShowToast.shortTime(result);
                time.cancel();
                tvCode.setText("获取验证码");
                tvCode.setEnabled(true);
                tvCode.setBackgroundResource(R.drawable.sl_bg_blue1_blue2_corner4);
            }
        });
    }

    /**
     * 检查密码是否合理
     *
     * @return true or false
     */
    public boolean checkPasswordReasonable() {
        // Checks run in this order and stop at the first failure, which shows one toast and
        // returns false: empty user name, empty new password, empty repeat, mismatch, then empty
        // code.
        userName = username.getText().toString();
        newPwd = newPass.getText().toString();
        newPwdRepeat = newPassRepeat.getText().toString();
        code = etCode.getText().toString();

        if (userName.isEmpty()) {
            ShowToast.shortTime("请输入用户名");
            return false;
        } else if ((newPwd == null) || ("".equals(newPwd))) {
            ShowToast.shortTime("新密码不能为空");
            return false;
        } else if (newPwdRepeat == null || "".equals(newPwdRepeat)) {
            ShowToast.shortTime("请再次输入新密码");
            return false;
        } else if (!newPwd.equals(newPwdRepeat)) {
            ShowToast.shortTime("两次输入的密码不一致");
            return false;
        } else if (code.isEmpty()) {
            ShowToast.shortTime("请输入验证码");
            return false;
        }

        // When strongPassword is 0, the only rule is a minimum of 6 characters, so abc12 is
        // refused; any other value is passed to PhoneNumCheck.isComplexPassword, whose result
        // picks the message.
        if (TextUtils.equals(GlobalData.strongPassword, "0")) {//不开启强口令
            if (newPwd.length() < 6) {
                ShowToast.shortTime("新密码小于6位");
                return false;
            }
            if (newPwdRepeat.length() < 6) {
                ShowToast.shortTime("新密码小于6位");
                return false;
            }
        } else {
            // Each result code maps to a message: 1 is shorter than the length held in
            // strongPassword, 2 is longer than 64 characters, 4 has disallowed characters, 6
            // starts with a space, 7 ends with a space, and 9 has fewer than three of upper case,
            // lower case, digits and special characters; any other code passes.
            if (PhoneNumCheck.isComplexPassword(newPwd, GlobalData.strongPassword) == 1) {
                ShowToast.shortTime("新密码小于" + GlobalData.strongPassword + "位");
                return false;
            }
            if (PhoneNumCheck.isComplexPassword(newPwdRepeat, GlobalData.strongPassword) == 1) {
                ShowToast.shortTime("新密码小于" + GlobalData.strongPassword + "位");
                return false;
            }
            // isComplexPassword is called again for each code and for both strings, so a password
            // that passes costs twelve calls.
            if (PhoneNumCheck.isComplexPassword(newPwd, GlobalData.strongPassword) == 2) {
                ShowToast.shortTime("新密码密码长度超过" + 64 + "位");
                return false;
            }
            if (PhoneNumCheck.isComplexPassword(newPwdRepeat, GlobalData.strongPassword) == 2) {
                ShowToast.shortTime("新密码密码长度超过" + 64 + "位");
                return false;
            }
            if (PhoneNumCheck.isComplexPassword(newPwd, GlobalData.strongPassword) == 4) {
                ShowToast.shortTime("新密码不得输入字母、数字、特殊字符以外的符号");
                return false;
            }
            if (PhoneNumCheck.isComplexPassword(newPwdRepeat, GlobalData.strongPassword) == 4) {
                ShowToast.shortTime("新密码不得输入字母、数字、特殊字符以外的符号");
                return false;
            }
            if (PhoneNumCheck.isComplexPassword(newPwd, GlobalData.strongPassword) == 6) {
                ShowToast.shortTime("新密码开头不得为空格");
                return false;
            }
            if (PhoneNumCheck.isComplexPassword(newPwdRepeat, GlobalData.strongPassword) == 6) {
                ShowToast.shortTime("新密码开头不得为空格");
                return false;
            }
            if (PhoneNumCheck.isComplexPassword(newPwd, GlobalData.strongPassword) == 7) {
                ShowToast.shortTime("新密码结尾不得为空格");
                return false;
            }
            if (PhoneNumCheck.isComplexPassword(newPwdRepeat, GlobalData.strongPassword) == 7) {
                ShowToast.shortTime("新密码结尾不得为空格");
                return false;
            }
            if (PhoneNumCheck.isComplexPassword(newPwd, GlobalData.strongPassword) == 9) {
                ShowToast.shortTime("新密码必须包含大小写字母、数字、特殊字符中的三种");
                return false;
            }
            if (PhoneNumCheck.isComplexPassword(newPwdRepeat, GlobalData.strongPassword) == 9) {
                ShowToast.shortTime("新密码必须包含大小写字母、数字、特殊字符中的三种");
                return false;
            }
        }
        return true;
    }

    /*定义一个倒计时的内部类*/
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Runs once per tick; integer division drops the fraction, so 42500 ms left shows 42
            // seconds.
            tvCode.setEnabled(false);
            tvCode.setText(millisUntilFinished/1000 + "秒");
            tvCode.setBackgroundResource(R.drawable.sl_bg_gray1_gray2_corner4);
        }

        @Override
        public void onFinish() {
            // Restores the same text, enabled state and blue background that a failed code request
            // restores.
            tvCode.setText("获取验证码");
            tvCode.setEnabled(true);
            tvCode.setBackgroundResource(R.drawable.sl_bg_blue1_blue2_corner4);
        }
    }
}
