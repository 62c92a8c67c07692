/*
 * Collects a phone number and a four-digit code, checks them locally, and posts them with the
 * stored user_id to the phone-verify endpoint. The get-code button posts the same fields with an
 * empty verifyCode, shows the server's verifyMessage and starts a 60-second TimeCount that keeps
 * the button disabled. A verifyMatch of "1" hands the number back to the caller with result code
 * 1001 and closes the page. The timer is created in onCreate and cancelled in onDestroy.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.PhoneNumCheck;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证手机号码的页面
 */
public class PhoneNumberCheckActivity extends TitleBarActivity implements View.OnClickListener {
    private TextView tvConfirm, tvGetCode;
    private EditText etPhoneNumber, etCheckCode;
    /**
     * Created once in onCreate and started by each get-code request; onDestroy cancels it.
     */
    private TimeCount time;
    private String checkCode = "";//验证码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number_check);
        setTitleBarText("验证手机号码");
        initView();
        // 60,000 ms in total with a tick every 1,000 ms; onTick shows whole seconds by integer
        // division, so 59,400 ms remaining shows as 59秒.
        time = new TimeCount(1000 * 60, 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops later onTick/onFinish calls from touching the views of a destroyed
        // activity.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        tvConfirm = findViewById(R.id.tv_check_phone_confirm);
        tvGetCode = findViewById(R.id.tv_check_phone_getCode);
        etPhoneNumber = findViewById(R.id.et_check_phone_phoneNum);
        etCheckCode = findViewById(R.id.et_check_phone_checkCode);
        tvConfirm.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_check_phone_confirm:
                // Checks run in order (number empty, number format, code empty, code length), and
                // the first failure shows its toast without sending a request.
                if (etPhoneNumber.getText().toString() == null || "".equals(etPhoneNumber.getText().toString())) {
                    ShowToast.shortTime("请输入手机号码");
                } else if (!PhoneNumCheck.isMobileNo(etPhoneNumber.getText().toString())) {
                    ShowToast.shortTime("请输入正确的手机号码");
                } else if (etCheckCode.getText().toString() == null || "".equals(etCheckCode.getText().toString())) {
                    ShowToast.shortTime("请输入验证码");
                } else if (etCheckCode.getText().toString().length() != 4) {
                    ShowToast.shortTime("请输入四位长度的验证码");
                } else {
                    Map<String, String> param = new HashMap<>();
                    param.put("phone", etPhoneNumber.getText().toString());
                    // userId is whatever SPUtil stores under "user_id".
                    param.put("userId", SPUtil.getString("user_id"));
                    param.put("verifyCode", etCheckCode.getText().toString());
                    postJsonEnqueue("/api/v1/user/phoneVerify", param, new OkHttpUtil.NetCallBack() {
                        @Override
                        public void onSucceed(String data) {
                            try {
                                JSONObject obj = new JSONObject(data);
                                // Only the string "1" counts as a match. If the key is missing,
                                // getString throws, the catch below only prints the stack trace,
                                // and the user sees no toast.
                                if ("1".equals(obj.getString("verifyMatch"))) {
                                    ShowToast.shortTime("验证成功");
                                    Intent intent = new Intent();
                                    intent.putExtra("phoneNumber", etPhoneNumber.getText().toString());
                                    // The caller reads result code 1001 and the "phoneNumber"
                                    // extra in its onActivityResult.
                                    setResult(1001, intent);
                                    finish();
                                } else {
                                    ShowToast.shortTime("866-验证失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String e) {
                            // The failure text is shown after a numeric prefix, which tells this
                            // call's failure apart from the get-code failure.
                            ShowToast.shortTime("867-" + e);
                        }
                    });
                }
                break;
            case R.id.tv_check_phone_getCode:
                if (etPhoneNumber.getText().toString() == null || "".equals(etPhoneNumber.getText().toString())) {
                    ShowToast.shortTime("请输入手机号码");
                } else if (!PhoneNumCheck.isMobileNo(etPhoneNumber.getText().toString())) {
                    ShowToast.shortTime("请输入正确的手机号码");
                } else {
                    Map<String, String> param = new HashMap<>();
                    param.put("phone", etPhoneNumber.getText().toString());
                    param.put("userId", SPUtil.getString("user_id"));
                    // An empty verifyCode is the only field that differs from the confirm request
                    // to the same endpoint.
                    param.put("verifyCode", "");
                    postJsonEnqueue("/api/v1/user/phoneVerify", param, new OkHttpUtil.NetCallBack() {
                        @Override
                        public void onSucceed(String data) {
                            try {
                                JSONObject obj = new JSONObject(data);
                                ShowToast.shortTime(obj.getString("verifyMessage"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String e) {
                            ShowToast.shortTime("868-" + e);
                        }
                    });
                    // The countdown starts as soon as the request is queued, whatever the server
                    // later answers.
                    time.start();
                }
                break;
        }
    }

    class TimeCount extends CountDownTimer {// 提交验证码倒计时内部类
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Runs once after the full 60 seconds; it restores the button text, makes it tappable
            // again and sets the blue background.
            tvGetCode.setText("重新发送");
            tvGetCode.setEnabled(true);
            tvGetCode.setBackgroundResource(R.drawable.sl_bg_blue1_blue2_corner4);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Runs on every tick, so the button stays disabled and gray for the whole countdown.
            tvGetCode.setEnabled(false);
            tvGetCode.setText(millisUntilFinished / 1000 + "秒");
            tvGetCode.setBackgroundResource(R.drawable.sl_bg_gray1_gray2_corner4);
        }
    }
}
