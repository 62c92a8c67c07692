/*
 * Runs one seal-use session for a single application: it loads the application's limits from the
 * server, connects to the seal over Bluetooth, and turns the device's broadcast replies into
 * unlock, stamp, lock and report steps. Setup reads the arguments, registers the receiver and
 * requests the application detail, and that request may start a device search. A stamp tap asks
 * the device for its SN. The SN reply checks the remaining count or the time window and then asks
 * the server for permission. toStamp then sends the stamp command, and each stamp reply records a
 * result locally and on the server. Exiting sends a lock command, and the lock or error reply
 * decides whether to finish the activity or open the photo fragment.
 */
package cn.jaltevex.smartSealForHS10.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.media.ExifInterface;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelveno.localalbum.common.LocalImageHelper;
import cn.pelveno.localalbum.ui.NoAddImageScrollView;
import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.activity.StampActivity;
import cn.jaltevex.smartSealForHS10.application.SmartSeal;
import cn.jaltevex.smartSealForHS10.bean.DetailBean;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.db.DbControl;
import cn.jaltevex.smartSealForHS10.service.UploadImageService;
import cn.jaltevex.smartSealForHS10.utils.BlueToothScanUtil;
import cn.jaltevex.smartSealForHS10.utils.ControlUtil;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;
import cn.jaltevex.smartSealForHS10.utils.NoDoubleClickListener;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.ParseBluetoothData;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowDialog;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;
import cn.jaltevex.smartSealForHS10.view.NewCameraPreview;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements StopSearchListener so that onStopped is called when a device search started here
 * ends, whether it succeeded or failed.
 */
public class StampCountLimitFragment extends TitleBarFragment implements BlueToothScanUtil.StopSearchListener {
    private ImageView ivStamp;
    private TextView tvTimes;

    private Button ivStopStamp;

    private TextView tvSeiresTitle;

    /**
     * Set from the detail's autoPhoto flag ("1" means true). It shows the camera preview, sends
     * exit straight to finish, and makes onDestroy start UploadImageService.
     */
    private boolean isAutoPicture;
    /**
     * Set from the detail's photoPost flag. When exiting without auto photos, it routes to
     * StampImgFragment, but only if at least one stamp was recorded.
     */
    private boolean photoPost;

    private BlueToothScanUtil blueToothScanUtil;

    /**
     * Request code for the system Bluetooth-enable prompt; onActivityResult finishes the activity
     * when this prompt is cancelled.
     */
    private static final int OPEN_BLUE_DIALOG = 1000;
    // Context.RECEIVER_NOT_EXPORTED (API 33)
    private static final int RECEIVER_NOT_EXPORTED = 0x4;
    private static final Semaphore mutex = new Semaphore(1);

    /**
     * Starts as the equipment SN passed in the arguments and is overwritten by the SN the device
     * reports. Alarms and the local seal_info row use this value.
     */
    private String sn;
    /**
     * loc1 to loc4 hold province, city, district and street from the location listener. They
     * become empty strings when a fix fails and are sent with each stamp result.
     */
    private String loc1;
    private String loc2;
    private String loc3;
    private String loc4;
    /**
     * Set when the device answers the open check with 0xEC or 0xEB. The delete-alert reply that
     * follows then runs toStamp once and clears the flag, so later delete-alert replies do not
     * stamp.
     */
    private boolean needunLock = false;
    /**
     * Set by clickToBack. The lock-failure reply or the error-query reply reads it to leave the
     * screen, and clears it first so the exit happens once.
     */
    private boolean needoutSeal = false;
    private NewCameraPreview mPreview;
    private NoAddImageScrollView imageScrollView;

