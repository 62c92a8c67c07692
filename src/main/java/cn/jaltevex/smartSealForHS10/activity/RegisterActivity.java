/*
 * Scans for Bluetooth LE devices, lists only those named "HMSoft", and on a tap stops the scan and
 * starts BluetoothLeService with the device's address. Broadcasts from the service drive a
 * handshake: a hardware connection triggers a version check; the reply sets the V2 flag, and V1
 * firmware first syncs time. Both paths re-send services-discovered, which requests the serial
 * number. The SN is posted to the registrable-check endpoint, and only the answer "1" offers to
 * open RegisterSubmitActivity. connPosition and successPosition mark the connecting and connected
 * rows; any refusal or disconnect resets both to -1, and onResume rescans only while both are -1.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.adapter.RvBlueListAdapter;
import cn.jaltevex.smartSealForHS10.application.SmartSeal;
import cn.jaltevex.smartSealForHS10.bean.VersionStateData;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.service.BluetoothLeService;
import cn.jaltevex.smartSealForHS10.utils.ControlUtil;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.ParseBluetoothData;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowDialog;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查找蓝牙设备界面，选中可注册的设备后跳转至注册设备信息提交界面
 */
public class RegisterActivity extends BaseActivity {
    /**
     * Request code for the enable-Bluetooth dialog; onActivityResult matches it to decide between
     * leaving and scanning.
     */
    private static final int OPEN_BLUE_DIALOG=1;//打开蓝牙
    private BluetoothAdapter bluetoothAdapter;
    private RecyclerView recyclerView;
    /**
     * -1 means none. A tap sets connPosition, the SN reply moves it into successPosition, and
     * every failure path resets both.
     */
    public int connPosition = -1;//正在连接的设备编号
    public int successPosition = -1;//连接成功的设备编号
    private String mSN;

    private static final long NOTIFY_INTERVAL = 2000;//刷新设备列表的时间间隔
    /**
     * Holds the time of the last list refresh, so scan hits that add no device redraw the list at
     * most once every NOTIFY_INTERVAL.
     */
    private long preNotifyTime = 0;//上次刷新设备列表的时间

    /**
     * Set by startSearchBlueDevice and cleared by stopSearch; a tap and onResume read it to decide
     * whether to stop or restart the scan.
     */
    private boolean isScanning = false;//是否正在查找设备

