/*
 * Lists the user's unlock-mode applications and lets the user begin or end unlock mode on the
 * Bluetooth seal bound to their login. Tapping begin or end checks that Bluetooth is on, that a
 * device is connected and that its self-check status is "0". It then asks the server for
 * permission and calls ControlUtil to open or close. The device's reply comes back as a broadcast;
 * the receiver classifies its bytes, reports begin or end to the server and reloads the list. The
 * tap handlers and the receiver share bossApplyId and GlobalData.isConnect.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.adapter.BossModeListAdapter;
import cn.jaltevex.smartSealForHS10.bean.BossModeInfo;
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
import cn.jaltevex.smartSealForHS10.widget.AutoRecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解锁模式
 */

public class BossModeActivity extends TitleBarActivity implements BlueToothScanUtil.StopSearchListener{
    private PtrClassicFrameLayout ptrUnlockList;
    private AutoRecyclerView rvUnlock;
    /**
     * Backing list shared by reference with the adapter, so it is cleared and appended in place
     * and then the adapter is notified.
     */
    private List<BossModeInfo> list = new ArrayList<>();
    /**
     * Page number the next load-more request asks for; reset to 0 on refresh and raised by one
     * after each parsed page.
     */
    private int pageIndex;
    /**
     * Id of the row whose begin or end button was last accepted. The receiver ignores device data
     * while it is null and reports any reply against this id, so a later tap redirects where the
     * reply is posted.
     */
    private String bossApplyId;
    private DeviceTypeBean deviceTypeBean;
    /**
     * Request code that ties the system enable-Bluetooth prompt to onActivityResult.
     */
    private static final int OPEN_BLUE_DIALOG = 1000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boss_mode);
        // The MAC of the bound device comes from the login JSON kept in preferences; later
        // reconnect attempts scan for this address.
        LoginBean loginBean = new Gson().fromJson(SPUtil.getString("login_json"), LoginBean.class);
        macAddress = loginBean.getEquipRegisterInfo().getBlueToothMac();
        sn = SPUtil.getString("coreSn");
        // finish() only schedules closing the screen, so the setup below still runs when the MAC
        // is empty.
        if (TextUtils.isEmpty(macAddress)){
            ShowToast.shortTime("8075-获取用户绑定设备信息失败");
            BossModeActivity.this.finish();
        }

        setTitleBarText("解锁模式列表");
        setTitleBarRightPadding(R.drawable.iv_add_plus);
        setTitleBarRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(BossModeActivity.this, ApplyBossModeActivity.class);
                startActivity(intent);
            }
        });

        // Both actions feed bluetoothReceiver: one marks the connection ready, the other carries
        // device replies. The receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.seal.le.ACTION_DATA_AVAILABLE");
        registerAppReceiver(bluetoothReceiver, filter);

        initView();
    }

    public void initView() {
        ptrUnlockList = (PtrClassicFrameLayout) findViewById(R.id.ptr_unlock_list);
        rvUnlock = (AutoRecyclerView) findViewById(R.id.rv_unlock_list);

        final BossModeListAdapter unlockListAdapter = new BossModeListAdapter(this,list);
        // A grid with span count 1 lays the rows out as a single column.
        rvUnlock.setLayoutManager(new GridLayoutManager(this, 1));
        rvUnlock.setAdapter(unlockListAdapter);

        // Pull-to-refresh reloads from page 0; load-more continues from pageIndex.
        ptrUnlockList.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                sendRequestToGetStampList(true);
            }
        });
        rvUnlock.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
            @Override
            public void onLoadMore() {
                sendRequestToGetStampList(false);
            }
        });

        unlockListAdapter.setOnBossModeBeginListener(new BossModeListAdapter.OnBossModeBeginListener() {
            @Override
            public void onClick(BossModeInfo info) {
                // Checks run in order: Bluetooth enabled, device connected, self-check status "0".
                // Only when all pass is the row's id stored and the server asked whether unlock
                // mode may begin.
                if(!BlueToothScanUtil.isBlueToothOpened()){
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, OPEN_BLUE_DIALOG);
                }else {
                    //检测是否有以连接的设备
                    if (GlobalData.isConnect) {
                        if (GlobalData.selfCheckStatus.equals("0")) {
                            LogUtil.d(GlobalData.isConnect + "");
                            bossApplyId = info.getBossId();
                            sendRequestToCheckIsBoss();
                        } else {
                            ShowToast.shortTime("830-设备异常，请联系管理员! ");
                        }
                    } else {
                        //重新连接
                        ShowDialog.showSelectDialog(mContext, "重新连接蓝牙", "蓝牙未连接，请先连接蓝牙", "",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Starts a scan for the bound MAC. The receiver's
                                        // services-discovered branch marks the connection;
                                        // onStopped closes the progress dialog when the scan ends.
                                        mProcessDialog.setTitle("正在连接蓝牙").showNormal();
                                        blueToothScanUtil.setMacAddress(macAddress);
                                        blueToothScanUtil.startSearchBlueDevice();
                                        blueToothScanUtil.setStopSearchListener(BossModeActivity.this);
                                    }
                                });
                    }
                }
            }
        });

        // Same checks as the begin handler, but the server query and device command are for ending
        // unlock mode, and the error toast uses code 831.
        unlockListAdapter.setOnBossModeEndListener(new BossModeListAdapter.OnBossModeEndListener() {
            @Override
            public void onClick(BossModeInfo info) {
                if(!BlueToothScanUtil.isBlueToothOpened()){
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, OPEN_BLUE_DIALOG);
                }else {
                    //检测是否有以连接的设备
                    if (GlobalData.isConnect) {
                        if (GlobalData.selfCheckStatus.equals("0")) {
                            LogUtil.d(GlobalData.isConnect + "");
                            bossApplyId = info.getBossId();
                            sendRequestToCheckIsBossEnd();
                        } else {
                            ShowToast.shortTime("831-设备异常，请联系管理员! ");
                        }
                    } else {
                        //重新连接
                        ShowDialog.showSelectDialog(mContext, "重新连接蓝牙", "蓝牙未连接，请先连接蓝牙", "",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mProcessDialog.setTitle("正在连接蓝牙").showNormal();
                                        blueToothScanUtil.setMacAddress(macAddress);
                                        blueToothScanUtil.startSearchBlueDevice();
                                        blueToothScanUtil.setStopSearchListener(BossModeActivity.this);
                                    }
                                });
                    }
                }
            }
        });

        }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen. If Bluetooth is off, the enable prompt is shown;
        // after the user accepts, onResume runs again and takes the refresh branch. post delays
        // autoRefresh until the layout can handle it.
        if (!BlueToothScanUtil.isBlueToothOpened()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, OPEN_BLUE_DIALOG);
        } else {
            ptrUnlockList.post(new Runnable() {
                @Override
                public void run() {
                    ptrUnlockList.autoRefresh();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bluetoothReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent intent) {
        super.onActivityResult(requestCode, result, intent);
        // A cancelled enable prompt closes the screen. An accepted one needs no handling here
        // because onResume then refreshes.
        if (requestCode == OPEN_BLUE_DIALOG) {
            if (result == Activity.RESULT_CANCELED) {
                finish();
            }
        }
    }

    /**
     * 解锁列表
     *
     * @param isRefresh 是否是刷新
     */
    private void sendRequestToGetStampList(final boolean isRefresh) {
        // Example: a refresh asks for page=0; after it succeeds pageIndex becomes 1, so the next
        // load-more asks for page=1.
        final int page = isRefresh ? 0 : pageIndex;
        getEnqueue("/api/v1/equip/bossmode/apply/history?page=" + page, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // The response's "size" field is compared below with the number of rows
                    // returned.
                    int size = Integer.parseInt(jo.get("size").toString());
                    if (isRefresh) {
                        list.clear();
                        // On refresh the old rows are dropped, paging restarts and the load-more
                        // listener is attached again, as in initView.
                        pageIndex = 0;
                        rvUnlock.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
                            @Override
                            public void onLoadMore() {
                                sendRequestToGetStampList(false);
                            }
                        });
                    }
                    List<BossModeInfo> newList = new Gson().fromJson(jo.getJSONArray("rows").toString(), new TypeToken<List<BossModeInfo>>() {
                    }.getType());
                    list.addAll(newList);
                    rvUnlock.getAdapter().notifyDataSetChanged();
                    // Example: size 10 with 7 rows passes true, while 10 rows pass false.
                    if (newList.size() < size) {
                        rvUnlock.loadMoreComplete(true);
                    } else {
                        rvUnlock.loadMoreComplete(false);
                    }

                    ptrUnlockList.refreshComplete();
                    // Raised only on success; failed requests leave pageIndex alone, so a retry
                    // asks for the same page.
                    pageIndex += 1;
                } catch (JSONException e) {
                    // A malformed response still ends both the refresh and load-more indicators,
                    // so neither spinner stays on screen.
                    e.printStackTrace();
                    ptrUnlockList.refreshComplete();
                    rvUnlock.loadMoreComplete(false);
                    ShowToast.shortTime("832" + e.getMessage());
                }
            }

            @Override
            public void onFailed(String errCode) {
                ShowToast.shortTime("832" + errCode);
                ptrUnlockList.refreshComplete();
                rvUnlock.loadMoreComplete(false);
            }
        });

    }

    //查询是否是boss用户
    private void sendRequestToCheckIsBoss() {
        // Asks the server about the BOSSMODE operation; only an allowed answer sends the open
        // command to the device, otherwise the server's message is shown.
        getEnqueue("/api/v1/equip/status/" + GlobalData.BOSSMODE, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String response) {
                deviceTypeBean = new Gson().fromJson(response, DeviceTypeBean.class);
                if (deviceTypeBean.isAllowed()) {
                    new ControlUtil().openBoss();
                } else {
                    ShowToast.shortTime("8077-" + deviceTypeBean.getMessage());
                }
            }

            @Override
            public void onFailed(String errCode) {
                ShowToast.shortTime("833" + errCode);
            }
        });
    }

    //查询是否是boss用户
    private void sendRequestToCheckIsBossEnd() {
        // Mirrors sendRequestToCheckIsBoss for ending: uses BOSSMODEEND, calls closeBoss and shows
        // toast code 8078 when refused.
        getEnqueue("/api/v1/equip/status/" + GlobalData.BOSSMODEEND, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String response) {
                deviceTypeBean = new Gson().fromJson(response, DeviceTypeBean.class);
                if (deviceTypeBean.isAllowed()) {
                    new ControlUtil().closeBoss();
                } else {
                    ShowToast.shortTime("8078-" + deviceTypeBean.getMessage());
                }
            }

            @Override
            public void onFailed(String errCode) {
                ShowToast.shortTime("834" + errCode);
            }
        });
    }

    /**
     * Handles broadcasts from the Bluetooth layer. Device data is acted on only while the screen
     * is visible and a row has been chosen; bytes from other moments are dropped.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // Service discovery closes the connecting dialog and sets the shared flag that the
                // tap handlers check.
                mProcessDialog.dismiss();
                GlobalData.isConnect = true;
            } else if ("com.seal.le.ACTION_DATA_AVAILABLE".equals(action) && isVisible && bossApplyId != null) {
                byte[] txBuffer = intent.getByteArrayExtra("com.seal.le.EXTRA_DATA");
                // The reply bytes choose the report: an open-boss reply posts begin for the stored
                // id, a work-mode reply posts end. Any other reply is ignored.
                if (ParseBluetoothData.isOpenBoss(txBuffer)) {
                    HashMap<String, String> params = new HashMap<>();
                    // The POST body is an empty map; the id in the path identifies the
                    // application. Success reloads the list from page 0 so the row's new state
                    // shows.
                    postJsonEnqueue("/api/v1/equip/bossmode/" + bossApplyId + "/begin", params, new OkHttpUtil.NetCallBack() {
                        @Override
                        public void onSucceed(String response) {
                            ShowToast.shortTime("解锁模式开启成功");
                            sendRequestToGetStampList(true);
                        }

                        @Override
                        public void onFailed(String errCode) {
                            ShowToast.shortTime("828-" + errCode);
                        }
                    });
                } else if(ParseBluetoothData.isWorkMode(txBuffer)){
                    HashMap<String, String> params = new HashMap<>();
                    // Reports the end of unlock mode for the stored id and, on success, reloads
                    // the list from page 0.
                    postJsonEnqueue("/api/v1/equip/bossmode/" + bossApplyId + "/end", params, new OkHttpUtil.NetCallBack() {
                        @Override
                        public void onSucceed(String response) {
                            ShowToast.shortTime("解锁模式关闭成功");
                            sendRequestToGetStampList(true);
                        }

                        @Override
                        public void onFailed(String errCode) {
                            ShowToast.shortTime("829-" + errCode);
                        }
                    });
                }
            }
        }
    };

    @Override
    public void onStopped(boolean isTimeOut) {
        mProcessDialog.dismiss();
        if (isTimeOut) {
            ShowToast.shortTime("835-连接设备失败");
        }
    }
}
