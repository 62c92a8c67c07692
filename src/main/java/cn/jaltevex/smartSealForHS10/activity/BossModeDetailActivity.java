/*
 * Shows one unlock-mode application, passed in as BossModeInfo JSON, and lets the user open or
 * close unlock mode on the bound seal device when the application's status allows it. A button
 * press checks that Bluetooth is on, that GlobalData reports a connection and a normal self-check,
 * and asks the server whether the switch is allowed before ControlUtil sends the command. The
 * device's reply comes back as a broadcast. bluetoothReceiver parses it, reports begin or end to
 * the server under bossApplyId, and closes the screen on success. When no connection exists, a
 * dialog offers a scan for the stored MAC, and onStopped or the services-discovered broadcast
 * closes the progress dialog.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.bean.BossModeInfo;
import cn.jaltevex.smartSealForHS10.bean.DeviceTypeBean;
import cn.jaltevex.smartSealForHS10.bean.LoginBean;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.utils.BlueToothScanUtil;
import cn.jaltevex.smartSealForHS10.utils.ControlUtil;
import cn.jaltevex.smartSealForHS10.utils.ImageUtil;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.ParseBluetoothData;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowDialog;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;
import cn.jaltevex.smartSealForHS10.view.RoundImgView;

import com.google.gson.Gson;

import java.util.HashMap;

public class BossModeDetailActivity extends TitleBarActivity implements BlueToothScanUtil.StopSearchListener {

    /**
     * Request code for the system Bluetooth enable prompt; onActivityResult matches on it to close
     * the screen if the user declines.
     */
    private final static int UNLOCK = 1992;
    private TextView tvClamentTakeOut;// 立即解锁用印
    private BossModeInfo item;// 老板信息
    private TextView tvStatus;// 状态
    private RoundImgView ivAvatar;// 老板头像

    private TextView tvCreatedBy;// 申请人
    private TextView tvCreatedDate;// 申请日期
    private TextView tvBeginBy;// 解锁人
    private TextView tvEndBy;// 授权人
    private TextView tvBeginDate;// 开始日期
    private TextView tvEndDate;// 结束日期
    private TextView tvReason;// 申请理由
    private LinearLayout llFail;// 申请失败
    private TextView tvFailReason;// 失败理由
    private TextView tvIsValid;// 是否有效
    private DeviceTypeBean deviceTypeBean;
    /**
     * Stays null until a button press passes every check, and the receiver ignores data broadcasts
     * while it is null.
     */
    private String bossApplyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boss_mode_detail);
        setTitleBarText("解锁模式详情");
        // The caller must supply this extra, because the log call and setData both dereference
        // item.
        String bossModeInfo = getIntent().getStringExtra("bossModeInfo");

        Gson gson = new Gson();
        item = gson.fromJson(bossModeInfo, BossModeInfo.class);
        Log.e("item", item.toString());
        // The MAC of the registered device is read from the login JSON stored under "login_json"
        // and is the only scan target used when reconnecting.
        macAddress = new Gson().fromJson(SPUtil.getString("login_json"), LoginBean.class).getEquipRegisterInfo().getBlueToothMac();
        sn = SPUtil.getString("coreSn");
        // Without a bound MAC there is nothing to reconnect to, so the screen is closed with a
        // coded toast.
        if (TextUtils.isEmpty(macAddress)) {
            ShowToast.shortTime("8076-获取用户绑定设备信息失败");
            finish();
        }


        // Two app-defined actions are handled: a services-discovered broadcast marks the device
        // connected, and a data broadcast carries the device's reply bytes.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.seal.le.ACTION_DATA_AVAILABLE");
        registerAppReceiver(bluetoothReceiver, intentFilter);
        initView();
        setData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the screen.
        unregisterReceiver(bluetoothReceiver);
    }

    /**
     * 初始化控件
     */
    public void initView() {
        tvClamentTakeOut = (TextView) findViewById(R.id.tv_unlock_use);// 立即解锁用印

        tvStatus = (TextView) findViewById(R.id.boss_mode_detail_status);// 状态
        ivAvatar = (RoundImgView) findViewById(R.id.boss_mode_detail_avatar);// 老板头像
        tvCreatedBy = (TextView) findViewById(R.id.boss_mode_detail_apply);// 申请人
        tvCreatedDate = (TextView) findViewById(R.id.boss_mode_detail_date);// 申请日期
        tvBeginBy = (TextView) findViewById(R.id.boss_mode_detail_begin);// 解锁人
        tvEndBy = (TextView) findViewById(R.id.boss_mode_detail_end);// 授权人
        tvBeginDate = (TextView) findViewById(R.id.boss_mode_detail_begin_date);// 开始日期
        tvEndDate = (TextView) findViewById(R.id.boss_mode_detail_end_date);// 结束日期
        tvReason = (TextView) findViewById(R.id.boss_mode_detail_reason);// 申请理由
        llFail = (LinearLayout) findViewById(R.id.boss_mode_detail_fail);// 申请失败
        tvFailReason = (TextView) findViewById(R.id.boss_mode_detail_fail_reason);// 失败理由
        tvIsValid = (TextView) findViewById(R.id.boss_mode_detail_isValid);// 是否有效
    }

    /**
     * 设置配置到控件上
     */
    public void setData() {

        // Status codes map to labels, and any code not listed (for example "4") is shown as
        // expired; only "3" reveals the failure section with the server's reason.
        switch (item.getStatus()) {
            case "0":// 外带中
                tvStatus.setText("外带中");
                break;
            case "1":// 审核通过
                tvStatus.setText("审核通过");
                break;
            case "2":// 审核中
                tvStatus.setText("审核中");
                break;
            case "3":// 审核失败
                tvStatus.setText("审核失败");
                llFail.setVisibility(View.VISIBLE);
                tvFailReason.setText(item.getAuditFailedReason());
                break;
            case "6":// 已完成
                tvStatus.setText("已完成");
                break;
            default:// 过期
                tvStatus.setText("过期");
                break;
        }
        // Only "0" counts as normal, and any other value, including null, shows the invalid label.
        if ("0".equals(item.getIsValid())) {
            tvIsValid.setText("正常");
        } else {
            tvIsValid.setText("换章失效");
        }

        // Only status "0" gets a close button, and status "1" gets an open button only when
        // timeStatus is also "1"; every other status leaves the button as the layout defines it,
        // with no click handler.
        if ("0".equals(item.getStatus())) {// 正在外带中
            tvClamentTakeOut.setVisibility(View.VISIBLE);
            tvClamentTakeOut.setText("关闭解锁模式");
            tvClamentTakeOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If Bluetooth is off, the press only raises the enable prompt and is not
                    // replayed afterwards, so the user must press again.
                    if (!BlueToothScanUtil.isBlueToothOpened()) {
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(intent, UNLOCK);// 打开蓝牙
                        return;
                    }
                    // GlobalData.isConnect is shared state that bluetoothReceiver sets to true,
                    // and selfCheckStatus must be "0" before any command is sent.
                    if (GlobalData.isConnect) {
                        if ("0".equals(GlobalData.selfCheckStatus)) {// 检测状态正常
                            LogUtil.d("" + GlobalData.isConnect);
                            // Setting the id here, before the server check, is what lets the
                            // receiver act on the device's reply.
                            bossApplyId = item.getBossId();
                            sendRequestToCheckIsBossEnd();
                        } else {
                            ShowToast.shortTime("838-设备异常，请联系管理员! ");
                        }
                    } else {
                        // The reconnect path scans for the stored MAC, and this screen is
                        // registered as the listener so onStopped can dismiss the progress dialog.
                        ShowDialog.showSelectDialog(mContext, "重新连接蓝牙", "蓝牙未连接，请先连接蓝牙", "", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mProcessDialog.setTitle("正在连接蓝牙").showNormal();
                                blueToothScanUtil.setMacAddress(macAddress);
                                blueToothScanUtil.startSearchBlueDevice();
                                // 停止搜索监听
                                blueToothScanUtil.setStopSearchListener(BossModeDetailActivity.this);
                            }
                        });
                    }
                }
            });
        } else if ("1".equals(item.getStatus()) && "1".equals(item.getTimeStatus())) {// 审核已经通过
            // Mirrors the close path but sends the open command and uses its own toast codes.
            tvClamentTakeOut.setVisibility(View.VISIBLE);
            tvClamentTakeOut.setText("开启解锁模式");
            tvClamentTakeOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!BlueToothScanUtil.isBlueToothOpened()) {
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(intent, UNLOCK);// 打开蓝牙
                        return;
                    }
                    if (GlobalData.isConnect) {
                        if ("0".equals(GlobalData.selfCheckStatus)) {// 检测状态正常
                            LogUtil.d("" + GlobalData.isConnect);
                            bossApplyId = item.getBossId();
                            sendRequestToCheckIsBoss();
                        } else {
                            ShowToast.shortTime("839-设备异常，请联系管理员! ");
                        }
                    } else {
                        ShowDialog.showSelectDialog(mContext, "重新连接蓝牙", "蓝牙未连接，请先连接蓝牙", "", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mProcessDialog.setTitle("正在连接蓝牙").showNormal();
                                blueToothScanUtil.setMacAddress(macAddress);
                                blueToothScanUtil.startSearchBlueDevice();
                                // 停止搜索监听
                                blueToothScanUtil.setStopSearchListener(BossModeDetailActivity.this);
                            }
                        });
                    }
                }
            });
        }
        // Falls back to the default avatar drawable when the image cannot be loaded.
        ImageUtil.loadAvatarImage(item.getAvatar(), ivAvatar, R.drawable.iv_avatar_default);

        tvCreatedBy.setText(item.getAppllicant());// 设置申请人
        tvCreatedDate.setText(item.getStartTimeReal());// 设置申请日期
        tvBeginBy.setText(item.getStartByName());// 设置解锁人
        tvEndBy.setText(item.getStopByName());// 设置授权人
        tvBeginDate.setText(item.getStartDateReal());// 设置开始日期
        tvEndDate.setText(item.getStopDateReal());// 设置结束日期
        tvReason.setText(item.getApplyReason());// 设置申请理由
    }

    /**
     * 关闭解锁模式前，向服务器查询是否允许关闭，允许则发送关闭指令
     */
    private void sendRequestToCheckIsBossEnd() {
        // The server decides whether closing is allowed; only if it is does ControlUtil send the
        // close command, and the device's answer is handled later in bluetoothReceiver rather than
        // here.
        getEnqueue("/api/v1/equip/status/" + GlobalData.BOSSMODEEND, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                deviceTypeBean = new Gson().fromJson(result, DeviceTypeBean.class);
                if (deviceTypeBean.isAllowed()) {
                    new ControlUtil().closeBoss();
                } else {
                    ShowToast.shortTime("842-" + deviceTypeBean.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMessage) {
                ShowToast.shortTime("840-" + errorMessage);
            }
        });
    }

    /**
     * 开启解锁模式前，向服务器查询是否允许开启，允许则发送开启指令
     */
    private void sendRequestToCheckIsBoss() {
        // Same flow as the close check, but with the BOSSMODE segment and the open command.
        getEnqueue("/api/v1/equip/status/" + GlobalData.BOSSMODE, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                deviceTypeBean = new Gson().fromJson(result, DeviceTypeBean.class);
                if (deviceTypeBean.isAllowed()) {
                    new ControlUtil().openBoss();
                } else {
                    ShowToast.shortTime("843-" + deviceTypeBean.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMessage) {
                ShowToast.shortTime("841-" + errorMessage);
            }
        });
    }

    /**
     * 停止搜索设备的回调
     *
     * @param isFail true：连接设备失败
     */
    @Override
    public void onStopped(boolean isFail) {
        // The progress dialog is dismissed whether or not the scan connected; a successful
        // connection is flagged by the receiver, not here.
        mProcessDialog.dismiss();
        if (isFail) {
            ShowToast.shortTime("845-连接设备失败");
        }
    }

    /**
     * Activity回调结果
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case UNLOCK:
                // Declining to enable Bluetooth closes the screen; on RESULT_OK the screen stays
                // open for another press.
                if (resultCode == Activity.RESULT_CANCELED) {// 点击了不打开蓝牙
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns device replies into server updates: the open reply posts begin and the work-mode reply
     * posts end, and each closes the screen on success.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {// 连接设备成功
                mProcessDialog.dismiss();
                // Sets the shared connection flag that the button handlers read before sending
                // commands.
                GlobalData.isConnect = true;
            } else if ("com.seal.le.ACTION_DATA_AVAILABLE".equals(action) && bossApplyId != null) {// 数据回调
                // isOpenBoss is tested first and isWorkMode second, and a reply matching neither
                // is ignored.
                byte[] data = intent.getByteArrayExtra("com.seal.le.EXTRA_DATA");
                if (ParseBluetoothData.isOpenBoss(data)) {// 开启老板模式
                    HashMap params = new HashMap<>();
                    // Replies are handled only after the button was pressed on this screen, so
                    // bossApplyId is set here.
                    postJsonEnqueue("/api/v1/equip/bossmode/" + bossApplyId + "/begin", params, new OkHttpUtil.NetCallBack() {
                        @Override
                        public void onSucceed(String result) {
                            ShowToast.shortTime("解锁模式开启成功");
                            finish();
                        }

                        @Override
                        public void onFailed(String errorMessage) {
                            ShowToast.shortTime("836-" + errorMessage);
                        }
                    });
                } else if (ParseBluetoothData.isWorkMode(data)) {// 工作模式
                    HashMap params = new HashMap<>();
                    // For bossApplyId "12" the path becomes "/api/v1/equip/bossmode/12/end",
                    // posted with an empty parameter map.
                    postJsonEnqueue("/api/v1/equip/bossmode/" + bossApplyId + "/end", params, new OkHttpUtil.NetCallBack() {
                        @Override
                        public void onSucceed(String result) {
                            ShowToast.shortTime("解锁模式关闭成功");
                            finish();
                        }

                        @Override
                        public void onFailed(String errorMessage) {
                            ShowToast.shortTime("837-" + errorMessage);
                        }
                    });
                }
            }
        }
    };
}
