/*
 * Scans for one BLE device by MAC address with the startLeScan API and hands a match to
 * BluetoothLeService. startSearchBlueDevice checks the adapter and address, starts the scan and
 * arms a timeout. Scan results are posted to the main-looper handler, where the first matching
 * address ends the scan and starts the service; if the timeout fires first, it ends the scan with
 * the time-out flag. Both paths go through stopSearch, which clears isScanning and the pending
 * timeout, then posts the listener call to the main thread.
 */
package cn.jaltevex.smartSealForHS10.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.jaltevex.smartSealForHS10.service.BluetoothLeService;

/**
 * 按MAC地址搜索指定的蓝牙设备，搜索到后启动BluetoothLeService连接，搜索结束时回调StopSearchListener
 */
@SuppressWarnings("deprecation")
public class BlueToothScanUtil {

    //搜索超时时间
    private static final long SCAN_PERIOD = 10 * 1000;
    private Context context;
    private String macAddress;
    /**
     * Checked in each posted result and in the timeout, so only the first of them to run acts.
     */
    private boolean isScanning = false;
    private StopSearchListener stopSearchListener;
    /**
     * Bound to the main looper, so posted scan results, the timeout and listener calls all run
     * there in posting order.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public BlueToothScanUtil(Context context) {
        this.context = context;
    }

    /**
     * 蓝牙是否已打开
     */
    public static boolean isBlueToothOpened() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setStopSearchListener(StopSearchListener stopSearchListener) {
        this.stopSearchListener = stopSearchListener;
    }

    /**
     * 开始搜索，找到设备或超时后停止；结果在主线程回调，所以搜索开始后再设置的监听也能收到
     */
    public void startSearchBlueDevice() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A missing adapter, disabled Bluetooth or an empty address ends the search at once with
        // isTimeOut true, without scanning.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled() || TextUtils.isEmpty(macAddress)) {
            LogUtil.d("Bluetooth Search:adapter off or no address " + macAddress);
            notifyStopped(true);
            return;
        }
        // Restarting during a scan stops the old scan first, so only one registration of
        // leScanCallback stays active.
        if (isScanning) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
        // Drops any earlier timeout, so a restart gets a full SCAN_PERIOD.
        handler.removeCallbacks(timeoutRunnable);
        isScanning = true;
        LogUtil.d("Bluetooth Search:" + macAddress);
        // If the system refuses to start the scan, the search ends as a timeout.
        if (!bluetoothAdapter.startLeScan(leScanCallback)) {
            stopSearch(true);
            return;
        }
        // timeoutRunnable ends the scan 10000 ms after it starts, unless a match arrives first.
        handler.postDelayed(timeoutRunnable, SCAN_PERIOD);
    }

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            // Posting moves the address check onto the main looper, where isScanning is also
            // checked by the timeout.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Results still queued when the scan stopped are dropped by the isScanning
                    // check; the address comparison ignores case, so aa:bb matches AA:BB.
                    if (!isScanning || !bluetoothDevice.getAddress().equalsIgnoreCase(macAddress)) {
                        return;
                    }
                    LogUtil.d("Bluetooth Search Found:" + bluetoothDevice.getAddress());
                    // The scan stops before the service starts, and the listener receives false.
                    stopSearch(false);
                    //搜索到设备，启动服务进行连接
                    Intent intent = new Intent(context, BluetoothLeService.class);
                    intent.putExtra("DEVICE_ADDRESS", bluetoothDevice.getAddress());
                    // The matched address reaches BluetoothLeService as the DEVICE_ADDRESS extra.
                    context.startService(intent);
                }
            });
        }
    };

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isScanning) {
                LogUtil.d("Bluetooth Search:time out");
                stopSearch(true);
            }
        }
    };

    private void stopSearch(boolean isTimeOut) {
        // The flag is cleared first, so any result posted after this point is ignored.
        isScanning = false;
        // Cancels the pending timeout, so a match is not followed by a second onStopped(true).
        handler.removeCallbacks(timeoutRunnable);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
        notifyStopped(isTimeOut);
    }

    private void notifyStopped(final boolean isTimeOut) {
        // Posted rather than called directly, so the listener runs on the main thread even when
        // startSearchBlueDevice ends the search early.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A listener set after the stop but before this post runs still gets the call; if
                // none is set, the result is dropped.
                if (stopSearchListener != null) {
                    stopSearchListener.onStopped(isTimeOut);
                }
            }
        });
    }

    /**
     * 搜索停止的回调
     */
    public interface StopSearchListener {
        /**
         * @param isTimeOut true：未找到设备（超时或蓝牙不可用）
         */
        void onStopped(boolean isTimeOut);
    }
}
