/*
 * Drives a time-limited sealing session with a Bluetooth seal device. A tap checks that Bluetooth
 * is on, that the device is verified, its self-check status and the start/end window, then asks
 * the device for its serial number. The broadcast receiver is the hub: each device reply moves the
 * flow on, from serial number to a server availability check, the stamp command, result reporting
 * and alarm uploads, and many failure replies re-enable the stamp button. The location client
 * fills in the longitude, latitude and address that the alarm and result reports carry. The flags
 * needunLock and needoutSeal carry state between replies, so clearing an alarm and leaving the
 * screen (lock, fetch errors, then show recorded stamps or finish) each span several broadcasts.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.application.SmartSeal;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.db.DbControl;
import cn.jaltevex.smartSealForHS10.fragment.StampImgFragment;
import cn.jaltevex.smartSealForHS10.service.BluetoothLeService;
import cn.jaltevex.smartSealForHS10.utils.BlueToothScanUtil;
import cn.jaltevex.smartSealForHS10.utils.ControlUtil;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.ParseBluetoothData;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowDialog;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StampTimeLimitActivity extends TitleBarActivity implements BlueToothScanUtil.StopSearchListener {
    /**
     * Request code for the system prompt to enable Bluetooth, which clickToStamp launches when the
     * adapter is off.
     */
    private static final int OPEN_BLUE_DIALOG = 1000;
    private ImageView ivStamp;
    private Button ivStopStamp;
    private BlueToothScanUtil blueToothScanUtil;
    private TextView tvSeiresTitle;

    /**
     * Set when an open reply reports a pending alarm; the next delete-alert confirmation reads it,
     * resumes stamping with toStamp, then clears it.
     */
    private boolean needunLock = false;
    /**
     * Set by clickToBack; while true, a locked-state reply triggers an error query instead of
     * re-enabling the button, and the error reply then leaves the screen.
     */
    private boolean needoutSeal = false;
    /**
     * Bound to the main looper, so the delayed alarm uploads run on the UI thread, where the
     * fields they read are also written.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Receives the BLE service's broadcasts. For data, the else-if chain is ordered: a packet is
     * handled by the first test it matches and never reaches later tests.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // 蓝牙连接成功dialog消失
                mProcessDialog.dismiss();
                // 蓝牙连接成功改变蓝牙连接状态
                GlobalData.isConnect = true;
            } else if ("com.seal.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                // 蓝牙断开连接
                ShowToast.shortTime("892-蓝牙已断开，请重新连接后完成用印");
                // 断开连接后，恢复用印按钮可用状态
                enableStampOperation();
                // 蓝牙断开连接后，改变蓝牙连接状态
                GlobalData.isConnecting = false;
                // Clearing verification makes the next stamp tap offer the reconnect dialog
                // instead of sending commands.
                GlobalData.isKeyVarify = false;
            } else if ("com.seal.le.ACTION_DATA_AVAILABLE".equals(action)) {
                byte[] data = intent.getByteArrayExtra("com.seal.le.EXTRA_DATA");
                // parseOpenByte is evaluated again in each branch; a result of 0 only shows the
                // ready toast.
                if (ParseBluetoothData.parseOpenByte(data) == 0) {
                    ShowToast.shortTime("可以用印");
                } else if (ParseBluetoothData.parseOpenByte(data) == 0xec) {
                    // 未清除超时解锁警告的异常处理
                    new ControlUtil().deleteAlert();
                    // Stamping waits for the device to confirm the alert was deleted; the
                    // parseDeleteAlert branch then calls toStamp.
                    needunLock = true;
                } else if (ParseBluetoothData.parseOpenByte(data) == 0xeb) {
                    // 超时报警的异常处理
                    new ControlUtil().deleteAlert();
                    // 上报报警数据
                    needunLock = true;
                    byte[] start = new byte[7];
                    // Bytes 5–11 hold the alarm start and bytes 12–18 the end. Seven bytes give 14
                    // hex digits, exactly the 14 characters the yyyyMMddHHmmss pattern reads, so
                    // each byte's two hex digits become two decimal digits of the time.
                    System.arraycopy(data, 5, start, 0, 7);
                    byte[] end = new byte[7];
                    System.arraycopy(data, 12, end, 0, 7);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                    Date date1 = null, date2 = null;
                    try {
                        date1 = formatter.parse(ControlUtil.bytesToHexString(start));
                        date2 = formatter.parse(ControlUtil.bytesToHexString(end));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Alarm type "3" with an empty record id and times in epoch milliseconds.
                    // Latitude and longitude go through String.valueOf, so a missing fix is sent
                    // as the text "null".
                    toUploadWarningData(sealApplyId, "", "3", String.valueOf(date1.getTime()), String.valueOf(date2.getTime()), String.valueOf(latitude), String.valueOf(longitude), locationName);
                } else if (ParseBluetoothData.parseOpenByte(data) == 0xed) {
                    ShowToast.shortTime("自检出错");
                    enableStampOperation();
                } else if (ParseBluetoothData.parseOpenByte(data) == 0xf4) {
                    // 开锁失败
                    ShowToast.shortTime("894-开锁错误");
                    enableStampOperation();
                } else if (ParseBluetoothData.parseDeleteAlert(data)) {
                    // 删除报警成功
                    if (needunLock) {
                        toStamp();
                        needunLock = false;
                    }
                } else if (data[3] == 0x0f && data[4] != 0x00) {
                    ShowToast.shortTime("895-开锁失败");
                    enableStampOperation();
                } else if (ParseBluetoothData.isStampReturn(data)) {
                    // 用印返回
                    if (ParseBluetoothData.parseStampReturn(data) == 0x00 || ParseBluetoothData.parseStampReturn(data) == 0x04) {
                        // 用印成功
                        // 记录剩余的用印次数authorityTimes
                        authorityTimes--;
                        if (authorityTimes <= 0) {
                            // 剩余可用印次数小于等于0 恢复用印按钮
                            enableStampOperation();
                        }
                        if (ParseBluetoothData.parseStampReturn(data) == 0x00) {
                            // 成功， 发送上传数据的请求
                            sendRequestWithResultToStamp();
                        }
                        // Code 0x04 is counted and raised as an alarm but is not reported through
                        // sendRequestWithResultToStamp, so it adds no record id. alarmMsg is "4"
                        // followed by the decimal code, here "44".
                        if (ParseBluetoothData.parseStampReturn(data) == 0x04) {
                            // The upload is posted to run 100 ms after this broadcast returns.
                            // sealRecordId is read at run time: it is the id set by the last 0x00
                            // result, or null if there has been none yet.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    toUploadWarningData(sealApplyId, sealRecordId, "4" + String.valueOf(ParseBluetoothData.parseStampReturn(data)), String.valueOf(System.currentTimeMillis()), "", String.valueOf(latitude), String.valueOf(longitude), locationName);
                                }
                            }, 100);
                        }
                    } else if (ParseBluetoothData.parseStampReturn(data) == -1) {
                        ShowToast.shortTime("896-用印失败");
                        enableStampOperation();
                    } else {
                        // Any other code is both shown and uploaded as an alarm; for example, code
                        // 2 gives alarmMsg "42".
                        ShowToast.shortTime("897-用印异常");
                        enableStampOperation();
                        // 稍作延迟后上传报警数据
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                toUploadWarningData(sealApplyId, sealRecordId, "4" + String.valueOf(ParseBluetoothData.parseStampReturn(data)), String.valueOf(System.currentTimeMillis()), "", String.valueOf(latitude), String.valueOf(longitude), locationName);
                            }
                        }, 100);
                    }


                } else if (ParseBluetoothData.isGetSN(data)) {
                    byte[] snBytes = new byte[15];
                    // The serial number occupies 15 bytes starting at offset 5 of the reply.
                    System.arraycopy(data, 5, snBytes, 0, 15);
                    sn = ParseBluetoothData.bytesToSn(snBytes);
                    // Without a location fix the flow stops here, before the button is disabled,
                    // so the user can tap again once a fix arrives.
                    if (longitude == null || latitude == null) {
                        ShowToast.shortTime("898-获取定位信息失败\n请重新操作或重启章务通");
                        return;
                    }
                    if (locationName == null) {
                        if (longitude != null && latitude != null) {
                            // Falls back to coordinates when no address is known; for example,
                            // longitude 116.4 and latitude 39.9 give "116.4,39.9".
                            locationName = String.valueOf(longitude) + "," + String.valueOf(latitude);
                        }
                    }
                    // 禁用用印按钮
                    disableStampOperation();
                    // The availability request starts only after the serial number reply, so sn
                    // holds the device's own serial for the reports that follow.
                    sendRequestToStamp();
                } else if (ParseBluetoothData.isLock(data)) {
                    // 检测锁的状态
                    if (ParseBluetoothData.parseLock(data)) {
                        if (needoutSeal) {
                            // 需要退出时执行获取异常
                            new ControlUtil().getErr();
                        } else {
                            // 按钮恢复可用状态
                            enableStampOperation();
                        }
                    } else {
                        // 电子锁已识别时发送上锁指令
                        if (GlobalData.isKeyVarify)
                            new ControlUtil().lock();
                    }
                } else if (ParseBluetoothData.isGetErr(data)) {
                    // 获取异常类型
                    if (ParseBluetoothData.parseErr(data)) {
                        // 超时开锁的异常处理
                        new ControlUtil().deleteAlert();
                        // 上报报警数据
                        needunLock = false;
                        // parseErr true marks a timeout-unlock alarm. needunLock is cleared so the
                        // deletion confirmation does not start a stamp. The times are read at the
                        // same offsets as in the 0xeb reply.
                        byte[] start = new byte[7];
                        System.arraycopy(data, 5, start, 0, 7);
                        byte[] end = new byte[7];
                        System.arraycopy(data, 12, end, 0, 7);
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                        Date date1 = null, date2 = null;
                        try {
                            date1 = formatter.parse(ControlUtil.bytesToHexString(start));
                            date2 = formatter.parse(ControlUtil.bytesToHexString(end));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        toUploadWarningData(sealApplyId, "", "3", String.valueOf(date1.getTime()), String.valueOf(date2.getTime()), String.valueOf(latitude), String.valueOf(longitude), locationName);
                    }
                    // 如果退出文件需要获取异常以及异常处理，执行完成之后再回到预览页面
                    if (needoutSeal) {
                        // Runs whether or not an error was found and ends the exit that
                        // clickToBack began. Recorded stamps are shown in StampImgFragment inside
                        // rl_stamp_base; if none were recorded, the activity closes.
                        needoutSeal = false;
                        if (recordIds.size() > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("applyId", sealApplyId);
                            bundle.putStringArrayList("recordIds", recordIds);
                            changeFragment(StampImgFragment.getInstance(bundle), true, R.id.rl_stamp_base);
                        } else
                            finish();
                    }
                } else if (ParseBluetoothData.hasErr(data)) {
                    // 向蓝牙发送获取异常数据
                    new ControlUtil().getErr();
                    // 出现在自检或开锁过程中的异常暂时不处理，按钮恢复可用
                    enableStampOperation();
                }
            }
        }
    };
    /**
     * True when the batchFlag extra is "1"; it switches toStamp to the 50-stamp command.
     */
    private boolean isSeires = false;
    private String sealApplyId;
    private String sealRecordId;
    /**
     * Stamps remaining for the current command. It is set only in series mode and decremented on
     * each successful stamp reply.
     */
    private int authorityTimes = 0;
    /**
     * Window strings from the intent; compareDate parses them as "yyyy-MM-dd HH:mm".
     */
    private String startTime = null;
    private String endTime = null;
    private String batchFlag;
    /**
     * Ids of the results reported in this session, collected by sendRequestWithResultToStamp and
     * passed to StampImgFragment on exit.
     */
    private ArrayList<String> recordIds = new ArrayList<>();
    /**
     * Filled by the location listener and null until the first successful fix, which the serial
     * number branch requires.
     */
    private Double longitude = null;
    private Double latitude = null;
    private String locationName = null;
    //声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption = null;

    //声明定位回调监听器
    private AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Only an error code of 0 updates the fields; a failed fix keeps the last good values
            // and only logs.
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    longitude = aMapLocation.getLongitude();
                    latitude = aMapLocation.getLatitude();
                    locationName = aMapLocation.getAddress();
                } else {
                    //显示错误信息ErrCode是错误码，errInfo是错误信息
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_stamp_count_limit);
        setTitleBarText("限时用印");
        ivStamp = findViewById(R.id.iv_stamp_times_stamp);

        ivStamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickToStamp();
            }
        });
        findViewById(R.id.tv_stamp_times_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickToBack();
            }
        });
        ivStopStamp = findViewById(R.id.iv_stamp_stop_stamp);
        ivStopStamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickToStopStamp();
            }
        });
        // macAddress and sn come from the extras; the device's serial number reply later
        // overwrites sn.
        sealApplyId = getIntent().getStringExtra("sealApplyId");
        macAddress = getIntent().getStringExtra("macAddress");
        sn = getIntent().getStringExtra("equipSn");
        startTime = getIntent().getStringExtra("sealApplyStartTime");
        endTime = getIntent().getStringExtra("sealApplyEndTime");
        batchFlag = getIntent().getStringExtra("batchFlag");
        TextView tvSeires = findViewById(R.id.tv_stamp_times_times);
        // These are the same strings compareDate parses; text in any other format makes every tap
        // refuse with the expired-time toast.
        tvSeires.setText("用印开始时间: " + startTime + "\n用印结束时间: " + endTime);
        tvSeiresTitle = findViewById(R.id.tv_stamp_seires_title);
        if (TextUtils.equals("1", batchFlag)) {
            tvSeiresTitle.setVisibility(View.VISIBLE);
            isSeires = true;
        }

        // onDestroy unregisters the same receiver.
        initBroadCast();
        blueToothScanUtil = new BlueToothScanUtil(mContext);
    }

    /**
     * Subscribes to the three actions the receiver handles.
     */
    private void initBroadCast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.seal.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.seal.le.ACTION_DATA_AVAILABLE");
        registerAppReceiver(bluetoothReceiver, intentFilter);
    }

    /**
     * Restores the active image and clickability; the counterpart of disableStampOperation.
     */
    private void enableStampOperation() {
        ivStamp.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.prints));
        ivStamp.setClickable(true);
    }

    /**
     * Four gates in turn: adapter on, device verified, self-check status "0", and the current time
     * inside the window. Only then is getSN sent, and its reply continues in the receiver.
     */
    private void clickToStamp() {
        // 检测蓝牙是否打开, 未打开要求打开蓝牙
        if (!BlueToothScanUtil.isBlueToothOpened()) {
            Intent mBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(mBluetoothIntent, OPEN_BLUE_DIALOG);
        } else {

            // 蓝牙已打开，判断蓝牙是否连接， 如果未连接, 提示自动连接蓝牙
            if (GlobalData.isKeyVarify) {
                // 电子锁识别成功, 可以用印
                if (TextUtils.equals("0", GlobalData.selfCheckStatus)) {
                    // Outside the window the button is disabled rather than left active.
                    if (compareDate(startTime, endTime)) {
                        // 可以用印, 先点击获取SN
                        new ControlUtil().getSN();
                    } else {
                        disableStampOperation();
                        ShowToast.shortTime("已超过用印时间");
                    }
                } else {
                    ShowToast.shortTime("899-设备异常，请联系管理员! ");
                }

            } else {
                // 电子锁未识别, 提示重新连接蓝牙
                ShowDialog.showSelectDialog(mContext, "重新连接蓝牙", "蓝牙未连接，请先连接蓝牙", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts a scan for the stored MAC address; the dialog is dismissed by the
                        // services-discovered broadcast or by onStopped.
                        mProcessDialog.setTitle("正在连接蓝牙").showNormal();
                        blueToothScanUtil.setMacAddress(macAddress);
                        blueToothScanUtil.startSearchBlueDevice();
                        blueToothScanUtil.setStopSearchListener(StampTimeLimitActivity.this);
                    }
                });
            }
        }

    }

    /**
     * Greys out the stamp image and blocks taps.
     */
    private void disableStampOperation() {
        ivStamp.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.prints1));
        ivStamp.setClickable(false);
    }

    /**
     * Uses the same byte layout as the 0xeb reply, but posts to the overtime endpoint with
     * companyCode and no record id. If parsing fails, nothing is sent.
     */
    private void toUploadAlertTime(byte[] data) {
        // 超时报警的异常处理
        // 上报报警数据
        byte[] start = new byte[7];
        System.arraycopy(data, 5, start, 0, 7);
        byte[] end = new byte[7];
        System.arraycopy(data, 12, end, 0, 7);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        Date date1, date2;
        try {
            date1 = formatter.parse(ControlUtil.bytesToHexString(start));
            date2 = formatter.parse(ControlUtil.bytesToHexString(end));
            Map<String, String> requestParameters = new HashMap<>();
            requestParameters.put("processFlag", "0");
            requestParameters.put("ascSn", sn);
            requestParameters.put("alarmTimeStart", String.valueOf(date1.getTime()));
            requestParameters.put("alarmTimeEnd", String.valueOf(date2.getTime()));
            requestParameters.put("latitude", String.valueOf(latitude));
            requestParameters.put("longitude", String.valueOf(longitude));
            requestParameters.put("alarmLocation", locationName);
            requestParameters.put("companyCode", SmartSeal.getInstance().getIp());
            // A failed request frees the button; a successful one needs no action.
            postJsonEnqueue("/api/v1/equip/equipAlarmOvertime", requestParameters, new OkHttpUtil.NetCallBack() {
                @Override
                public void onSucceed(String result) {

                }

                @Override
                public void onFailed(String message) {
                    ShowToast.shortTime("893-" + message);
                    enableStampOperation();
                }
            });
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a general alarm. When the request fails, the values are stored in the local warning
     * table through insertWarningData.
     */
    private void toUploadWarningData(final String processId, final String sealRecordId, final String alarmMsg, final String alarmTimeStart, final String alarmTimeEnd, final String latitude, final String longitude, final String alarmLocation) {
        Map<String, String> requestParameters = new HashMap<>();
        requestParameters.put("processFlag", "0");
        requestParameters.put("ascSn", sn);
        requestParameters.put("processId", processId);
        // uniqueIdentifier carries the stamp record id, which is empty for alarm type "3".
        requestParameters.put("uniqueIdentifier", sealRecordId);
        requestParameters.put("alarmMsg", alarmMsg);
        requestParameters.put("alarmTimeStart", alarmTimeStart);
        requestParameters.put("alarmTimeEnd", alarmTimeEnd);
        requestParameters.put("latitude", latitude);
        requestParameters.put("longitude", longitude);
        requestParameters.put("alarmLocation", alarmLocation);
        requestParameters.put("company_code", SmartSeal.getInstance().getIp());
        postJsonEnqueue("/api/v1/equip/equipAlarm", requestParameters, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {

            }

            @Override
            public void onFailed(String message) {
                DbControl.getInstance().insertWarningData("0", sn, processId, sealRecordId, alarmMsg, alarmTimeStart, alarmTimeEnd, latitude, longitude, locationName);
            }
        });
    }

    /**
     * Fetches the authority for the application. On success, if no connection is up, it scans for
     * the device's MAC address; on failure the screen closes.
     */
    private void sendRequestToGetTimes(String sealApplyId) {
        mProcessDialog.setTitle("正在获取用印信息").showNormal();
        String BASE_URL_AUTHORITY = "/api/v1/public/sealApply/authority/%s";
        String url = String.format(Locale.CHINA, BASE_URL_AUTHORITY, sealApplyId);
        getEnqueue(url, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                mProcessDialog.dismiss();
                if (!GlobalData.isConnect) {
                    mProcessDialog.setTitle("正在连接蓝牙").showNormal();

                    blueToothScanUtil.setMacAddress(macAddress);
                    blueToothScanUtil.startSearchBlueDevice();
                    blueToothScanUtil.setStopSearchListener(StampTimeLimitActivity.this);
                }
            }

            @Override
            public void onFailed(String message) {
                mProcessDialog.dismiss();
                ShowToast.shortTime("8002-" + message);
                finish();
            }
        });
    }

    /**
     * Asks the server whether the application can still be used. Success sends the stamp command;
     * failure shows the server message and frees the button.
     */
    private void sendRequestToStamp() {
        String BASE_URL_AVAILABLE = "/api/v1/public/sealApply/available/%s";
        String url = String.format(Locale.CHINA, BASE_URL_AVAILABLE, sealApplyId);
        getEnqueue(url, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                toStamp();
            }

            @Override
            public void onFailed(String message) {
                ShowToast.shortTime(message);
                enableStampOperation();
            }
        });
    }

    /**
     * After the user confirms, asks the server to suspend the application; only a successful reply
     * closes the screen.
     */
    private void clickToStopStamp() {
        ShowDialog.showSelectDialog(mContext, "警告", "确定将结束用印，剩余次数无法使用", "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 结束用印
                Map<String, String> requestParameters = new HashMap<>();
                requestParameters.put("sealApplyId", sealApplyId);
                postJsonEnqueue("/api/v1/seal/suspend", requestParameters, new OkHttpUtil.NetCallBack() {
                    @Override
                    public void onSucceed(String result) {
                        // 成功后关闭页面
                        finish();
                    }

                    @Override
                    public void onFailed(String message) {
                        ShowToast.shortTime("8004-提前结束用印失败，请重试");
                    }
                });
            }
        });
    }

    /**
     * Exit sequence. With a verified device a lock command is sent, and the receiver completes the
     * exit after the lock and error replies; otherwise the screen leaves at once.
     */
    private void clickToBack() {
        // 点击返回
        // 记录之后需要进入结果回显界面
        needoutSeal = true;
        if (GlobalData.isKeyVarify) {
            new ControlUtil().lock();
        } else {
            if (needoutSeal) {
                needoutSeal = false;
                if (recordIds.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("applyId", sealApplyId);
                    bundle.putStringArrayList("recordIds", recordIds);
                    changeFragment(StampImgFragment.getInstance(bundle), true, R.id.rl_stamp_base);
                } else
                    finish();
            }
        }
    }

    /**
     * Series mode sends one command for 50 stamps and sets the counter to match; single mode sends
     * a one-stamp command.
     */
    private void toStamp() {
        if (isSeires) {
            controlUtil.stamp(50);
            authorityTimes = 50;
        } else {
            new ControlUtil().stamp();
        }
    }

    private void sendRequestWithResultToStamp() {
        // The record id is a random long's decimal digits without the minus sign, followed by the
        // current milliseconds; for example, -42 at 1700 ms gives "421700".
        sealRecordId = String.valueOf(new SecureRandom().nextLong()).replace("-", "") + System.currentTimeMillis();
        recordIds.add(sealRecordId);
        LogUtil.d("---------sealRecordId" + sealRecordId);
        // Single mode frees the button after each stamp; series mode waits for authorityTimes to
        // reach 0.
        if (!isSeires)
            enableStampOperation();
        // If the window closed during this stamp, the device is locked and both buttons are taken
        // out of use, but the result is still reported below.
        if (!compareDate(startTime, endTime)) {
            controlUtil.lock();
            ivStopStamp.setVisibility(View.GONE);
            ShowToast.shortTime("用印已失效");
            ivStamp.setClickable(false);
        }
        // 上报用印结果
        Map<String, String> requestParameter = new HashMap<>();
        requestParameter.put("sealApplyId", sealApplyId);
        // The key is written "longtitude", and the stored row uses the same key.
        requestParameter.put("longtitude", String.valueOf(longitude));
        requestParameter.put("latitude", String.valueOf(latitude));
        requestParameter.put("locationName", locationName);
        requestParameter.put("resultUploadTime", System.currentTimeMillis() + "");
        requestParameter.put("uniqueIdentifier", sealRecordId);
        requestParameter.put("sealRecordId", sealRecordId);
        postJsonEnqueue("/api/v1/sealApply/authority/result/report", requestParameter, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String nextAvailable = jsonObject.optString("nextAvailable");
                    // A nextAvailable of "0" locks the device and leaves the active image shown
                    // but not clickable; any other value changes nothing.
                    if (TextUtils.equals("1", nextAvailable)) {
                        ShowToast.shortTime("盖章结果已上报");
                    } else if (TextUtils.equals("0", nextAvailable)) {
                        ShowToast.shortTime("用印已失效");
                        new ControlUtil().lock();
                        enableStampOperation();
                        ivStamp.setClickable(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String message) {
                // On failure the result is stored in seal_info with applyType TIME_LIMIT, and the
                // device is locked.
                ShowToast.shortTime("8026-" + message);
                // 将数据存入数据库
                ContentValues values = new ContentValues();
                values.put("sealEquipSN", sn);
                values.put("sealApplyId", sealApplyId);
                values.put("longtitude", String.valueOf(longitude));
                values.put("latitude", String.valueOf(latitude));
                values.put("locationName", locationName);
                values.put("applyType", "TIME_LIMIT");
                values.put("authorityTimes", String.valueOf(authorityTimes));
                values.put("resultUploadTime", System.currentTimeMillis() + "");
                values.put("uniqueIdentifier", sealRecordId);
                values.put("sealRecordId", sealRecordId);
                values.put("company_code", SmartSeal.getInstance().getIp());
                DbControl.getInstance().insertData("seal_info", values);
                new ControlUtil().lock(); // 锁起来
            }
        });
    }

    /**
     * True only strictly between start and end, to minute precision; a parse error returns false,
     * so a window that cannot be parsed blocks stamping.
     */
    private boolean compareDate(String startTime, String endTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        try {
            Date start = formatter.parse(startTime);
            Date end = formatter.parse(endTime);
            Date now = new Date();
            return now.getTime() < end.getTime() && now.getTime() > start.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        //初始化client
        if (mLocationClient != null) {
            // A client left from an earlier onStart is destroyed before the new one is made, so
            // only one client feeds the listener.
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(mContext);
        mLocationClient.setLocationOption(getAMapDefaultLocationOption());
        //设置定位监听
        mLocationClient.setLocationListener(aMapLocationListener);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * 默认的定位参数
     */
    public AMapLocationClientOption getAMapDefaultLocationOption() {
        // Built once and reused: fixes come with addresses, in high-accuracy mode, every 3000 ms.
        if (mLocationOption == null) {
            mLocationOption = new AMapLocationClientOption();
            //设置是否返回地址信息
            mLocationOption.setNeedAddress(true);
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setInterval(3000l);
            mLocationOption.setKillProcess(true);
        }
        return mLocationOption;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        initLocation();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Location stops while the screen is hidden; onStart builds a new client when it returns.
        mLocationClient.unRegisterLocationListener(aMapLocationListener);
        if (mLocationClient != null && mLocationClient.isStarted()) {
            //停止定位
            mLocationClient.stopLocation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //销毁定位客户端
        mLocationClient.onDestroy();
        unregisterReceiver(bluetoothReceiver);
        // Only accounts of type EQUIP_COMMON_USER drop the BLE link here; other account types keep
        // it open after leaving.
        if (TextUtils.equals("EQUIP_COMMON_USER", SPUtil.getString("user_type"))) {
            BluetoothLeService.disconnect();
        }
        // 退出用印界面，上传数据库警告数据
        UpWarnInfo.upgrandWarnInfo();
    }

    @Override
    public void onStopped(boolean searchFailed) {
        mProcessDialog.dismiss();
        if (searchFailed) {
            ShowToast.shortTime("8005-连接设备失败");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs the same exit sequence as the exit button and is consumed; other keys
        // return false without reaching the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                clickToBack();
                return true;
            default:
                break;
        }
        return false;
    }
}
