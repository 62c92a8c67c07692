/*
 * Runs once per app process at startup and prepares shared state before any screen opens. onCreate
 * first stores the instance and the screen metrics. It then starts the image helper, the map, push
 * and logging SDKs, and picks the server root URL from saved settings. It also registers a
 * receiver that clears the seal connection flags on a disconnect broadcast, then sets up crash
 * logging and the X5 web environment. getIp and changeIp read and write the same saved
 * "ip_address" value that the private-server branch of onCreate uses.
 */
package cn.jaltevex.smartSealForHS10.application;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.pelveno.localalbum.common.LocalImageHelper;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.constants.UrlConstants;
import cn.jaltevex.smartSealForHS10.utils.CrashHandler;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;

import com.amap.api.services.core.ServiceSettings;
import com.igexin.sdk.PushManager;
import com.tencent.smtt.sdk.QbSdk;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * 全局的Application
 */
public class SmartSeal extends MultiDexApplication {

    /**
     * Set at the start of onCreate, so getInstance returns null for any caller that runs before
     * that point.
     */
    private static SmartSeal application;
    /**
     * The four screen fields are written only by getDisplayMetrics, which this class calls once
     * from onCreate, so they hold the values seen at process start.
     */
    public static int screenHeight;
    public static int screenWidth;
    public static float screenDensity;
    public static float scaledDensity;
    /**
     * Passed with APP_KEY to MiPushClient.registerPush, which happens only when shouldInit reports
     * the main process.
     */
    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    public static SmartSeal getInstance() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before every other step, so code started by the SDK and helper calls below can
        // already reach the application through getInstance.
        application = this;
        getDisplayMetrics();
        LocalImageHelper.init(application);
        // Tells the map services SDK that the privacy notice was included and shown, and then that
        // the user agreed, before later code uses it.
        ServiceSettings.updatePrivacyShow(this, true, true);
        ServiceSettings.updatePrivacyAgree(this, true);
        PushManager.getInstance().initialize(this);
        // onCreate runs in every process of the app, so this check limits push registration to the
        // process whose pid and name match the main process.
        if (shouldInit()) {
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
        }
        // Sends the push SDK's log output to Logcat under the fixed tag "smartseal"; setTag does
        // nothing, so a tag the SDK asks for is dropped.
        Logger.setLogger(this, new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d("smartseal", content, t);
            }

            @Override
            public void log(String content) {
                Log.d("smartseal", content);
            }
        });
        // TextUtils.equals is null-safe, so a server_type that was never saved and comes back as
        // null takes the public branch rather than throwing.
        if (TextUtils.equals("private",SPUtil.getString("server_type"))){
            UrlConstants.ROOTURL = "" + getIp();
        }else {
            // The chained assignment gives ROOTURL and CLOUD_MAINTAIN_URL the same saved public
            // address, or the default when none is saved.
            UrlConstants.CLOUD_MAINTAIN_URL = UrlConstants.ROOTURL = SPUtil.getString("cloud_address_public","https://portal.example");
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.seal.le.ACTION_GATT_DISCONNECTED");//蓝牙断开
        // The overload that takes an export flag exists from API 33. RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts sent from within this app, and older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver,intentFilter);
        }
        //崩溃日志收集
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        // The null callback means the result of X5 initialization is not reported back here.
        QbSdk.initX5Environment(this,null);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before onCreate, so that classes stored in secondary dex
        // files can be loaded on devices without native multidex support.
        MultiDex.install(this);
    }

    /**
     * Copies the current display metrics. Width and height are in pixels, density is the
     * dp-to-pixel factor, and scaledDensity also includes the user's font-size setting.
     */
    private void getDisplayMetrics() {
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.density;
        scaledDensity = dm.scaledDensity;
    }

    public String getIp() {
        return SPUtil.getString("ip_address");
    }

    /**
     * Only saves the address: ROOTURL is set from it in onCreate alone within this class, so the
     * new value takes effect on the next startup with server_type "private".
     */
    public void changeIp(String ip) {
        SPUtil.setString("ip_address", ip);
    }

    /**
     * 获取用户手机信息，目前始终返回空字符串
     */
    public String getPhoneAndAppInfo() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        } else {
            TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            return "";
        }
    }

    /**
     * 判断当前是否为主进程，只在主进程中初始化小米推送SDK
     */
    private boolean shouldInit() {
        // Both the pid and the process name have to match. For example, a secondary process of the
        // same app has its own pid and a different name, so no entry matches and the method
        // returns false.
        ActivityManager am = ((ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE));
        // Some platform versions return null here when nothing is reported, so that case is
        // checked before the loop below.
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null) {
            return false;
        }
        String mainProcessName = this.getApplicationInfo().processName;
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo appProcess : processInfos) {
            if (appProcess.pid == myPid && mainProcessName.equals(appProcess.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reacts only to the GATT disconnect action and ignores all others. It sets all three
     * GlobalData connection flags to false so that other code sees the seal link as down and must
     * connect and verify again.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.seal.le.ACTION_GATT_DISCONNECTED".equals(action)){//蓝牙断开连接
                GlobalData.isConnecting = false;
                GlobalData.isKeyVarify = false;
                GlobalData.isConnect = false;
            }
        }
    };
}
