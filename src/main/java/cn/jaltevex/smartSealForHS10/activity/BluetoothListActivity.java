/*
 * Lists nearby Bluetooth LE seal devices and drives the connection handshake with the one the user
 * taps. A scan callback adds only devices with the two accepted names to a list shared with the
 * adapter. A tap stops the scan and hands the address to BluetoothLeService. The service reports
 * back through broadcasts that this activity's receiver handles: when services are discovered, a
 * command chain starts, and each reply received here triggers the next command. Once the serial
 * number read from the device matches the one in the login data, the screen returns to its caller
 * or moves on to device initialisation or the main tabs. connPosition and successPosition mark the
 * row being connected and the row connected, and they gate rescans in onResume.
 */
package cn.jaltevex.smartSealForHS10.activity;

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
import cn.jaltevex.smartSealForHS10.bean.LoginBean;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.service.BluetoothLeService;
import cn.jaltevex.smartSealForHS10.utils.ControlUtil;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;
import cn.jaltevex.smartSealForHS10.utils.ParseBluetoothData;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 进行蓝牙列表的显示
 */
@SuppressWarnings("deprecation")
public class BluetoothListActivity extends BaseActivity {

    /**
     * Request code for the system prompt to turn Bluetooth on; the scan restarts only when that
     * prompt returns RESULT_OK.
     */
    private static final int OPEN_BLUE_DIALOG = 1000;
    /**
     * Minimum gap in milliseconds between full list redraws while scan results arrive.
     */
    private static final long NOTIFY_INTERVAL = 2000;
    private BluetoothAdapter bluetoothAdapter;
    private List<BluetoothDevice> devices = new ArrayList<>();
    private RecyclerView recyclerView;
    private LoginBean loginBean;
    /**
     * Guards stopLeScan before a connect and keeps onResume from starting a second scan.
     */
    private boolean isScanning = false;
    /**
     * Starts as the address from the login data, is replaced by the tapped device's address, and
     * is passed to GuideActivity.
     */
    private String macAddress = "";
    //连接成功的设备
    public int successPosition = -1;
    //正在连接的设备
    public int connPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_list);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.seal.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.seal.le.ACTION_DATA_AVAILABLE");
        // The three actions are the ones BluetoothLeService broadcasts, and the receiver branches
        // on them.
        registerAppReceiver(bluetoothReceiver, intentFilter);

        recyclerView = (RecyclerView) findViewById(R.id.rv_bluetooth_list);
        findViewById(R.id.tv_bluetooth_list_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // initData must come first because it attaches the adapter that startSearchBlueDevice
        // notifies; if checkBTAvailable finds no Bluetooth it calls finish and leaves
        // bluetoothAdapter null, so the scan is skipped.
        initData();
        checkBTAvailable();
        if (bluetoothAdapter == null) {
            return;
        }
        startSearchBlueDevice();
    }

    // 获取需要连接的蓝牙地址,初始化设备列表
    private void initData() {
        // The login data comes from the intent, or otherwise from the JSON saved under login_json;
        // its registered Bluetooth MAC is only logged at this point.
        loginBean = getIntent().getParcelableExtra("loginbean");
        if (loginBean == null) {
            loginBean = new Gson().fromJson(SPUtil.getString("login_json"), LoginBean.class);
        }
        macAddress = loginBean.getEquipRegisterInfo().getBlueToothMac();
        LogUtil.d("Need Connect Bluetooth Address:" + macAddress);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        RvBlueListAdapter rvBlueListAdapter = new RvBlueListAdapter(mContext, devices);
        rvBlueListAdapter.setOnItemClickListener(new RvBlueListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The scan is stopped before connecting, and connPosition is set first so the
                // tapped row is redrawn as connecting.
                if (isScanning) {
                    stopSearch();
                }
                connPosition = position;
                recyclerView.getAdapter().notifyDataSetChanged();
                connectDevice(devices.get(position));
            }
        });
        recyclerView.setAdapter(rvBlueListAdapter);
    }

    //判断蓝牙是否可用
    private void checkBTAvailable() {
        // With no Bluetooth LE feature the activity finishes and bluetoothAdapter stays null,
        // which makes onCreate return before scanning.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ShowToast.shortTime("您的手机不支持蓝牙");
            finish();
            return;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            ShowToast.shortTime("设备不支持蓝牙");
            finish();
        }
    }

    //开始搜索蓝牙设备
    private void startSearchBlueDevice() {
        isScanning = true;
        // Each scan starts from an empty list, so devices from an earlier scan or connection
        // disappear.
        devices.clear();
        recyclerView.getAdapter().notifyDataSetChanged();
        bluetoothAdapter.startLeScan(leScanCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A disabled adapter triggers the enable prompt; otherwise a scan starts again only when
        // none is running and no row is connecting or connected.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), OPEN_BLUE_DIALOG);
        } else if (bluetoothAdapter != null && !isScanning && connPosition == -1 && successPosition == -1) {
            startSearchBlueDevice();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Scanning stops whenever the screen leaves the foreground, and onResume decides whether
        // to restart it.
        stopSearch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bluetoothReceiver);
    }

    //通过蓝牙地址进行蓝牙连接
    private void connectDevice(BluetoothDevice bluetoothDevice) {
        // Only the address is passed; the connection result comes back through the broadcasts
        // handled by bluetoothReceiver.
        Intent intent = new Intent(this, BluetoothLeService.class);
        intent.putExtra("DEVICE_ADDRESS", bluetoothDevice.getAddress());
        macAddress = bluetoothDevice.getAddress();
        // The stored equipment serial number is read again at each connect attempt.
        sn = SPUtil.getString("equipSN");
        startService(intent);
    }

    private void stopSearch() {
        isScanning = false;
        bluetoothAdapter.stopLeScan(leScanCallback);
    }

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            LogUtil.d("Search Bluetooth Device:" + bluetoothDevice.getName() + " " + bluetoothDevice.getAddress());
            // Scan results are moved to the UI thread before they touch the list and the adapter.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addDeviceToList(bluetoothDevice);
                }
            });
        }
    };

    private void addDeviceToList(BluetoothDevice bluetoothDevice) {
        // Repeated results for one device are dropped; BluetoothDevice equality is by hardware
        // address.
        if (devices.contains(bluetoothDevice)) {
            return;
        }
        // Only devices named HMSoft or JALTEVEX_MS are listed; other names are ignored but still
        // count toward the redraw timer below.
        if ("HMSoft".equals(bluetoothDevice.getName()) || "JALTEVEX_MS".equals(bluetoothDevice.getName())) {
            devices.add(bluetoothDevice);
            recyclerView.getAdapter().notifyItemInserted(devices.size() - 1);
        }
        long nowTime = System.currentTimeMillis();
        // Full redraws are throttled to one per 2000 ms; preNotifyTime starts at 0, so the first
        // result always redraws, and later results within 2000 ms of that redraw do not.
        if (nowTime - preNotifyTime > NOTIFY_INTERVAL) {
            preNotifyTime = nowTime;
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OPEN_BLUE_DIALOG && resultCode == RESULT_OK) {
            startSearchBlueDevice();
        }
    }

    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // On a disconnect both row markers are cleared and a fresh scan replaces the list.
            if ("com.seal.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                //蓝牙断开
                successPosition = -1;
                connPosition = -1;
                recyclerView.getAdapter().notifyDataSetChanged();
                startSearchBlueDevice();
            } else if ("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                //Gatt服务可用,已发现服务
                mProcessDialog.dismiss();
                // Once services are found, the flag is set and deleteAlert is sent, which is the
                // first command of the chain handled below.
                GlobalData.isConnect = true;
                new ControlUtil().deleteAlert();
            } else if ("com.seal.le.ACTION_DATA_AVAILABLE".equals(action)) {
                byte[] b = intent.getByteArrayExtra("com.seal.le.EXTRA_DATA");
                // Each reply is tested against the parsers in this order and only the first match
                // acts, so the init reply is recognised before the command acknowledgements.
                if (ParseBluetoothData.isInit(b)) {
                    int failStatus = ParseBluetoothData.parseInit(b);
                    // Status values 0, 1 and 2 each run a follow-up step; any other value only
                    // shows a failure toast.
                    if (failStatus == 0) {
                        //初始化绑定成功之后需要对时
                        syncTimeV1();
                    } else if (failStatus == 1) {
                        //绑定不上就需要调动回传接口，并且拉取四个秘钥
                        feedbackToServerAndFetchFourKey();
                    } else if (failStatus == 2) {
                        feedbackToServerAndSyncTime();
                    } else {
                        ShowToast.shortTime("初始化失败");
                    }
                } else if (ParseBluetoothData.parseDeleteAlert(b)) {
                    // The deleteAlert reply sends changeStamp, and the changeStamp reply in the
                    // next branch sends stamp.
                    new ControlUtil().changeStamp();
                } else if (ParseBluetoothData.isChangeStamp(b)) {
                    new ControlUtil().stamp();
                } else if (ParseBluetoothData.parseOpenByte(b) == 0) {
                    // A parseOpenByte result of 0 leaves for GuideActivity with the connected
                    // address and closes this list.
                    Intent intentGuide = new Intent(mContext, GuideActivity.class);
                    intentGuide.putExtra("macAddress", macAddress);
                    startActivity(intentGuide);
                    finish();
                } else if (ParseBluetoothData.isGetSN(b)) {
                    String bluetoothSN = ParseBluetoothData.parseSN(b);
                    LogUtil.d("Bluetooth Parse SN:" + bluetoothSN);
                    if (bluetoothSN != null) {
                        // The serial number read from the device must equal the one in the login
                        // data; on a match the connecting row becomes the connected row.
                        if (bluetoothSN.equals(loginBean.getEquipRegisterInfo().getSn())) {
                            ShowToast.shortTime("连接成功");
                            successPosition = connPosition;
                            connPosition = -1;
                            recyclerView.getAdapter().notifyDataSetChanged();
                            GlobalData.isConnect = true;
                            // When started with toReconnect, the activity only reports RESULT_OK
                            // to its caller and finishes.
                            if (getIntent().getBooleanExtra("toReconnect", false)) {
                                BluetoothListActivity.this.setResult(RESULT_OK);
                                BluetoothListActivity.this.finish();
                                return;
                            }
                            // An equipment status of "-1" sends the device to initialisation,
                            // fetching a key first when versionV2 is set; any other status opens
                            // the main tabs with the login data.
                            if ("-1".equals(loginBean.getEquipRegisterInfo().getEquipStatus())) {
                                if (GlobalData.versionV2) {
                                    // v2初始化时需要先拉取秘钥
                                    fetchMKeyForInit();
                                } else {
                                    new ControlUtil(false).init();
                                }
                            } else {
                                Intent intentMainTab = new Intent(mContext, MainTabsActivity.class);
                                intentMainTab.putExtra("loginbean", loginBean);
                                startActivity(intentMainTab);
                                finish();
                            }
                        } else {
                            //序列号不符,关闭链接
                            BluetoothLeService.disconnect();
                            connPosition = -1;
                            successPosition = -1;
                            recyclerView.getAdapter().notifyDataSetChanged();
                            ShowToast.shortTime("827-" + "序列号与服务端不一致,已断开连接");
                        }
                    } else {
                        // When no serial number could be parsed, only the connecting marker is
                        // cleared, leaving successPosition as it was.
                        connPosition = -1;
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Time of the last full redraw, used by addDeviceToList's throttle.
     */
    private long preNotifyTime = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Going back drops the connection and the list, then reopens the login screen.
        BluetoothLeService.disconnect();
        devices.clear();
        finish();
        startActivity(new Intent(mContext, LoginActivity.class));
    }
}
