/*
 * Runs the sign-in screen. It routes the user either straight to stamping or through server setup
 * and login. onCreate resets the shared preferences but keeps a fixed set of keys, asks for
 * agreement on first run, and requests runtime permissions; only after the permissions are granted
 * does initData choose between SetServerIpActivity and checkIP. checkIP fetches baseData, copies
 * its settings into GlobalData and shows or hides widgets, then calls checkSoftwareVersion, which
 * may auto-login when the screen was opened from a push. login posts the credentials, stores the
 * session in SPUtil, registers push tags and aliases, and toForward opens the home screen for the
 * user type. The "server_type" preference decides throughout whether the stored address is the
 * root URL ("private") or a company code sent with each request ("public").
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.application.SmartSeal;
import cn.jaltevex.smartSealForHS10.bean.DetailBean;
import cn.jaltevex.smartSealForHS10.bean.LoginBean;
import cn.jaltevex.smartSealForHS10.bean.VersionBean;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.constants.UrlConstants;
import cn.jaltevex.smartSealForHS10.service.BluetoothLeService;
import cn.jaltevex.smartSealForHS10.utils.GlideApp;
import cn.jaltevex.smartSealForHS10.utils.HMSPushHelper;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;
import cn.jaltevex.smartSealForHS10.utils.MD5Util;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;
import cn.jaltevex.smartSealForHS10.view.VersionDialog;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.reactivex.functions.Consumer;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick method handles every clickable view on the screen, switching on the view id.
 * mContext, mActivity, mProcessDialog, getEnqueue and postJsonEnqueue are inherited from
 * BaseActivity, and each request callback here relies on them.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for SetServerIpActivity. On RESULT_OK, onActivityResult passes the returned
     * "ip" extra back into checkIP.
     */
    public static final int REQUEST_CODE_SET_IP = 0x3e9;
    /**
     * Request code for the forced password change. On RESULT_OK, onActivityResult updates the
     * remembered password and then continues with toForward.
     */
    private static final int REQUEST_CODE_PSW = 0x3eb;
    private TextView btnLogin;
    private TextView tvTitle, tvFlowCode, tvForgetPsw;
    private TextView regist_textview;
    private TextView tvEditIP;
    private EditText etUserName, etUserPsw, etCode;
    /**
     * Filled by a successful password login or flow-code login. toForward reads it, so toForward
     * is only valid after one of those callbacks has parsed a response.
     */
    private LoginBean loginBean;
    private LinearLayout llPswCode;
    /**
     * Mirrors the "read_agreement" preference. It becomes true when the user agrees in the dialog,
     * but initData writes it back only after the permissions are granted.
     */
    private boolean isReaded;
    private ImageView help_iv;
    private TextView mTvCode;
    /**
     * 60-second countdown with a one-second tick. It disables the verification-code button between
     * requests.
     */
    private TimeCount timeCount;
    /**
     * Read before the preference wipe in onCreate and written back afterwards, so the server
     * choice survives every launch. Defaults to "private".
     */
    private String serverType = "";
    private String cloudAddress = "";
    /**
     * Chooses where login takes credentials from: true reads the saved preferences, false reads
     * the input fields. Only checkSoftwareVersion sets it to true.
     */
    private boolean fromGeTui = false;
    /**
     * Compared against the brand string that isHarmonyOS gets by reflection.
     */
    private static final String HARMONY_OS = "harmony"; //harmony是鸿蒙系统的brand名

    /**
     * Kept as fields so the asynchronous login callback can save the same values that were sent,
     * even if the fields change while the request is running.
     */
    private String userName, psw, verifyCode;

    /**
     * 若 getIp返回空，去SetServerIpActivity 设置ip
     * 若 getIp不为空，则直接调用baseData
     * 获取失败去SetServerIpActivity 设置ip
     */
    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Created before the early flow-code return, which is why onDestroy still null-checks it.
        timeCount = new TimeCount(60000, 1000);
        // A launch intent carrying a flowCode extra skips the login screen. It sets
        // GlobalData.fromOA, points the root URL and the stored "ip_address" at a fixed server,
        // and opens StampActivity with the same code. The return stops the preference reset, view
        // setup and permission requests from running.
        if (getIntent().getStringExtra("flowCode") != null) {
            LogUtil.d("-------------------------------");
            GlobalData.fromOA = "LangChao";
            UrlConstants.ROOTURL = "http://oa-server.example:8100";
            SPUtil.setString("ip_address", "http://oa-server.example:8100");
            startActivity(new Intent(this, StampActivity.class).putExtra("flowCode", getIntent().getStringExtra("flowCode")));
            finish();
            return;
        }
        // These values are read before the preferences are wiped below, so they can be written
        // back. Any key not copied here, such as the token or "login_json" from an earlier
        // session, is lost every time this screen is created.
        isReaded = SPUtil.getBoolean("read_agreement", false);
        serverType = SPUtil.getString("server_type", "private");
        cloudAddress = SPUtil.getString("cloud_address_public", "https://user.cloud-portal.example");
        LogUtil.d("------加载时serverType:" + serverType);
        LogUtil.d("加载时CLOUD_ADDRESS:" + SPUtil.getString("cloud_address_public"));
        String ipAddress = SPUtil.getString("ip_address");
        boolean highQualityUpload = SPUtil.getBoolean("highQualityUpload", true);
        boolean userAgree = SPUtil.getBoolean("user_agree", false);
        boolean rememberUser = SPUtil.getBoolean("remember_user", false);
        //退出时保留下账号密码
        if (rememberUser) {
            // With "remember_user" on, the saved name, password and flag are copied out before
            // clearAll and restored after it. Without it, they are dropped, so a later initData
            // finds nothing to prefill.
            String name = SPUtil.getString("user_name");
            String psw = SPUtil.getString("user_psw");
            boolean remember = SPUtil.getBoolean("remember_user");
            SPUtil.clearAll();
            SPUtil.setString("user_name", name);
            SPUtil.setString("user_psw", psw);
            SPUtil.setBoolean("remember_user", remember);
        } else {
            SPUtil.clearAll();
        }
        // Writes back the values kept through the wipe. After this point the preferences hold only
        // these keys, plus the remembered credentials when that option is on.
        SPUtil.setBoolean("user_agree", userAgree);
        SPUtil.setString("ip_address", ipAddress);
        SPUtil.setBoolean("highQualityUpload", highQualityUpload);
        SPUtil.setBoolean("read_agreement", isReaded);
        SPUtil.setString("server_type", serverType);
        SPUtil.setString("cloud_address_public", cloudAddress);
        LogUtil.d("加载后CLOUD_ADDRESS:" + SPUtil.getString("cloud_address_public"));
        // Must run before initData, because initData writes into etUserName, etUserPsw and
        // mIvRemember.
        initView();
        // First run: the agreement dialog must be accepted before permissions are requested.
        // Cancelling closes the activity, and the dialog is not cancelable any other way.
        if (!isReaded) {
            final AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.ProcessDialog).setCancelable(false).create();
            // Returning here also skips setListener and the upload call at the end of onCreate.
            // That only happens while the activity is already closing.
            if (((Activity) mContext).isFinishing()) {
                return;
            }
            alertDialog.show();
            // The custom layout is installed after show(), and the title and message views are
            // then looked up on the dialog window rather than the activity.
            alertDialog.setContentView(R.layout.dialog_agreement);
            TextView title = alertDialog.getWindow().findViewById(R.id.tv_edit_dialog_title);
            TextView msg = alertDialog.getWindow().findViewById(R.id.tv_select_dialog_msg);
            TextView submsg = alertDialog.getWindow().findViewById(R.id.tv_select_dialog_submsg);
            title.setText("服务协议和隐私政策");
            SpannableStringBuilder style = new SpannableStringBuilder("请你务必审慎阅读、充分理解\"服务协议和隐私政策\"各条款，包括但不限于：为了向你提供蓝牙通讯、数据上传等服务，我们需要收集你的设备信息、操作日志、定位信息等个人信息。你可以在\"个人中心\"中查看、编辑个人信息。\n你可阅读《服务协议》和《隐私政策》了解详细信息。如你同意，请点击\"同意\"开始接受我们的服务。");
            // The two clickable spans are placed by fixed character offsets, six characters each,
            // not by searching for the titles. If the message text changes, these offsets must be
            // recalculated or the links will cover the wrong characters.
            style.setSpan(new TextClick(), 108, 114, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new TextClick2(), 115, 121, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what makes the ClickableSpan clicks reach their onClick. The
            // transparent highlight stops a coloured block from appearing on tap.
            msg.setMovementMethod(LinkMovementMethod.getInstance());
            msg.setHighlightColor(Color.TRANSPARENT);
            msg.setText(style);
            submsg.setVisibility(View.GONE);
            alertDialog.getWindow().findViewById(R.id.tv_select_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setTag(alertDialog);
                    alertDialog.dismiss();
                    finish();
                }
            });
            alertDialog.getWindow().findViewById(R.id.tv_select_dialog_ok).setOnClickListener(new View.OnClickListener() {
                @SuppressLint("CheckResult")
                @Override
                public void onClick(View v) {
                    v.setTag(alertDialog);
                    alertDialog.dismiss();
                    // The flag is set only in memory here. It reaches the preferences in initData,
                    // so if a permission is denied the dialog appears again on the next launch.
                    isReaded = true;
                    // 申请多个权限
                    RxPermissions mRxPermissions = new RxPermissions(mActivity);
                    // RxPermissions emits a single true only when every requested permission is
                    // granted. Any denial emits false, which closes the screen.
                    mRxPermissions
                            .request(Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.CALL_PHONE,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION)
                            .subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) {
                                    if (aBoolean) {
                                        // 权限申请成功
                                        initData();
                                    } else {
                                        // 权限申请失败
                                        ShowToast.shortTime("8054-请授予必要的权限");
                                        finish();
                                    }
                                }
                            });
                }
            });
        } else {
            // 申请多个权限
            RxPermissions rxPermissions = new RxPermissions(mActivity);
            // Same permission gate for users who accepted earlier: initData runs only when all six
            // permissions are granted.
            rxPermissions
                    .request(Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            if (aBoolean) {
                                // 权限申请成功
                                initData();
                            } else {
                                // 权限申请失败
                                ShowToast.shortTime("8054-请授予必要的权限");
                                finish();
                            }
                        }
                    });
        }
        // Registered immediately, while the dialog or permission prompt may still be pending, so
        // buttons can be tapped before initData has loaded the server settings.
        setListener();
        UpSealInfo.upLoadSealInfo();
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so that onTick and onFinish do not touch mTvCode after the
        // activity is gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    /**
     * Binds the views. The user-name watcher clears the password on every edit, so a remembered
     * password is never kept next to a different user name.
     */
    private void initView() {
        regist_textview = (TextView) findViewById(R.id.regist_textview);
        tvTitle = findViewById(R.id.login_tv_title);
        tvEditIP = findViewById(R.id.login_tv_editip);
        etUserName = findViewById(R.id.login_et_username);
        etUserPsw = findViewById(R.id.login_et_psw);
        help_iv = findViewById(R.id.iv_use_helper);
        mIvRemember = (ImageView) findViewById(R.id.login_iv_remember);
        btnLogin = (TextView) findViewById(R.id.btn_login);
        ivLogo = findViewById(R.id.iv_login_logo);
        etUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also fires when initData fills in the remembered name, which is why initData
                // must set the name before the password.
                etUserPsw.setText("");
            }
        });
        tvFlowCode = findViewById(R.id.btn_flowCode);
        llPswCode = findViewById(R.id.ll_login_psw_code);
        mTvCode = findViewById(R.id.login_tv_code);
        etCode = findViewById(R.id.login_et_code);
        tvForgetPsw = findViewById(R.id.login_tv_forget_psw);
    }

    /**
     * Every clickable view shares this activity as its listener and is told apart by id in
     * onClick.
     */
    private void setListener() {
        tvEditIP.setOnClickListener(this);
        regist_textview.setOnClickListener(this);
        help_iv.setOnClickListener(this);
        mIvRemember.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvFlowCode.setOnClickListener(this);
        mTvCode.setOnClickListener(this);
        tvForgetPsw.setOnClickListener(this);
    }

    /**
     * 加载并验证设备地址
     */
    private void initData() {
        // Name first, password second. Setting the name triggers the watcher that empties the
        // password, so the reverse order would leave the password field blank.
        if (SPUtil.getBoolean("remember_user")) {
            etUserName.setText(SPUtil.getString("user_name"));
            etUserPsw.setText(SPUtil.getString("user_psw"));
            mIvRemember.setSelected(true);
        }
        LogUtil.d("-----getIp:" + SmartSeal.getInstance().getIp());
        // With no stored address the user is sent to SetServerIpActivity. A returned address comes
        // back through onActivityResult into checkIP, which continues the same flow.
        if (TextUtils.isEmpty(SmartSeal.getInstance().getIp())) {
            LogUtil.d("------getIp为什么是空？");
            Intent intent = new Intent(mContext, SetServerIpActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SET_IP);
        } else {
            checkIP(SmartSeal.getInstance().getIp());
        }
        SPUtil.setBoolean("read_agreement", isReaded);
    }

    /**
     * 验证ip地址，获取请求URL地址，以及从该地址获取公司信息
     *
     * @param ip 服务器地址
     */
    private void checkIP(final String ip) {
        // For "private", the trimmed address becomes UrlConstants.ROOTURL and the company code
        // stays empty. For "public", the trimmed value is sent as companyCode, and nothing is
        // requested until "user_agree" is set. For any other server type, neither changes.
        mProcessDialog.setTitle("正在设置服务器地址").showNormal();
        String companyCode = "";
        LogUtil.d("----servertype:" + SPUtil.getString("server_type"));
        if (TextUtils.equals("private", SPUtil.getString("server_type"))) {
            UrlConstants.ROOTURL = "" + ip.trim();
            companyCode = "";
            LogUtil.d("---私");
        } else if (TextUtils.equals("public", SPUtil.getString("server_type"))) {
            // Dismisses the progress dialog without a message, so the screen waits for another
            // action.
            if (!SPUtil.getBoolean("user_agree", false)) {
                mProcessDialog.dismiss();
                return;
            }
            companyCode = ip.trim();
            LogUtil.d("---公");
        }
        // For a private server this yields a query that ends in "companyCode=" with no value.
        getEnqueue("/api/v1/public/system/baseData?companyCode=" + companyCode, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String json) {
                // The address is stored only after baseData succeeds. A failure leaves the earlier
                // address stored and reopens SetServerIpActivity.
                mProcessDialog.dismiss();
                // 保存设备地址
                SmartSeal.getInstance().changeIp(ip.trim());
                // 保存公司名称
                JSONObject jsonObject = null;
                // If the body is not valid JSON, jsonObject stays null and all GlobalData flags
                // keep their previous values, but the title, logo and version check below still
                // run.
                try {
                    jsonObject = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {

                    GlobalData.title = jsonObject.optString("systemName");
                    GlobalData.adminName = jsonObject.optString("systemAdmin");
                    GlobalData.tel = jsonObject.optString("phone");
                    GlobalData.appImageLogin = jsonObject.optString("appImageLogin");

                    GlobalData.appImageMain = jsonObject.optString("appImageMain");
                    GlobalData.appImageEquip = jsonObject.optString("appImageEquip");
                    GlobalData.appImageMainAdmin = jsonObject.optString("appImageMainAdmin");
                    // Private servers send flags as top-level strings. optString returns an empty
                    // string for a missing key, so the empty check is what selects each default,
                    // for example canSkipPhoto "1" and remarkRequired "0".
                    if (TextUtils.equals("private", SPUtil.getString("server_type"))) {
                        if (jsonObject.optString("canSkipPhoto") != null && !"".equals(jsonObject.optString("canSkipPhoto"))) {
                            GlobalData.canSkipPhoto = jsonObject.optString("canSkipPhoto");
                        } else {
                            GlobalData.canSkipPhoto = "1";
                        }
                        // Only the presence of backEndVersion matters; its value is never
                        // inspected.
                        if (jsonObject.optString("backEndVersion") != null && !"".equals(jsonObject.optString("backEndVersion"))) {
                            GlobalData.isNewServer = true;
                        } else {
                            GlobalData.isNewServer = false;
                        }
                        if (jsonObject.optString("remarkRequired") != null && !"".equals(jsonObject.optString("remarkRequired"))) {
                            GlobalData.remarkRequired = jsonObject.optString("remarkRequired");
                        } else {
                            GlobalData.remarkRequired = "0";
                        }
                        if (jsonObject.optString("applicantAvatarRequired") != null && !"".equals(jsonObject.optString("applicantAvatarRequired"))) {
                            GlobalData.applicantAvatarRequired = jsonObject.optString("applicantAvatarRequired");
                        } else {
                            GlobalData.applicantAvatarRequired = "0";
                        }
                        if (jsonObject.optString("openSealLifecycle") != null && !"".equals(jsonObject.optString("openSealLifecycle"))) {
                            GlobalData.openSealLifecycle = jsonObject.optString("openSealLifecycle");
                        } else {
                            GlobalData.openSealLifecycle = "0";
                        }
                        // The flow-code button is visible only when flowCode is exactly "1". Any
                        // other value, or none, hides it.
                        if (jsonObject.optString("flowCode") != null && !"".equals(jsonObject.optString("flowCode"))) {
                            GlobalData.isFlowCode = jsonObject.optString("flowCode");

                            if (TextUtils.equals("1", GlobalData.isFlowCode)) {
                                tvFlowCode.setVisibility(View.VISIBLE);
                            } else {
                                tvFlowCode.setVisibility(View.GONE);
                            }
                        } else {
                            GlobalData.isFlowCode = "0";
                            tvFlowCode.setVisibility(View.GONE);
                        }
                        if (jsonObject.optString("allowGallery") != null && !"".equals(jsonObject.optString("allowGallery"))) {
                            GlobalData.allowGallery = jsonObject.optString("allowGallery");

                        } else {
                            GlobalData.allowGallery = "1";
                        }
                        // isNull is true both for a missing key and for an explicit JSON null, so
                        // either case falls back to the default.
                        if (jsonObject.isNull("resetPasswordFlag")) {
                            GlobalData.resetPasswordFlag = "1";
                        } else {
                            GlobalData.resetPasswordFlag = jsonObject.optString("resetPasswordFlag");
                        }
                        if (jsonObject.isNull("preCheck")) {
                            GlobalData.isPreCheck = "0";
                        } else {
                            GlobalData.isPreCheck = jsonObject.optString("preCheck");
                        }
                        // A missing or "0" randomCodeType hides the code row and the
                        // forgot-password link, and any other value shows both. login demands and
                        // sends a code only when the value is "2".
                        if (jsonObject.isNull("randomCodeType")) {
                            GlobalData.randomCodeType = "0";
                            llPswCode.setVisibility(View.GONE);
                            tvForgetPsw.setVisibility(View.GONE);
                        } else {
                            GlobalData.randomCodeType = jsonObject.optString("randomCodeType");
                            if (TextUtils.equals("0", GlobalData.randomCodeType)) {
                                llPswCode.setVisibility(View.GONE);
                                tvForgetPsw.setVisibility(View.GONE);
                            } else {
                                llPswCode.setVisibility(View.VISIBLE);
                                tvForgetPsw.setVisibility(View.VISIBLE);
                            }
                        }
                        if (jsonObject.isNull("strongPassword")) {
                            GlobalData.strongPassword = "0";
                        } else {
                            GlobalData.strongPassword = jsonObject.optString("strongPassword");
                        }
                    } else if (TextUtils.equals("public", SPUtil.getString("server_type"))) {
                        String configs = jsonObject.optString("configs");
                        try {
                            JSONObject configJson = new JSONObject(configs);
                            if (configJson.isNull("canSkipPhoto")) {
                                GlobalData.canSkipPhoto = "1";
                            } else {
                                // For example, "canSkipPhoto": true becomes "1" and false becomes
                                // "0". A missing key becomes "1".
                                GlobalData.canSkipPhoto = (configJson.optBoolean("canSkipPhoto") ? "1" : "0");
                            }
                            if (configJson.optString("remarkRequired") != null && !"".equals(configJson.optString("remarkRequired"))) {
                                GlobalData.remarkRequired = configJson.optString("remarkRequired");
                            } else {
                                GlobalData.remarkRequired = "0";
                            }
                            if (configJson.optString("applicantAvatarRequired") != null && !"".equals(configJson.optString("applicantAvatarRequired"))) {
                                GlobalData.applicantAvatarRequired = configJson.optString("applicantAvatarRequired");
                            } else {
                                GlobalData.applicantAvatarRequired = "0";
                            }
                            if (configJson.isNull("openSealLifecycle")) {
                                GlobalData.openSealLifecycle = "0";
                            } else {
                                GlobalData.openSealLifecycle = configJson.optBoolean("openSealLifecycle") ? "1" : "0";
                            }
                            if (configJson.isNull("flowCode")) {
                                GlobalData.isFlowCode = "0";
                                tvFlowCode.setVisibility(View.GONE);
                            } else {
                                GlobalData.isFlowCode = (configJson.optBoolean("flowCode") ? "1" : "0");
                                if (TextUtils.equals("1", GlobalData.isFlowCode)) {
                                    tvFlowCode.setVisibility(View.VISIBLE);
                                } else {
                                    tvFlowCode.setVisibility(View.GONE);
                                }
                            }
                            if (configJson.isNull("allowGallery")) {
                                GlobalData.allowGallery = "1";
                            } else {
                                GlobalData.allowGallery = (configJson.optBoolean("allowGallery") ? "1" : "0");
                            }
                            if (configJson.isNull("preCheck")) {
                                GlobalData.isPreCheck = "0";
                            } else {
                                // Unlike the boolean flags above, preCheck keeps its raw string
                                // form.
                                GlobalData.isPreCheck = configJson.optString("preCheck");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Public servers send resetPasswordFlag at the top level, not inside
                        // configs, so it is read from jsonObject.
                        if (jsonObject.isNull("resetPasswordFlag")) {
                            GlobalData.resetPasswordFlag = "1";
                        } else {
                            GlobalData.resetPasswordFlag = jsonObject.optString("resetPasswordFlag");
                        }
                    }
                    // The remaining keys are read the same way whatever the server type.
                    if (jsonObject.isNull("signature")) {
                        GlobalData.signature = "0";
                    } else {
                        GlobalData.signature = jsonObject.optString("signature");
                    }
                    if (jsonObject.isNull("fenceDistance")) {
                        GlobalData.fenceDistance = "0";
                    } else {
                        GlobalData.fenceDistance = jsonObject.optString("fenceDistance");
                    }
                    // Only an explicit "0" selects jpg; a missing key or any other value keeps
                    // webp.
                    if (jsonObject.isNull("webpFlag")) {
                        GlobalData.picType = "webp";
                    } else {
                        if (TextUtils.equals("0", jsonObject.optString("webpFlag"))) {
                            GlobalData.picType = "jpg";
                        } else {
                            GlobalData.picType = "webp";
                        }
                    }
                    // Defaults to 30 when the key is absent. Otherwise the string value is parsed
                    // as an integer.
                    if (jsonObject.isNull("compressionQualityImage")) {
                        GlobalData.picQuality = 30;
                    } else {
                        GlobalData.picQuality = Integer.parseInt(jsonObject.optString("compressionQualityImage"));
                    }
                }
                // Uses GlobalData.title, so when the body could not be parsed the previous title
                // is shown. The placeholder logo stays until the configured login image loads.
                tvTitle.setText(GlobalData.title);
                GlideApp.with(mContext).load(GlobalData.appImageLogin).placeholder(R.drawable.iv_logo).into(ivLogo);
                // The version check, and with it any push-triggered auto-login, runs only after
                // baseData has succeeded.
                checkSoftwareVersion();
            }

            @Override
            public void onFailed(String errStr) {
                mProcessDialog.dismiss();
                ShowToast.shortTime("8063-" + errStr);
                Intent intent = new Intent(LoginActivity.this, SetServerIpActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SET_IP);
            }
        });
    }

    /**
     * Posts the installed versionName with flag "0" and the company code. If the reply reports a
     * new version, a VersionDialog is shown and no auto-login happens. Otherwise, a launch marked
     * "GeTui" with both a saved name and password closes other activities and logs in from the
     * preferences.
     */
    private void checkSoftwareVersion() {
        try {
            final String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            Map<String, String> map = new HashMap<>();
            map.put("softwareVersion", version);
            map.put("flag", "0");
            if (TextUtils.equals("private", SPUtil.getString("server_type"))) {
                map.put("companyCode", "");
            } else if (TextUtils.equals("public", SPUtil.getString("server_type"))) {
                map.put("companyCode", SmartSeal.getInstance().getIp());
            }
            postJsonEnqueue("/api/v1/public/equip/app/newVersion", map, new OkHttpUtil.NetCallBack() {
                @Override
                public void onSucceed(String json) {
                    try {
                        Gson gson = new Gson();
                        VersionBean bean = gson.fromJson(json, VersionBean.class);
                        // Gson returns null for an empty body. The resulting NullPointerException
                        // is caught, so nothing is shown and no login is attempted.
                        if (TextUtils.equals(bean.getHasNewVersion(), "1")) {
                            new VersionDialog(LoginActivity.this, bean, version).show();
                        } else {
                            if (TextUtils.equals("GeTui", getIntent().getStringExtra("from"))) {
                                if (!TextUtils.isEmpty(SPUtil.getString("user_name")) && !TextUtils.isEmpty(SPUtil.getString("user_psw"))) {
                                    AtyManager.INSTANCE.finishAllActivities();
                                    fromGeTui = true;
                                    login();
                                }
                            } else {
                                fromGeTui = false;
                            }
                        }
                    } catch (JsonSyntaxException e1) {
                        e1.printStackTrace();
                    } catch (NullPointerException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String errStr) {
                    // Failure messages that contain "503" anywhere are not shown. Every other
                    // failure is shown with the 8064 prefix.
                    if (errStr.indexOf("503") == -1) {
                        ShowToast.shortTime("8064-" + errStr);
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The password goes out through MD5Util.MD5 in both branches. Only the manual branch checks
     * for empty fields and the verification code, because the push branch was already gated on a
     * saved name and password in checkSoftwareVersion.
     */
    private void login() {
        Map<String, String> map = new HashMap<>();
        if (fromGeTui) {
            //从推送进入时的自动登录，账号密码本地读取
            userName = SPUtil.getString("user_name");
            psw = SPUtil.getString("user_psw");
            map.put("username", userName);
            map.put("password", MD5Util.MD5(psw));
        } else {
            //是用户手动点击的登录按钮，账号密码输入框内读取
            userName = etUserName.getText().toString().trim();
            psw = etUserPsw.getText().toString().trim();
            // Unlike the name and password, the code is not trimmed before it is checked and sent.
            verifyCode = etCode.getText().toString();
            if (TextUtils.isEmpty(userName)) {
                Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(psw)) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                return;
            }
            // 验证码类型为2时必须提交验证码
            if (TextUtils.equals(GlobalData.randomCodeType, "2")) {
                if (TextUtils.isEmpty(verifyCode)) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            map.put("username", userName);
            map.put("password", MD5Util.MD5(psw));
            if (TextUtils.equals(GlobalData.randomCodeType, "2")) {
                map.put("verificationCode", verifyCode);
            }
        }
        // Same company-code rule as checkIP: empty for a private server, the stored address for a
        // public one.
        if (TextUtils.equals("private", SPUtil.getString("server_type"))) {
            map.put("companyCode", "");
        } else if (TextUtils.equals("public", SPUtil.getString("server_type"))) {
            map.put("companyCode", SmartSeal.getInstance().getIp());
        }
        // The progress dialog appears only after validation passes, so the early returns above
        // leave no dialog to dismiss.
        mProcessDialog.setTitle("正在登录").showNormal();
        postJsonEnqueue("/api/v1/public/login/portable", map, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String json) {
                mProcessDialog.dismiss();
                // With remember checked, the name and password captured when the request was sent
                // are saved as typed, not as the MD5 digest.
                if (mIvRemember.isSelected()) {
                    SPUtil.setString("user_name", userName);
                    SPUtil.setString("user_psw", psw);
                }
                // Stores the raw response first, then the parsed session fields. coreSn takes the
                // embedded serial when it is non-empty and otherwise falls back to the device
                // serial.
                SPUtil.setString("login_json", json);
                Gson gson = new Gson();
                loginBean = gson.fromJson(json, LoginBean.class);
                SPUtil.setString("equipSN", loginBean.getEquipRegisterInfo().getSn());
                SPUtil.setString("coreSn", TextUtils.isEmpty(loginBean.getEquipRegisterInfo().getEmbededSn()) ? loginBean.getEquipRegisterInfo().getSn() : loginBean.getEquipRegisterInfo().getEmbededSn());
                SPUtil.setString("token", loginBean.getToken());
                SPUtil.setString("user_id", loginBean.getUserLogin().getId());
                SPUtil.setString("user_type", loginBean.getUserLogin().getUserType());
                SPUtil.setString("user_avatar", loginBean.getUserLogin().getAvatar());
                SPUtil.setString("real_name", loginBean.getUserLogin().getRealName());
                SPUtil.setString("department", loginBean.getUserLogin().getDepartment());
                // Overwrites "user_name" with the server's spelling, even when remember is off.
                SPUtil.setString("user_name", loginBean.getUserLogin().getUsername());
                SPUtil.setString("PHONE", loginBean.getUserLogin().getPhone());
                SPUtil.setString("role_name", loginBean.getUserLogin().getRoleName());
                SPUtil.setString("receive_message", loginBean.getUserLogin().getReceiveMsg());
                SPUtil.setString("equip_type", loginBean.getEquipRegisterInfo().getEquipType());
                //获取普通用户的授权信息
                if ("SERVER_USER".equals(loginBean.getUserLogin().getUserType())) {
                    if (loginBean.getUserLogin().getAuthorityName() != null) {
                        SPUtil.setString("final_check_auth", loginBean.getUserLogin().getFinalCheckAuthFlag());
                        SPUtil.setString("has_check_auth", loginBean.getUserLogin().getAuthorityName().contains("seal_apply_admin") ? "1" : "0");
                        SPUtil.setString("has_review_auth", loginBean.getUserLogin().getAuthorityName().contains("seal_apply_review_admin") ? "1" : "0");
                        SPUtil.setString("has_change_auth", loginBean.getUserLogin().getAuthorityName().contains("seal_replace_admin") ? "1" : "0");
                        SPUtil.setString("has_boss_auth", loginBean.getUserLogin().getAuthorityName().contains("boss_mode_admin") ? "1" : "0");
                        SPUtil.setString("has_boss_pc_auth", loginBean.getUserLogin().getAuthorityName().contains("take_out_mode_admin") ? "1" : "0");
                    } else {
                        //没有权限名时，默认开启审核相关权限
                        SPUtil.setString("final_check_auth", "1");
                        SPUtil.setString("has_check_auth", "1");
                        SPUtil.setString("has_review_auth", "1");
                    }

                }
                SPUtil.putStrListValue(mContext, "user_authority", loginBean.getUserLogin().getAuthority());
                GlobalData.isInFixMode = TextUtils.equals(loginBean.getUserLogin().getEquipRepairStatus(), "1");
                // An expired password ("0") opens ModifySelfPassActivity for a result. That path
                // goes straight to toForward afterwards and skips the push tag and alias
                // registration below.
                if (loginBean.getUserLogin().getPasswordStatus() != null && "0".equals(loginBean.getUserLogin().getPasswordStatus())) {
                    //0：过期
                    Intent intent = new Intent(LoginActivity.this,
                            ModifySelfPassActivity.class);
                    intent.putExtra("fromLogin", true);
                    startActivityForResult(intent, REQUEST_CODE_PSW);
                } else {
                    // Four push tags: a fixed app tag, the MD5 of the server address, the user
                    // type and the user id. Together they let the server target this install by
                    // address, by role or individually.
                    String[] allTagNames = new String[]{
                            "hsMobileApp",
                            MD5Util.MD5(SmartSeal.getInstance().getIp()),
                            loginBean.getUserLogin().getUserType(),
                            loginBean.getUserLogin().getId()
                    };
                    Tag[] allTags = new Tag[allTagNames.length];
                    for (int i = 0; i < allTagNames.length; i++) {
                        Tag tag = new Tag();
                        tag.setName(allTagNames[i]);
                        allTags[i] = tag;
                    }
                    //针对华为机型，注册Push服务，获取token
                    HMSPushHelper.getInstance().getHMSToken(mActivity);
                    // The current time in milliseconds is passed as the third argument, so each
                    // login sends a different value.
                    PushManager.getInstance().setTag(mContext, allTags, String.valueOf(System.currentTimeMillis()));
                    // The alias is the user id without hyphens; for example, "12-34" becomes
                    // "1234". The same alias goes to both push clients.
                    PushManager.getInstance().bindAlias(mContext, loginBean.getUserLogin().getId().replace("-", ""));
                    MiPushClient.setAlias(mContext, loginBean.getUserLogin().getId().replace("-", ""), null);
                    toForward();
                }
            }

            @Override
            public void onFailed(String errStr) {
                mProcessDialog.dismiss();
                ShowToast.shortTime("8065-" + errStr);
            }
        });
    }

    /**
     * 根据登录用户跳转
     */
    private void toForward() {
        // Routes on user type. Equipment admins and operators whose equipment status is "-1" go to
        // BluetoothListActivity, other admins, operators and common users go to MainTabsActivity,
        // and every other type goes to AuditorMainTabsActivity. Each branch passes loginBean and
        // closes this screen.
        switch (loginBean.getUserLogin().getUserType()) {
            case "EQUIP_ADMIN":
            case "EQUIP_OPERATOR":
                if (TextUtils.equals(loginBean.getEquipRegisterInfo().getEquipStatus(), "-1")) {
                    Intent intent =
                            new Intent(LoginActivity.this,
                                    BluetoothListActivity.class);
                    intent.putExtra("loginbean", loginBean);
                    startActivity(intent);
                    finish();
                } else {
                    Intent intent =
                            new Intent(mContext, MainTabsActivity.class);
                    intent.putExtra("fromLogin", true);
                    intent.putExtra("loginbean", loginBean);
                    startActivity(intent);
                    finish();
                }
                break;
            case "EQUIP_COMMON_USER":
                Intent intent =
                        new Intent(mContext, MainTabsActivity.class);
                intent.putExtra("fromLogin", true);
                intent.putExtra("loginbean", loginBean);
                startActivity(intent);
                finish();
                break;
            default:
                startActivity(new Intent(LoginActivity.this, AuditorMainTabsActivity.class)
                        .putExtra("fromLogin", true).putExtra("loginbean", loginBean));
                finish();
                break;
        }
    }

    /**
     * 用印码登录
     */
    private void loginByFlowCode() {
        final EditText editText = new EditText(mContext);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Global layout fires after the dialog lays the field out, and only then can showSoftInput
        // open the keyboard for it. The listener is never removed, so it runs again on every later
        // layout pass.
        editText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        });
        android.support.v7.app.AlertDialog.Builder inputDialog = new android.support.v7.app.AlertDialog.Builder(mContext);
        inputDialog.setTitle("请输入用印码:");//写标题
        inputDialog.setView(editText);//在按键前面加一个输入框
        inputDialog.setCancelable(false);
        inputDialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // An empty code only shows a toast. The dialog has already been dismissed, so the
                // user must tap the flow-code button again.
                if (!"".equals(editText.getText().toString())) {
                    Map<String, String> map = new HashMap<>();
                    map.put("loginType", "flowCode");
                    map.put("flowCode", editText.getText().toString());
                    if (TextUtils.equals("private", SPUtil.getString("server_type"))) {
                        map.put("companyCode", "");
                    } else if (TextUtils.equals("public", SPUtil.getString("server_type"))) {
                        map.put("companyCode", SmartSeal.getInstance().getIp());
                    }
                    postJsonEnqueue("/api/v1/public/login/portable", map, new OkHttpUtil.NetCallBack() {
                        @Override
                        public void onSucceed(String json) {
                            Gson gson = new Gson();
                            loginBean = gson.fromJson(json, LoginBean.class);
                            SPUtil.setString("equipSN", loginBean.getEquipRegisterInfo().getSn());
                            SPUtil.setString("token", loginBean.getToken());
                            SPUtil.setString("coreSn", TextUtils.isEmpty(loginBean.getEquipRegisterInfo().getEmbededSn()) ? loginBean.getEquipRegisterInfo().getSn() : loginBean.getEquipRegisterInfo().getEmbededSn());
                            SPUtil.putStrListValue(mContext, "user_authority", loginBean.getUserLogin().getAuthority());
                            // The login request sent the code untrimmed, while the detail lookup
                            // uses the trimmed form.
                            getStampDetail(editText.getText().toString().trim());
                        }

                        @Override
                        public void onFailed(String errStr) {
                            ShowToast.shortTime(errStr);
                        }
                    });

                } else {
                    ShowToast.shortTime("请输入用印码");
                }
                // Outside the harmony brand, the keyboard is hidden using the activity's
                // decor-view token from a new thread after either button is pressed.
                if (!isHarmonyOS()) {
                    new Thread() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        }
                    }.start();
                }
            }
        });
        inputDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (!isHarmonyOS()) {
                    new Thread() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        }
                    }.start();
                }
            }
        });
        inputDialog.create().show();
    }

    /**
     * Fetches the application for the code. Status "1" stores the Bluetooth MAC and embedded
     * serial in the inherited macAddress and sn fields and opens StampActivity with them. Any
     * other status shows "用印码不可用". Parse errors and a null body are caught silently.
     */
    private void getStampDetail(String flowId) {
        getEnqueue(String.format(Locale.CHINA, "/api/v1/sealApply/flowCode/%s", flowId), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String json) {
                try {
                    Gson gson = new Gson();
                    DetailBean detailBean = gson.fromJson(json, DetailBean.class);
                    if (TextUtils.equals("1", detailBean.getStatus())) {
                        macAddress = detailBean.getSealEquipBlueToothMac();
                        sn = detailBean.getEmbenedSn();
                        String sealApplyId = detailBean.getSealApplyId();
                        Intent intent = new Intent(mContext, StampActivity.class);
                        intent.putExtra("sealApplyId", sealApplyId);
                        intent.putExtra("macAddress", macAddress);
                        intent.putExtra("equipSn", sn);
                        mContext.startActivity(intent);
                    } else {
                        ShowToast.shortTime("用印码不可用");
                    }
                } catch (JsonSyntaxException e1) {
                    e1.printStackTrace();
                } catch (NullPointerException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errStr) {
                ShowToast.shortTime(errStr);
            }
        });
    }

    /**
     * Loads BuildEx by reflection and compares its getOsBrand result with the harmony constant.
     * The check counts only when the class came from a loader whose parent is null, a boot-level
     * loader rather than one bundled with an app. Any reflection failure returns false.
     */
    public static boolean isHarmonyOS() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Method getOsBrand = buildExClass.getMethod("getOsBrand");
            ClassLoader loader = buildExClass.getClassLoader();
            System.out.println("classLoader: " + loader);
            if (loader != null && loader.getParent() == null) {
                // getOsBrand is called with the Class object as the receiver, which only works
                // because the method is looked up as a static-style call.
                return HARMONY_OS.equals(getOsBrand.invoke(buildExClass));
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Leaving the login screen with back also stops BluetoothLeService.
        super.onBackPressed();
        Intent stopIntent = new Intent(mContext, BluetoothLeService.class);
        stopService(stopIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled address screen does nothing, so the login screen stays without a checked
        // server.
        if (requestCode == REQUEST_CODE_SET_IP) {
            if (resultCode == Activity.RESULT_OK) {
                checkIP(data.getStringExtra("ip"));
            }
        } else if (requestCode == REQUEST_CODE_PSW) {
            if (resultCode == RESULT_OK) {
                // Only the saved password is replaced, with the "newpsw" extra. Navigation then
                // continues with the loginBean from the login that found the password expired.
                if (mIvRemember.isSelected()) {
                    SPUtil.setString("user_psw", data.getStringExtra("newpsw"));
                }
                toForward();
            }
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyboard(Context context, List<View> viewList) {
        if (viewList == null) {
            return;
        }
        InputMethodManager manager =
                (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        for (View view : viewList) {
            manager
                    .hideSoftInputFromWindow(view.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.regist_textview:
                mProcessDialog.setTitle("正在连接云注册服务器").showNormal();
                // Calls baseData without a company code as a reachability check, and opens
                // RegisterActivity only when the request succeeds.
                getEnqueue("/api/v1/public/system/baseData", new OkHttpUtil.NetCallBack() {
                    @Override
                    public void onSucceed(String json) {
                        mProcessDialog.dismiss();
                        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailed(String errStr) {
                        mProcessDialog.dismiss();
                        ShowToast.shortTime(errStr);
                    }
                });
                break;
            case R.id.login_tv_forget_psw:
                startActivity(new Intent(mContext, ForgetPasswordActivity.class));
                break;
            case R.id.btn_flowCode:
                loginByFlowCode();
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.iv_use_helper:
                // 使用说明
                startActivity(new Intent(mContext, InstructionActivity.class));
                break;
            case R.id.login_iv_remember:
                // The toggle flips from the stored preference, not from the icon state, and
                // updates both together. Turning it on saves only the flag; credentials are
                // written after the next successful login.
                if (SPUtil.getBoolean("remember_user")) {
                    mIvRemember.setSelected(false);
                    SPUtil.setBoolean("remember_user", false);
                } else {
                    mIvRemember.setSelected(true);
                    SPUtil.setBoolean("remember_user", true);
                }

                break;
            case R.id.login_tv_editip:
                Intent intent =
                        new Intent(LoginActivity.this, SetServerIpActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SET_IP);
                break;
            case R.id.login_tv_code:
                getRandomCode();
                break;
        }
    }

    /**
     * mIvRemember drives both what login saves and the new password saved in onActivityResult.
     * ivLogo receives the server's login image in checkIP.
     */
    private ImageView mIvRemember;
    private ImageView ivLogo;

    /**
     * Clickable span that opens SecretActivity. updateDrawState does not call super, so the link
     * gets only the blue colour and no underline.
     */
    private class TextClick2 extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            //设置文字颜色
            ds.setColor(ContextCompat.getColor(mContext, R.color.blue1));
        }

        @Override
        public void onClick(View widget) {
            // 跳转到相应的activity
            startActivity(new Intent(mContext, SecretActivity.class));
        }
    }

    /**
     * Same styling as TextClick2, but opens AgreementActivity.
     */
    private class TextClick extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            //设置文字颜色
            ds.setColor(ContextCompat.getColor(mContext, R.color.blue1));
        }

        @Override
        public void onClick(View widget) {
            // 跳转到相应的activity
            startActivity(new Intent(mContext, AgreementActivity.class));
        }
    }

    /**
     * The countdown starts before the request, so the button is locked even while the send is in
     * progress. The user name is sent as typed, even if empty. A failure cancels the countdown and
     * restores the button at once.
     */
    private void getRandomCode() {
        timeCount.start();
        Map<String, String> params = new HashMap<>();
        params.put("username", etUserName.getText().toString().trim());
        postJsonEnqueue("/api/loginUser/selectLoginVerifyCode", params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String json) {
                LogUtil.d("发送成功");
            }

            @Override
            public void onFailed(String errStr) {
                ShowToast.shortTime(errStr);
                timeCount.cancel();
                mTvCode.setText("获取验证码");
                mTvCode.setEnabled(true);
                mTvCode
                        .setBackgroundResource(R.drawable.sl_bg_blue1_blue2_corner4);
            }
        });
    }

    /**
     * Ties the code button to the countdown: it stays disabled while ticking and is restored when
     * the timer ends or is cancelled by a failed request.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            //millisInFuture总计时长 countDownInterval时间间隔(一般为1000ms)
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division gives whole seconds; for example, 42500 ms remaining shows "42秒".
            mTvCode.setEnabled(false);
            mTvCode.setText((millisUntilFinished / 1000) + "秒");
            mTvCode
                    .setBackgroundResource(R.drawable.sl_bg_gray1_gray2_corner4);
        }

        @Override
        public void onFinish() {
            // Restores the button text, enables it and switches back to the blue background so
            // another code can be requested.
            mTvCode.setText("获取验证码");
            mTvCode.setEnabled(true);
            mTvCode.setBackgroundResource(R.drawable.sl_bg_blue1_blue2_corner4);
        }
    }
}
