/*
 * Guides an emergency seal take-out. It connects to the device over Bluetooth, asks the server to
 * open an emergency take-out record, then tells the device to open its electromagnetic lock and
 * reports each outcome back to the server. On start it either asks the system to enable Bluetooth
 * or starts searching for the MAC passed in the intent; onActivityResult and onResume handle the
 * enable request. A tap on the second button's "next" label sends the apply request, but only
 * after key sync and self-check pass; a successful reply stores takeoutEmergId in clamentId and
 * sends the unlock command. The lock reply arrives through the broadcast receiver, which relabels
 * both buttons, so later taps post status updates against that same clamentId.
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
import android.widget.Button;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.utils.BlueToothScanUtil;
import cn.jaltevex.smartSealForHS10.utils.ControlUtil;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.ParseBluetoothData;
import cn.jaltevex.smartSealForHS10.utils.ShowDialog;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe：紧急取章引导页面，申请紧急取章并打开电磁锁
 */
public class ClamentTakeOutGuideActivity extends BaseActivity implements BlueToothScanUtil.StopSearchListener {
    //常量
    private static final int OPEN_BLUE_DIALOG = 1000;
    //控件
    private Button tvGuideBtn1;
    /**
     * Both buttons act on their current label text, so changing a label changes what a tap does.
     */
    private Button tvGuideBtn2;
    private TextView tvGuideTip;

