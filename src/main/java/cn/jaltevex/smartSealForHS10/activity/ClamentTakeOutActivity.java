/*
 * Prepares an emergency seal retrieval for the host device registered at login. It shows the host
 * SN, then asks the server which seal is linked to that host. Either that reply or a seal chosen
 * in GetDeviceListActivity fills the seal fields and enables the button. The button passes the
 * host and seal register ids, the seal's MAC and its sn on to ClamentTakeOutGuideActivity.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.bean.LoginBean;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ClamentTakeOutActivity extends TitleBarActivity {
    /**
     * Request code for the seal picker; onActivityResult accepts results only under this code.
     */
    private final int CLAMENT_SEAL_TYPE = 2200;
    private TextView tvClamentPcSn;
    private TextView tvClamentSealSn;
    private TextView tvClamentSealName;
    private TextView tvClamentTakeOut;
    private String equipMainRegisterId;
    private String equipMainRegisterIdSeal;
    private String pcSn;
    private String blueToothMac;
    private String sn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clament_take_out);
        setTitleBarText("紧急取章");

        tvClamentPcSn = (TextView) findViewById(R.id.tv_clament_pc_sn);//主机编号
        tvClamentSealSn = (TextView) findViewById(R.id.tv_clament_seal_sn);//印章码
        tvClamentSealName = (TextView) findViewById(R.id.tv_clament_seal_name);//印章名
        tvClamentTakeOut = (TextView) findViewById(R.id.tv_clament_take_out);//紧急取章按钮

        // The button stays disabled until seal details arrive, so the guide screen is not opened
        // before the seal fields are filled.
        tvClamentTakeOut.setEnabled(false);// 初始化不能点击
        tvClamentTakeOut.setBackgroundResource(R.drawable.sl_bg_gray1_gray2_corner4);// 初始化设置为灰色

        // The host register id and host SN come from the login JSON stored under "login_json".
        LoginBean loginBean = new Gson().fromJson(SPUtil.getString("login_json"), LoginBean.class);
        equipMainRegisterId = loginBean.getEquipRegisterInfo().getEquipMainRegisterId();
        pcSn = loginBean.getEquipRegisterInfo().getAscSn();
        tvClamentPcSn.setText(pcSn);
        sendRequestToGetStatus(equipMainRegisterId);

        tvClamentSealName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the seal name opens the picker, and its result replaces whatever seal
                // the server returned.
                startActivityForResult(new Intent(mContext, GetDeviceListActivity.class), CLAMENT_SEAL_TYPE);
            }
        });

        tvClamentTakeOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current seal values, which come from the server reply or the last
                // picker result, whichever arrived later.
                startActivity(new Intent(mContext, ClamentTakeOutGuideActivity.class)
                        .putExtra("equipMainRegisterId", equipMainRegisterId)
                        .putExtra("equipMainRegisterIdSeal", equipMainRegisterIdSeal)
                        .putExtra("blueToothMac", blueToothMac)
                        .putExtra("sn", sn));
            }
        });
    }

    private void sendRequestToGetStatus(String equipMainRegisterId) {
        // optString returns an empty string for a missing key, so the button is enabled even when
        // a key is absent from the reply.
        getEnqueue("/api/v1/equip/process?equipMainRegisterIdHub=" + equipMainRegisterId, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    equipMainRegisterIdSeal = jsonObject.optString("equipMainRegisterIdSub");
                    blueToothMac = jsonObject.optString("blueToothMac");
                    sn = jsonObject.optString("sn");
                    tvClamentSealSn.setText(jsonObject.optString("ascSn"));
                    tvClamentSealName.setText(jsonObject.optString("sealName"));
                    tvClamentTakeOut.setEnabled(true);// 紧急取章按钮可以点击
                    tvClamentTakeOut.setBackgroundResource(R.drawable.sl_bg_blue1_blue2_corner4);// 设置为可被点击的按钮
                } catch (JSONException e) {
                    // On malformed JSON only a stack trace is printed and the button stays
                    // disabled.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errorMessage) {
                ShowToast.shortTime("获取信息失败" + errorMessage);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns the MAC under "macAddress", not "blueToothMac"; a cancelled or empty
        // result keeps the earlier values.
        if (resultCode == Activity.RESULT_OK && requestCode == CLAMENT_SEAL_TYPE && data != null) {
            equipMainRegisterIdSeal = data.getStringExtra("equipMainRegisterIdSub");
            blueToothMac = data.getStringExtra("macAddress");
            sn = data.getStringExtra("sn");
            tvClamentSealSn.setText(data.getStringExtra("ascSn"));
            tvClamentSealName.setText(data.getStringExtra("sealName"));
            tvClamentTakeOut.setEnabled(true);// 紧急取章按钮可以点击
            tvClamentTakeOut.setBackgroundResource(R.drawable.sl_bg_blue1_blue2_corner4);// 设置为可被点击的按钮
        }
    }
}
