/*
 * Gates a seal replacement behind a confirmation screen where the user can cancel, give up the
 * replacement, or continue. Giving up reports optResult "false" for applyId to the server.
 * Continuing needs Bluetooth on, a connected device and self-check status "0"; the server is then
 * asked whether replacement is allowed, and if it is, a change-stamp command goes to the device.
 * Device replies come back as broadcasts: an open byte of 0 reports optResult "true" and moves to
 * SealChangeGuideOneActivity, while other replies chain further ControlUtil commands.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.bean.DeviceTypeBean;
import cn.jaltevex.smartSealForHS10.bean.LoginBean;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.utils.BlueToothScanUtil;
import cn.jaltevex.smartSealForHS10.utils.ControlUtil;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.ParseBluetoothData;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowDialog;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class SealChangeTipsActivity extends TitleBarActivity implements View.OnClickListener, BlueToothScanUtil.StopSearchListener {
    /**
     * Request code for the system Bluetooth-enable dialog; onActivityResult uses it to close the
     * screen when the user refuses.
     */
    private static final int OPEN_BLUE_DIALOG = 1000;
    private String applyId;
    private BlueToothScanUtil blueToothScanUtil;
    private String macAddress;
    private DeviceTypeBean deviceTypeBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seal_change_tips);
        setTitleBarText("友情提示");

        // applyId identifies the replacement request in both result reports, and macAddress, read
        // from the login JSON kept in preferences, is the target of the reconnect scan.
        applyId = getIntent().getStringExtra("applyId");
        Gson gson = new Gson();
        LoginBean loginBean = gson.fromJson(SPUtil.getString("login_json"), LoginBean.class);
        macAddress = loginBean.getEquipRegisterInfo().getBlueToothMac();
        sn = SPUtil.getString("coreSn");

        // With no bound MAC the reconnect path has nothing to look for, so the screen is closed
        // with a toast.
        if(TextUtils.isEmpty(macAddress)){
            ShowToast.shortTime("881-获取用户绑定设备信息失败");
            finish();
        }

        initView();

        // Only the services-discovered and data-available broadcasts are handled; the receiver is
        // registered here and unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.seal.le.ACTION_DATA_AVAILABLE");
        registerAppReceiver(bluetoothReceiver, intentFilter);

        blueToothScanUtil = new BlueToothScanUtil(mContext);
    }

    public void initView() {
        TextView cancel = (TextView) findViewById(R.id.tv_seal_change_tips_cancel);
        TextView check = (TextView) findViewById(R.id.tv_seal_change_tips_continue);
        TextView drop = (TextView) findViewById(R.id.tv_seal_change_tips_drop);
        cancel.setOnClickListener(this);
        check.setOnClickListener(this);
        drop.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so coming back with Bluetooth switched off prompts again.
        if (!BlueToothScanUtil.isBlueToothOpened()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, OPEN_BLUE_DIALOG);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bluetoothReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refusing to enable Bluetooth closes the screen; RESULT_OK falls through and the user can
        // press continue again.
        if (requestCode == OPEN_BLUE_DIALOG && resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_seal_change_tips_cancel:
                //退出
                finish();
                break;
            case R.id.tv_seal_change_tips_continue:
                //返回判断是否是印章自检，自检后不允许换章
                if (!BlueToothScanUtil.isBlueToothOpened()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, OPEN_BLUE_DIALOG);
                } else {
                    // Continuing needs a live connection, and only self-check status "0" lets the
                    // server check run; any other status stops with a toast.
                    if (GlobalData.isConnect) {
                        if ("0".equals(GlobalData.selfCheckStatus)) {
                            LogUtil.d(GlobalData.isConnect + "");
                            sendRequestToCheckIsChange();
                        } else {
                            ShowToast.shortTime("883-设备异常，请联系管理员! ");
                        }
                    } else {
                        // Confirming the dialog shows a progress dialog and scans for the bound
                        // MAC; onStopped dismisses it when the scan ends, and the
                        // services-discovered broadcast dismisses it and sets isConnect.
                        ShowDialog.showSelectDialog(mContext, "重新连接蓝牙", "蓝牙未连接，请先连接蓝牙", "", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mProcessDialog.setTitle("正在连接蓝牙").showNormal();
                                blueToothScanUtil.setMacAddress(macAddress);
                                blueToothScanUtil.startSearchBlueDevice();
                                blueToothScanUtil.setStopSearchListener(SealChangeTipsActivity.this);
                            }
                        });
                    }
                }
                break;
            case R.id.tv_seal_change_tips_drop:
                // The screen closes only after the server accepts the "false" result; on failure
                // it stays open and shows the error.
                Map<String, String> argMap = new HashMap<>();
                argMap.put("replaceSealApplyId", applyId);
                argMap.put("optResult", "false");
                postJsonEnqueue("/api/v1/seal/replace/result", argMap, new OkHttpUtil.NetCallBack() {
                    @Override
                    public void onSucceed(String json) {
                        ShowToast.shortTime("放弃换章");
                        finish();
                    }

                    @Override
                    public void onFailed(String error) {
                        ShowToast.shortTime("882-" + error);
                    }
                });
                break;
        }
    }

    /**
     * Data replies are tested in a fixed order (change-stamp reply, open byte 0, open byte 235 or
     * 236, delete-alert reply) and the first match wins; for example, an open byte of 236 sends
     * deleteAlert, and if a later reply passes parseDeleteAlert, stamp is sent.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED"
                    .equals(action)) {
                mProcessDialog.dismiss();
                GlobalData.isConnect = true;
            } else if ("com.seal.le.ACTION_DATA_AVAILABLE".equals(action)) {
                final byte[] data = intent
                        .getByteArrayExtra("com.seal.le.EXTRA_DATA");
                if (ParseBluetoothData.isChangeStamp(data)) {
                    ControlUtil controlUtil = new ControlUtil();
                    controlUtil.stamp();
                } else if (ParseBluetoothData.parseOpenByte(data) == 0) {
                    Map<String, String> argMap = new HashMap<>();
                    argMap.put("replaceSealApplyId", applyId);
                    argMap.put("optResult", "true");
                    postJsonEnqueue("/api/v1/seal/replace/result", argMap, new OkHttpUtil.NetCallBack() {
                        @Override
                        public void onSucceed(String json) {
                            Intent intent = new Intent(SealChangeTipsActivity.this, SealChangeGuideOneActivity.class);
                            intent.putExtra("applyId", applyId);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onFailed(String error) {
                            ShowToast.shortTime("880-" + error);
                        }
                    });
                } else if (ParseBluetoothData.parseOpenByte(data) == 236 || ParseBluetoothData.parseOpenByte(data) == 235) {
                    ControlUtil controlUtil = new ControlUtil();
                    controlUtil.deleteAlert();
                } else if (ParseBluetoothData.parseDeleteAlert(data)) {
                    ControlUtil controlUtil = new ControlUtil();
                    controlUtil.stamp();
                }
            }
        }
    };


    /**
     * Only when the server reply's isAllowed() is true does the change-stamp command go out; its
     * reply arrives through bluetoothReceiver.
     */
    private void sendRequestToCheckIsChange() {
        getEnqueue("/api/v1/equip/status/" + GlobalData.REPLACESEAL, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String json) {
                deviceTypeBean = new Gson().fromJson(json, DeviceTypeBean.class);
                if (deviceTypeBean.isAllowed()) {
                    ShowToast.shortTime("可以换章！");
                    ControlUtil controlUtil = new ControlUtil();
                    controlUtil.changeStamp();
                } else {
                    ShowToast.shortTime("884-" + deviceTypeBean.getMessage());
                }
            }

            @Override
            public void onFailed(String error) {
                ShowToast.shortTime("885-" + error);
            }
        });
    }

    @Override
    public void onStopped(boolean isTimeOut) {
        mProcessDialog.dismiss();
        if (isTimeOut) {
            ShowToast.shortTime("886-连接设备失败");
        }
    }
}