    /**
     * Sent as the hub and sub register ids in the apply request.
     */
    private String equipMainRegisterId;
    private String equipMainRegisterIdSeal;
    /**
     * Set from the apply response and used as the path id of every later status update.
     */
    private String clamentId;
    /**
     * True while a system enable-Bluetooth request is pending, so onResume does not launch a
     * second one.
     */
    private boolean isOpeningBlue;
    /**
     * 蓝牙广播接收器*
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        // Handles only the two actions registered in onCreate. Service discovery just closes the
        // connecting dialog, and incoming data is checked for an electromagnetic lock reply; other
        // payloads are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED"
                    .equals(action)) {
                blueToothConnectDialog.dismiss();
            } else if ("com.seal.le.ACTION_DATA_AVAILABLE".equals(action)) {
                final byte[] txValue = intent
                        .getByteArrayExtra("com.seal.le.EXTRA_DATA");
                //接收到电磁锁打开关闭的相应
                if (ParseBluetoothData.isElecLock(txValue)) {
                    // Both buttons are relabelled before the result is checked. From then on their
                    // handlers take the failure (-3) and completion (3) branches, whether or not
                    // the lock opened.
                    tvGuideBtn1.setText("取章失败");
                    tvGuideBtn2.setText("取章完成");
                    boolean isSuccess = ParseBluetoothData.paraseElecLock(txValue);
                    if (isSuccess) {
                        // Status 2 is posted only when the device reports the lock as open.
                        ClamentStatusChange(clamentId, "2");
                        tvGuideTip.setText("下拉紧急取章口内的开关，章盾里的内嵌翻斗章会脱离机器掉下来，请务必把手放在出口用手托住翻斗章，以免砸坏机器。");
                        ShowToast.shortTime("已打开电磁锁");
                    } else {
                        ShowToast.shortTime("打开电磁锁失败");
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clament_take_out_guide);
        tvGuideBtn1 = (Button) findViewById(R.id.bt_clament_guide_btn1);
        tvGuideBtn2 = (Button) findViewById(R.id.bt_clament_guide_btn2);
        tvGuideTip = (TextView) findViewById(R.id.tv_clament_guide_tip);
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.seal.le.ACTION_DATA_AVAILABLE");
        // Registered before the connection starts so the services-discovered broadcast can close
        // the dialog; onDestroy unregisters it.
        registerAppReceiver(bluetoothReceiver, filter);

        //获取mac, sn, registerId
        equipMainRegisterId = getIntent().getStringExtra("equipMainRegisterId");
        equipMainRegisterIdSeal = getIntent().getStringExtra("equipMainRegisterIdSeal");
        // sn and macAddress are inherited fields; macAddress is the search target for every
        // connection attempt below.
        sn = getIntent().getStringExtra("sn");
        macAddress = getIntent().getStringExtra("blueToothMac");
        LogUtil.d("--------mac:" + macAddress);
        LogUtil.d("--------sn:" + sn);
        tvGuideBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch is chosen by the button's current label, which the receiver changes
                // after the lock replies.
                if (TextUtils.equals("下一步", tvGuideBtn2.getText())) {
                    // The apply request needs both shared GlobalData flags. A failed self-check
                    // only shows a toast, while an unfinished key sync offers to reconnect
                    // instead.
                    if (GlobalData.isKeyVarify) {    //isKeyVarify = true：密钥同步校验完成
                        if (GlobalData.selfCheckStatus.equals("0")) {    //selfCheckStatus = 0： 在线 正常
                            sendRequestToApplyClament();
                        } else {
                            ShowToast.shortTime("831--设备异常，请联系管理员! ");
                        }
                    } else {
                        ShowDialog.showSelectDialog(mContext, "重新连接蓝牙", "蓝牙未连接，请先连接蓝牙", "", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same connect sequence as at start-up: show the dialog, set the
                                // target MAC, search, and register this activity to hear when the
                                // search stops.
                                blueToothConnectDialog.setTitle("正在连接蓝牙").showNormal();
                                blueToothScanUtil.setMacAddress(macAddress);
                                blueToothScanUtil.startSearchBlueDevice();
                                blueToothScanUtil.setStopSearchListener(ClamentTakeOutGuideActivity.this);
                            }
                        });
                    }
                } else if (TextUtils.equals("取章完成", tvGuideBtn2.getText())) {
                    // Posts status 3 and closes at once, without waiting for the request's result.
                    ClamentStatusChange(clamentId, "3");
                    finish();
                }
            }
        });
        tvGuideBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals("取消", tvGuideBtn1.getText())) {
                    //取消
                    finish();
                } else if (TextUtils.equals("取章失败", tvGuideBtn1.getText())) {
                    // Posts status -3 before closing.
                    ClamentStatusChange(clamentId, "-3");
                    finish();
                }
            }
        });

        //蓝牙未打开时请求打开，已打开则连接蓝牙
        if (!BlueToothScanUtil.isBlueToothOpened()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Set before launching because onResume runs right after onCreate and would otherwise
            // fire a second enable request while this one is pending.
            isOpeningBlue = true;
            startActivityForResult(intent, OPEN_BLUE_DIALOG);
            return;
        } else {
            //连接蓝牙设备
            blueToothConnectDialog.setTitle("正在连接蓝牙").showNormal();
            blueToothScanUtil.setMacAddress(macAddress);
            blueToothScanUtil.startSearchBlueDevice();
            blueToothScanUtil.setStopSearchListener(this);
        }
    }

    /***发送取章申请***/
    private void sendRequestToApplyClament() {
        Map<String, String> params = new HashMap<>();
        params.put("equipMainRegisterIdHub", equipMainRegisterId);
        params.put("equipMainRegisterIdSub", equipMainRegisterIdSeal);
        postJsonEnqueue("/api/v1/equip/emerg", params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    // The saved id keys every later status update. The unlock command is sent only
                    // when the reply parses as JSON; a failed request just shows the server
                    // message.
                    clamentId = object.optString("takeoutEmergId");
                    new ControlUtil().openElecLock();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errorMessage) {
                ShowToast.shortTime(errorMessage);
            }
        });
    }

    /**
     * @param takeoutEmergId id
     * @param status   状态
     */
    private void ClamentStatusChange(String takeoutEmergId, String status) {
        // Posts the status to the record's own URL, /api/v1/equip/emerg/{id}. Both callbacks are
        // empty, so the outcome is ignored; Locale.CHINA has no effect on a plain %s string.
        Map<String, String> params = new HashMap<>();
        params.put("status", status);
        postJsonEnqueue(String.format(Locale.CHINA, "/api/v1/equip/emerg/%s", takeoutEmergId), params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String json) {
            }

            @Override
            public void onFailed(String errorMessage) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the enable request is handled. Cancelling closes the screen, OK starts the connect
        // sequence, and any other result code only clears the flag.
        if (requestCode == OPEN_BLUE_DIALOG) {
            isOpeningBlue = false;
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else if (resultCode == RESULT_OK) {
                blueToothConnectDialog.setTitle("正在连接蓝牙").showNormal();
                blueToothScanUtil.setMacAddress(macAddress);
                blueToothScanUtil.startSearchBlueDevice();
                blueToothScanUtil.setStopSearchListener(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks again if Bluetooth was turned off while the screen was away; isOpeningBlue keeps
        // only one enable request open at a time.
        if (!isOpeningBlue && !BlueToothScanUtil.isBlueToothOpened()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            isOpeningBlue = true;
            startActivityForResult(intent, OPEN_BLUE_DIALOG);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerAppReceiver in onCreate.
        unregisterReceiver(bluetoothReceiver);
    }

    @Override
    public void onStopped(boolean isTimeOut) {
        // Called by BlueToothScanUtil when the search ends. Both dialogs close either way, and
        // only a timeout shows the failure toast.
        mProcessDialog.dismiss();
        blueToothConnectDialog.dismiss();
        if (isTimeOut) {
            ShowToast.shortTime("835--连接设备失败");
        }
    }
}
