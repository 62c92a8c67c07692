package sealdevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

/**
 * Stand-in for the seal, a Bluetooth LE device that can't be had here (a serial-over-BLE module
 * named HMSoft or JALTEVEX_MS with service FFE0 and one characteristic FFE1, written by the app and
 * notifying the answers). It plugs into Robolectric's Bluetooth shadows: switched on, it advertises
 * to the LE scans running on the phone's adapter, takes the GATT connection that the app opens to
 * its address, reads each frame the app writes and answers with the frame the app's parsers read
 * (notifying only once the app has enabled notifications in the client configuration descriptor),
 * and keeps its state: serial number, firmware, keys, lock and stamps, alarm, work, unlock (boss)
 * and repair modes, change-stamp mode, electronic lock. Answers and advertisements run on the main
 * looper, as Bluetooth callbacks reach an app a moment after the air.
 */
public class SealDevice {
    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** The result byte of an answer: done. */
    public static final int OK = 0x00;
    /** The result byte of a refusal (wrong keys, a link whose keys were not checked, a missing step). */
    public static final int REFUSED = 0x01;
    /** Unlock refused: an overtime alarm was reported and is not cleared yet. */
    public static final int ALARM_NOT_CLEARED = 0xEC;
    /** An overtime alarm, with its start and end. */
    public static final int OVERTIME_ALARM = 0xEB;
    /** A firmware packet came in wrong: send it again. */
    public static final int RESEND = 0xF3;
    /** The firmware's length or sum is wrong. */
    public static final int FIRMWARE_BAD = 0xF1;
    private static final int ADVERTISING_MS = 100;
    private static final int MTU_PAYLOAD = 20;

    public enum Mode { WORK, UNLOCK, REPAIR }

    private final String address;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String name = "HMSoft";
    private byte[] serial;
    private String firmware = "02000001";
    /** Where an image names its version (the server stand-in's seeded image does). */
    private static final Pattern IMAGE_VERSION = Pattern.compile("version ([0-9A-Fa-f]{8})");
    private byte[] firstMKey = new byte[8], secondMKey = new byte[8];
    private byte[] firstWKey, secondWKey;
    private boolean charging;
    private boolean locked = true;
    private int stampsLeft;
    private int stampCount;
    private Mode mode = Mode.WORK;
    private boolean changingStamp;
    private byte[] stampCode = {0x00, 0x00, 0x00, 0x01};
    private boolean elecLockOpen;
    private Date clock;
    private Date[] alarm;
    private boolean alarmReported;
    private byte[] firmwareImage;
    private final Map<Integer, Integer> failNext = new HashMap<>();
    private final Map<Integer, Integer> failPackets = new HashMap<>();
    private final List<Integer> commands = new CopyOnWriteArrayList<>();

    private boolean on;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic characteristic;
    private final Frame.Reader reader = new Frame.Reader();
    private boolean authorised;
    private boolean verified;
    private boolean notifying;
    private ByteArrayOutputStream incoming;
    private int incomingLength;
    private int nextPacket;

    /** A seal with this Bluetooth address and 15-character serial number, fresh from the factory. */
    public SealDevice(String address, String serial) {
        this.address = address;
        this.serial = serial.getBytes(StandardCharsets.US_ASCII);
    }

    // ---- set-up ----

    /** The advertised name (HMSoft by default; the binding screen also lists JALTEVEX_MS). */
    public SealDevice name(String name) {
        this.name = name;
        if (device != null) {
            ((ShadowBluetoothDevice) Shadow.extract(device)).setName(name);
        }
        return this;
    }

    /** The firmware version, 8 hex digits; "02…" or "03…" is version 2 (keys, sum checksum), else 1. */
    public SealDevice firmware(String version) {
        this.firmware = version;
        return this;
    }

    /** The maintenance keys (8 characters each); null for the factory's (zero) keys. */
    public synchronized SealDevice maintenanceKeys(String first, String second) {
        firstMKey = key(first);
        secondMKey = key(second);
        return this;
    }

