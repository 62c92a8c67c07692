/*
 * Base fragment that gives subclasses a context, two ProcessDialog instances and tagged HTTP
 * calls. onAttach stores the context and activity before onCreate builds the dialogs from that
 * context. Each request is sent with a tag built from this instance's hash code, so onDestroy can
 * cancel all of them together. JSON posts also carry a reqIdentifer query parameter made from a
 * cached device id plus the current time.
 */
package cn.jaltevex.smartSealForHS10.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.view.ProcessDialog;

import java.util.Map;
import java.util.Random;

/**
 * Fragment基类：与BaseActivity相同的上下文、加载弹窗和网络请求（请求随Fragment销毁而取消）
 */
public class BaseFragment extends Fragment {
    protected Context mContext;
    protected Activity mActivity;
    protected ProcessDialog mProcessDialog;
    protected ProcessDialog blueToothConnectDialog;
    //http请求的唯一标识
    private String imei = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    /**
     * This runs after onAttach, so mContext is already set when both dialogs are built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProcessDialog = new ProcessDialog(mContext);
        blueToothConnectDialog = new ProcessDialog(mContext);
    }

    /**
     * Uses the same tag string as getEnqueue and postJsonEnqueue, so every call those methods
     * started from this instance is cancelled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        OkHttpUtil.cancelCallWithTag("OkHttpCall_" + this.hashCode());
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    private String fetchGlobalCode() {
        // The id is resolved once per fragment instance; later calls reuse the cached value, and
        // only the time part changes.
        if (imei == null) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                if (telManager != null) {
                    imei = telManager.getDeviceId();
                }
            }
            if (imei == null) {
                //imei为空时用随机数代替
                Random random = new Random(System.currentTimeMillis());
                // Removing the minus sign keeps only digits, so -4821 becomes 4821; the generator
                // is seeded with the current time.
                imei = String.valueOf(random.nextLong()).replace("-", "");
            }
        }
        // For example, id 4821 at time 1000 gives 48211000; two calls in the same millisecond
        // produce the same code.
        return imei + System.currentTimeMillis();
    }

    /**
     * GET requests get no reqIdentifer parameter, only the cancel tag.
     */
    protected void getEnqueue(String url, OkHttpUtil.NetCallBack netCallBack) {
        OkHttpUtil.getEnqueue(url, netCallBack, "OkHttpCall_" + this.hashCode());
    }

    @SuppressWarnings("unchecked")
    protected void postJsonEnqueue(String url, Map<String, ?> paramsMap,
                                   OkHttpUtil.NetCallBack netCallBack) {
        String globalCode = fetchGlobalCode();
        // Joins with & if the URL already has a query and starts one with ? otherwise, so /a?x=1
        // becomes /a?x=1&reqIdentifer= followed by the code.
        url = url.contains("?") ? (url + "&reqIdentifer=" + globalCode) : (url + "?reqIdentifer="
                + globalCode);
        // The cast is unchecked, and the same map object is handed to OkHttpUtil.
        OkHttpUtil.postJsonEnqueue(
                url, (Map<String, String>) paramsMap, netCallBack, "OkHttpCall_" + this.hashCode());
    }
}
