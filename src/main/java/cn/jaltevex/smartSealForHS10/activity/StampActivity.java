/*
 * Hosts StampCountLimitFragment, which receives the apply id, Bluetooth MAC and equipment SN.
 * Normal launches read all three from the intent and show the fragment at once. When
 * GlobalData.fromOA holds the OA marker, the activity first logs in with a fixed account and
 * stores the token, SNs and authorities in preferences. It then uses the handler to look up the
 * application by the intent's flowCode and builds the fragment from that reply. Leaving the screen
 * disconnects BluetoothLeService.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.bean.DetailBean;
import cn.jaltevex.smartSealForHS10.bean.LoginBean;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.fragment.StampCountLimitFragment;
import cn.jaltevex.smartSealForHS10.service.BluetoothLeService;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;
import cn.jaltevex.smartSealForHS10.utils.MD5Util;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 盖章界面
 */

public class StampActivity extends BaseActivity {

    private DetailBean detailBean;
    private String flowCode;
    private LoginBean loginBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stamp);

        if("LangChao".equals(GlobalData.fromOA)){
            initData();
        }else {
            LogUtil.d("蓝牙定位权限");

            String sealApplyId = getIntent().getStringExtra("sealApplyId");
            macAddress = getIntent().getStringExtra("macAddress");
            sn = getIntent().getStringExtra("equipSn");
            changeFragment(StampCountLimitFragment.getInstance(sealApplyId, macAddress, sn), true, R.id.rl_stamp_base);
        }
    }

    /**
     * getStampDetail runs only through the handler message sent after these preferences are
     * written; a failed login shows a toast and closes the screen.
     */
    private void initData() {
        //如果是从OA来的，就必须用固定账号去登陆
        Map<String, String> argMap = new HashMap<>();
        argMap.put("username", "oa_user");
        argMap.put("password", MD5Util.MD5("<PASSWORD>"));
        postJsonEnqueue("/api/v1/public/login/portable", argMap, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String json) {
                loginBean = new Gson().fromJson(json, LoginBean.class);
                SPUtil.setString("equipSN", loginBean.getEquipRegisterInfo().getSn());
                SPUtil.setString("token", loginBean.getToken());
                // coreSn takes the embedded SN when it is non-empty; for example, an empty
                // embedded SN stores the plain SN instead.
                SPUtil.setString("coreSn", TextUtils.isEmpty(loginBean.getEquipRegisterInfo().getEmbededSn())?loginBean.getEquipRegisterInfo().getSn():loginBean.getEquipRegisterInfo().getEmbededSn());
                SPUtil.putStrListValue(mContext, "user_authority", loginBean.getUserLogin().getAuthority());
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailed(String error) {
                ShowToast.shortTime("8071-" + error);
                finish();
            }
        });
    }

    /**
     * Message 0 is sent only by the login success callback; other what values are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    getStampDetail();
                    break;
            }
        }
    };

    /**
     * flowCode from the launch intent goes into the path, and the reply supplies the apply id, MAC
     * and embedded SN; on failure only a toast is shown and no fragment is added.
     */
    private void getStampDetail() {
        flowCode = getIntent().getStringExtra("flowCode");
        getEnqueue(String.format(Locale.CHINA, "/api/v1/sealApply/flowCode/%s", flowCode), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String json) {
                detailBean = new Gson().fromJson(json, DetailBean.class);
                String sealApplyId = detailBean.getSealApplyId();
                macAddress = detailBean.getSealEquipBlueToothMac();
                sn = detailBean.getEmbenedSn();
                changeFragment(StampCountLimitFragment.getInstance(sealApplyId, macAddress, sn), true, R.id.rl_stamp_base);
            }

            @Override
            public void onFailed(String error) {
                ShowToast.shortTime("8072-" + error);
            }
        });
    }

    /**
     * In OA launches Back closes the screen; in other launches Back is consumed with no action,
     * because the superclass handler is not called.
     */
    @Override
    public void onBackPressed() {
        if("LangChao".equals(GlobalData.fromOA)){
            //从OA进来时直接返回
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the screen drops the device connection through the service's static disconnect.
        BluetoothLeService.disconnect();
    }
}