    /**
     * Rows are indexed in discovery order; a row click uses its position to pick the device to
     * connect.
     */
    private List<BluetoothDevice> devices=new ArrayList<>();//搜索得到的设备
    /**
     * 查找设备的回调
     */
    private BluetoothAdapter.LeScanCallback leScanCallback=new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Scan hits arrive off the UI thread, so the list is only changed inside
            // runOnUiThread.
            LogUtil.d("Search Bluetooth Device:"+device.getName()+" "+device.getAddress());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addDeviceToList(device);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regidter);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.seal.le.ACTION_GATT_HARDWARE_CONNECTED");
        filter.addAction("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.seal.le.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.seal.le.ACTION_DATA_AVAILABLE");
        // Unregistered in onDestroy, so the four service actions are handled for the activity's
        // whole lifetime.
        registerAppReceiver(mBroadcastReceiver, filter);
        recyclerView = findViewById(R.id.register_bluetooth_list);
        initData();
        // finish() does not stop onCreate, so the null check on bluetoothAdapter is what keeps a
        // scan from starting on unsupported phones.
        checkBTAvailable();
        if (bluetoothAdapter != null) {
            startSearchBlueDevice();
        }
    }

    /**
     * 初始化列表
     */
    private void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        RvBlueListAdapter adapter = new RvBlueListAdapter(this, devices);
        adapter.setOnItemClickListener(new RvBlueListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //connect bluetooth
                if (isScanning) {
                    // The scan is stopped before connecting, and isScanning stays false, so
                    // onResume will not restart it while connPosition is set.
                    stopSearch();
                }
                // Set before notifying so the adapter redraws the tapped row as connecting.
                connPosition = position;
                recyclerView.getAdapter().notifyDataSetChanged();
                connectDevice(devices.get(position));
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * 检查设备是否可用
     */
    private void checkBTAvailable() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ShowToast.shortTime("您的手机不支持蓝牙");
            // The method returns here, so bluetoothAdapter stays null and onCreate skips scanning.
            RegisterActivity.this.finish();
            return;
        }
        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // Checks if Bluetooth is supported on the device.
        if (bluetoothAdapter == null) {
            ShowToast.shortTime("设备不支持蓝牙");
            RegisterActivity.this.finish();
        }
    }

    /**
     * 开始查找设备
     */
    private void startSearchBlueDevice() {
        isScanning = true;
        // Each scan starts from an empty list; the notify removes stale rows from the screen.
        devices.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        bluetoothAdapter.startLeScan(leScanCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //请求开启蓝牙
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, OPEN_BLUE_DIALOG);
        } else if (bluetoothAdapter != null && !isScanning && connPosition == -1 && successPosition == -1) {
            startSearchBlueDevice();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The scan stops whenever the page is hidden; onResume restarts it if no device is in use.
        stopSearch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the link here also covers leaving after a successful registration check, since
        // finish() leads to onDestroy.
        BluetoothLeService.disconnect();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==OPEN_BLUE_DIALOG&&resultCode== Activity.RESULT_CANCELED){
            onBackPressed();
        }else if(requestCode==OPEN_BLUE_DIALOG&&resultCode== Activity.RESULT_OK){
            startSearchBlueDevice();
        }
    }

    /**
     * 连接蓝牙设备
     * @param device 被连接的设备
     */
    private void connectDevice(BluetoothDevice device) {
        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // The service reads the address from the "DEVICE_ADDRESS" extra; its progress comes back
        // as the broadcasts handled in mBroadcastReceiver.
        gattServiceIntent.putExtra("DEVICE_ADDRESS", device.getAddress());
        startService(gattServiceIntent);
    }

    /**
     * 停止查找设备
     */
    private void stopSearch() {
        isScanning = false;
        bluetoothAdapter.stopLeScan(leScanCallback);
    }

    /**
     * 添加设备到显示列表
     * @param device 被查找到的设备
     */
    private void addDeviceToList(BluetoothDevice device) {
        // BluetoothDevice equality compares addresses, so one device is listed once. Devices not
        // named "HMSoft" are never stored, so their repeated hits keep reaching the throttle check
        // below.
        if (!devices.contains(device)) {
            //判断设备名称是否HMSoft
            boolean added = false;
            if ("HMSoft".equals(device.getName())) {
                added = devices.add(device);
            }

            // With preNotifyTime at 10,000, a hit at 11,500 that adds nothing skips the redraw
            // (1,500 is not above 2,000), while one at 12,100 redraws and sets preNotifyTime to
            // 12,100.
            long currentTime = System.currentTimeMillis();
            // A newly added device redraws the list at once; other hits redraw at most once
            // every NOTIFY_INTERVAL.
            if (added || currentTime - preNotifyTime > NOTIFY_INTERVAL) {
                preNotifyTime = currentTime;
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the base handling, the link is dropped and the list emptied before finishing.
        BluetoothLeService.disconnect();
        devices.clear();
        RegisterActivity.this.finish();

    }
    /**
     * 蓝牙广播
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.seal.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                // Any disconnect, including one caused by a refused registration, clears both
                // marks and starts a fresh scan.
                successPosition = -1;
                connPosition = -1;
                recyclerView.getAdapter().notifyDataSetChanged();
                startSearchBlueDevice();
            }else if("com.seal.le.ACTION_GATT_HARDWARE_CONNECTED".equals(action)){
                // controlUtil is inherited from BaseActivity; its version reply comes back as
                // ACTION_DATA_AVAILABLE.
                controlUtil.checkVersion();
            } else if ("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // mProcessDialog is inherited and is dismissed once the handshake reaches this
                // step.
                mProcessDialog.dismiss();
                GlobalData.isConnect = true;
                // Built with the current versionV2 flag, so the SN request matches the firmware
                // generation found by the version check.
                new ControlUtil(GlobalData.versionV2).getSN();
            } else if ("com.seal.le.ACTION_DATA_AVAILABLE".equals(action)) {
                final byte[] info = intent.getByteArrayExtra("com.seal.le.EXTRA_DATA");
                // The payload is tested as a version reply, then a time-sync reply, then an SN
                // reply; other payloads are ignored.
                if(ParseBluetoothData.isCheckVersion(info)){
                    LogUtil.d("Bluetooth Firm Update Visible:"+isVisible);
                    // A version reply that arrives while the page is not visible is dropped, and
                    // the handshake stops there.
                    if (isVisible) {
                        //校验版本
                        VersionStateData version = ParseBluetoothData.parseVersion(info);
                        if (version != null) {
                            // Only a firmware version starting with "02" sets the V2 flag: "0210"
                            // gives true, "0105" gives false.
                            GlobalData.versionV2 = version.getFirmwareVersion().startsWith("02");
                            if (GlobalData.versionV2) {
                                // V2 goes straight to the SN step by re-sending
                                // services-discovered to this receiver; V1 reaches it only after a
                                // successful time sync.
                                RegisterActivity.this.sendBroadcast(new Intent("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED"));
                            } else {
                                syncTimeV1();
                            }
                        }
                    }
                }else if(ParseBluetoothData.isSycTime(info)){
                    //同步时间
                    boolean syncTime = ParseBluetoothData.parseSyncTime(info);
                    if (syncTime) {
                        // selfCheckStatus is set to "0" before moving on to the SN step.
                        GlobalData.selfCheckStatus = "0";
                        RegisterActivity.this.sendBroadcast(new Intent("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED"));
                    } else {
                        // A failed sync drops the connection, and the SN step never runs.
                        BluetoothLeService.disconnect();
                    }
                }else if(ParseBluetoothData.isGetSN(info)){
                    mSN = ParseBluetoothData.parseSN(info);
                    // The connecting row becomes the connected row before the server check, so the
                    // list shows it as connected while the request runs.
                    successPosition = connPosition;
                    connPosition = -1;
                    recyclerView.getAdapter().notifyDataSetChanged();
                    // The stored token is emptied before this public check request is sent.
                    SPUtil.setString("token","");
                    Map<String, String> param = new HashMap<>();
                    param.put("equipSn", mSN);
                    // companyCode takes the value of SmartSeal.getInstance().getIp().
                    param.put("companyCode", SmartSeal.getInstance().getIp());
                    postJsonEnqueue("/api/v1/public/cloud/equip/registable/check", param, new OkHttpUtil.NetCallBack() {
                        @Override
                        public void onSucceed(String data) {
                            String isRegistable = "";
                            try {
                                // optString returns "" for a missing key, and a parse failure also
                                // leaves "", so both fall to the default branch and show the
                                // already-registered toast.
                                isRegistable = new JSONObject(data).optString("isRegistable");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            switch (isRegistable) {
                                case "1":
                                    // Confirming opens RegisterSubmitActivity with the SN and
                                    // finishes this page; cancelling drops the link and clears
                                    // both marks.
                                    ShowDialog.showSelectDialog(mContext, "提示信息", "设备可注册，是否点击注册", "", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(RegisterActivity.this, RegisterSubmitActivity.class);
                                            intent.putExtra("SN", mSN);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            BluetoothLeService.disconnect();
                                            successPosition = -1;
                                            connPosition = -1;
                                            recyclerView.getAdapter().notifyDataSetChanged();
                                        }
                                    });
                                    break;
                                case "2":
                                    // "2" and every value other than "1" end the same way: a
                                    // toast, a disconnect and both marks reset to -1.
                                    ShowToast.shortTime("8058-设备未报备");
                                    BluetoothLeService.disconnect();
                                    successPosition = -1;
                                    connPosition = -1;
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                    break;
                                default:
                                    ShowToast.shortTime("8059-该设备已注册");
                                    BluetoothLeService.disconnect();
                                    successPosition = -1;
                                    connPosition = -1;
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                    break;
                            }
                        }

                        @Override
                        public void onFailed(String e) {
                            // A network failure gets the same cleanup as a refusal, so the next
                            // DISCONNECTED broadcast can restart scanning.
                            ShowToast.shortTime("8060-" + e);
                            BluetoothLeService.disconnect();
                            successPosition = -1;
                            connPosition = -1;
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    };
}
