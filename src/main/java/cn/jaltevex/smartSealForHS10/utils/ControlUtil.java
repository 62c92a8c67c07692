/*
 * Builds framed command packets for a Bluetooth LE seal device and writes them through
 * BluetoothLeService in chunks of at most 20 bytes. Each public command method chooses a command
 * byte and payload and passes them to writeValue. writeValue calls makeDataPacket to add the 0x02
 * start byte, a low-byte-first length, a checksum byte and the 0x03 end byte, and to escape inner
 * control bytes with 0x10; separate then splits the frame. The key commands first call desCheck,
 * which derives NEW_KEY from the serial number, and the keys are DES-encrypted with it. Firmware
 * update is stateful and ordered: updateVersion loads the file and sends the start frame,
 * updateVersion2 sends block 1, each updateVersion3 call sends the next block or the final
 * checksum frame, and retrainUpdate resends the last block.
 */
package cn.jaltevex.smartSealForHS10.utils;

import android.text.TextUtils;
import android.util.Log;

import cn.jaltevex.smartSealForHS10.service.BluetoothLeService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ControlUtil {
    /**
     * Used three ways: as the DES key for the checksum byte when isVersion2 is false, as the XOR
     * mask in desCheck, and as the replacement bytes for a key string equal to SERVER_DEFAULT_KEY.
     */
    private static final byte[] KEY = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    /**
     * Holds the whole firmware file read by updateVersion, not a size; blocks are copied out of it
     * at offset.
     */
    private byte[] updateFileBlockSize;
    /**
     * Kept so retrainUpdate can restart with updateVersion when no data block has been sent yet.
     */
    private File tmpFile;
    /**
     * The last 133-byte block body built by updateVersion2 or updateVersion3, resent unchanged by
     * retrainUpdate.
     */
    private byte[] beforeCmd;
    /**
     * Static, so a value raised by retrainUpdate carries over to every instance; this class never
     * lowers it.
     */
    private static int PACKET_SEND_INTERVAL=30;
    /**
     * Firmware bytes still unsent; it drops by 128 per full block and reaches 0 after the last,
     * partial block, which makes updateVersion3 send the checksum frame next.
     */
    private int fileLen;

    public ControlUtil() {
    }

    /**
     * Selects the checksum byte: the plain byte sum when true, otherwise the last byte of the
     * DES-encrypted sum block; the no-arg constructor keeps true.
     */
    private boolean isVersion2 = true;

    public ControlUtil(boolean isVersion2) {
        this.isVersion2 = isVersion2;
    }

    /**
     * Escape byte inserted before any inner 0x02, 0x03 or 0x10 so that the receiver sees them only
     * as frame markers.
     */
    private byte flag = 0x10;
    /**
     * Length fields for the update frames: 132 is 1 command byte plus the 129-byte checksum body
     * plus 2, and 136 is 1 plus the 133-byte block body plus 2, matching the rule used in
     * makeDataPacket.
     */
    private byte[] sendLen01 = intToByteArray(132);
    private byte[] sendLen02 = intToByteArray(136);     //发数据包
    private byte[] sendLen03 = intToByteArray(8);
    /**
     * Number of the block being sent; block 1 goes out from updateVersion2 and updateVersion3
     * raises it before each later block.
     */
    private int packetNo = 1;
    /**
     * Index in the firmware bytes where the next block starts.
     */
    private int offset = 0;
    /**
     * Ceiling of file length over 128; for example, 300 bytes gives 2 plus 1 for the 44-byte
     * remainder, so 3.
     */
    public int sumDataBlock = 0;                            //待下发总包数
    private static final String SERVER_DEFAULT_KEY = "ddd";


    /**
     * Sends command 0x03 with the first 15 ASCII bytes of sn; sn needs at least 15 characters, and
     * anything longer is cut.
     */
    public void setSN(String sn) {
        byte[] cmd = new byte[]{0x03};
        byte[] actionData = null;
        try {
            actionData = sn.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        List<Byte> values = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            values.add(actionData[i]);
        }
        writeValue(cmd, values);
    }

    /**
     * Command 0x15 with no payload.
     */
    public void fetchKey() {
        byte[] cmd = new byte[]{0x15};
        writeValue(cmd);
    }

    public void init() {
        byte[] cmd = new byte[]{0x01};
        writeValue(cmd);
    }


    /**
     * 下发加密后的信道密钥
     *
     * @param firstKey f1
     * @param lastKey  f2
     */
    public void init1(String firstKey, String lastKey, String Sn) {
        // Must run before encryption because the DES calls below use NEW_KEY; the last 16
        // characters of Sn are read as hex into 8 bytes, so Sn needs at least 16 hex characters.
        desCheck(hexStr2Bytes(Sn.substring(Sn.length() - 16, Sn.length())));
        byte[] cmd = new byte[]{0x01};

        List<Byte> values = new ArrayList<>();
        // Mode byte 1 announces two keys; the payload is 1 + 8 + 8 = 17 bytes.
        values.add((byte) 1);
        try {
            byte[] bf1 = firstKey.getBytes();
            byte[] bf2 = lastKey.getBytes();
            // A key string equal to SERVER_DEFAULT_KEY is replaced by the KEY bytes before
            // encryption.
            if (TextUtils.equals(SERVER_DEFAULT_KEY, firstKey)) {
                bf1 = KEY;
            }
            if (TextUtils.equals(SERVER_DEFAULT_KEY, lastKey)) {
                bf2 = KEY;
            }
            // Only the first 8 bytes of each ciphertext go into the payload; if encryption throws,
            // the exception is printed and the frame is still sent with whatever bytes were added.
            byte[] encryptBf1 = DesUtil.encrypt(bf1, NEW_KEY);
            byte[] encryptBf2 = DesUtil.encrypt(bf2, NEW_KEY);
            for (int i = 0; i < 8; i++) {
                values.add(encryptBf1[i]);
            }
            for (int i = 0; i < 8; i++) {
                values.add(encryptBf2[i]);
            }
            LogUtil.e("connectEncryptKeysByte:" + bytesToHexString(encryptBf1) + "-" + bytesToHexString(encryptBf2));


        } catch (Exception e) {
            e.printStackTrace();
        }
        writeValue(cmd, values);
    }

    /**
     * @param firstKey     f1
     * @param lastKey      f2
     * @param modifyFirst  M1
     * @param modifiedLast M2
     */
    public void init2(String firstKey, String lastKey, String modifyFirst, String modifiedLast, String Sn) {
        desCheck(hexStr2Bytes(Sn.substring(Sn.length() - 16, Sn.length())));
        byte[] cmd = new byte[]{0x01};

        List<Byte> values = new ArrayList<>();
        // Mode byte 2 announces four keys, giving a 33-byte payload; only firstKey and lastKey get
        // the default-key substitution, and the two modified keys are encrypted as given.
        values.add((byte) 2);
        try {
            byte[] bf1 = firstKey.getBytes();
            byte[] bf2 = lastKey.getBytes();
            byte[] bf3 = modifyFirst.getBytes();
            byte[] bf4 = modifiedLast.getBytes();
            if (TextUtils.equals(SERVER_DEFAULT_KEY, firstKey)) {
                bf1 = KEY;
            }
            if (TextUtils.equals(SERVER_DEFAULT_KEY, lastKey)) {
                bf2 = KEY;
            }
            byte[] encryptBf1 = DesUtil.encrypt(bf1, NEW_KEY);
            byte[] encryptBf2 = DesUtil.encrypt(bf2, NEW_KEY);
            byte[] encryptBf3 = DesUtil.encrypt(bf3, NEW_KEY);
            byte[] encryptBf4 = DesUtil.encrypt(bf4, NEW_KEY);
            for (int i = 0; i < 8; i++) {
                values.add(encryptBf1[i]);
            }
            for (int i = 0; i < 8; i++) {
                values.add(encryptBf2[i]);
            }
            for (int i = 0; i < 8; i++) {
                values.add(encryptBf3[i]);
            }
            for (int i = 0; i < 8; i++) {
                values.add(encryptBf4[i]);
            }
            LogUtil.e("connectEncryptKeysByte:" + bytesToHexString(encryptBf1) + "-" + bytesToHexString(encryptBf2));


        } catch (Exception e) {
            e.printStackTrace();
        }
        writeValue(cmd, values);
    }

    /**
     * Command 0x0C with 1; cancelChangeStamp sends the same command with 0.
     */
    public void changeStamp() {
        byte[] cmd = new byte[]{0x0C};
        List<Byte> values = new ArrayList<>();
        values.add((byte) 1);
        writeValue(cmd, values);
    }

    public void cancelChangeStamp() {
        byte[] cmd = new byte[]{0x0C};
        List<Byte> values = new ArrayList<>();
        values.add((byte) 0);
        writeValue(cmd, values);
    }

    /**
     * 开启法人锁
     */
    public void openBoss() {
        // Command 0x0D takes a sub-code: 0 here, 1 in closeBoss, 2 in repairMode, 3 in workMode.
        byte[] cmd = new byte[]{0x0D};
        List<Byte> values = new ArrayList<>();
        values.add((byte) 0);
        writeValue(cmd, values);
    }

    /**
     * 关闭法人锁
     */
    public void closeBoss() {
        byte[] cmd = new byte[]{0x0D};
        List<Byte> values = new ArrayList<>();
        values.add((byte) 1);
        writeValue(cmd, values);
    }

    public void repairMode() {
        byte[] cmd = new byte[]{0x0D};
        List<Byte> values = new ArrayList<>();
        values.add((byte) 2);
        writeValue(cmd, values);
    }

    public void workMode() {
        byte[] cmd = new byte[]{0x0D};
        List<Byte> values = new ArrayList<>();
        values.add((byte) 3);
        writeValue(cmd, values);
    }

    /**
     * Sends the same bytes as stamp(1), because the type is written low byte first.
     */
    public void stamp() {
        byte[] cmd = new byte[]{0x07};
        List<Byte> values = new ArrayList<>();
        values.add((byte) 1);
        values.add((byte) 0);
        writeValue(cmd, values);
    }


    public void stamp(int type) {
        byte[] cmd = new byte[]{0x07};
        // intToByteArray is high byte first, so b[1] is added before b[0]; for example, type 300
        // gives the payload 0x2C, 0x01.
        byte[] b = intToByteArray(type);
        List<Byte> values = new ArrayList<>();
        values.add(b[1]);
        values.add(b[0]);
        writeValue(cmd, values);
    }

    public void testPacket(String pack) {
        // pack must hold at least 14 hex digits; its first 7 bytes follow 0x02 as one 8-byte
        // command with no payload.
        byte[] packs = hexStr2Bytes(pack);
        byte[] cmd = new byte[8];
        cmd[0] = 0x02;
        System.arraycopy(packs, 0, cmd, 1, 7);
        writeValue(cmd);
    }


    public void lock() {
        byte[] cmd = new byte[]{0x08};
        writeValue(cmd);
    }

    public void getSN() {
        byte[] cmd = new byte[]{0x04};
        LogUtil.e("getSn");
        writeValue(cmd);
    }

    public void getErr() {
        byte[] cmd = new byte[]{0x16};
        LogUtil.e("getErr");
        writeValue(cmd);
    }

    public void openElecLock() {
        byte[] cmd = new byte[]{0x18};
        List<Byte> values = new ArrayList<>();
        values.add((byte) 5);
        values.add((byte) 6);
        writeValue(cmd, values);
    }

    public void clearAll() {
        byte[] cmd = new byte[]{0x11};
        writeValue(cmd);
    }

    public void deleteAlert() {
        byte[] cmd = new byte[]{0x0F};
        writeValue(cmd);
    }

    public void checkVersion() {
        byte[] cmd = new byte[]{0x02};
        LogUtil.e("checkVersion");
        writeValue(cmd);
    }

    public void sycTime() {
        // The 14 decimal digits are parsed as hex pairs, so each pair of digits becomes one BCD
        // byte (for example, seconds "59" becomes 0x59), giving the 7 bytes after command 0x0E.
        String format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(System.currentTimeMillis()));
        byte[] time = hexStr2Bytes(format);
        byte[] cmd = new byte[8];
        cmd[0] = 0x0e;
        System.arraycopy(time, 0, cmd, 1, 7);
        LogUtil.e("sycTime");
        writeValue(cmd);
    }

    public void sysServerTime(String serverTime) {
        // serverTime must be a decimal string of epoch milliseconds, or Long.valueOf throws; the
        // sent time is 5000 ms later than it.
        String format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(Long.valueOf(serverTime) + 5000));
        byte[] time = hexStr2Bytes(format);
        byte[] cmd = new byte[8];
        cmd[0] = 0x0e;
        System.arraycopy(time, 0, cmd, 1, 7);
        LogUtil.e("sycTime");
        writeValue(cmd);
    }

    public void connect(String firstKey, String lastKey, String Sn, String serverTime) {
        // Frame 0x0E carries 7 BCD time bytes followed by two 8-byte encrypted keys, 23 payload
        // bytes, and it has no default-key substitution.
        desCheck(hexStr2Bytes(Sn.substring(Sn.length() - 16, Sn.length())));
        byte[] bytes = hexStr2Bytes(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(Long.valueOf(serverTime) + 5000L)));

        byte[] cmd = new byte[]{0x0e};
        List<Byte> values = new ArrayList<>();

        for (int i = 1; i < 8; i++) {
            values.add(bytes[i - 1]);
        }
        try {
            byte[] bf1 = DesUtil.encrypt(firstKey.getBytes(), NEW_KEY);
            for (int i = 1; i <= 8; i++) {
                values.add(bf1[i - 1]);
            }
            byte[] bf2 = DesUtil.encrypt(lastKey.getBytes(), NEW_KEY);
            for (int i = 1; i <= 8; i++) {
                values.add(bf2[i - 1]);
            }
            LogUtil.e("connectEncryptKeysByte:" + bytesToHexString(bf1) + "-" + bytesToHexString(bf2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        writeValue(cmd, values);
    }

    /**
     * The 0x0F list becomes the command with an empty payload, so the bytes sent match
     * deleteAlert.
     */
    public void deleteWarningInfo() {
        byte[] cmd = new byte[]{0x0F};
        List<Byte> values = new ArrayList<>();
        values.add(cmd[0]);
        writeValue(values);
    }

    /**
     * On an unreadable or empty file nothing is sent and the earlier update state stays. packetNo
     * and offset are not reset here, so they carry over between updates on the same instance.
     */
    public void updateVersion(final File file) {
        this.tmpFile = file;

        byte[] updateFileBlockSize = getFileBytes(file.getPath());
        if (updateFileBlockSize.length == 0) {
            return;
        }
        this.updateFileBlockSize = updateFileBlockSize;
        LogUtil.d("固件:" + bytesToHexString(updateFileBlockSize));
        this.fileLen = updateFileBlockSize.length;

        sumDataBlock = updateFileBlockSize.length / 128;
        LogUtil.e("----update1---" + sumDataBlock);
        if (updateFileBlockSize.length % 128 != 0)
            sumDataBlock++;

        // The 130-byte start body holds command 0x1F, sub-code 0x01, zeros in bytes 2 to 5, the
        // file length low byte first in bytes 6 to 9, and zeros after that; writeValue frames it.
        byte[] cmdPacket = new byte[130];
        cmdPacket[0] = 0x1F;
        cmdPacket[1] = 0x01;
        System.arraycopy(int2bytes(updateFileBlockSize.length), 0, cmdPacket, 6, 4);
        writeValue(cmdPacket);
    }

    /**
     * Builds the block body: 0x02, packetNo in 4 bytes low first, then up to 128 data bytes, with
     * a short last block left zero-padded. It does not increment packetNo and returns it
     * unchanged.
     */
    public int updateVersion2() {
        byte[] temp = new byte[133];
        temp[0] = 0x02;
        byte[] packetNoBytes = int2bytes(packetNo);
        System.arraycopy(packetNoBytes, 0, temp, 1, 4);
        if (fileLen > 128) { //不是最后一包
            System.arraycopy(updateFileBlockSize, offset, temp, 5, 128);
            offset += 128;
            fileLen -= 128;
        } else {
            System.arraycopy(updateFileBlockSize, offset, temp, 5, fileLen);
            offset += fileLen;
            fileLen = 0;
        }
        beforeCmd = temp;
        // Update frames skip writeValue: makeUpdateDataPacket frames them and each chunk is
        // written with the PACKET_SEND_INTERVAL pause instead of 100 ms.
        List<byte[]> lists = makePackets(makeUpdateDataPacket(temp));
        LogUtil.e("--------------------------------");
        for (int i = 0; i < lists.size(); i++) {
            // bytesToHexString returns null for an empty array, so the empty trailing chunk that
            // makePackets adds when the length is a multiple of 20 is not written.
            if (lists.get(i) != null && bytesToHexString(lists.get(i)) != null) {
                BluetoothLeService.writeValue(lists.get(i));
                LogUtil.e("send2 " + bytesToHexString(lists.get(i)));
            }
            try {
                Thread.sleep(PACKET_SEND_INTERVAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.e("--------------------------------");
        return packetNo;
    }

    public void retrainUpdate() {
      // Each retry adds 30 ms until the pause reaches 120: 30, 60, 90, 120.
      if (PACKET_SEND_INTERVAL<120)
            PACKET_SEND_INTERVAL=PACKET_SEND_INTERVAL+30;
        // With no block sent yet, the start frame is sent again instead.
        if (beforeCmd==null) {
            updateVersion(tmpFile);
            return;
        }
        List<byte[]> lists = makePackets(makeUpdateDataPacket(beforeCmd));
        LogUtil.e("--------------------------------");
        for (int i = 0; i < lists.size(); i++) {
            if (lists.get(i) != null && bytesToHexString(lists.get(i)) != null) {
                BluetoothLeService.writeValue(lists.get(i));
                LogUtil.e("resend " + bytesToHexString(lists.get(i)));
            }
            try {
                Thread.sleep(PACKET_SEND_INTERVAL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogUtil.e("--------------------------------");
    }

    public int updateVersion3() {
        // Once fileLen is 0 every block has been sent, so this call sends the 0x03 frame with the
        // total length and a checksum instead of a block.
        if (fileLen==0){
            LogUtil.e("----update3---"+packetNo);

            byte[] temp = new byte[129];
            temp[0] = 0x03;
            byte[] cmdPacket = int2bytes(updateFileBlockSize.length);
            System.arraycopy(cmdPacket, 0, temp, 1, 4);

            // Sums the bytes as unsigned values by adding 256 to each negative one; for example,
            // 0xFF and 0x01 give 256, sent as 00 01 00 00.
            int ff = 0;
            for (int bt:updateFileBlockSize){
                if (bt<0){
                    bt+= 256;
                }
                ff += bt;
            }


            byte[] value = int2bytes(ff);
            LogUtil.e("---文件校验和------"+bytesToHexString(value));

            System.arraycopy(value, 0, temp, 5, 4);
            List<byte[]> lists = makePackets(makeUpdateDataPacket03(temp));
            for (int i = 0; i < lists.size(); i++) {
                if (lists.get(i) != null && bytesToHexString(lists.get(i)) != null) {
                    BluetoothLeService.writeValue(lists.get(i));
                    System.out.println("send3 " + bytesToHexString(lists.get(i)));
                }
                try {
                    Thread.sleep(PACKET_SEND_INTERVAL);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }


        }
        else {
            // Incremented before building, so the first call after updateVersion2 sends block 2.
            packetNo++;
            byte[] temp = new byte[133];
            temp[0] = 0x02;
            byte[] packetNoBytes = int2bytes(packetNo);
            System.arraycopy(packetNoBytes, 0, temp, 1, 4);
            if (fileLen > 128) { //不是最后一包
                System.arraycopy(updateFileBlockSize, offset, temp, 5, 128);
                offset += 128;
                fileLen -= 128;
            } else {
                System.arraycopy(updateFileBlockSize, offset, temp, 5, fileLen);
                offset += fileLen;
                fileLen = 0;
            }
            beforeCmd = temp;
            List<byte[]> lists = makePackets(makeUpdateDataPacket(temp));
            LogUtil.e("--------------------------------");
            for (int i = 0; i < lists.size(); i++) {
                if (lists.get(i) != null && bytesToHexString(lists.get(i)) != null) {
                    BluetoothLeService.writeValue(lists.get(i));
                    LogUtil.e("send32 " + bytesToHexString(lists.get(i)));
                }
                try {
                    Thread.sleep(PACKET_SEND_INTERVAL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            LogUtil.e("--------------------------------");

        }
        return packetNo;
    }


    /**
     * Builds a 139-byte frame: 0x02, length 136 low byte first, 0x1F, the 133-byte body, the
     * checksum at index 137 and 0x03 at 138. The sum runs from index 1 to the end while the last
     * two slots are still zero, and the cast keeps its low 8 bits.
     */
    private List<Byte> makeUpdateDataPacket(byte[] packets) {
        byte[] cmd = new byte[139];
        cmd[0] = 0x02;
        cmd[1] = sendLen02[1];
        cmd[2] = sendLen02[0];
        cmd[3] = 0x1F;
        System.arraycopy(packets, 0, cmd, 4, packets.length);
        int e = 0;
        for (int i = 1; i < cmd.length; i++) {
            e += cmd[i];
        }
        // The sum byte leads a fixed 8-byte block; when isVersion2 is false the last byte of its
        // DES encryption with KEY becomes the checksum.
        byte[] cc = new byte[8];
        cc[0] = (byte) e;
        cc[1] = (byte) 0xad;
        cc[2] = (byte) 0x61;
        cc[3] = (byte) 0xA5;
        cc[4] = (byte) 0xf7;
        cc[5] = (byte) 0x19;
        cc[6] = (byte) 0x77;
        cc[7] = (byte) 0x14;
        byte[] encryptData = new byte[8];
        try {
            encryptData = DesUtil.encrypt(cc, KEY);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (isVersion2)
            cmd[cmd.length - 2] = cc[0];
        else cmd[cmd.length - 2] = encryptData[cc.length - 1];
        cmd[cmd.length - 1] = 0x03;
        LogUtil.e(bytesToHexString(cmd));
        List<Byte> values = new ArrayList<>();
        for (byte bs : cmd) {
            values.add(bs);
        }
        // Inserts flag before each marker byte between the first and last positions and then steps
        // past it; the bound rereads the size as the list grows. For example, 02 05 10 03 becomes
        // 02 05 10 10 03.
        for (int i = 1; i < values.size() - 1; i++) {
            if (values.get(i) == 0x02 || values.get(i) == 0x03 || values.get(i) == 0x10) {
                values.add(i, flag);
                i++;
            }
        }
        return values;
    }

    /**
     * Same framing for the 129-byte checksum body: 135 bytes with length 132.
     */
    private List<Byte> makeUpdateDataPacket03(byte[] packets) {
        byte[] cmd = new byte[135];
        cmd[0] = 0x02;
        cmd[1] = sendLen01[1];
        cmd[2] = sendLen01[0];
        cmd[3] = 0x1F;
        System.arraycopy(packets, 0, cmd, 4, packets.length);
        int e = 0;
        for (int i = 1; i < cmd.length; i++) {
            e += cmd[i];
        }
        byte[] cc = new byte[8];
        cc[0] = (byte) e;
        cc[1] = (byte) 0xad;
        cc[2] = (byte) 0x61;
        cc[3] = (byte) 0xA5;
        cc[4] = (byte) 0xf7;
        cc[5] = (byte) 0x19;
        cc[6] = (byte) 0x77;
        cc[7] = (byte) 0x14;
        byte[] encryptData = new byte[8];
        try {
            encryptData = DesUtil.encrypt(cc, KEY);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (isVersion2)
            cmd[cmd.length - 2] = cc[0];
        else cmd[cmd.length - 2] = encryptData[cc.length - 1];
        cmd[cmd.length - 1] = 0x03;
        List<Byte> values = new ArrayList<>();
        for (byte bs : cmd) {
            values.add(bs);
        }
        for (int i = 1; i < values.size() - 1; i++) {
            if (values.get(i) == 0x02 || values.get(i) == 0x03 || values.get(i) == 0x10) {
                values.add(i, flag);
                i++;
            }
        }
        return values;
    }

    /**
     * Empties the given list 20 bytes at a time, then adds the remainder as a final chunk, which
     * is empty when the size is a multiple of 20; for example, 141 bytes gives seven 20-byte
     * chunks and one 1-byte chunk.
     */
    private List<byte[]> makePackets(List<Byte> values) {
        List<byte[]> returnList = new ArrayList<>();
        int len = values.size() / 20;
        int last = values.size() % 20;
        for (int i = 0; i < len; i++) {
            byte[] tempBytes = new byte[20];
            for (int j = 0; j < 20; j++) {
                tempBytes[j] = values.get(0);
                values.remove(0);
            }
            returnList.add(tempBytes);
        }
        byte[] tempBytes = new byte[last];
        for (int i = 0; i < last; i++) {
            tempBytes[i] = values.get(i);
        }
        returnList.add(tempBytes);
        return returnList;
    }

    /**
     * Reads the whole file in 1024-byte steps; any exception is logged and gives an empty array,
     * which updateVersion treats as nothing to send.
     */
    private byte[] getFileBytes(String fileName) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(fileName)) {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } catch (Exception e) {
            Log.i("err", e.getMessage());
            return new byte[0];
        }
        return outputStream.toByteArray();
    }

    /**
     * Overloads that turn a command array or list into the list pair used by the last writeValue.
     */
    private void writeValue(byte[] cmd) {
        writeValue(cmd, new ArrayList<>());
    }

    private void writeValue(List<Byte> values) {
        writeValue(values, new ArrayList<>());
    }

    private void writeValue(byte[] cmd, List<Byte> values) {
        List<Byte> valueBytes = new ArrayList<>();
        for (int i = 0; i < cmd.length; i++) {
            valueBytes.add(cmd[i]);
        }
        writeValue(valueBytes, values);
    }

    /**
     * Writes every chunk from separate with a fixed 100 ms pause, including an empty trailing
     * chunk when the framed size is a multiple of 20.
     */
    private void writeValue(List<Byte> cmd, List<Byte> values) {
        List<byte[]> returnList = separate(makeDataPacket(cmd, values));
        for (int i = 0; i < returnList.size(); i++) {
            LogUtil.e("Need Send Data：" + bytesToHexString(returnList.get(i)));
            BluetoothLeService.writeValue(returnList.get(i));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Changes cmd in place. The length counts the command and payload plus 2; for example, setSN
     * gives 1 + 15 + 2 = 18, sent as 0x12, 0x00.
     */
    private List<Byte> makeDataPacket(List<Byte> cmd, List<Byte> values) {

        byte[] sendLen = intToByteArray(cmd.size() + 2 + values.size());
        cmd.add(0, (byte) 0x02);     //开始标志
        cmd.add(1, sendLen[1]);      //包长度低位
        cmd.add(2, sendLen[0]);      //包长度高位

        // The payload goes in from index 4, right after a one-byte command; the shown callers pass
        // longer command arrays only with an empty payload.
        for (int i = 0; i < values.size(); i++) {
            cmd.add(i + 4, values.get(i));
        }
        // The sum covers the length bytes, the command and the payload, but not the start byte.
        int e = 0;
        for (int i = 1; i < cmd.size(); i++) {
            e += cmd.get(i);
        }

        byte[] cc = new byte[8];
        cc[0] = (byte) e;
        cc[1] = (byte) 0xad;
        cc[2] = (byte) 0x61;
        cc[3] = (byte) 0xA5;
        cc[4] = (byte) 0xf7;
        cc[5] = (byte) 0x19;
        cc[6] = (byte) 0x77;
        cc[7] = (byte) 0x14;
        byte[] encryptData = new byte[8];
        if (isVersion2)
            cmd.add(cmd.size(), cc[0]);
        else {
            try {
                encryptData = DesUtil.encrypt(cc, KEY);
                LogUtil.e("Send Data Before Encrypt:" + bytesToHexString(cc));
                LogUtil.e("Send Data After Encrypt:" + bytesToHexString(encryptData));
                LogUtil.e("Send Data After Decrypt:" + bytesToHexString(DesUtil.decrypt(encryptData,KEY)));
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            cmd.add(cmd.size(), encryptData[cc.length - 1]);
        }
        cmd.add(cmd.size(), (byte) 0x03);
        // Escaping runs after the checksum and end byte are added, so the sum covers the unescaped
        // bytes; see the same loop in makeUpdateDataPacket.
        for (int i = 1; i < cmd.size() - 1; i++) {
            if (cmd.get(i) == 0x02 || cmd.get(i) == 0x03 || cmd.get(i) == 0x10) {
                cmd.add(i, flag);
                i++;
            }
        }
        return cmd;
    }

    /**
     * Same 20-byte split as makePackets, and it also empties the list passed in.
     */
    private List<byte[]> separate(List<Byte> cmd) {
        List<byte[]> returnList = new ArrayList<>();
        int len = cmd.size() / 20;
        int last = cmd.size() % 20;
        for (int i = 0; i < len; i++) {
            byte[] tempBytes = new byte[20];
            for (int j = 0; j < 20; j++) {
                tempBytes[j] = cmd.get(0);
                cmd.remove(0);
            }
            returnList.add(tempBytes);
        }
        byte[] tempBytes = new byte[last];
        for (int i = 0; i < last; i++) {
            tempBytes[i] = cmd.get(i);
        }
        returnList.add(tempBytes);
        return returnList;
    }

    /**
     * Static and written only by desCheck, so the last serial number checked sets the key for
     * every instance.
     */
    private static byte[] NEW_KEY = new byte[8];

    /**
     * XORs the first 8 bytes of result with KEY byte by byte; result needs at least 8 bytes.
     */
    private void desCheck(byte[] result) {
        LogUtil.e("DesCheck Sn:" + bytesToHexString(result));
        byte[] newKey = new byte[8];
        for (int i = 0; i < 8; i++) {
            newKey[i] = (byte) (result[i] ^ KEY[i]);
        }
        NEW_KEY = newKey;
    }

    /**
     * Low 16 bits, high byte first; for example, 136 gives 0x00, 0x88, and callers swap the two
     * bytes to send the low byte first.
     */
    private static byte[] intToByteArray(int a) {
        return new byte[]{
                (byte) ((a >> 8) & 0xFF),
                (byte) (a & 0xFF)};
    }

    // little-endian
    private static byte[] int2bytes(int num) {
        // For example, 300 gives 2C 01 00 00.
        byte[] byteNum = new byte[4];
        byteNum[3] = (byte) ((num >>> 24) & 0xff);
        byteNum[2] = (byte) ((num >>> 16) & 0xff);
        byteNum[1] = (byte) ((num >>> 8) & 0xff);
        byteNum[0] = (byte) (num & 0xff);
        return byteNum;
    }


    /**
     * Two lowercase hex digits per byte, zero-padded; null or empty input returns null rather than
     * an empty string.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (byte aSrc : src) {
            int v = aSrc & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * Parses each pair of characters as base-16; an odd trailing character is ignored, and non-hex
     * characters throw NumberFormatException.
     */
    public static byte[] hexStr2Bytes(String src) {
        int m = 0, n = 0;
        int l = src.length() / 2;
        byte[] ret = new byte[l];
        for (int i = 0; i < l; i++) {
            m = i * 2 + 1;
            n = m + 1;
            ret[i] = (byte) Integer.parseInt(src.substring(i * 2, m) + src.substring(m, n), 16);
        }
        return ret;
    }

    /**
     * Parses a as hex and keeps only its low 8 bits.
     */
    private byte stringToHexInt(String a) {
        return (byte) Integer.parseInt(a, 16);
    }

}
