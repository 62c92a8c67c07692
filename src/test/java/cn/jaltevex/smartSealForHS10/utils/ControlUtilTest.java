/*
 * Drives the app's ControlUtil against a SealDevice over Robolectric's Bluetooth shadows and
 * checks what ParseBluetoothData makes of each answer. linked() switches the seal on, starts
 * BluetoothLeService at its address and waits until the service reports the hardware connected.
 * Every ACTION_DATA_AVAILABLE frame is queued in answers, and answer() takes them oldest first.
 * Each test therefore sends one command and reads exactly one answer, in order.
 */
package cn.jaltevex.smartSealForHS10.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.jaltevex.smartSealForHS10.AppTest;
import cn.jaltevex.smartSealForHS10.service.BluetoothLeService;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import sealdevice.SealDevice;

/** The seal's frames as the app builds and reads them: checksums, escapes, keys under DES. */
public class ControlUtilTest extends AppTest {
    private static final String SERIAL = "HS10A0001000000";
    /**
     * The receiver appends to this list and answer() removes from its front, so any unread frame
     * would be taken as the answer to the next command.
     */
    private final List<byte[]> answers = new CopyOnWriteArrayList<>();

    @Test
    public void keysReachTheSealUnderItsSerialsDesKeyWithEitherChecksum() {
        SealDevice seal = linked();
        String sn = ControlUtil.bytesToHexString(SERIAL.getBytes());
        long now = System.currentTimeMillis();
        new ControlUtil(false).sysServerTime(String.valueOf(now));
        assertTrue(ParseBluetoothData.parseSyncTime(answer()));
        // The seal keeps the time only to the second, so both sides are compared in whole seconds;
        // the expected clock is 5000 ms ahead of the time sent.
        assertEquals((now + 5000) / 1000, seal.clock().getTime() / 1000);

        // The seal decrypts the keys with the last 8 bytes of its own serial, so a different
        // serial decrypts them to the wrong bytes and the check fails.
        new ControlUtil().init1("MKA00011", "MKA00012", ControlUtil.bytesToHexString("HS10A0002000000".getBytes()));
        assertEquals(-2, ParseBluetoothData.parseInit(answer()));
        new ControlUtil().init1("MKA00011", "MKA00012", sn);
        assertEquals(1, ParseBluetoothData.parseInit(answer()));
        // init2 is accepted only after the maintenance keys were checked by init1 on this link.
        new ControlUtil().init2("MKA00011", "MKA00012", "NEWKEY01", "NEWKEY02", sn);
        assertEquals(2, ParseBluetoothData.parseInit(answer()));
        assertArrayEquals(new String[]{"NEWKEY01", "NEWKEY02"}, seal.workKeys());
        // This version 2 time sync carries the work keys, and it is the step that marks the link
        // verified.
        new ControlUtil().connect("NEWKEY01", "NEWKEY02", sn, String.valueOf(now));
        assertTrue(ParseBluetoothData.parseSyncTime(answer()));
        assertTrue(seal.isVerified());
    }

    @Test
    public void answersWithEscapedBytesReachTheParsersWhole() throws Exception {
        SealDevice seal = linked();
        new ControlUtil().connect("WKA00011", "WKA00012", ControlUtil.bytesToHexString(SERIAL.getBytes()),
                String.valueOf(System.currentTimeMillis()));
        assertTrue(ParseBluetoothData.parseSyncTime(answer()));
        // Unlocking for 20 stamps means all 16 presses below stamp and the seal stays unlocked.
        new ControlUtil().stamp(20);
        assertEquals(0, ParseBluetoothData.parseOpenByte(answer()));
        // the counts 2, 3 and 16 travel escaped
        for (int count = 1; count <= 16; count++) {
            // Counts 2, 3 and 16 equal the frame bytes 02, 03 and 10.
            seal.press();
            byte[] stamped = answer();
            assertEquals(0, ParseBluetoothData.parseStampReturn(stamped));
            // Byte 5 is the count's low byte, after STX, the two LEN bytes, CMD and the result;
            // this index only lines up once the escapes are removed.
            assertEquals(count, stamped[5]);
        }

        SimpleDateFormat bcd = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        Date start = bcd.parse("20260302031003");
        // Raising the alarm on a linked seal makes it send frame 17 on its own, which is what
        // hasErr reads.
        seal.raiseAlarm(start, bcd.parse("20260302100203"));
        assertTrue(ParseBluetoothData.hasErr(answer()));
        new ControlUtil().getErr();
        byte[] error = answer();
        assertTrue(ParseBluetoothData.parseErr(error));
        // Bytes 5 to 11 hold the start as seven BCD bytes, so their hex digits spell the date
        // back; bytes 12 to 18 hold the end.
        assertEquals("20260302031003", ControlUtil.bytesToHexString(Arrays.copyOfRange(error, 5, 12)));
        assertEquals("20260302100203", ControlUtil.bytesToHexString(Arrays.copyOfRange(error, 12, 19)));
    }

    /** The app's link to the seal, started as BlueToothScanUtil starts it; the frames it passes on are kept. */
    private SealDevice linked() {
        SealDevice seal = seal("00:11:22:33:44:55", SERIAL);
        boolean[] ready = new boolean[1];
        IntentFilter filter = new IntentFilter(BluetoothLeService.ACTION_DATA_AVAILABLE);
        filter.addAction(BluetoothLeService.ACTION_GATT_HARDWARE_CONNECTED);
        // The receiver is registered before the service starts, so the connected broadcast can't
        // be missed.
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(intent.getAction())) {
                    answers.add(intent.getByteArrayExtra(BluetoothLeService.EXTRA_DATA));
                } else {
                    ready[0] = true;
                }
            }
        }, filter);
        app().startService(new Intent(app(), BluetoothLeService.class).putExtra("DEVICE_ADDRESS", seal.address()));
        runUntil("the link", () -> ready[0]);
        return seal;
    }

    private byte[] answer() {
        runUntil("the seal's answer", () -> !answers.isEmpty());
        // remove(0) returns the oldest answer.
        return answers.remove(0);
    }
}
