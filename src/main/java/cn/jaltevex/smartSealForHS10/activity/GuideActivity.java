/*
 * Walks the user through setting up the seal whose Bluetooth MAC arrives in the "macAddress"
 * extra, then uploads that address and opens MainTabsActivity. The next button is driven by a step
 * counter. On step 1 it sends a cancel-change-stamp command. The broadcast receiver answers device
 * data with a lock command, or, once a lock reply is parsed, shows the ink screen and advances the
 * step; any later press uploads the MAC. Link state is the shared GlobalData.isConnect flag, which
 * the receiver sets. While it is false, each press offers a reconnect that scans for the same MAC.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.bean.LoginBean;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.service.BluetoothLeService;
import cn.jaltevex.smartSealForHS10.utils.BlueToothScanUtil;
import cn.jaltevex.smartSealForHS10.utils.ControlUtil;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.ParseBluetoothData;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowDialog;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 引导填写信息
 */
public class GuideActivity extends BaseActivity implements BlueToothScanUtil.StopSearchListener {

    /**
     * 当前操作步骤
     */
    private int step = 1;

    //UI对象
    private TextView mTvTitle;
    private TextView mTvGuide;
    private ImageView guidIvDesc;
    private TextView mBtnNext;
    /**
     * Bluetooth MAC of the seal being set up. It is read from the launching intent, used as the
     * target of the reconnect scan, and sent to the server at the last step.
     */
    private String macAddress = "";
    /**
     * Request code that links the system enable-Bluetooth prompt to its result in
     * onActivityResult.
     */
    private static final int OPEN_BLUE_DIALOG = 1000;
    /**
     * Created at the end of onCreate and used only inside the reconnect dialogs' click handlers,
     * so it already exists whenever those handlers run.
     */
    private BlueToothScanUtil blueToothScanUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        macAddress = getIntent().getStringExtra("macAddress");
        // A missing or empty MAC closes the screen, since every later step either searches for or
        // uploads this address.
        if (TextUtils.isEmpty(macAddress)) {
            ShowToast.shortTime("857-获取设备MAC地址失败");
            finish();
        }

