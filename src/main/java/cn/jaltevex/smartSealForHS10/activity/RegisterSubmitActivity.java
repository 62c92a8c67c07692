/*
 * Collects seal, organisation, administrator and auditor details for a device whose serial number
 * arrives as a hex string in the "SN" intent extra, and shows the decoded serial. On the finish
 * button it validates every field in a fixed order and then posts a registration map. initData
 * caches the field strings in fields, and onClick calls it again so each tap validates the current
 * text rather than what was there at creation. Both passwords are sent only as MD5Util digests.
 * Success closes the screen, and destroying it by any path disconnects the Bluetooth link through
 * BluetoothLeService.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.application.SmartSeal;
import cn.jaltevex.smartSealForHS10.service.BluetoothLeService;
import cn.jaltevex.smartSealForHS10.utils.MD5Util;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;

import java.util.HashMap;
import java.util.Map;

public class RegisterSubmitActivity extends TitleBarActivity implements View.OnClickListener {

    private EditText registerZhangName;
    /**
     * The cached, trimmed field texts in this block are refreshed by initData and hold the current
     * input only right after it runs.
     */
    private String zName;
    /**
     * Raw hex serial from the intent; it is sent to the server unchanged, while only its decoded
     * form is displayed.
     */
    private String mSN;
    private TextView registerSn;
    private EditText registerRealName;
    private String realName;
    private EditText registerAdmin;
    private String adminNum;
    private EditText registerAdminPassword;
    private String adminPassword;
    private EditText registerCheckerRealName;
    private EditText registerAdminPasswordR;
    private String adminPasswordR;
    private EditText registerChecker;
    private String checkerName;
    private EditText registerCheckerPassword;
    private String checkerPassword;
    private EditText registerCheckerPasswordR;
    private String checkerPasswordR;
    private String checkerRealName;
    private EditText registerOrg;
    private String orgName;
    private CheckBox checkBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_submit);
        setTitleBarText("云注册");
        getWindow().setSoftInputMode(18);

        registerZhangName = findViewById(R.id.register_zhang_name);
        registerSn = findViewById(R.id.register_sn);
        registerRealName = findViewById(R.id.register_name);
        registerAdmin = findViewById(R.id.register_admin);
        registerAdminPassword = findViewById(R.id.register_admin_password);
        registerAdminPasswordR = findViewById(R.id.register_admin_passwordR);
        registerChecker = findViewById(R.id.register_checker);
        registerCheckerPassword = findViewById(R.id.register_checker_password);
        registerCheckerPasswordR = findViewById(R.id.register_checker_passwordR);
        registerCheckerRealName = findViewById(R.id.register_auditor_name);
        registerOrg = findViewById(R.id.register_org);
        checkBox = findViewById(R.id.cb_register_pro);
        TextView tvRegisterPro = findViewById(R.id.tv_register_pro);
        TextView registerFinish = findViewById(R.id.register_finish);
        registerFinish.setOnClickListener(this);
        Spannable spannable = new SpannableString(tvRegisterPro.getText());
        // Colours the characters at indices 8 to 11 of the protocol text (end exclusive); the text
        // must be at least 12 characters long or setSpan throws.
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.blue1)), 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRegisterPro.setText(spannable);

        // The whole protocol line, not just the coloured part, opens UserProtocolActivity.
        tvRegisterPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterSubmitActivity.this, UserProtocolActivity.class));
            }
        });
        // Runs once here mainly to decode and show the serial; the text fields read at this point
        // hold only their layout text.
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        zName = registerZhangName.getText().toString().trim();
        // mSN must be non-null and have an even number of hex digits, since ascToString reads it
        // two characters at a time.
        mSN = getIntent().getStringExtra("SN");
        registerSn.setText(ascToString(mSN));

        realName = registerRealName.getText().toString().trim();
        adminNum = registerAdmin.getText().toString().trim();
        adminPassword = registerAdminPassword.getText().toString().trim();
        adminPasswordR = registerAdminPasswordR.getText().toString().trim();

        checkerName = registerChecker.getText().toString().trim();
        checkerRealName = registerCheckerRealName.getText().toString().trim();
        checkerPassword = registerCheckerPassword.getText().toString().trim();
        checkerPasswordR = registerCheckerPasswordR.getText().toString().trim();

        orgName = registerOrg.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        // Re-reads every field so validation sees what the user has typed since onCreate.
        initData();
        // Checks run in a fixed order and stop at the first failure, so each tap shows at most one
        // toast; for example, an empty seal name hides every later error.
        if (TextUtils.isEmpty(zName)) {
            ShowToast.shortTime("请输入印章名称");
            return;
        }
        if (TextUtils.isEmpty(orgName)) {
            ShowToast.shortTime("请输入机构名称");
            return;
        }

        if (TextUtils.isEmpty(realName)) {
            ShowToast.shortTime("请输入管理员姓名");
            return;
        }
        if (TextUtils.isEmpty(adminNum)) {
            ShowToast.shortTime("请输入管理员账号");
            return;
        }
        if (TextUtils.isEmpty(adminPassword)) {
            ShowToast.shortTime("请输入管理员密码");
            return;
        }
        // Only the lower bound of six characters is enforced here, and because values are trimmed,
        // surrounding spaces do not count toward it.
        if (adminPassword.length() < 6) {
            ShowToast.shortTime("请输入6~20位管理员密码");
            return;
        }
        if (TextUtils.isEmpty(adminPasswordR)) {
            ShowToast.shortTime("请确认管理员密码");
            return;
        }
        // The comparison is exact and case-sensitive on the trimmed strings.
        if (!adminPasswordR.equals(adminPassword)) {
            ShowToast.shortTime("两次输入管理员密码不一致");
            return;
        }

        if (TextUtils.isEmpty(checkerRealName)) {
            ShowToast.shortTime("请输入审核员姓名");
            return;
        }
        if (TextUtils.isEmpty(checkerName)) {
            ShowToast.shortTime("请输入审核员账号");
            return;
        }
        if (TextUtils.isEmpty(checkerPassword)) {
            ShowToast.shortTime("请输入审核员密码");
            return;
        }
        if (checkerPassword.length() < 6) {
            ShowToast.shortTime("请输入6~20位审核员密码");
            return;
        }
        if (TextUtils.isEmpty(checkerPasswordR)) {
            ShowToast.shortTime("请输入审核员密码");
            return;
        }
        if (!checkerPasswordR.equals(checkerPassword)) {
            ShowToast.shortTime("两次输入审核员员密码不一致");
            return;
        }

        // Administrator and auditor accounts must differ, and the comparison is exact, so "Admin"
        // and "admin" both pass.
        if (adminNum.equals(checkerName)) {
            ShowToast.shortTime("管理员账号和审核员账号不能重复");
            return;
        }
        // The agreement box is tested last, only after every field rule has passed.
        if (!checkBox.isChecked()) {
            ShowToast.shortTime("请接受用户协议");
            return;
        }
        // Keys are the server's field names; passwords go out only as MD5Util digests of the
        // trimmed input.
        Map<String, String> map = new HashMap<>();
        map.put("sn", mSN);
        map.put("sealName", zName);
        map.put("orgName", orgName);
        map.put("clientAdminName", adminNum);
        map.put("clientAdminRealName", realName);
        map.put("clientAdminPassword", MD5Util.MD5(adminPassword));
        map.put("serverAdminName", checkerName);
        map.put("serverAdminRealName", checkerRealName);
        map.put("serverAdminPassword", MD5Util.MD5(checkerPassword));
        // companyCode takes whatever the application singleton returns from getIp.
        map.put("companyCode", SmartSeal.getInstance().getIp());
        postJsonEnqueue("/api/v1/public/cloud/equip/registable/add", map, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String data) {
                ShowToast.shortTime("设备注册成功");
                // finish leads to onDestroy, which also drops the Bluetooth connection.
                finish();
            }

            @Override
            public void onFailed(String message) {
                // On failure the form stays open with its input, so the user can correct it and
                // resubmit; the message gets a fixed 869- prefix.
                ShowToast.shortTime("869-" + message);
            }
        });
    }

    /**
     * 解析SN返回来的Hex String
     */
    public static String ascToString(String hexString) {
        // Turns each pair of hex digits into one char: "4142" gives 0x41 = 65 = 'A' and 0x42 = 66
        // = 'B', so "AB". With an odd length the last substring runs past the end and throws, and
        // a non-hex pair makes parseInt throw NumberFormatException.
        int len = hexString.length();
        StringBuilder bf = new StringBuilder(len);
        for (int i = 0; i < len; ) {
            char ch = (char) Integer.parseInt(hexString.substring(i, i + 2), 16);
            bf.append(ch);
            i = i + 2;
        }
        return bf.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects whenever this screen is destroyed, whether after a successful registration
        // or after the user leaves.
        BluetoothLeService.disconnect();
    }
}
