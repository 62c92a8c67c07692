/*
 * Holds one BLE GATT link to the seal and turns its notifications into app broadcasts.
 * onStartCommand calls initialize and then connect; the connection callback starts service
 * discovery, and findService locates the ffe1 characteristic under service ffe0. It then enables
 * notifications on that characteristic and, 500 ms later, broadcasts
 * ACTION_GATT_HARDWARE_CONNECTED. Incoming chunks are collected in storeList until a whole
 * 0x02…0x03 frame is present, then unescaped and sent out as ACTION_DATA_AVAILABLE with
 * EXTRA_DATA. The adapter, the GATT handle and the characteristic are static, so the static
 * writeValue and disconnect act on whichever connection this service opened last.
 */
package cn.jaltevex.smartSealForHS10.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.application.SmartSeal;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;
import cn.jaltevex.smartSealForHS10.utils.ControlUtil;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;
import cn.jaltevex.smartSealForHS10.utils.OkHttpUtil;
import cn.jaltevex.smartSealForHS10.utils.SPUtil;
import cn.jaltevex.smartSealForHS10.utils.ShowToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BluetoothLeService extends Service {

    /**
     * Prefix shared by every action string below, so receivers filter on the full constant names.
     */
    private final static String ACTION_LABEL = "com.seal.le";

    public final static String ACTION_GATT_CONNECTED = ACTION_LABEL + ".ACTION_GATT_CONNECTED";

    public final static String ACTION_GATT_HARDWARE_CONNECTED = ACTION_LABEL + ".ACTION_GATT_HARDWARE_CONNECTED";

    public final static String ACTION_GATT_DISCONNECTED = ACTION_LABEL + ".ACTION_GATT_DISCONNECTED";

    public final static String ACTION_GATT_SERVICES_DISCOVERED = ACTION_LABEL + ".ACTION_GATT_SERVICES_DISCOVERED";

    public static final String ACTION_DATA_AVAILABLE = ACTION_LABEL + ".ACTION_DATA_AVAILABLE";

    public static final String ACTION_DEVICE_LOW_POWER = ACTION_LABEL + ".ACTION_DEVICE_LOW_POWER";

    public static final String ACTION_DEVICE_UPLEVEL_FAILED = ACTION_LABEL + ".ACTION_DEVICE_UPLEVEL_FAILED";

    public static final String EXTRA_DATA = ACTION_LABEL + ".EXTRA_DATA";

    /**
     * The same characteristic is used both to receive notifications and, through writeValue, to
     * send commands.
     */
    public final static UUID UUID_NOTIFY = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    public final static UUID UUID_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");

    /**
     * Standard Client Characteristic Configuration descriptor; writing it tells the device to
     * start or stop sending notifications.
     */
    public final static UUID UUID_CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Static so that the static writeValue and disconnect can reach the adapter without a service
     * instance; set by initialize.
     */
    private static BluetoothAdapter mBluetoothAdapter;

    /**
     * Single shared GATT handle: connect replaces it, and a disconnect callback or close() closes
     * it and sets it back to null.
     */
    private static BluetoothGatt mBluetoothGatt;

    /**
     * Weak reference to the running service, so the static writeValue can send a broadcast without
     * keeping the service alive.
     */
    private static WeakReference<Context> weakReferenceContext;

    private BluetoothManager mBluetoothManager;

    /**
     * Guard against overlapping connect calls; connect sets it, and it is cleared by any
     * connection-state callback or by the 10 s timer.
     */
    public static boolean isConnecting;

    /**
     * Null until findService matches UUID_NOTIFY; writeValue uses it without a null check, so a
     * write must follow discovery.
     */
    public static BluetoothGattCharacteristic mNotifyCharacteristic;

    private final IBinder mBinder = new LocalBinder();

    /**
     * Scratch buffer for the unescaped frame; it is filled and emptied within a single
     * complete-frame pass.
     */
    private List<Byte> list = new ArrayList<>();

    /**
     * Raw bytes gathered across notifications until they form a whole frame; it is also cleared on
     * disconnect.
     */
    private List<Byte> storeList = new ArrayList<>();

    /**
     * Main-thread handler for the delayed broadcast, the toasts and the connect timeout; onDestroy
     * removes everything still pending.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 写入数据
     *
     * @param byteData 写入数据
     */
    public static void writeValue(byte[] byteData) {
        // With no live connection the write is dropped: the GlobalData flags are reset, a toast is
        // shown, and ACTION_DEVICE_UPLEVEL_FAILED is broadcast if the service still exists.
        if (mBluetoothGatt == null) {
            ShowToast.shortTime("8039-蓝牙异常断开，请尝试重新连接");
            GlobalData.isConnect = false;
            GlobalData.isConnecting = false;
            GlobalData.isKeyVarify = false;
            if (weakReferenceContext != null){
                Context context = weakReferenceContext.get();
                if (context != null){
                    LogUtil.d("Bluetooth Update Failed, I catch it");
                    Intent intentUpdate = new Intent(ACTION_DEVICE_UPLEVEL_FAILED);
                    context.sendBroadcast(intentUpdate);
                }
            }

            return;
        }
        mNotifyCharacteristic.setValue(byteData);
        mBluetoothGatt.writeCharacteristic(mNotifyCharacteristic);
    }

    /**
     * 断开连接
     */
    public static void disconnect() {
        // The GlobalData flags are reset on both paths, so callers see "not connected" even when
        // nothing was open.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            LogUtil.d("Bluetooth State:BluetoothAdapter not initialized");
            GlobalData.isConnect = false;
            GlobalData.isConnecting = false;
            GlobalData.isKeyVarify = false;
            return;
        }
        // This only requests the disconnect; closing and nulling the handle happen later in
        // onConnectionStateChange with STATE_DISCONNECTED.
        mBluetoothGatt.disconnect();
        GlobalData.isConnect = false;
        GlobalData.isConnecting = false;
        GlobalData.isKeyVarify = false;
    }

    /**
     * UUIDs are compared as strings, ignoring case. The search stops at the first match, and if
     * nothing matches, ACTION_GATT_HARDWARE_CONNECTED is never broadcast.
     */
    public void findService(List<BluetoothGattService> gattServices) {
        LogUtil.d("Bluetooth State:Service Count is:" + gattServices.size());
        for (BluetoothGattService gattService : gattServices) {
            LogUtil.d("Bluetooth State:suuid:" + gattService.getUuid().toString());
            LogUtil.d("Bluetooth State:suuid_service:" + UUID_SERVICE.toString());
            if (gattService.getUuid().toString().equalsIgnoreCase(UUID_SERVICE.toString())) {

                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                LogUtil.d("Bluetooth State:Characteristic Count is:" + gattCharacteristics.size());
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    LogUtil.d("Bluetooth State:cuuid:" + gattCharacteristic.getUuid().toString());
                    LogUtil.d("Bluetooth State:cuuid_notify:" + UUID_NOTIFY.toString());
                    if (gattCharacteristic.getUuid().toString().equalsIgnoreCase(UUID_NOTIFY.toString())) {
                        mNotifyCharacteristic = gattCharacteristic;
                        // The characteristic must be stored before notifications are enabled,
                        // because writeValue and later reads rely on it.
                        setCharacteristicNotification(gattCharacteristic, true);
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //延迟500ms后通知硬件已连接
                                broadcastUpdate(ACTION_GATT_HARDWARE_CONNECTED);
                            }
                        }, 500);
                        return;
                    }
                }
            }
        }
    }

    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * The device travels as the parcelable extra "BLUETOOTH_DEVICE" with the connect and
     * disconnect actions.
     */
    private void broadcastUpdate(final String action, BluetoothDevice device) {
        final Intent intent = new Intent(action);
        intent.putExtra("BLUETOOTH_DEVICE", device);
        sendBroadcast(intent);
    }

    /**
     * Appends each chunk to storeList and emits only once the buffer holds a whole frame; an empty
     * or null value, and a chunk that would start the buffer without the frame start 0x02, is
     * dropped without touching the buffer.
     */
    private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        byte[] toCheckData = characteristic.getValue();
        if (toCheckData == null || toCheckData.length <= 0 || storeList.isEmpty() && toCheckData[0] != (byte) 0x02) {
            return;
        }
        // Bytes are appended still escaped; decoding waits until the frame looks complete, because
        // a frame can be split across notifications.
        for (byte temp : toCheckData) {
            storeList.add(temp);
        }
        LogUtil.e("Bluetooth Receive Data:" + ControlUtil.bytesToHexString(toCheckData));
        // 帧以0x02开头、0x03结尾，0x10为转义字节
        if (storeList.get(0) == (byte) 0x02 && storeList.get(storeList.size() - 1) == (byte) 0x03 && isLast03(storeList)) {
            // Each 0x10 is dropped and the byte after it is copied literally, even if that byte is
            // 0x10, 0x02 or 0x03. Example: 02 41 10 03 03 becomes 02 41 03 03.
            int pIndex = 0;
            while (pIndex < storeList.size()) {
                if (storeList.get(pIndex) == (byte)0x10 && pIndex + 1 < storeList.size()) {
                    list.add(storeList.get(pIndex + 1));
                    pIndex += 2;
                }else {
                    list.add(storeList.get(pIndex));
                    pIndex ++;
                }
            }
            final byte[] data = new byte[list.size()];
            for (int i = 0; i < list.size(); i++) {
                data[i] = list.get(i);
            }
            LogUtil.e("Bluetooth Receive Final Data:" + ControlUtil.bytesToHexString(data));
            // Both buffers are emptied before the early returns below, so the low-power and
            // self-check frames do not leak into the next frame.
            list.clear();
            storeList.clear();

            // A fifth unescaped byte of 0xf9 takes the low-power path; such a frame is never
            // delivered as EXTRA_DATA.
            if (data.length > 4 && data[4] == (byte) 0xf9){
                broadcastUpdate(ACTION_DEVICE_LOW_POWER);
                //设备低电量，同时发送升级失败广播
                broadcastUpdate(BluetoothLeService.ACTION_DEVICE_UPLEVEL_FAILED);
                // This callback thread has no Looper, so the toast is posted to the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SmartSeal.getInstance(), "8040-信印电量过低,请充电", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }

            // A fifth byte of 0xed only raises a toast; nothing is broadcast for that frame.
            if (data.length > 4 && data[4] == (byte) 0xed){
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SmartSeal.getInstance(),"8041-自检出错",Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }

            // The delivered bytes still include the leading 0x02 and trailing 0x03; only the
            // escape bytes are removed.
            intent.putExtra(EXTRA_DATA, data);
            sendBroadcast(intent);
        } else {
            return;
        }

    }

    /**
     * 判断末尾的0x03前连续0x10的个数是否为偶数，即0x03未被转义
     */
    private boolean isLast03(List<Byte> list){
        // The loop counts consecutive 0x10 bytes going back from just before the last byte. For 02
        // 10 10 03 it finds two, an even count, so the 03 is a real end marker; for 02 10 03 it
        // finds one, so that 03 is data. The parameter list shadows the field of the same name.
        int indexStart = list.size() - 2;
        int step = 0;
        while (indexStart >= 0 && list.get(indexStart) == (byte) 0x10){
            step ++;
            indexStart --;
        }
        return step % 2 == 0;
    }

    /**
     * onBind hands this binder to bound clients; getService returns the running instance.
     */
    private class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * Android calls these methods on a binder thread, not the main thread, which is why the UI
     * work above goes through mainHandler.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            LogUtil.d("Bluetooth State:status=" + status + " NewStatus=" + newState);
            String intentAction;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                intentAction = ACTION_GATT_CONNECTED;
                broadcastUpdate(intentAction, gatt.getDevice());
                LogUtil.d("Bluetooth State:Connected to GATT server.");
                // discoverServices() is called inside the log expression, and only its boolean
                // result is logged; the services then arrive in onServicesDiscovered.
                LogUtil.d("Bluetooth State:Attempting to start service discovery:" + mBluetoothGatt.discoverServices());

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                intentAction = ACTION_GATT_DISCONNECTED;
                // The handle is closed and nulled on disconnect so writeValue and connect see no
                // stale connection, and a partial frame is dropped so the next link starts clean.
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                storeList.clear();
                broadcastUpdate(intentAction, gatt.getDevice());
                LogUtil.d("Bluetooth State:Disconnected from GATT server.");
            }
            // This runs for every state change, including states other than connected and
            // disconnected, so connect can be called again right after any callback.
            isConnecting = false;

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // If discovery fails, nothing is broadcast, so listeners never receive
            // ACTION_GATT_HARDWARE_CONNECTED.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtil.d("Bluetooth State:onServicesDiscovered received");
                findService(gatt.getServices());
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtil.d("Bluetooth State:OnCharacteristicRead");
                // Read results and notifications feed the same frame assembler, so bytes from
                // either source go into storeList.
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            LogUtil.d("Bluetooth State:OnCharacteristicChanged");
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic,
                                          int status) {
            // Write completions are only logged; no broadcast reports their status.
            LogUtil.d("Bluetooth State:OnCharacteristicWrite");
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogUtil.d("Bluetooth State:onDescriptorRead");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            LogUtil.d("Bluetooth State:onDescriptorWrite");
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            LogUtil.d("Bluetooth State:onReadRemoteRssi");
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            LogUtil.d("Bluetooth State:onReliableWriteCompleted");
        }
    };

    /**
     * Posts a failure report built from the saved user id and fixed type and description values.
     * Both callbacks are empty, so the result is ignored, and the request tag is built from this
     * service's hashCode.
     */
    public void toReportBug() {
        Map<String, String> params = new HashMap<>();
        params.put("id", SPUtil.getString("user_id"));
        params.put("failureType", "0");
        params.put("failureDescription", "自检出错");
        OkHttpUtil.postJsonEnqueue("/api/v1/public/failure/create", params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String data) {
            }

            @Override
            public void onFailed(String error) {
            }
        }, "OkHttpCall_" + hashCode());
    }

    /**
     * The BluetoothManager is cached after the first successful lookup, but the adapter is read
     * again on each call. A false result means the device has no usable Bluetooth.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                LogUtil.d("Bluetooth State:Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            LogUtil.d("Bluetooth State:Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * True means only that connectGatt was issued; the outcome arrives later in
     * onConnectionStateChange. Every early return clears isConnecting again so that a later call
     * can proceed.
     */
    public boolean connect(final String address) {
        if (isConnecting) {
            return false;
        }
        isConnecting = true;
        if (mBluetoothAdapter == null || address == null) {
            LogUtil.d("Bluetooth State:BluetoothAdapter not initialized or unspecified address.");
            isConnecting = false;
            return false;
        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            LogUtil.d("Bluetooth State:Device not found. Unable to connect.");
            isConnecting = false;
            return false;
        }
        // Any previous handle is closed first, so the service holds only one GATT client at a
        // time.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        // With autoConnect false, this makes a single direct connection attempt instead of waiting
        // in the background for the device.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        // 10秒后重置连接中状态
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isConnecting = false;
            }
        }, 10 * 1000);
        LogUtil.d("Bluetooth State:Trying to create a new connection.");
        return true;
    }

    /**
     * Releases the handle without broadcasting or changing the GlobalData flags; onUnbind and
     * onDestroy both call it.
     */
    public void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            LogUtil.d("Bluetooth State:BluetoothAdapter not initialized");
            return;
        }
        // Enabling locally only lets the app receive notifications; the descriptor write below is
        // what asks the device to send them. If the descriptor is missing, only the local step
        // takes effect.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID_CLIENT_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A connection starts only when the intent carries DEVICE_ADDRESS, and the foreground
        // notification is shown whatever connect returned.
        if (initialize()) {
            LogUtil.e("BluetoothLeService Started");
            if (intent != null && intent.getStringExtra("DEVICE_ADDRESS") != null) {
                String address = intent.getStringExtra("DEVICE_ADDRESS");
                boolean connectResult = connect(address);
                LogUtil.e("Bluetooth Address:" + address + "[Result]" + connectResult);
                //create channel
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(BluetoothLeService.this, "DEFAULT_CHANNEL" );
                // From Android 8.0 on, a notification needs a channel that already exists, with
                // the same id passed to the builder above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel("DEFAULT_CHANNEL", "DEFAULT", NotificationManager.IMPORTANCE_HIGH);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (manager != null) {
                        manager.createNotificationChannel(channel);
                    }
                }
                //start foreground service
                startForeground(1, notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                        .setTicker("蓝牙通信服务已启动")
                        .setContentTitle("\"信印\"蓝牙通信服务")
                        .setContentText("\"信印\"蓝牙通信服务")
                        .build());

            } else {
                LogUtil.e("Bluetooth Address:null");
            }
        } else {
            // onStartCommand runs on the main thread, which already has a Looper.
            ShowToast.shortTime("8042-该手机不支持蓝牙4.0");
        }
        // The base class decides the restart mode; on a restart with a null intent, the null check
        // above skips the connect.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding closes the GATT connection even if the service itself keeps running in the
        // started state.
        close();
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Setting this when the service is created lets the static writeValue broadcast its
        // failure once an instance exists.
        weakReferenceContext = new WeakReference<Context>(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        close();
        // Drops the pending delayed broadcast, toasts and timeout so that none of them runs after
        // the service is gone.
        mainHandler.removeCallbacksAndMessages(null);
    }
}
