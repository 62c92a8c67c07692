/*
 * Base activity for the app's screens that also drives the seal device's connection handshake and
 * Bluetooth firmware upgrade. For a fixed list of screen types, onCreate builds the upgrade dialog
 * and registers a receiver. In that receiver a connect broadcast triggers a version query, the
 * parsed version reply triggers a server check, and later device replies step through key
 * initialisation, time sync and packet-by-packet firmware transfer. Server callbacks and device
 * replies share the key fields and the update state held here, and a static semaphore lets only
 * one key fetch or work-key sync be pending at a time across all instances. Every HTTP call is
 * tagged with this instance's hash so onDestroy can cancel it.
 */
package cn.jaltevex.smartSealForHS10.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.bean.VersionStateData;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.constants.UrlConstants;
import cn.jaltevex.smartSealForHS10.service.BluetoothLeService;
import cn.jaltevex.smartSealForHS10.utils.BlueToothScanUtil;
import cn.jaltevex.smartSealForHS10.utils.ControlUtil;
import cn.jaltevex.smartSealForHS10.utils.FileMD5Util;
import cn.jaltevex.smartSealForHS10.utils.FileUtil;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.ParseBluetoothData;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowDialog;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;
import cn.jaltevex.smartSealForHS10.view.BaseDialog;
import cn.jaltevex.smartSealForHS10.view.ProcessDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Semaphore;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses inherit lifecycle flags, two progress dialogs, tagged request helpers and, for the
 * listed screen types, the firmware-update receiver. Each instance is added to AtyManager in
 * onCreate and removed in onDestroy.
 */