    /** The work keys (8 characters each) that a bound seal holds; none on a new seal. */
    public synchronized SealDevice workKeys(String first, String second) {
        firstWKey = key(first);
        secondWKey = key(second);
        return this;
    }

    public synchronized SealDevice charging(boolean charging) {
        this.charging = charging;
        return this;
    }

    /** The next answer to this command carries this result byte, and the command is not done. */
    public synchronized SealDevice failNext(int command, int result) {
        failNext.put(command, result);
        return this;
    }

    /** The firmware packet of this number is answered once with this result (RESEND or another). */
    public synchronized SealDevice failPacket(int packetNo, int result) {
        failPackets.put(packetNo, result);
        return this;
    }

    // ---- on the air ----

    /** Powered and in range of the phone: it advertises while not connected and takes connections. */
    public SealDevice switchOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setGattConnectionInterceptor(this::connect);
        on = true;
        main.post(advertising);
        return this;
    }

    /** Out of range or powered off: the link drops and it no longer advertises. */
    public void switchOff() {
        on = false;
        main.removeCallbacks(advertising);
        if (linked()) {
            ((ShadowBluetoothGatt) Shadow.extract(gatt)).notifyDisconnection(address);
        }
        gatt = null;
    }

    private final Runnable advertising = new Runnable() {
        @Override
        public void run() {
            if (!on) {
                return;
            }
            if (!linked()) {
                ShadowBluetoothAdapter adapter = Shadow.extract(BluetoothAdapter.getDefaultAdapter());
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(adapter.getLeScanCallbacks())) {
                    scan.onLeScan(device, -60, advertisement());
                }
            }
            main.postDelayed(this, ADVERTISING_MS);
        }
    };

    /** Advertising data: the complete local name and the 16-bit service FFE0. */
    private byte[] advertisement() {
        byte[] text = name.getBytes(StandardCharsets.US_ASCII);
        byte[] ad = new byte[text.length + 6];
        ad[0] = (byte) (text.length + 1);
        ad[1] = 0x09;
        System.arraycopy(text, 0, ad, 2, text.length);
        ad[text.length + 2] = 3;
        ad[text.length + 3] = 0x03;
        ad[text.length + 4] = (byte) 0xE0;
        ad[text.length + 5] = (byte) 0xFF;
        return ad;
    }

    /** The app called connectGatt on this seal's address. */
    private synchronized void connect(final BluetoothGatt newGatt) {
        if (!on) {
            return;
        }
        final ShadowBluetoothGatt shadow = Shadow.extract(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link(app));
        gatt = newGatt;
        linkUp();
        main.post(() -> {
            if (on && gatt == newGatt) {
                shadow.notifyConnection(address);
            }
        });
    }

    private synchronized void linkUp() {
        reader.reset();
        notifying = false;
        authorised = false;
        verified = false;
        incoming = null;
    }

    private boolean linked() {
        if (gatt == null) {
            return false;
        }
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        return shadow.isConnected() && !shadow.isClosed();
    }

    /** Sees the app's writes and the link going down, and hands every callback on to the app. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                linkUp();
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (g == gatt && on) {
                written(c.getValue());
            }
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorRead(g, d, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (g == gatt && CLIENT_CONFIG.equals(d.getUuid())) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt g, int status) {
            app.onReliableWriteCompleted(g, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }
    }

    /** One write of the app (up to 20 bytes, part of a frame or several). */
    private synchronized void written(byte[] chunk) {
        if (chunk == null) {
            return;
        }
        for (byte[] plain : reader.read(chunk)) {
            Frame frame = Frame.check(plain);
            if (frame != null) {
                commands.add(frame.command);
                command(frame.command, frame.data);
            }
        }
    }

    /** Sends a frame as notifications of at most 20 bytes, on the main looper. */
    private void send(int command, int result, byte... data) {
        byte[] body = new byte[data.length + 1];
        body[0] = (byte) result;
        System.arraycopy(data, 0, body, 1, data.length);
        notifyBytes(Frame.encode(command, body, version2()));
    }

    /**
     * Sends bytes as notifications of at most 20 bytes, on the main looper; bytes that are not a
     * whole frame are what a link that lost or cut a chunk delivers.
     */
    public void notifyBytes(final byte... frame) {
        final BluetoothGatt link = gatt;
        main.post(() -> {
            if (gatt != link || !linked() || !notifying) {
                return;
            }
            for (int i = 0; i < frame.length; i += MTU_PAYLOAD) {
                byte[] chunk = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + MTU_PAYLOAD));
                characteristic.setValue(chunk);
                app.onCharacteristicChanged(link, characteristic, chunk);
            }
        });
    }

    // ---- the commands ----

    private void command(int cmd, byte[] d) {
        Integer fail = failNext.remove(cmd);
        if (fail != null) {
            // the echo of a sub-command follows the result, as in the answers below
            int sub = d.length > 0 && (cmd == 0x01 || cmd == 0x0D || cmd == 0x1F) ? d[0] : -1;
            if (sub >= 0) {
                send(cmd, fail, (byte) sub);
            } else {
                send(cmd, fail);
            }
            return;
        }
        switch (cmd) {
            case 0x01:
                init(d);
                break;
            case 0x02:
                send(0x02, OK, version());
                break;
            case 0x03:
                serial = Arrays.copyOf(d, 15);
                send(0x03, OK);
                break;
            case 0x04:
                send(0x04, OK, serial);
                break;
            case 0x07:
                unlock(d);
                break;
            case 0x08:
                if (operable(0x08)) {
                    locked = true;
                    stampsLeft = 0;
                    send(0x08, OK);
                }
                break;
            case 0x0C:
                if (operable(0x0C)) {
                    changingStamp = d.length > 0 && d[0] == 1;
                    send(0x0C, OK, stampCode);
                }
                break;
            case 0x0D:
                if (operable(0x0D)) {
                    int sub = d.length > 0 ? d[0] : -1;
                    mode = sub == 0 ? Mode.UNLOCK : sub == 2 ? Mode.REPAIR : Mode.WORK;
                    send(0x0D, OK, (byte) sub);
                }
                break;
            case 0x0E:
                syncTime(d);
                break;
            case 0x0F:
                if (operable(0x0F)) {
                    alarm = null;
                    alarmReported = false;
                    send(0x0F, OK);
                }
                break;
            case 0x11:
                if (operable(0x11)) {
                    stampCount = 0;
                    alarm = null;
                    alarmReported = false;
                    send(0x11, OK);
                }
                break;
            case 0x15:
                send(0x15, OK);
                break;
            case 0x16:
                if (operable(0x16)) {
                    if (alarm != null) {
                        alarmReported = true;
                        send(0x16, OVERTIME_ALARM, alarmTimes());
                    } else {
                        send(0x16, OK);
                    }
                }
                break;
            case 0x18:
                if (operable(0x18)) {
                    elecLockOpen = true;
                    send(0x18, OK);
                }
                break;
            case 0x1F:
                if (operable(0x1F)) {
                    firmwareStep(d);
                }
                break;
            default:
                break;
        }
    }

    /** Commands that act on the seal need a link whose keys were checked (version 1: time synced). */
    private boolean operable(int cmd) {
        if (!verified) {
            send(cmd, REFUSED);
        }
        return verified;
    }

    /** 02: firmware (4 bytes), initial status, charging, reset and lock flags (14 data bytes). */
    private byte[] version() {
        byte[] v = new byte[13];
        for (int i = 0; i < 4; i++) {
            v[i] = (byte) Integer.parseInt(firmware.substring(2 * i, 2 * i + 2), 16);
        }
        v[4] = (byte) (firstWKey != null ? 0x01 : 0x00);
        v[6] = (byte) (charging ? 1 : 0);
        v[12] = (byte) (locked ? 1 : 0);
        return v;
    }

    /** 01: version 1 initialisation (no data); 01 01: check the maintenance keys; 01 02: set the work keys. */
    private void init(byte[] d) {
        if (d.length == 0) {
            send(0x01, OK);
            return;
        }
        int sub = d[0];
        boolean keysRight = d.length >= 17 && Arrays.equals(decrypt(d, 1), firstMKey) && Arrays.equals(decrypt(d, 9), secondMKey);
        if (sub == 1) {
            authorised = keysRight;
            send(0x01, keysRight ? OK : REFUSED, (byte) 1);
        } else if (sub == 2 && authorised && keysRight && d.length >= 33) {
            firstWKey = decrypt(d, 17);
            secondWKey = decrypt(d, 25);
            verified = false;
            send(0x01, OK, (byte) 2);
        } else {
            send(0x01, REFUSED, (byte) sub);
        }
    }

    /** 0E: the time (7 BCD bytes), and on version 2 the work keys, which open the link for commands. */
    private void syncTime(byte[] d) {
        Date time = d.length >= 7 ? bcdTime(d, 0) : null;
        if (time == null) {
            send(0x0E, REFUSED);
            return;
        }
        if (d.length >= 23) {
            verified = firstWKey != null && Arrays.equals(decrypt(d, 7), firstWKey) && Arrays.equals(decrypt(d, 15), secondWKey);
            if (verified) {
                clock = time;
            }
            send(0x0E, verified ? OK : REFUSED);
        } else {
            clock = time;
            if (!version2()) {
                verified = true;
            }
            send(0x0E, OK);
        }
    }

    /** 07 n_lo n_hi: unlock for n stamps, unless an overtime alarm stands. */
    private void unlock(byte[] d) {
        if (!operable(0x07)) {
            return;
        }
        if (alarm != null) {
            if (alarmReported) {
                send(0x07, ALARM_NOT_CLEARED);
            } else {
                alarmReported = true;
                send(0x07, OVERTIME_ALARM, alarmTimes());
            }
            return;
        }
        stampsLeft = d.length >= 2 ? (d[0] & 0xFF) | (d[1] & 0xFF) << 8 : 1;
        locked = false;
        send(0x07, OK);
    }

    /** 1F 01 len: a firmware of len bytes follows; 1F 02 n data: packet n; 1F 03 len sum: the end. */
    private void firmwareStep(byte[] d) {
        int step = d[0];
        if (step == 1) {
            incoming = new ByteArrayOutputStream();
            incomingLength = int32(d, 5);
            nextPacket = 1;
            send(0x1F, OK, (byte) 1);
        } else if (step == 2 && incoming != null) {
            int packetNo = int32(d, 1);
            byte[] echo = Arrays.copyOfRange(d, 0, 5);
            Integer fail = failPackets.remove(packetNo);
            if (fail != null) {
                send(0x1F, fail, echo);
                return;
            }
            if (packetNo == nextPacket) {
                incoming.write(d, 5, Math.max(0, Math.min(128, incomingLength - incoming.size())));
                nextPacket++;
            }
            send(0x1F, OK, echo);
        } else if (step == 3 && incoming != null) {
            byte[] image = incoming.toByteArray();
            long sum = 0;
            for (byte b : image) {
                sum += b & 0xFF;
            }
            boolean whole = int32(d, 1) == image.length && image.length == incomingLength && (int) sum == int32(d, 5);
            if (whole) {
                firmwareImage = image;
                // the seal runs the new image from now on, and reports the version that it names
                Matcher version = IMAGE_VERSION.matcher(new String(image, StandardCharsets.UTF_8));
                if (version.find()) {
                    firmware = version.group(1);
                }
            }
            incoming = null;
            send(0x1F, whole ? OK : FIRMWARE_BAD, (byte) 3);
        } else {
            send(0x1F, REFUSED, (byte) step);
        }
    }

    // ---- what is done to the seal by hand ----

    /**
     * The seal is pressed on paper: if it is unlocked for stamps left (or in unlock mode) it stamps,
     * counts, locks after the last one and reports 0B with result 00; returns whether it stamped.
     */
    public synchronized boolean press() {
        if (mode != Mode.UNLOCK && (locked || stampsLeft <= 0)) {
            return false;
        }
        report(OK);
        return true;
    }

    /** The seal reports a stamp with this result (00 stamped, 04 stamped with a warning, else a fault). */
    public synchronized void report(int result) {
        if (result == 0x00 || result == 0x04) {
            stampCount++;
            if (mode != Mode.UNLOCK && --stampsLeft <= 0) {
                stampsLeft = 0;
                locked = true;
            }
        }
        send(0x0B, OK, (byte) stampCount, (byte) (stampCount >> 8), (byte) result);
    }

    /** An overtime alarm from start to end (e.g. left unlocked too long); a linked seal says so (17). */
    public synchronized void raiseAlarm(Date start, Date end) {
        alarm = new Date[]{start, end};
        alarmReported = false;
        if (linked()) {
            send(0x17, OK);
        }
    }

    // ---- state ----

    public String address() {
        return address;
    }

    public synchronized String serial() {
        return new String(serial, StandardCharsets.US_ASCII);
    }

    public synchronized String firmware() {
        return firmware;
    }

    /** The last firmware image received whole, or null. */
    public synchronized byte[] firmwareImage() {
        return firmwareImage;
    }

    /** The maintenance keys as text, null for the factory's. */
    public synchronized String[] maintenanceKeys() {
        return new String[]{text(firstMKey), text(secondMKey)};
    }

    /** The work keys as text, null while none is set. */
    public synchronized String[] workKeys() {
        return new String[]{text(firstWKey), text(secondWKey)};
    }

    public boolean isConnected() {
        return linked();
    }

    /** Whether this link's keys (version 1: its time sync) were checked, so commands are taken. */
    public synchronized boolean isVerified() {
        return verified && linked();
    }

    public synchronized boolean isLocked() {
        return locked;
    }

    public synchronized int stampsLeft() {
        return stampsLeft;
    }

    public synchronized int stampCount() {
        return stampCount;
    }

    public synchronized Mode mode() {
        return mode;
    }

    public synchronized boolean isChangingStamp() {
        return changingStamp;
    }

    public synchronized boolean isElecLockOpen() {
        return elecLockOpen;
    }

    /** The time last set by the app, or null. */
    public synchronized Date clock() {
        return clock;
    }

    /** The standing overtime alarm (start, end), or null. */
    public synchronized Date[] alarm() {
        return alarm;
    }

    /** The command codes of the frames taken, in order. */
    public List<Integer> commands() {
        return commands;
    }

    // ---- helpers ----

    private boolean version2() {
        return firmware.startsWith("02") || firmware.startsWith("03");
    }

    /** The DES key of the link: the last 8 bytes of the serial number. */
    private byte[] decrypt(byte[] d, int from) {
        byte[] sessionKey = Arrays.copyOfRange(serial, serial.length - 8, serial.length);
        return Frame.des(Cipher.DECRYPT_MODE, Arrays.copyOfRange(d, from, from + 8), sessionKey);
    }

    private byte[] alarmTimes() {
        byte[] times = new byte[14];
        System.arraycopy(bcd(alarm[0]), 0, times, 0, 7);
        System.arraycopy(bcd(alarm[1]), 0, times, 7, 7);
        return times;
    }

    private static byte[] bcd(Date time) {
        String digits = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(time);
        byte[] b = new byte[7];
        for (int i = 0; i < 7; i++) {
            b[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static Date bcdTime(byte[] d, int from) {
        StringBuilder digits = new StringBuilder();
        for (int i = from; i < from + 7; i++) {
            digits.append(String.format("%02x", d[i] & 0xFF));
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        format.setLenient(false);
        try {
            return format.parse(digits.toString());
        } catch (ParseException e) {
            return null;
        }
    }

    private static int int32(byte[] d, int from) {
        return (d[from] & 0xFF) | (d[from + 1] & 0xFF) << 8 | (d[from + 2] & 0xFF) << 16 | (d[from + 3] & 0xFF) << 24;
    }

    private static byte[] key(String text) {
        return text == null ? new byte[8] : text.getBytes(StandardCharsets.US_ASCII);
    }

    private static String text(byte[] key) {
        return key == null || Arrays.equals(key, new byte[8]) ? null : new String(key, StandardCharsets.US_ASCII);
    }
}