    /**
     * Bound to the main looper so the delayed alarm and photo tasks posted from the receiver run
     * on the UI thread. It handles no messages of its own.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Packs the three values under the keys that findViewInThisFunction reads back ("sealApplyId",
     * "macAddress", "equipSn").
     */
    public static StampCountLimitFragment getInstance(String sealApplyId, String macAddress, String sn) {
        StampCountLimitFragment fragment = new StampCountLimitFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sealApplyId", sealApplyId);
        bundle.putString("macAddress", macAddress);
        bundle.putString("equipSn", sn);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int setLayoutResource() {
        return R.layout.fragment_stamp_count_limit;
    }

    @Override
    public void findViewInThisFunction(View v) {
        Bundle bundle = getArguments();
        // Without arguments, sealApplyId, macAddress and sn stay null, and the detail request is
        // built with a null id.
        if (bundle != null) {
            sealApplyId = bundle.getString("sealApplyId");
            macAddress = bundle.getString("macAddress");
            sn = bundle.getString("equipSn");
        }

        // Read before the detail request, because its success handler subtracts this count from
        // the server's remaining times.
        failRecordIdCount = DbControl.getInstance().failRecordCounts(sealApplyId);
        // Registered before any Bluetooth action so no device reply is missed; onDestroy
        // unregisters it.
        initBroadCast();

        initView(v);
        blueToothScanUtil = new BlueToothScanUtil(mContext);
        // Asynchronous. Its success handler fills in the limits and starts the device search when
        // no connection exists yet.
        sendRequestToGetTimes(sealApplyId);
        // Reports the "inSeal" status without waiting; clickToBack reports "outSeal" when leaving.
        toReportSealStatus("inSeal");
    }
    // 蓝牙开锁的广播接收者，开锁后状态的广播
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        // Registered without a handler, so it runs on the main thread and can touch views
        // directly. Each branch below tests the reply frame in a fixed order and only the first
        // match acts, so the open-result codes take priority over the later frame checks.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                //设备已连接
                blueToothConnectDialog.dismiss();
                // GlobalData.isConnect is what sendRequestToGetTimes checks to skip a new search.
                GlobalData.isConnect = true;
            } else if ("com.seal.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                //设备已断开连接
                ShowToast.shortTime("8015-蓝牙已断开，请重新连接后完成用印");
                // After a disconnect the button is re-enabled, the current authorization is
                // dropped, and isKeyVarify is cleared, so the next tap shows the reconnect dialog
                // instead of asking for the SN.
                enableStampOperation();
                hasAuthority = false;
                GlobalData.isConnecting = false;
                GlobalData.isKeyVarify = false;
            } else if ("com.seal.le.ACTION_DATA_AVAILABLE".equals(action)) {
                //设备操作结果返回处理
                final byte[] bytes = intent.getByteArrayExtra("com.seal.le.EXTRA_DATA");


                if (ParseBluetoothData.parseOpenByte(bytes) == 00) {
                    ShowToast.shortTime("可以用印");
                } else if (ParseBluetoothData.parseOpenByte(bytes) == 0xEC) {
                    // Sends the delete-alert command and marks needunLock, so the delete-alert
                    // reply continues to toStamp.
                    new ControlUtil().deleteAlert();
                    needunLock = true;
                } else if (ParseBluetoothData.parseOpenByte(bytes) == 0xEB) {//超时未开锁的告警
                    new ControlUtil().deleteAlert();
                    needunLock = true;

                    // Bytes 5–11 and 12–18 hold the start and end of the alarm. The hex text of
                    // each 7-byte slice is parsed with the 14-digit pattern yyyyMMddHHmmss, which
                    // needs two hex digits per byte.
                    byte[] start_bytes = new byte[7];
                    System.arraycopy(bytes, 5, start_bytes, 0, 7);

                    byte[] end_bytes = new byte[7];
                    System.arraycopy(bytes, 12, end_bytes, 0, 7);

                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);

                    Date startOutDate = null;
                    Date endOutDate = null;
                    try {
                        startOutDate = df.parse(ControlUtil.bytesToHexString(start_bytes));
                        endOutDate = df.parse(ControlUtil.bytesToHexString(end_bytes));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Reported with alarm code "3" and an empty record id, using epoch-millisecond
                    // times and the last known position. If the upload fails, toUploadWarningData
                    // stores the alarm locally.
                    toUploadWarningData(sealApplyId, "", "3",
                            String.valueOf(startOutDate.getTime()),
                            String.valueOf(endOutDate.getTime()),
                            String.valueOf(latitude),
                            String.valueOf(longitude),
                            locationName);
                } else if (ParseBluetoothData.parseOpenByte(bytes) == 0xED) {
                    //自检出错
                    ShowToast.shortTime("自检出错");
                    // A self-check error only re-enables the button; the authorization state is
                    // left as it is.
                    enableStampOperation();
                } else if (ParseBluetoothData.parseOpenByte(bytes) == 0xF4) {
                    ShowToast.shortTime("8017-开锁错误");
                } else if (ParseBluetoothData.parseDeleteAlert(bytes)) { //告警删除指令
                    // Only an alert deletion triggered by 0xEC or 0xEB continues to stamping. The
                    // error path further down sets needunLock to false before its own delete, so
                    // that reply does not stamp.
                    if (needunLock) {
                        toStamp();
                        needunLock = false;
                    }
                } else if ((bytes[3] == 0x0F) && (bytes[4] != 0x00)) {
                    ShowToast.shortTime("8018-开锁失败");
                } else if (ParseBluetoothData.isStampReturn(bytes)) {  //盖章结果返回
                    // Stamp codes 0 and 4 count as a used stamp. Code -1 only re-enables the
                    // button, and any other code is also reported as alarm "4" plus the code, so
                    // code 2 gives "42", sent 100 ms later from the main handler.
                    if ((ParseBluetoothData.parseStampReturn(bytes) != 00)
                            && (ParseBluetoothData.parseStampReturn(bytes) != 04)) {
                        if (ParseBluetoothData.parseStampReturn(bytes) == -1) {
                            ShowToast.shortTime("8019-用印失败");
                            enableStampOperation();
                        } else {
                            ShowToast.shortTime("8020-用印异常");
                            enableStampOperation();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    toUploadWarningData(sealApplyId,
                                            sealRecordId, "4" + String.valueOf(ParseBluetoothData.parseStampReturn(bytes)),
                                            String.valueOf(System.currentTimeMillis()),
                                            "",
                                            String.valueOf(latitude),
                                            String.valueOf(longitude),
                                            locationName);
                                }
                            }, 100);
                        }
                    } else {
                        // Each stamp the device reports uses up one authorized stamp. When the
                        // count reaches 0, for example after 50 replies in series mode, the button
                        // is re-enabled and hasAuthority is cleared, so the next tap goes through
                        // the SN and server checks again.
                        authorityTimes--;
                        if (authorityTimes <= 0){
                            enableStampOperation();
                            hasAuthority = false;
                        }
                        // Code 0 records the result first, creating the new sealRecordId. After
                        // 500 ms, if mPreview.getBmp() returns true, the picture callback is set
                        // and the photo is saved under that id.
                        if(ParseBluetoothData.parseStampReturn(bytes) == 00){
                            sendRequestWithResultToStamp();
                            LogUtil.d("-------------recordId:" + sealRecordId);
                            LogUtil.d("---------------------到底拍照");
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mPreview.getBmp()) {
                                        mPreview.setPicCallBack(new NewCameraPreview.PicCallBack() {
                                            @Override
                                            public void callback(Bitmap bitmap) {
                                                saveBitmap(bitmap);
                                                LogUtil.d("到底获取图片============");
                                            }
                                        });

                                    }


                                }
                            }, 500);
                        }
                        // Code 4 still counts against the authorization but creates no result
                        // record; it is reported as alarm "44" with the current sealRecordId.
                        if(ParseBluetoothData.parseStampReturn(bytes) == 04){
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    toUploadWarningData(sealApplyId,
                                            sealRecordId, "4" + String.valueOf(ParseBluetoothData.parseStampReturn(bytes)),
                                            String.valueOf(System.currentTimeMillis()),
                                            "",
                                            String.valueOf(latitude),
                                            String.valueOf(longitude),
                                            locationName);
                                }
                            }, 100);
                        }
                    }
                } else if (ParseBluetoothData.isGetSN(bytes)) { //SN获取成功后，校验后进行盖章
                    // The SN is the 15 bytes starting at index 5 of the reply.
                    byte[] sn_bytes = new byte[15];
                    System.arraycopy(bytes, 5, sn_bytes, 0, 15);
                    sn = ParseBluetoothData.bytesToSn(sn_bytes);

                    // Location fields stay null until the first location callback. After a failed
                    // fix they hold 0.0, which passes this check.
                    if (longitude == null || latitude == null) {
                        ShowToast.shortTime("8021-获取定位信息失败\n请重新操作或重启章务通");
                        return;
                    }

                    // Falls back to "longitude,latitude" text, for example "120.1,30.2", when the
                    // location result had no address.
                    if (locationName == null) {
                        if (longitude != null && latitude != null) {
                            locationName = String.valueOf(longitude) + "," + String.valueOf(latitude);
                        }
                    }
                    // Count-limited applications need at least one remaining stamp. Any other type
                    // must be inside the start and end window. In both cases the button is
                    // disabled before the server's permission reply arrives.
                    if (TextUtils.equals("COUNT_LIMIT", applyType)) {
                        if (remainTimes > 0) {
                            disableStampOperation();
                            sendRequestToStamp();
                        } else {
                            ShowToast.shortTime("剩余次数为0，不能用印");
                        }
                    } else {
                        if (compareDate(startTime, endTime)) {
                            sendRequestToStamp();
                            disableStampOperation();
                        } else {
                            ShowToast.shortTime("不在用印时限内，不能用印");
                        }
                    }
                } else if (ParseBluetoothData.isLock(bytes)) { //上锁
                    // A lock failure while exiting leaves the screen directly. A successful lock
                    // while exiting first queries the device errors, and that reply performs the
                    // exit. A successful lock at any other time ends the current authorization.
                    if (!ParseBluetoothData.parseLock(bytes)) {
                        LogUtil.d("-------上锁失败");
                        LogUtil.d("-------上锁失败退出");
                        if (needoutSeal) {
                            needoutSeal = false;
                            if (isAutoPicture) {
                                LogUtil.d("-------自动拍照退出");
                                mActivity.finish();
                            } else {
                                LogUtil.d("-------非自动拍照退出");
                                if (photoPost) {
                                    LogUtil.d("-------用印后拍照退出");
                                    if (recordIds.size() > 0) {
                                        LogUtil.d("-------有用印记录退出");
                                        // Opens the photo fragment with the application id and
                                        // every record id created this session, replacing this
                                        // fragment in rl_stamp_base.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("applyId", sealApplyId);
                                        bundle.putStringArrayList("recordIds", recordIds);
                                        ((StampActivity) mActivity).changeFragment(StampImgFragment.getInstance(bundle), false, R.id.rl_stamp_base);
                                    } else {
                                        LogUtil.d("-------无用印退出");
                                        mActivity.finish();
                                    }
                                } else {
                                    LogUtil.d("-------非用印后拍照退出");
                                    mActivity.finish();
                                }
                            }
                        }
                    } else {
                        LogUtil.d("--------needoutSeal:" + needoutSeal);
                        if (needoutSeal){
                            new ControlUtil().getErr();
                        } else {
                            enableStampOperation();
                            hasAuthority = false;
                        }
                    }
                } else if (ParseBluetoothData.isGetErr(bytes)) {
                    // For a stored alarm, the code clears needunLock before sending delete-alert
                    // so its reply will not stamp. It then reports the alarm's start and end as
                    // code "3".
                    if (ParseBluetoothData.parseErr(bytes)) {
                        new ControlUtil().deleteAlert();
                        needunLock = false;

                        byte[] start_bytes = new byte[7];
                        System.arraycopy(bytes, 5, start_bytes, 0, 7);

                        byte[] end_bytes = new byte[7];
                        System.arraycopy(bytes, 12, end_bytes, 0, 7);

                        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);

                        Date startOutDate = null;
                        Date endOutDate = null;
                        try {
                            startOutDate = df.parse(ControlUtil.bytesToHexString(start_bytes));
                            endOutDate = df.parse(ControlUtil.bytesToHexString(end_bytes));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        toUploadWarningData(sealApplyId, "", "3",
                                String.valueOf(startOutDate.getTime()),
                                String.valueOf(endOutDate.getTime()),
                                String.valueOf(latitude),
                                String.valueOf(longitude),
                                locationName);
                    }
                    // The exit runs whether or not an alarm was found, but only when clickToBack
                    // started this sequence.
                    LogUtil.d("-------查询异常指令中的退出用印");
                    if (needoutSeal){
                        needoutSeal = false;
                        if (isAutoPicture) {
                            LogUtil.d("-------自动拍照退出");
                            mActivity.finish();
                        } else {
                            LogUtil.d("-------非自动拍照退出");
                            if (photoPost) {
                                LogUtil.d("-------用印后拍照退出");
                                if (recordIds.size() > 0) {
                                    LogUtil.d("-------有用印记录退出");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("applyId", sealApplyId);
                                    bundle.putStringArrayList("recordIds", recordIds);
                                    ((StampActivity) mActivity).changeFragment(StampImgFragment.getInstance(bundle), false, R.id.rl_stamp_base);
                                } else {
                                    LogUtil.d("-------无用印退出");
                                    mActivity.finish();
                                }
                            } else {
                                LogUtil.d("-------非用印后拍照退出");
                                mActivity.finish();
                            }
                        }
                    }
                } else if (ParseBluetoothData.hasErr(bytes)){
                    // Any other error reply drops the authorization, asks the device for error
                    // details and re-enables the button.
                    hasAuthority = false;
                    new ControlUtil().getErr();
                    enableStampOperation();
                }
            }
        }
    };

    /**
     * Listens only for the three actions handled in bluetoothReceiver: services discovered,
     * disconnected and data available.
     */
    private void initBroadCast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.seal.le.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.seal.le.ACTION_DATA_AVAILABLE");

        // From API 33 on, the receiver is registered with the not-exported flag (0x4, matching
        // Context.RECEIVER_NOT_EXPORTED).
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(bluetoothReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(bluetoothReceiver,filter);
        }
    }

    // 用印状态管理，主要用于限次用印
    private boolean hasAuthority = false; //是否有授权可以用印
    private boolean isSeires = false; //是否为连续用印
    private int failRecordIdCount = 0; //之前的登记失败的用印记录数
    /**
     * Server value minus failRecordIdCount; it drops by one for each recorded stamp and is the
     * count sent as authorityTimes in the result report.
     */
    private int remainTimes; //剩余用印次数
    /**
     * Set by toStamp to the number of stamps requested from the device and decremented on each
     * stamp reply with code 0 or 4.
     */
    private int authorityTimes = 0; //本次授权用印次数
    private String sealApplyId; //申请ID
    private String sealRecordId; //用印记录ID
    private String rollbackKey;
    private String startTime = null; //用印开始时间
    private String endTime = null; //用印截止时间
    private String applyType = null; //用印类型
    private String batchFlag;
    /**
     * Record ids of stamps recorded this session, handed to StampImgFragment on exit.
     */
    private ArrayList<String> recordIds = new ArrayList<>();

    /**
     * The icon and clickability change together. The button stays disabled while a server check or
     * a series authorization is pending, and these paths re-enable it when they end.
     */
    private void enableStampOperation(){
        ivStamp.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.prints));
        ivStamp.setClickable(true);
    }

    private void disableStampOperation() {
        ivStamp.setImageDrawable(ContextCompat.getDrawable(mContext,R.mipmap.prints1));
        ivStamp.setClickable(false);
    }

    /**
     * The back key is routed to clickToBack, so leaving by key also reports "outSeal" and tries to
     * lock the device first.
     */
    private void initView(View v) {
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK: {
                            clickToBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        ivStamp = v.findViewById(R.id.iv_stamp_times_stamp);
        ivStamp.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                clickToStamp();
            }
        });
        tvTimes = v.findViewById(R.id.tv_stamp_times_times);

        tvSeiresTitle = v.findViewById(R.id.tv_stamp_seires_title);

        ivStopStamp = v.findViewById(R.id.iv_stamp_stop_stamp);
        ivStopStamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickToStopStamp();
            }
        });

        TextView tvExit = v.findViewById(R.id.tv_stamp_times_exit);
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickToBack();
            }
        });

        mPreview = v.findViewById(R.id.ncp_stamp_camera_view);
        imageScrollView = v.findViewById(R.id.isv_stamp_scroll_view);
    }

    /**
     * The tap only asks the device for its SN, and only after three gates pass: Bluetooth is on,
     * the key is verified, and the self-check status is "0". The rest of the flow continues in the
     * receiver's SN branch.
     */
    private void clickToStamp() {
        if (!BlueToothScanUtil.isBlueToothOpened()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, OPEN_BLUE_DIALOG);
        } else {
            if (GlobalData.isKeyVarify) {
                if ("0".equals(GlobalData.selfCheckStatus)) {
                    new ControlUtil().getSN();
                } else {
                    ShowToast.shortTime("8022-设备异常，请联系管理员");
                }
            } else {
                // The reconnect dialog starts a search for the stored MAC address; onStopped
                // closes the connecting dialog when the search ends.
                ShowDialog.showSelectDialog(mContext, "重新连接蓝牙", "蓝牙未连接，请先连接蓝牙", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        blueToothConnectDialog.setTitle("正在连接蓝牙").showNormal();
                        blueToothScanUtil.setMacAddress(macAddress);
                        blueToothScanUtil.startSearchBlueDevice();
                        blueToothScanUtil.setStopSearchListener(StampCountLimitFragment.this);
                    }
                });
            }
        }
    }

    /**
     * After confirmation, the code sleeps 200 ms on the click handler's thread and then posts the
     * suspend request. Only on server success does it run the same exit path as back; on failure
     * the session stays open.
     */
    private void clickToStopStamp() {
        ShowDialog.showSelectDialog(mContext, "警告", "确定将结束用印，剩余次数无法使用", "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Map<String,String> map = new HashMap<>();
                map.put("sealApplyId",sealApplyId);
                postJsonEnqueue("/api/v1/seal/suspend", map, new OkHttpUtil.NetCallBack() {
                    @Override
                    public void onSucceed(String response) {
                        clickToBack();
                    }

                    @Override
                    public void onFailed(String message) {
                        ShowToast.shortTime("8023-提前结束用印失败，请重试");
                    }
                });
            }
        });
    }

    /**
     * Reports "outSeal" without waiting for the result and sets needoutSeal. With a verified key,
     * the exit waits for the device's lock reply. Without one, the flag is cleared at once and the
     * screen exits here: auto-photo sessions finish, photoPost sessions with records open
     * StampImgFragment, and all other sessions finish.
     */
    private void clickToBack() {
        toReportSealStatus("outSeal");
        needoutSeal = true;
        LogUtil.d("-------点击退出按钮");
        LogUtil.d("-------GlobalData.isKeyVarify：" + GlobalData.isKeyVarify);
        LogUtil.d("-------GlobalData.isConnecting：" + GlobalData.isConnecting);
        LogUtil.d("-------GlobalData.isConnect：" + GlobalData.isConnect);
        if (GlobalData.isKeyVarify) {
            new ControlUtil().lock();
            LogUtil.d("已验证秘钥，点击退出");
        } else {
            LogUtil.d("未验证秘钥，点击退出");
            if (needoutSeal) {
                needoutSeal = false;
                if (isAutoPicture) {
                    LogUtil.d("自动拍照，点击退出");
                    mActivity.finish();
                } else {
                    LogUtil.d("非自动拍照，点击退出");
                    if (photoPost) {
                        LogUtil.d("用印后拍照，点击退出");
                        if (recordIds.size() > 0) {
                            LogUtil.d("存在用印记录，点击退出");
                            Bundle bundle = new Bundle();
                            bundle.putString("applyId", sealApplyId);
                            bundle.putStringArrayList("recordIds", recordIds);
                            ((StampActivity) mActivity).changeFragment(StampImgFragment.getInstance(bundle), false, R.id.rl_stamp_base);
                        } else {
                            LogUtil.d("未用印，点击退出");
                            mActivity.finish();
                        }
                    } else {
                        LogUtil.d("用印后不拍照，点击退出");
                        mActivity.finish();
                    }
                }
            }
        }
    }

    // 超时未开锁告警上报
    private void toUploadAlertTime(byte[] bytes) {
        byte[] start_bytes = new byte[7];
        System.arraycopy(bytes, 5, start_bytes, 0, 7);

        byte[] end_bytes = new byte[7];
        System.arraycopy(bytes, 12, end_bytes, 0, 7);

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);

        try {
            Date startOutDate = df.parse(ControlUtil.bytesToHexString(start_bytes));
            Date endOutDate = df.parse(ControlUtil.bytesToHexString(end_bytes));

            Map<String, String> map = new HashMap<>(10);
            map.put("processFlag", "0");
            map.put("ascSn", sn);
            map.put("alarmTimeStart", String.valueOf(startOutDate.getTime()));
            map.put("alarmTimeEnd", String.valueOf(endOutDate.getTime()));
            map.put("latitude", String.valueOf(latitude));
            map.put("longitude", String.valueOf(longitude));
            map.put("alarmLocation",locationName);
            map.put("companyCode",SmartSeal.getInstance().getIp());

            postJsonEnqueue("/api/v1/equip/equipAlarmOvertime", map, new OkHttpUtil.NetCallBack() {
                @Override
                public void onSucceed(String response) {

                }

                @Override
                public void onFailed(String message) {
                    ShowToast.shortTime("8016-" + message);
                    enableStampOperation();
                }
            });
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog while the detail loads. A failure finishes the activity, because no
     * limits are known without the detail.
     */
    private void sendRequestToGetTimes(String sealApplyId) {
        mProcessDialog.setTitle("正在获取用印详情").showNormal();
        getEnqueue(String.format(Locale.CHINA,"/api/v1/sealApply/detail/%s",sealApplyId), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String response) {
                mProcessDialog.dismiss();
                Gson gson = new Gson();
                DetailBean detailBean = gson.fromJson(response, DetailBean.class);
                // The usable count is the server's count minus the locally failed records; for
                // example, 5 from the server and 2 failed records shows "可申请授权: 3 次".
                remainTimes = detailBean.getRemainTimes();
                remainTimes = remainTimes - failRecordIdCount;
                startTime = detailBean.getApplyStartTimeReal();
                endTime = detailBean.getApplyEndTimeReal();
                applyType = detailBean.getApplyType();
                if (TextUtils.equals("COUNT_LIMIT", applyType)) {
                    setTitleBarText("限次用印");
                    tvTimes.setText(String.format(Locale.CHINA, "可申请授权: %d 次", remainTimes));
                } else {
                    setTitleBarText("限时用印");
                    tvTimes.setText("用印开始时间: " + startTime + "\n用印结束时间: " + endTime);
                }

                // Batch flag "1" turns on series mode. toStamp then authorizes up to 50 stamps at
                // once, and the button stays disabled between stamps.
                if (TextUtils.equals("1", detailBean.getBatchFlag())) {
                    tvSeiresTitle.setVisibility(View.VISIBLE);
                    isSeires = true;
                }

                photoPost = TextUtils.equals("1", detailBean.getPhotoPost());

                LogUtil.d("-----------自动拍照:" + detailBean.getAutoPhoto());
                isAutoPicture = TextUtils.equals("1", detailBean.getAutoPhoto());

                if (isAutoPicture) {
                    mPreview.setVisibility(View.VISIBLE);
                    imageScrollView.setVisibility(View.VISIBLE);
                }

                // The application's own coordinates, which isOutsideFence uses as the centre of
                // the allowed area; null disables the check.
                mlat = detailBean.getLatitude();
                mlon = detailBean.getLongitude();


                // Searches only when no connection exists yet, and onStopped is registered to
                // close the dialogs.
                if (!GlobalData.isConnect) {
                    blueToothConnectDialog.setTitle("正在连接蓝牙").showNormal();
                    blueToothScanUtil.setMacAddress(macAddress);
                    blueToothScanUtil.startSearchBlueDevice();
                    blueToothScanUtil.setStopSearchListener(StampCountLimitFragment.this);
                }
            }

            @Override
            public void onFailed(String message) {
                mProcessDialog.dismiss();
                ShowToast.shortTime("8024-" + message);
                mActivity.finish();
            }
        });
    }

    /**
     * Refuses outside the fence and re-enables the button. Otherwise it sends the stamp command
     * and records how many stamps were authorized.
     */
    private void toStamp() {
        if (isOutsideFence()){
            ShowToast.shortTime("请在申请的用印地点用印");
            enableStampOperation();
        } else {
            if (isSeires) { // 连续模式下默认开启50次授权
                // For count-limited series the authorization is the smaller of the remaining count
                // and 50: 12 remaining sends stamp(12), and 80 remaining sends stamp(50).
                // Time-limited series always send 50.
                if (remainTimes < 50 && !TextUtils.equals("TIME_LIMIT", applyType)) {
                    new ControlUtil().stamp(remainTimes);
                    authorityTimes = remainTimes;
                } else {
                    new ControlUtil().stamp(50);
                    authorityTimes = 50;
                }
            } else {
                new ControlUtil().stamp();
                authorityTimes = 1;
            }
        }

    }

    // 请求是否可以用印，即用印校验
    private void sendRequestToStamp() {
        getEnqueue(String.format(Locale.CHINA,"/api/v1/public/sealApply/available/%s",sealApplyId), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String response) {
                toStamp();
            }

            @Override
            public void onFailed(String message) {
                ShowToast.shortTime(message);
                enableStampOperation();
            }
        });
    }

    private void sendRequestWithResultToStamp() {
        // Builds the record id from the digits of a random long, with the minus sign removed,
        // followed by the current milliseconds. For example, -4821 with 1000 ms gives "48211000".
        sealRecordId = String.valueOf(new Random().nextLong()).replace("-", "")
                + System.currentTimeMillis();

        recordIds.add(sealRecordId);

        LogUtil.d("---------sealRecordId" + sealRecordId);

        // Only single-stamp mode re-enables the button after each stamp. Series mode waits for
        // authorityTimes to reach 0 or for the server's nextAvailable "0".
        if (!isSeires) {
            enableStampOperation();
        }

        // Count limit: the displayed count drops and the stop button hides at 0. Time limit: once
        // outside the window, the device is locked, the stop button hidden and the stamp button
        // made unclickable.
        if (TextUtils.equals("COUNT_LIMIT", applyType)) {
            remainTimes--;
            tvTimes.setText(String.format(Locale.CHINA, "可申请授权: %d 次", remainTimes));
            if (remainTimes == 0) {
                ivStopStamp.setVisibility(View.GONE);
            }
        } else {
            if (!compareDate(startTime, endTime)) {
                new ControlUtil().lock();
                ivStopStamp.setVisibility(View.GONE);
                ShowToast.shortTime("用印已失效");
                ivStamp.setClickable(false);
            }
        }

        // The row is saved locally before the upload and keyed by sealRecordId. Only a successful
        // upload deletes it, so a failed report stays in seal_info.
        ContentValues contentValues = new ContentValues();
        contentValues.put("sealEquipSN", sn);
        contentValues.put("sealApplyId", sealApplyId);
        contentValues.put("longtitude", String.valueOf(longitude));
        contentValues.put("latitude", String.valueOf(latitude));
        contentValues.put("locationName", locationName);
        contentValues.put("applyType", applyType);
        // Holds remainTimes after this stamp's decrement, not the authorization size.
        contentValues.put("authorityTimes", String.valueOf(remainTimes));
        contentValues.put("resultUploadTime", "" + System.currentTimeMillis());
        contentValues.put("uniqueIdentifier", sealRecordId);
        contentValues.put("sealRecordId", sealRecordId);
        contentValues.put("company_code",SmartSeal.getInstance().getIp());
        contentValues.put("loc1", loc1);
        contentValues.put("loc2", loc2);
        contentValues.put("loc3", loc3);
        contentValues.put("loc4", loc4);

        DbControl.getInstance().insertData("seal_info", contentValues);
        Map<String, String> map = new HashMap<>();
        map.put("sealApplyId", sealApplyId);
        map.put("longtitude", String.valueOf(longitude));
        map.put("latitude", String.valueOf(latitude));
        map.put("city", city);
        map.put("locationName", locationName);
        map.put("loc1", loc1);
        map.put("loc2", loc2);
        map.put("loc3", loc3);
        map.put("loc4", loc4);
        // authorityTimes is sent only for count-limited applications; time-limited reports omit
        // it.
        if (TextUtils.equals("COUNT_LIMIT", applyType)) {
            map.put("authorityTimes", String.valueOf(remainTimes));
        }
        map.put("resultUploadTime", "" + System.currentTimeMillis());
        map.put("uniqueIdentifier", sealRecordId);
        map.put("sealRecordId", sealRecordId);
        try {
            postJsonEnqueue("/api/v1/sealApply/authority/result/report", map, new OkHttpUtil.NetCallBack() {
                @Override
                public void onSucceed(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String nextAvailable = jsonObject.optString("nextAvailable");
                        // Server answer "1" only shows a confirmation. Answer "0" locks the device
                        // and re-enables the button, ending series stamping. Any other value
                        // changes nothing. The local row is deleted even if the response is not
                        // valid JSON.
                        if (TextUtils.equals("1", nextAvailable)) {
                            ShowToast.shortTime("盖章结果已上报");
                        } else if (TextUtils.equals("0",nextAvailable)){
                            new ControlUtil().lock();
                            enableStampOperation();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DbControl.getInstance().deleteSealInfoByRecordId(map.get("sealRecordId"));
                }

                @Override
                public void onFailed(String message) {
                    // On upload failure the device is locked and the local row is kept.
                    ShowToast.shortTime("8026-" + message);
                    new ControlUtil().lock();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendRequestToRollbackStamp() {
        mProcessDialog.setTitle("正在回滚授权").showNormal();
        Map<String, String> map = new HashMap<>();
        map.put("sealRecordId", sealRecordId);
        map.put("rollbackKey", rollbackKey);

        postJsonEnqueue("/api/v1/sealRecord/rollback", map, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String response) {
                mProcessDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    remainTimes = Integer.parseInt(jsonObject.optString("remainTimes"));
                    if (recordIds.contains(sealRecordId)) {
                        recordIds.remove(sealRecordId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                enableStampOperation();
            }

            @Override
            public void onFailed(String message) {
                mProcessDialog.dismiss();
                ShowDialog.showSelectDialog(mContext, "回滚失败", "回滚失败，是否重试", "取消回滚将视为放弃本次用印", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendRequestToRollbackStamp();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enableStampOperation();
                    }
                });
            }
        });
    }

    private Double mlat, mlon;
    /**
     * Checks the fence only when the application has coordinates and GlobalData.fenceDistance is
     * not "0". It then compares the straight-line distance to that limit; with a limit of "500", a
     * distance of 620 counts as outside.
     */
    private boolean isOutsideFence() {
        if (mlat != null && mlon != null && !GlobalData.fenceDistance.equals("0")) {
            float distance = AMapUtils.calculateLineDistance(new LatLng(mlat, mlon), new LatLng(latitude, longitude));
            float fenceDistance = Float.parseFloat(GlobalData.fenceDistance);
            LogUtil.d("--------distance:" + distance);
            LogUtil.d("--------fenceDistance:" + fenceDistance);
            return distance > fenceDistance;
        } else {
            return false;
        }
    }

    /**
     * Reports the status without waiting; success and failure are only logged, and the flow goes
     * on regardless.
     */
    private void toReportSealStatus(String status) {
        Map<String,String> map = new HashMap<>();
        map.put("portableStatusName",status);
        map.put("sealApplyId",sealApplyId);
        postJsonEnqueue("/api/equip/status/update", map, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String response) {
                LogUtil.d("上报用印状态成功");
            }

            @Override
            public void onFailed(String message) {
                LogUtil.d("上报用印状态失败");
            }
        });
    }

    private void sendRequestWithResultToAlert(byte bytes) {
        Map<String, String> map = new HashMap<>();
        map.put("processId", sealApplyId);
        map.put("processFlag", "0");
        map.put("alarmMsg", String.format(Locale.CHINA, "非法用印 %x", bytes));

        postJsonEnqueue("/api/v1/equip/equipAlarm", map, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String response) {

            }

            @Override
            public void onFailed(String message) {

            }
        });
    }

    /**
     * Sends one alarm with processFlag "0" and the current SN. On failure it saves the same fields
     * locally with insertWarningData, using the locationName field for the location.
     */
    private void toUploadWarningData(final String processId, final String sealRecordId, final String alarmMsg, final String alarmTimeStart, final String alarmTimeEnd, final String latitude, final String longitude, String alarmLocation) {
        Map<String, String> map = new HashMap<>();
        map.put("processFlag", "0");
        map.put("ascSn", sn);
        map.put("processId", processId);
        map.put("uniqueIdentifier", sealRecordId);
        map.put("alarmMsg", alarmMsg);
        map.put("alarmTimeStart", alarmTimeStart);
        map.put("alarmTimeEnd", alarmTimeEnd);
        map.put("latitude", latitude);
        map.put("longitude", longitude);
        map.put("alarmLocation", alarmLocation);
        map.put("company_code", SmartSeal.getInstance().getIp());

        postJsonEnqueue("/api/v1/equip/equipAlarm",map, new OkHttpUtil.NetCallBack() {

            @Override
            public void onSucceed(String response) {


            }

            @Override
            public void onFailed(String message) {
                DbControl.getInstance().insertWarningData("0", sn, processId, sealRecordId, alarmMsg, alarmTimeStart, alarmTimeEnd, latitude, longitude, locationName);
            }
        });
    }

    private List<String> pList = new ArrayList<>();


    /**
     * Copies the preview frame and writes it as JPEG at quality 90 to a new path from
     * LocalImageHelper. It registers the file as a checked item with its URI and EXIF rotation,
     * recycles both bitmaps, and stores a type "2" row linking the photo to the current
     * sealRecordId. It then shows the file in the scroll view and restarts the preview. Any
     * exception is printed and skips the remaining steps, including the preview restart.
     */
    public void saveBitmap(Bitmap bitmap) {
        String filePath = LocalImageHelper.getInstance().setCameraImgPath();
        File mfile = new File(filePath);
        Bitmap mayTamperBitmap = bitmap;
        final Bitmap createBitmap = Bitmap.createBitmap(mayTamperBitmap, 0, 0, mayTamperBitmap.getWidth(), mayTamperBitmap.getHeight());
        try {
            try (FileOutputStream fileOutputStream = new FileOutputStream(mfile)) {
                createBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                fileOutputStream.flush();
            }

            Uri uri1;
            // From API 24 a content URI comes from FileProvider, whose authority string must match
            // the provider declared for the app; older versions use a plain file URI.
            if (Build.VERSION.SDK_INT >= 24) {
                uri1 = FileProvider.getUriForFile(mContext, "cn.jaltevex.smartSealForHS10.fileProvider", mfile);
            } else {
                uri1 = Uri.fromFile(mfile);
            }
            LocalImageHelper.LocalFile localFile = new LocalImageHelper.LocalFile();
            localFile.setPath(filePath);
            localFile.setThumbnailUri(uri1.toString());
            localFile.setOriginalUri(uri1.toString());
            localFile.setOrientation(getBitmapDegree(filePath));
            LocalImageHelper.getInstance().getCheckedItems().add(localFile);
            LocalImageHelper.getInstance().setResultOk(true);

            mayTamperBitmap.recycle();
            createBitmap.recycle();
            DbControl.getInstance().insertData("2", sealApplyId, SPUtil.getString("user_id"), sealRecordId, localFile.getPath());
            // The result flag was set just above, so this branch runs and clears it again.
            if (LocalImageHelper.getInstance().isResultOk()) {
                //清除result标记
                LocalImageHelper.getInstance().setResultOk(false);
                //处理选中图片
                List<LocalImageHelper.LocalFile> files = LocalImageHelper.getInstance().getCheckedItems();
                // Records how many files the scroll view already holds before the checked items
                // are added.
                LocalImageHelper.getInstance().setCurrentSize(imageScrollView.getFiles().size());
                imageScrollView.addFiles(files);
            }
            mPreview.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从指定路径中获取图片旋转的角度
     */
    private int getBitmapDegree(String filePath) {
        // EXIF orientations other than 90, 180 and 270, or an unreadable file, give 0 degrees.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 判断当前时间是否在时间段内
     */
    private boolean compareDate(String startTime, String endTime) {
        // The window is strict: now must be after the start and before the end, so a time equal to
        // either bound returns false, as does an unparsable string.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);//设置日期格式
        try {
            Date startDate = df.parse(startTime);
            Date endDate = df.parse(endTime);
            Date dateNow = new Date();
            if (dateNow.getTime() < endDate.getTime() && dateNow.getTime() > startDate.getTime()) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    private String macAddress;

    //高德定位初始化
    private String city = null;//城市名
    private String locationName = null;
    private Double longitude = null;
    private Double latitude = null;
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    /**
     * A successful fix fills in every location field. A failed fix sets 0.0 coordinates and empty
     * names, which pass the SN branch's null check and give a fence distance measured from 0,0.
     */
    private AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    longitude = aMapLocation.getLongitude();//获取经度
                    latitude = aMapLocation.getLatitude();//获取纬度
                    city = aMapLocation.getCity();//城市信息
                    loc1 = aMapLocation.getProvince();//省信息
                    loc2 = aMapLocation.getCity();//城市信息
                    loc3 = aMapLocation.getDistrict();//城区信息
                    loc4 = aMapLocation.getStreet();//街道信息
                    locationName = aMapLocation.getAddress();//位置描述
                } else {
                    //定位失败
                    longitude = 0.0;
                    latitude = 0.0;
                    city = "";
                    loc1 = "";
                    loc2 = "";
                    loc3 = "";
                    loc4 = "";
                    locationName = "";
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }

        }
    };

    //初始化定位
    private void initLocation() {
        //初始化client
        if (mLocationClient == null) {
            // The client is created once and keeps the shared option object. The listener is set
            // again on each start because onStop unregisters it.
            mLocationClient = new AMapLocationClient(mContext);
            mLocationClient.setLocationOption(getAMapDefaultLocationOption());
        }
        //设置定位回调监听
        mLocationClient.setLocationListener(aMapLocationListener);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * 获取一个默认的定位参数配置实例
     */
    public AMapLocationClientOption getAMapDefaultLocationOption() {
        //声明一个AMapLocationClientOption对象
        if (mLocationOption == null) {
            // Uses high-accuracy mode with address data, which is needed for locationName and loc1
            // to loc4. It updates every 3000 ms, so coordinates stay current while the screen is
            // shown.
            mLocationOption = new AMapLocationClientOption();
            //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //获取地址描述数据
            mLocationOption.setNeedAddress(true);
            //设置定位间隔
            mLocationOption.setInterval(3000);
            //设置退出时是否结束定位进程
            mLocationOption.setKillProcess(true);
        }

        return mLocationOption;

    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume. Cancelling the system prompt finishes the activity through
        // onActivityResult.
        if (!BlueToothScanUtil.isBlueToothOpened()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, OPEN_BLUE_DIALOG);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case OPEN_BLUE_DIALOG:
                if (resultCode == Activity.RESULT_CANCELED) {
                    mActivity.finish();
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Location runs from onStart to onStop, so coordinates update only while the fragment is
        // visible.
        initLocation();
    }

    @Override
    public void onStop() {
        super.onStop();
        mLocationClient.unRegisterLocationListener(aMapLocationListener);
        if(mLocationClient != null){
            if(mLocationClient.isStarted()){
                mLocationClient.stopLocation();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the location client and the receiver. Sessions with automatic photos then start
        // UploadImageService.
        mLocationClient.onDestroy();
        mContext.unregisterReceiver(bluetoothReceiver);
        if (isAutoPicture){
            mContext.startService(new Intent(getActivity(), UploadImageService.class));
        }
    }

    @Override
    public void onStopped(boolean isFailed) {
        // Called when a device search ends. It closes both dialogs and shows a toast only if the
        // connection failed.
        mProcessDialog.dismiss();
        blueToothConnectDialog.dismiss();
        if (isFailed) {
            ShowToast.shortTime("8027-连接设备失败");
        }
    }
}