@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {
    /**
     * Both context fields are set to this in onCreate, so they are null before it runs.
     */
    public Context mContext;
    protected Activity mActivity;

    /**
     * 表示Activity是否可见
     */
    protected boolean isVisible;

    /**
     * 表示Activity是否已经调用onDestroy方法
     */
    protected boolean isDestroy;


    /**
     * Computed once when the class loads. The firmware download is always written as "seal_firm"
     * inside this folder, replacing any earlier file.
     */
    public final static String DOWNLOAD_FIRM_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/cn.jaltevex.seal.phone/download/firmware/";
    /**
     * Created in onCreate along with blueToothConnectDialog; they are two separate dialog
     * instances.
     */
    public ProcessDialog mProcessDialog;
    protected ProcessDialog blueToothConnectDialog;
    /**
     * Only dealWithUpdate creates the lock, so it stays null on screens outside the update list.
     * Every use checks for null and checks isHeld before acquiring or releasing.
     */
    protected PowerManager.WakeLock wakeLock;
    /**
     * Packet counter returned by the ControlUtil update calls. It is passed to updateVersion2 to
     * match each device acknowledgement, and the transfer counts as finished when it equals
     * controlUtil.sumDataBlock.
     */
    protected int packageNo;

    /**
     * The dialog and its views exist only after dealWithUpdate, so updateHandler and
     * chooseUpdateMethod depend on that setup having run.
     */
    private BaseDialog versionDialog;
    private TextView tvUpdateHint, tvUpdateTitle, beginUpdate, cancelUpdate;
    private LinearLayout llUpdateTop, llUpdateTitle;
    private ImageView imgUpdateTop;
    /**
     * Filled from the newVersion response in checkFirmWareUpdate and read later by
     * chooseUpdateMethod, once the time-sync reply arrives. Until then hasNewVersion is null, and
     * a switch on a null String throws NullPointerException, so the version check must succeed
     * first.
     */
    private String hasNewVersion, url, md5CodeFromServer;
    //http请求的唯一标识
    private String imei = null;
    /**
     * The request identifier is imei followed by the millisecond clock. It is rebuilt before each
     * getEnqueue and postJsonEnqueue, and it stays empty until fetchGlobalCode gets past its
     * permission check.
     */
    private String globalCode = "";
    /**
     * Keys shared between steps. fetchMKeyForInit clears them; the acquireMkey, acquireKey and
     * workKey responses fill them; and the verifyMkey calls send them back to the server.
     */
    private String firstMKey, secondMKey, firstWKey, secondWKey;
    private String initialStatus;
    /**
     * These fields are read here but never assigned in this class. checkVersion scans with
     * macAddress, and every version, key and time request sends sn.
     */
    public String macAddress, sn;
    /**
     * checkFirmWareUpdate replaces this with an instance built for the detected protocol version.
     * The upgrade transfer and packet counting use this field, so the replacement must happen
     * before an upgrade starts.
     */
    public ControlUtil controlUtil = new ControlUtil();
    public BlueToothScanUtil blueToothScanUtil;
    /**
     * One permit shared by every BaseActivity instance. tryAcquire makes a second fetchMKeyForInit
     * or syncTimeV2 call return at once while a request is pending, instead of waiting. Both
     * network callbacks release the permit.
     */
    private static final Semaphore mutex = new Semaphore(1);
    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Hides the header area and both buttons while downloading, so no second
                    // download can be started from the dialog.
                    llUpdateTop.setVisibility(View.GONE);
                    llUpdateTitle.setBackgroundResource(R.drawable.bg_white_corner_top);
                    tvUpdateTitle.setTextColor(Color.BLACK);
                    beginUpdate.setVisibility(View.GONE);
                    cancelUpdate.setVisibility(View.GONE);
                    tvUpdateHint.setText("下载固件文件中...");
                    break;
                case 2:
                    tvUpdateHint.setText("固件升级中...");
                    break;
                case 3:
                    tvUpdateHint.setText("固件升级失败，请关闭重新连接设备");
                    tvUpdateTitle.setText("升级失败");
                    // On the failure and success cases the OK button is shown again but rebound to
                    // only close the dialog.
                    beginUpdate.setVisibility(View.VISIBLE);
                    beginUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            versionDialog.dismiss();
                        }
                    });
                    break;
                case 4:
                    tvUpdateHint.setText("固件升级成功，点击确认返回主页");
                    tvUpdateTitle.setText("升级成功");
                    beginUpdate.setVisibility(View.VISIBLE);
                    beginUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            versionDialog.dismiss();
                        }
                    });
                    break;
                case 5:
                    tvUpdateHint.setText("固件下载失败，请联系管理员");
                    tvUpdateTitle.setText("升级失败");
                    beginUpdate.setVisibility(View.VISIBLE);
                    beginUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            versionDialog.dismiss();
                        }
                    });
                    break;
                case 6:
                    tvUpdateHint.setText("文件校验失败，请重试");
                    tvUpdateTitle.setText("升级失败");
                    beginUpdate.setVisibility(View.VISIBLE);
                    beginUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A checksum failure also drops the Bluetooth link and goes back to
                            // LoginActivity, finishing this screen.
                            versionDialog.dismiss();
                            BluetoothLeService.disconnect();
                            startActivity(new Intent(mContext, LoginActivity.class));
                            finish();
                        }
                    });
                    break;
                default:
            }
        }
    };

    /**
     * Registered only by dealWithUpdate, so only the screen types listed in onCreate receive these
     * broadcasts.
     */
    protected BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Broadcasts are ignored between onStop and the next onStart, so among several
            // registered activities only a visible one reacts.
            if (!isVisible) {
                return;
            }
            if ("com.seal.le.ACTION_GATT_HARDWARE_CONNECTED".equals(action)) {
                // The connect flag is set first, so checkVersion asks the device for its version
                // instead of starting a new scan.
                GlobalData.isConnect = true;
                checkVersion();
            } else if ("com.seal.le.ACTION_DATA_AVAILABLE".equals(action)) {
                byte[] data = intent.getByteArrayExtra("com.seal.le.EXTRA_DATA");
                // The branches are tested in order: version reply, update replies, update
                // failures, time sync, and last the init replies. A packet goes to the first
                // predicate that matches it.
                if (ParseBluetoothData.isCheckVersion(data)) {
                    LogUtil.d("Bluetooth Firm Update Visible:" + isVisible);
                    if (isVisible) {
                        VersionStateData versionStateData = ParseBluetoothData.parseVersion(data);
                        if (versionStateData != null) {
                            String version = versionStateData.getFirmwareVersion();
                            initialStatus = versionStateData.getInitialStatus();
                            // Only version strings beginning "02" or "03" select the V2 protocol.
                            // For example, a version beginning "03" sets versionV2 true and one
                            // beginning "01" sets it false.
                            GlobalData.versionV2 = version.startsWith("02") || version.startsWith("03");
                            GlobalData.selfCheckStatus = "0";
                            checkFirmWareUpdate(version);
                        }
                    }
                } else if (ParseBluetoothData.updateVersion(data) == 0) {
                    packageNo = controlUtil.updateVersion2();
                } else if (ParseBluetoothData.updateVersion(data) == 1) {
                    updateHandler.sendEmptyMessage(3);
                } else if (ParseBluetoothData.updateVersion2(data, packageNo)) {
                    if (wakeLock != null && !wakeLock.isHeld()) {
                        // 600000 ms is ten minutes; the lock releases itself after that even if no
                        // end reply arrives.
                        wakeLock.acquire(600000);
                    }
                    packageNo = controlUtil.updateVersion3();
                    LogUtil.e("Update Firmware:" + controlUtil.sumDataBlock + "<-" + packageNo);
                    // For example, with sumDataBlock 120, the acknowledgement that brings
                    // packageNo to 120 shows the success state and releases the wake lock.
                    if (controlUtil.sumDataBlock == packageNo) {
                        updateHandler.sendEmptyMessage(4);
                        if (wakeLock != null && wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                    }
                } else if (ParseBluetoothData.updateVersion3(data)) {
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                } else if (ParseBluetoothData.updateVersion2Fail(data)) {
                    // A failed packet is handed to retrainUpdate; packageNo is left unchanged.
                    controlUtil.retrainUpdate();
                } else if (ParseBluetoothData.updateVersion3Fail(data)) {
                    updateHandler.sendEmptyMessage(3);
                } else if (ParseBluetoothData.isSycTime(data)) {
                    // After a successful time sync, V2 devices first report the work keys to the
                    // server and then choose the update path; V1 devices choose it directly.
                    if (ParseBluetoothData.parseSyncTime(data)) {
                        GlobalData.selfCheckStatus = "0";
                        if (GlobalData.versionV2) {
                            feedbackToServerAndChooseUpdateMethod();
                        } else {
                            chooseUpdateMethod();
                        }
                    } else {
                        LogUtil.e("sync time failed");
                        // Clearing isConnecting lets a later syncTimeV2 call send connect again
                        // after the keys are re-fetched.
                        GlobalData.isConnecting = false;
                        LogUtil.d("-----------------自动重置key------------------");
                        //同步时间失败，重新获取管理key
                        fetchMKeyForInit();
                    }
                } else if (!(BaseActivity.this instanceof BluetoothListActivity)) {
                    if (ParseBluetoothData.isInit(data)) {
                        // 0 starts V1 time sync, 1 reports keys and fetches all four keys for
                        // first-time auth, and 2 reports keys and syncs V2 time. Any other value
                        // shows a dialog whose confirm button disconnects.
                        int initWhich = ParseBluetoothData.parseInit(data);
                        if (initWhich == 0) {
                            //V1版本
                            syncTimeV1();
                        } else if (initWhich == 1) {
                            //V2版本初次认证
                            feedbackToServerAndFetchFourKey();
                        } else if (initWhich == 2) {
                            //V2版本常规认证
                            feedbackToServerAndSyncTime();
                        } else {
                            ShowDialog.showConfirmDialog(mContext, "连接失败", "请重启设备后尝试连接", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BluetoothLeService.disconnect();
                                }
                            });
                        }
                    }
                }
            } else if ("com.seal.le.ACTION_DEVICE_UPLEVEL_FAILED".equals(action)) {
                updateHandler.sendEmptyMessage(3);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mContext = this;
        mActivity = this;
        isDestroy = false;
        mProcessDialog = new ProcessDialog(this);
        blueToothConnectDialog = new ProcessDialog(this);
        // Registers the instance with AtyManager; onDestroy removes it again.
        AtyManager.INSTANCE.addActivity(this);
        // Only these screen types build the update dialog and register updateReceiver. onDestroy
        // unregisters using the same list, so both lists must match, or unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered.
        if (BaseActivity.this instanceof MainTabsActivity ||
                BaseActivity.this instanceof BluetoothListActivity ||
                BaseActivity.this instanceof StampActivity || BaseActivity.this instanceof StampTimeLimitActivity ||
                BaseActivity.this instanceof SealChangeTipsActivity || BaseActivity.this instanceof BossModeActivity
                || BaseActivity.this instanceof BossModeDetailActivity || BaseActivity.this instanceof BugReportActivity
                || BaseActivity.this instanceof ClamentTakeOutGuideActivity) {
            dealWithUpdate();
        }
        // Runs before the scan helper is built. If permission is missing it leaves globalCode
        // empty, and onStart retries.
        fetchGlobalCode();
        blueToothScanUtil = new BlueToothScanUtil(mContext);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    private void fetchGlobalCode() {
        // Without READ_PHONE_STATE the method returns early, leaving imei null and globalCode
        // empty.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null) {
            // getDeviceId can return null. The check below then falls back to a random value.
            imei = telManager.getDeviceId();
        }
        if (imei == null) {
            //imei为空时用随机数代替
            Random random = new Random(System.currentTimeMillis());
            // Uses a generator seeded with the clock. Removing "-" makes a negative value
            // positive, so -482 becomes "482".
            imei = String.valueOf(random.nextLong()).replace("-", "");
        }
        // The identifier is the imei digits with the current millisecond count appended.
        globalCode = imei + System.currentTimeMillis();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isVisible = true;
        // Retries when the first attempt found no permission, for example after the user grants it
        // while the screen is stopped.
        if (TextUtils.isEmpty(globalCode)) {
            fetchGlobalCode();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Set again here although onStart follows onRestart and also sets it.
        isVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the activity as destroyed; subclasses can read it before touching views from late
        // callbacks.
        isDestroy = true;
        if (BaseActivity.this instanceof MainTabsActivity ||
                BaseActivity.this instanceof BluetoothListActivity ||
                BaseActivity.this instanceof StampActivity || BaseActivity.this instanceof StampTimeLimitActivity ||
                BaseActivity.this instanceof SealChangeTipsActivity || BaseActivity.this instanceof BossModeActivity ||
                BaseActivity.this instanceof BossModeDetailActivity || BaseActivity.this instanceof BugReportActivity
                || BaseActivity.this instanceof ClamentTakeOutGuideActivity) {
            unregisterReceiver(updateReceiver);
        }
        AtyManager.INSTANCE.removeActivity(this);
        // Cancels every pending request tagged with this instance's hash, so callbacks do not
        // reach a destroyed screen.
        OkHttpUtil.cancelCallWithTag("OkHttpCall_" + this.hashCode());
    }

    /**
     * Replaces whatever is in containerId. Passing skipBackStack true means Back will not return
     * to the previous fragment.
     */
    public void changeFragment(Fragment fragment, boolean skipBackStack, int containerId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!skipBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.replace(containerId, fragment);
        // Committing while allowing state loss avoids an exception after onSaveInstanceState, but
        // the change can be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = this.getSupportFragmentManager();
        // Back first pops fragments added with changeFragment, and finishes the activity only when
        // the back stack is empty.
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        } else {
            finish();
        }
    }

    /**
     * Refreshes globalCode but does not put it in the URL; only the POST helpers append it.
     */
    protected void getEnqueue(String url, OkHttpUtil.NetCallBack netCallBack) {
        globalCode = imei + System.currentTimeMillis();
        OkHttpUtil.getEnqueue(url, netCallBack,
                "OkHttpCall_" + this.hashCode());
    }

    protected void postJsonEnqueue(String url, Map<String, String> paramsMap,
                                   OkHttpUtil.NetCallBack netCallBack) {
        globalCode = imei + System.currentTimeMillis();
        // For example, "/a?x=1" becomes "/a?x=1&reqIdentifer=<code>" and "/a" becomes
        // "/a?reqIdentifer=<code>".
        url = url.contains("?") ? (url + "&reqIdentifer=" + globalCode) : (url + "?reqIdentifer="
                + globalCode);
        OkHttpUtil.postJsonEnqueue(
                url, paramsMap, netCallBack, "OkHttpCall_" + this.hashCode());
    }

    protected void postJsonEnqueueWithoutBaseUrl(String urlNoBase, Map<String, String> paramsMap,
                                                 OkHttpUtil.NetCallBack netCallBack) {
        // Appends the identifier the same way but reuses the current globalCode without rebuilding
        // it.
        urlNoBase = urlNoBase.contains("?") ? (urlNoBase + "&reqIdentifer=" + globalCode) : (urlNoBase + "?reqIdentifer="
                + globalCode);
        OkHttpUtil.postJsonEnqueueWithoutBaseUrl(
                urlNoBase, paramsMap, netCallBack, "OkHttpCall_" + this.hashCode());
    }

    protected void putJsonEnqueue(String url, Map<String, String> paramsMap,
                                  OkHttpUtil.NetCallBack netCallBack) {
        // The PUT and DELETE helpers add no identifier, only the cancel tag.
        OkHttpUtil.putJsonEnqueue(url, paramsMap, netCallBack, "OkHttpCall_" + this.hashCode());
    }

    protected void deleteJsonEnqueue(String url, Map<String, String> paramsMap,
                                     OkHttpUtil.NetCallBack netCallBack) {
        OkHttpUtil.deleteJsonEnqueue(
                url, paramsMap, netCallBack, "OkHttpCall_" + this.hashCode());
    }

    /**
     * 检查蓝牙连接是否成功，未连接，就连接
     */
    public void checkVersion() {
        // Before a connection, scans for the device at macAddress; once connected, sends the
        // version query whose reply comes back through updateReceiver.
        if (!GlobalData.isConnect) {
            blueToothScanUtil.setMacAddress(macAddress);
            blueToothScanUtil.startSearchBlueDevice();
        } else {
            controlUtil.checkVersion();
        }
    }

    /**
     * Sets up a partial wake lock, the non-cancelable upgrade dialog and the receiver. Because the
     * dialog cannot be cancelled, only its buttons close it.
     */
    private void dealWithUpdate() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
        }
        versionDialog = new BaseDialog(this);
        versionDialog.setContentView(View.inflate(mContext, R.layout.dialog_alert_firmware_update, null));
        versionDialog.setCancelable(false);
        beginUpdate = versionDialog.findViewById(R.id.tv_select_dialog_ok);
        cancelUpdate = versionDialog.findViewById(R.id.tv_select_dialog_cancel);
        tvUpdateHint = versionDialog.findViewById(R.id.tv_select_dialog_msg);
        tvUpdateTitle = versionDialog.findViewById(R.id.tv_edit_dialog_title);
        llUpdateTop = versionDialog.findViewById(R.id.ll_firmware_dialog_top);
        llUpdateTitle = versionDialog.findViewById(R.id.ll_edit_dialog_title);
        tvUpdateTitle.setText("固件升级");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.seal.le.ACTION_GATT_HARDWARE_CONNECTED");
        intentFilter.addAction("com.seal.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.seal.le.ACTION_DEVICE_UPLEVEL_FAILED");
        registerAppReceiver(updateReceiver, intentFilter);
    }

    /**
     * Registers a receiver of the app's own broadcasts. From Android 13 a runtime receiver takes an
     * export flag; RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out.
     */
    protected void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    public void checkFirmWareUpdate(final String version) {
        // A new ControlUtil is built for the protocol just detected; it replaces the field used by
        // the upgrade transfer.
        controlUtil = new ControlUtil(GlobalData.versionV2);
        //检查固件是否更新
        LogUtil.d("Bluetooth Firm Update Check");
        Map<String, String> params = new HashMap<>();
        params.put("flag", "0");
        params.put("firmwareVersion", version);
        params.put("equipSn", sn);
        // ascSn is sn read as hex bytes and converted back with bytesToSn.
        params.put("ascSn", ParseBluetoothData.bytesToSn(ControlUtil.hexStr2Bytes(sn)));
        postJsonEnqueue("/api/v1/equip/embedAndFirmware/newVersion", params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String response) {
                try {
                    JSONObject resultObj = new JSONObject(response);
                    String newVersion = resultObj.optString("firmwareVersion");
                    // The dialog text is set now but shown only later, if hasNewVersion turns out
                    // to be "1".
                    tvUpdateTitle.setText("固件升级");
                    tvUpdateHint.setText(String.format(Locale.CHINA, "• 旧版本：%s\n\n• 新版本：%s\n\n• 检测到新固件，为保证设备正常使用，\n   需立即升级，点击确定开始升级\n", version, newVersion));
                    hasNewVersion = resultObj.optString("firmhasNewVersion");
                    url = resultObj.optString("firmdownloadUrl");
                    md5CodeFromServer = resultObj.optString("fileMD5");
                    // On the device list screen, V2 asks the device for its SN and V1 syncs time.
                    // On other screens the repair and key flags pick the step.
                    if (BaseActivity.this instanceof BluetoothListActivity) {
                        if (GlobalData.versionV2) {
                            controlUtil.getSN();
                        } else {
                            syncTimeV1();
                        }
                    } else {
                        if (GlobalData.versionV2) {
                            String isRepair = resultObj.optString("resetRepairKey");
                            String isResetKey = resultObj.optString("resetKey");
                            String equipType = resultObj.optString("equipType");
                            // resetRepairKey "1" with equipType "0" cannot be recovered over
                            // Bluetooth, so a dialog disconnects. Other types re-fetch the
                            // management key, as does resetKey "1"; otherwise V2 time sync runs.
                            if (TextUtils.equals("1", isRepair)) {
                                if (TextUtils.equals("0", equipType)) {
                                    ShowDialog.showConfirmDialog(mContext, "恢复工作模式", "检测到固件当前处于维修模式\n但设备无法通过蓝牙恢复\n请使用章盾进行恢复", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            BluetoothLeService.disconnect();
                                        }
                                    });
                                } else {
                                    fetchMKeyForInit();
                                }
                            } else {
                                if (TextUtils.equals("1", isResetKey)) {
                                    fetchMKeyForInit();
                                } else {
                                    syncTimeV2();
                                }
                            }
                        } else {
                            syncTimeV1();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {
                // A failed version check disconnects, because the next step cannot be chosen
                // without the response.
                ShowToast.shortTime("818-" + error);
                BluetoothLeService.disconnect();
            }
        });
    }


    /**
     * Sends the server's "sysDatime" value to the device. If that request fails, it falls back to
     * the argument-less sycTime.
     */
    public void syncTimeV1() {
        getEnqueue("/api/v1/public/sysDatetime", new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String sysTime = jsonObject.getString("sysDatime");
                    new ControlUtil(false).sysServerTime(sysTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {
                ShowToast.shortTime("819-获取服务器时间失败");
                new ControlUtil(false).sycTime();
            }
        });
    }


    protected void fetchMKeyForInit() {
        try {
            // Returns at once if another key fetch or work-key sync holds the permit.
            if (!mutex.tryAcquire()) {
                return;
            }
            // The keys are cleared so a later verifyMkey reports only what this round fetched.
            firstMKey = "";
            secondMKey = "";
            firstWKey = "";
            secondWKey = "";
            HashMap<String, String> params = new HashMap<>();
            params.put("equipActualSn", sn);
            postJsonEnqueue("/api/v1/public/equip/secretKeyManage/acquireMkey", params, new OkHttpUtil.NetCallBack() {
                @Override
                public void onSucceed(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        firstMKey = jsonObject.getString("firstMkey");
                        secondMKey = jsonObject.getString("secondMkey");
                        secondMKey = TextUtils.equals("02", initialStatus) ? secondMKey : secondMKey;
                        // Sends the management keys to the device through a fresh ControlUtil; the
                        // device's init reply then returns through updateReceiver.
                        new ControlUtil().init1(firstMKey, secondMKey, sn);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Released after the catch, so a parse failure still frees the permit.
                    mutex.release();
                }

                @Override
                public void onFailed(String error) {
                    ShowToast.shortTime("820-" + error);
                    mutex.release();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Init reply 1 path: reports all four current keys, then fetches the full key set.
     */
    protected void feedbackToServerAndFetchFourKey() {
        HashMap<String, String> params = new HashMap<>();
        params.put("equipActualSn", sn);
        params.put("firstMKey", firstMKey);
        params.put("secondMKey", secondMKey);
        params.put("firstWKey", firstWKey);
        params.put("secondWKey", secondWKey);
        postJsonEnqueue("/api/v1/public/equip/secretKeyManage/verifyMkey", params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String response) {
                fetchFourKeyForInit();
            }

            @Override
            public void onFailed(String error) {
                ShowToast.shortTime("821-" + error);
            }
        });
    }

    protected void fetchFourKeyForInit() {
        // Fetches the management and work keys for sn and sends them to the device through init2.
        getEnqueue(String.format(Locale.CHINA, "/api/v1/acquireKey/%s", sn), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    firstMKey = jsonObject.getString("firstMKey");
                    secondMKey = jsonObject.getString("secondMKey");
                    firstWKey = jsonObject.getString("firstWKey");
                    secondWKey = jsonObject.getString("secondWKey");
                    new ControlUtil().init2(firstMKey, secondMKey, firstWKey, secondWKey, sn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {
                ShowToast.shortTime("822-" + error);
            }
        });
    }

    /**
     * Init reply 2 path: reports the keys, then runs V2 time sync.
     */
    protected void feedbackToServerAndSyncTime() {
        HashMap<String, String> params = new HashMap<>();
        params.put("equipActualSn", sn);
        params.put("firstMKey", firstMKey);
        params.put("secondMKey", secondMKey);
        params.put("firstWKey", firstWKey);
        params.put("secondWKey", secondWKey);
        postJsonEnqueue("/api/v1/public/equip/secretKeyManage/verifyMkey", params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String response) {
                syncTimeV2();
            }

            @Override
            public void onFailed(String error) {
                ShowToast.shortTime("823-" + error);
            }
        });
    }

    public void syncTimeV2() {
        try {
            if (!mutex.tryAcquire()) {
                return;
            }
            // Fetches the work keys and a server timestamp for sn.
            getEnqueue(String.format(Locale.CHINA, "/api/v1/workKey/%s", sn), new OkHttpUtil.NetCallBack() {
                @Override
                public void onSucceed(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        firstWKey = jsonObject.getString("firstWKey");
                        secondWKey = jsonObject.getString("secondWKey");
                        String timeStamp = jsonObject.getString("timeStamp");
                        // Connects only if no connect is pending and the keys are not already
                        // verified. Setting isConnecting first stops duplicate replies from
                        // sending connect twice.
                        if (!GlobalData.isConnecting && !GlobalData.isKeyVarify) {
                            GlobalData.isConnecting = true;
                            new ControlUtil().connect(firstWKey, secondWKey, sn, timeStamp);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mutex.release();
                }

                @Override
                public void onFailed(String error) {
                    ShowToast.shortTime("824-获取服务器时间失败");
                    // Without the work keys the session cannot go on, so the link is dropped and
                    // the permit freed.
                    BluetoothLeService.disconnect();
                    mutex.release();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports only the two work keys; on success it picks the update path.
     */
    private void feedbackToServerAndChooseUpdateMethod() {
        HashMap<String, String> params = new HashMap<>();
        params.put("equipActualSn", sn);
        params.put("firstWKey", firstWKey);
        params.put("secondWKey", secondWKey);
        postJsonEnqueue("/api/v1/public/equip/secretKeyManage/verifyMkey", params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String response) {
                chooseUpdateMethod();
            }

            @Override
            public void onFailed(String error) {
                ShowToast.shortTime("825-" + error);
            }
        });
    }

    private void feedbackToServerForRepair() {
        // Sends the repair-status confirmation for sn; both callbacks ignore the result.
        getEnqueue(String.format(Locale.CHINA, "/api/v1/affirmResetRepairStatus/%s", sn), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String response) {
            }

            @Override
            public void onFailed(String error) {

            }
        });
    }

    private void chooseUpdateMethod() {
        // "1" offers a Bluetooth upgrade, "2" requires another tool, and any other value means no
        // upgrade is needed.
        switch (hasNewVersion) {
            case "1":
                //检测到固件有新版本,更新固件
                versionDialog.show();
                beginUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //下载
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // A null file means updateFirmware has already posted message 5,
                                // so nothing more is posted here.
                                File file = updateFirmware(url);
                                if (file != null) {
                                    LogUtil.d("------------------server MD5 " + md5CodeFromServer);
                                    // The server MD5 string is compared with the local file's
                                    // digest; only an equal match starts the transfer.
                                    if (TextUtils.equals(md5CodeFromServer, FileMD5Util.getFileMD5(file))) {
                                        LogUtil.d("------------------local MD5 " + FileMD5Util.getFileMD5(file));
                                        updateHandler.sendEmptyMessage(2);
                                        // Starts the device transfer; the device's replies then
                                        // move through the update branches in updateReceiver.
                                        controlUtil.updateVersion(file);
                                    } else {
                                        LogUtil.d("------------------local MD5 " + FileMD5Util.getFileMD5(file));
                                        updateHandler.sendEmptyMessage(6);
                                    }
                                }
                            }
                        }).start();
                    }
                });
                cancelUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        versionDialog.dismiss();
                        // Cancelling the required upgrade also drops the Bluetooth link.
                        BluetoothLeService.disconnect();
                    }
                });
                break;
            case "2":
                //检测到固件有新版本，但是设备无法通过蓝牙升级，可使用章盾进行升级
                ShowDialog.showConfirmDialog(mContext, "固件升级", "检测到固件有新版本\n但设备无法通过蓝牙升级\n请使用章盾进行升级", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BluetoothLeService.disconnect();
                    }
                });
                break;
            default:
                //没有可升级的新版本
                if (GlobalData.versionV2) {
                    sendBroadcast(new Intent("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED"));
                } else {
                    ShowToast.shortTime("826-新版本不支持该固件,请联系管理员发布新固件");
                    BluetoothLeService.disconnect();
                }
                break;
        }
    }

    private File updateFirmware(String updateUrl) {
        // Runs on the download thread and posts the downloading state first.
        updateHandler.sendEmptyMessage(1);
        URL url = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fileOutputStream = null;
        File updateFile = null;
        try {

            // The root URL is added only for a "private" server type; otherwise updateUrl must
            // already be absolute.
            String root = TextUtils.equals(SPUtil.getString("server_type"), "private") ? UrlConstants.ROOTURL : "";
            String fullUrl = root + updateUrl;
            url = new URL(fullUrl);
            if (fullUrl.startsWith("https")) {
                // HTTPS connections get the socket factory built by OkHttpUtil.
                conn = (HttpsURLConnection) url.openConnection();
                ((HttpsURLConnection) conn).setSSLSocketFactory(OkHttpUtil.createSSLSocketFactory());
            } else {
                conn = (HttpURLConnection) url.openConnection();
            }
            conn.setRequestProperty("Authorization", SPUtil.getString("token"));
            // Waits 10 seconds to connect and 20 seconds between reads.
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(20 * 1000);
            conn.connect(); //连接至 URL 所引用的资源。
            int downLoadLength = 0;
            // Creates the download folder; the firmware file goes inside it.
            updateFile = FileUtil.createDirFile(mContext, DOWNLOAD_FIRM_PATH);
            File file = new File(updateFile, "seal_firm");
            if (file.exists()) {
                //删除本地已有的固件文件
                LogUtil.d("已存在固件删除:" + file.delete());
            }
            fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];

            // getContentLength returns -1 when the server sends no length. Since the byte count is
            // never negative, such a download is treated as failed.
            int contentLength = -1;
            is = conn.getInputStream();
            contentLength = conn.getContentLength();
            int length;
            while ((length = is.read(buffer)) != -1) {
                downLoadLength += length;
                fileOutputStream.write(buffer, 0, length);
            }
            LogUtil.d("固件下载长度:" + downLoadLength + ":" + contentLength);
            // For example, 40960 bytes read with a length header of 40960 returns the file. 40000
            // read against 40960 returns null and posts message 5.
            if (downLoadLength == contentLength) {
                updateFile = file;
            } else {
                updateFile = null;
                updateHandler.sendEmptyMessage(5);
            }
        } catch (Exception e) {
            e.printStackTrace();
            updateFile = null;
            updateHandler.sendEmptyMessage(5);
            BluetoothLeService.disconnect();
        } finally {
            // Closes the connection, input stream and file stream on every path; the output is
            // flushed before it is closed.
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return updateFile;
    }
}
