package sealdevice;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The seal's frames, both ways: 02 | LEN lo hi | CMD | DATA | CS | 03, where LEN counts CMD, DATA,
 * CS and the closing 03, and every 02, 03 or 10 between the opening 02 and the closing 03 is sent
 * behind a 10. CS is the low byte of the sum of LEN, CMD and DATA (version 2 firmware), or the last
 * byte of that sum and seven fixed bytes DES-encrypted under a zero key (version 1).
 */
final class Frame {
    static final byte STX = 0x02, ETX = 0x03, ESC = 0x10;
    private static final byte[] ZERO_KEY = new byte[8];
    private static final byte[] PAD = {(byte) 0xAD, 0x61, (byte) 0xA5, (byte) 0xF7, 0x19, 0x77, 0x14};

    final int command;
    final byte[] data;

    private Frame(int command, byte[] data) {
        this.command = command;
        this.data = data;
    }

    /** The escaped frame of a command and its data, with the checksum of the firmware's version. */
    static byte[] encode(int command, byte[] data, boolean version2) {
        int len = data.length + 3;
        byte[] plain = new byte[data.length + 6];
        plain[0] = STX;
        plain[1] = (byte) len;
        plain[2] = (byte) (len >> 8);
        plain[3] = (byte) command;
        System.arraycopy(data, 0, plain, 4, data.length);
        plain[plain.length - 2] = checksum(plain, plain.length - 2, version2);
        plain[plain.length - 1] = ETX;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(STX);
        for (int i = 1; i < plain.length - 1; i++) {
            if (plain[i] == STX || plain[i] == ETX || plain[i] == ESC) {
                out.write(ESC);
            }
            out.write(plain[i]);
        }
        out.write(ETX);
        return out.toByteArray();
    }

    /** The checksum of frame[1..end-1] (LEN, CMD, DATA). */
    static byte checksum(byte[] frame, int end, boolean version2) {
        int sum = 0;
        for (int i = 1; i < end; i++) {
            sum += frame[i];
        }
        if (version2) {
            return (byte) sum;
        }
        byte[] block = new byte[8];
        block[0] = (byte) sum;
        System.arraycopy(PAD, 0, block, 1, PAD.length);
        return des(Cipher.ENCRYPT_MODE, block, ZERO_KEY)[7];
    }

    /** Single DES, ECB, on whole 8-byte blocks. */
    static byte[] des(int mode, byte[] block, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "DES"));
            return cipher.doFinal(block);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A received frame (unescaped, from 02 to 03), or null when its length or checksum is wrong: the
     * seal answers no frame it can't trust. Either checksum is taken, as the app sends some frames
     * of a version 2 seal with the version 1 checksum.
     */
    static Frame check(byte[] plain) {
        if (plain.length < 6) {
            return null;
        }
        int len = (plain[1] & 0xFF) | (plain[2] & 0xFF) << 8;
        int end = plain.length - 2;
        byte cs = plain[end];
        if (len != plain.length - 3 || (cs != checksum(plain, end, true) && cs != checksum(plain, end, false))) {
            return null;
        }
        return new Frame(plain[3] & 0xFF, Arrays.copyOfRange(plain, 4, end));
    }

    /** Gathers written chunks into whole frames, dropping the escapes. */
    static final class Reader {
        private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
        private boolean inFrame;
        private boolean escaped;

        List<byte[]> read(byte[] chunk) {
            List<byte[]> frames = new ArrayList<>();
            for (byte b : chunk) {
                if (!inFrame) {
                    if (b == STX) {
                        inFrame = true;
                        frame.reset();
                        frame.write(b);
                    }
                } else if (escaped) {
                    escaped = false;
                    frame.write(b);
                } else if (b == ESC) {
                    escaped = true;
                } else {
                    frame.write(b);
                    if (b == ETX) {
                        inFrame = false;
                        frames.add(frame.toByteArray());
                    }
                }
            }
            return frames;
        }

        void reset() {
            inFrame = false;
            escaped = false;
        }
    }
}
