/*
 * Guides the user through the physical seal change over Bluetooth to the device whose MAC is
 * stored in the login JSON. A broadcast receiver watches two custom actions. When services are
 * discovered, it sets the shared GlobalData.isConnect flag and dismisses the progress dialog. When
 * data arrives, it parses the reply: a change-stamp reply makes it send a lock command, and a lock
 * reply ends the flow. The button first makes sure Bluetooth is on. If already connected, it sends
 * cancelChangeStamp; if not, it offers a reconnect through BlueToothScanUtil, whose onStopped
 * callback reports scan failure. Declining the system enable prompt closes the screen.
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
import cn.jaltevex.smartSealForHS10.bean.LoginBean;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.utils.BlueToothScanUtil;
import cn.jaltevex.smartSealForHS10.utils.ControlUtil;
import cn.jaltevex.smartSealForHS10.utils.ParseBluetoothData;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowDialog;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;

import com.google.gson.Gson;

public class SealChangeGuideOneActivity extends TitleBarActivity implements BlueToothScanUtil.StopSearchListener{

    /**
     * Request code for the system enable-Bluetooth prompt, used by both the button and onResume.
     */
    private static final int OPEN_BLUE_DIALOG = 1000;
    private String macAddress;
    private BlueToothScanUtil blueToothScanUtil;
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The link counts as ready only once GATT services are discovered, not when scanning
            // ends; the button reads the flag set here to choose its path.
            if ("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                mProcessDialog.dismiss();
                GlobalData.isConnect = true;
            } else if ("com.seal.le.ACTION_DATA_AVAILABLE".equals(action)) {
                // 此时获取的数据为设备返回给手机信息,解析信息并显示
                final byte[] bytes = intent.getByteArrayExtra("com.seal.le.EXTRA_DATA");
                //判断返回的状态
                if (ParseBluetoothData.isChangeStamp(bytes)) {
                    //上锁
                    new ControlUtil().lock();
                } else if (ParseBluetoothData.parseLock(bytes)) {
                    // Reached only when the reply is not a change-stamp reply but parses as a lock
                    // reply, so the sequence change reply, lock command, lock reply ends the
                    // screen here.
                    ShowToast.shortTime("换章完成");
                    SealChangeGuideOneActivity.this.finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seal_change_guide_one);
        setTitleBarText("换章");
        Gson gson = new Gson();
        String loginJson = SPUtil.getString("login_json");
        LoginBean loginBean = gson.fromJson(loginJson, LoginBean.class);
        // This MAC is the only device the scanner is pointed at when reconnecting.
        macAddress = loginBean.getEquipRegisterInfo().getBlueToothMac();
        if (TextUtils.isEmpty(macAddress)) {
            ShowToast.shortTime("878-获取用户绑定设备信息失败");
            finish();
        }
        TextView tvBtn1 = findViewById(R.id.tv_guide_seal_change_btn1);
        tvBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否打开蓝牙
                if (!BlueToothScanUtil.isBlueToothOpened()) {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, OPEN_BLUE_DIALOG);
                    return;
                }

                //判断蓝牙是否连接 如果连接则直接操作锁不连接就开启蓝牙扫描
                if (GlobalData.isConnect) {
                    // When already connected, the command goes out directly, and the device's
                    // replies come back through bluetoothReceiver.
                    new ControlUtil().cancelChangeStamp();
                } else {
                    //如果没有连接蓝牙, 弹窗
                    ShowDialog.showSelectDialog(mContext, "重新连接蓝牙", "蓝牙未连接，请先连接蓝牙", "", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 连接蓝牙设备
                            mProcessDialog.setTitle("正在连接蓝牙").showNormal();
                            // The target MAC is set before the search starts so the scanner knows
                            // which device to connect to; onStopped later closes the progress
                            // dialog shown above.
                            blueToothScanUtil.setMacAddress(macAddress);
                            blueToothScanUtil.startSearchBlueDevice();
                            blueToothScanUtil.setStopSearchListener(SealChangeGuideOneActivity.this);
                        }
                    });
                }

            }
        });
        IntentFilter makeGattUpdateIntentFilter = new IntentFilter();
        makeGattUpdateIntentFilter.addAction("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED");
        makeGattUpdateIntentFilter.addAction("com.seal.le.ACTION_DATA_AVAILABLE");
        // The receiver is registered in onCreate and removed in onDestroy, so replies are handled
        // only while this screen exists.
        registerAppReceiver(bluetoothReceiver, makeGattUpdateIntentFilter);
        // The click handler uses blueToothScanUtil only on a later tap, by which time this
        // assignment has run.
        blueToothScanUtil = new BlueToothScanUtil(mContext);

    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so turning Bluetooth off while the screen is hidden brings
        // the prompt back on return.
        if (!BlueToothScanUtil.isBlueToothOpened()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, OPEN_BLUE_DIALOG);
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
        switch (requestCode) {
            case OPEN_BLUE_DIALOG:
                // 用户拒绝打开蓝牙则退出
                if (resultCode == RESULT_CANCELED) {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStopped(boolean failed) {
        // The dialog is dismissed whatever the outcome; only a failure shows a toast, with code
        // 879, while success relies on the services-discovered broadcast.
        mProcessDialog.dismiss();
        if (failed) {
            ShowToast.shortTime("879-连接设备失败");
        }
    }
}