        mTvTitle = (TextView) findViewById(R.id.guide_tv_title);
        mTvGuide = (TextView) findViewById(R.id.guide_tv_guide);
        mBtnNext = (TextView) findViewById(R.id.guide_btn_next);
        guidIvDesc = (ImageView) findViewById(R.id.guid_iv_desc);

        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Bluetooth is checked on every press, not only on resume, because it can be
                // switched off while the guide is shown. Such a press only raises the prompt and
                // does not touch the step.
                if (!BlueToothScanUtil.isBlueToothOpened()) {
                    Intent enableBlueToothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBlueToothIntent, OPEN_BLUE_DIALOG);
                } else {
                    switch (step) {
                        case 1:
                            // With a live link, step 1 only sends the command. The layout changes
                            // later, when the receiver parses the device's lock reply and moves
                            // step to 2.
                            if (GlobalData.isConnect) {
                                new ControlUtil().cancelChangeStamp();
                            } else {
                                ShowDialog.showSelectDialog(mContext, "重新连接蓝牙", "蓝牙未连接，请先连接蓝牙", "", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The dialog stays up until the receiver sees services
                                        // discovered, or until onStopped reports that the scan
                                        // ended.
                                        mProcessDialog.setTitle("正在连接蓝牙").showNormal();
                                        blueToothScanUtil.setMacAddress(macAddress);
                                        blueToothScanUtil.startSearchBlueDevice();
                                        blueToothScanUtil.setStopSearchListener(GuideActivity.this);
                                    }
                                });
                            }
                            break;
                        default:
                            // step only leaves 1 through the lock reply, so this branch runs from
                            // step 2 on. Pinning it at 3 keeps every later press, and any further
                            // lock reply (3 becomes 4), out of the step-1 branch.
                            step = 3;
                            if (GlobalData.isConnect) {
                                updateMacAddress();
                            } else {
                                ShowDialog.showSelectDialog(mContext, "重新连接蓝牙", "蓝牙未连接，请先连接蓝牙", "", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mProcessDialog.setTitle("正在连接蓝牙").showNormal();
                                        blueToothScanUtil.setMacAddress(macAddress);
                                        blueToothScanUtil.startSearchBlueDevice();
                                        blueToothScanUtil.setStopSearchListener(GuideActivity.this);
                                    }
                                });
                            }
                            break;
                    }
                }
            }
        });

        // Actions broadcast by BluetoothLeService, all three handled by bluetoothReceiver.
        // Registering here means replies are heard from the first command on.
        IntentFilter mainFilter = new IntentFilter();
        mainFilter.addAction("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED");//发现服务
        mainFilter.addAction("com.seal.le.ACTION_GATT_DISCONNECTED");
        mainFilter.addAction("com.seal.le.ACTION_DATA_AVAILABLE");
        registerAppReceiver(bluetoothReceiver, mainFilter);

        blueToothScanUtil = new BlueToothScanUtil(mContext);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first display and on every return, including after the enable prompt closes. If
        // the user turned Bluetooth on, the check passes and nothing more happens.
        if (!BlueToothScanUtil.isBlueToothOpened()) {
            Intent enableBlueToothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBlueToothIntent, OPEN_BLUE_DIALOG);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Exceptions from either teardown call are swallowed, so destruction always completes.
        try {
            unregisterReceiver(bluetoothReceiver);
            BluetoothLeService.disconnect();
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == OPEN_BLUE_DIALOG) {
            // Declining the prompt closes the guide, since it cannot go on without Bluetooth.
            // Acceptance needs no handling, because onResume then finds Bluetooth on.
            if (resultCode == Activity.RESULT_CANCELED) {
                ShowToast.shortTime("继续操作需要开启蓝牙");
                finish();
            }
        }
    }

    @Override
    public void onStopped(boolean isTimeOut) {
        // Ends the reconnect wait. Only a scan that timed out is reported to the user as a
        // failure.
        mProcessDialog.dismiss();
        if (isTimeOut) {
            ShowToast.shortTime("858-连接设备失败");
        }
    }

    /**
     * 上传MAC地址
     */
    private void updateMacAddress() {
        // Sends the MAC as blueToothMac. On success, the cached "login_json" bean is rewritten
        // with equipStatus "0" and this MAC, stored back, and passed to MainTabsActivity, and the
        // guide finishes.
        Map<String, String> params = new HashMap<>(1);
        params.put("blueToothMac", macAddress);
        postJsonEnqueue("/api/v1/equip/portable/blueTooth/mac", params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                Gson gson = new Gson();
                ShowToast.shortTime("地址上传成功");
                Intent intent = new Intent(mContext, MainTabsActivity.class);
                LoginBean bean = gson.fromJson(SPUtil.getString("login_json"), LoginBean.class);
                bean.getEquipRegisterInfo().setEquipStatus("0");
                bean.getEquipRegisterInfo().setBlueToothMac(macAddress);
                SPUtil.setString("login_json", gson.toJson(bean, LoginBean.class));
                intent.putExtra("loginbean", bean);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailed(String msg) {
                // The step stays at 3, so the next press goes straight to a new upload attempt.
                ShowToast.shortTime("856-" + "网络连接错误,未能上传Mac地址");
            }
        });
    }

    /**
     * 蓝牙广播接收器
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Services discovered is the point where the link counts as usable. It closes the
            // connecting dialog and sets the flag that the button checks.
            if ("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                mProcessDialog.dismiss();
                GlobalData.isConnect = true;
            } else if ("com.seal.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra("BLUETOOTH_DEVICE");
                ShowToast.shortTime("855-智能印章断开连接");
            } else if ("com.seal.le.ACTION_DATA_AVAILABLE".equals(action)) {
                byte[] sourceData = intent.getByteArrayExtra("com.seal.le.EXTRA_DATA");
                // One action carries both replies. Traced from step 1: a press sends
                // cancelChangeStamp. Data accepted by isChangeStamp triggers lock. Data accepted
                // by parseLock switches to the ink screen and makes step 2. The next press then
                // uploads.
                if (ParseBluetoothData.isChangeStamp(sourceData)) {
                    new ControlUtil().lock();
                } else if (ParseBluetoothData.parseLock(sourceData)) {
                    // Only the first lock reply changes the layout, but step is incremented on
                    // every lock reply.
                    if (step == 1) {
                        mTvTitle.setVisibility(View.INVISIBLE);
                        mTvGuide.setText("请添加印油完成后点击确定\n");
                        mBtnNext.setText("确定");
                        guidIvDesc.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_guide2));
                    }
                    step++;
                }
            }
        }
    };

    /**
     * Without the super call, the back key does nothing. The guide closes only through finish():
     * on a missing MAC, a refused Bluetooth prompt, or a successful upload.
     */
    @Override
    public void onBackPressed() {
        //不让返回
    }
}
