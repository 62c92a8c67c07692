/*
 * Decodes device reply frames held in byte arrays. The decoders read a frame code at index 3, and
 * the parsing ones also read a status byte at index 4, where 0x00 counts as success, with payload
 * from index 5 onward. The is* checks only test the frame code, so a caller can route a frame to
 * the matching parse method, which then checks status and extracts values, hex-encoding payload
 * bytes through bytesToHexString. Failures of several commands raise a toast through ShowToast,
 * and parseSyncTime records its outcome in the shared GlobalData.isKeyVarify flag. A frame shorter
 * than the highest index a method reads throws ArrayIndexOutOfBoundsException.
 */
package cn.jaltevex.smartSealForHS10.utils;

import android.text.TextUtils;

import cn.jaltevex.smartSealForHS10.bean.VersionStateData;
import cn.jaltevex.smartSealForHS10.constants.GlobalData;

public class ParseBluetoothData {

    //版本信息  2，8043
    public static VersionStateData parseVersion(byte[] receiverBuffer) {
        // Version reply layout: bytes 5–8 give the firmware version as 8 hex digits, byte 9 gives
        // the initial status as 2 hex digits, and bytes 11, 13 and 17 are flags where any nonzero
        // value reads as true. The buffer therefore needs at least 18 bytes.
        if (receiverBuffer[3] == (byte) 0x02) {
            if (receiverBuffer[4] == (byte) 0x00) {
                VersionStateData versionStateData = new VersionStateData();
                byte[] bytes = new byte[4];
                bytes[0] = receiverBuffer[5];
                bytes[1] = receiverBuffer[6];
                bytes[2] = receiverBuffer[7];
                bytes[3] = receiverBuffer[8];
                versionStateData.setFirmwareVersion(bytesToHexString(bytes));
                byte[] bytes1 = new byte[1];
                bytes1[0] = receiverBuffer[9];
                versionStateData.setInitialStatus(bytesToHexString(bytes1));
                if (receiverBuffer[11] == (byte) 0x00) {
                    versionStateData.setCharging(false);
                } else {
                    versionStateData.setCharging(true);
                }
                if (receiverBuffer[13] == (byte) 0x00) {
                    versionStateData.setReset(false);
                } else {
                    versionStateData.setReset(true);
                }
                // Byte 17 is the lock flag; zero means unlocked.
                if (receiverBuffer[17] == (byte) 0x00) {
                    versionStateData.setLockStatus(false);
                } else {
                    versionStateData.setLockStatus(true);
                }
                return versionStateData;
            } else {
                ShowToast.shortTime("8043-获取信印版本号发生错误");
            }
        }
        // Null means either a different frame code or a failed version reply; only the
        // failed-reply case has already shown a toast.
        return null;
    }

    //印章码  c
    public static String stampCode(byte[] receiverBuffer) {
        // Stamp-code reply: the 4 payload bytes from index 5 become 8 lowercase hex characters,
        // e.g. 01 A2 00 FF gives "01a200ff".
        if (receiverBuffer[3] == (byte) 0x0c) {
            if (receiverBuffer[4] == 0x00) {
                byte[] stampCodes = new byte[4];
                System.arraycopy(receiverBuffer, 5, stampCodes, 0, 4);
                return bytesToHexString(stampCodes);
            } else {
                ShowToast.shortTime("换章过程出错");
            }
        }
        return null;
    }

    //获取序列号    4，8044
    public static String parseSN(byte[] receiverBuffer) {
        // Serial reply: 15 bytes from index 5 are hex-encoded to 30 characters, so the buffer
        // needs at least 20 bytes. bytesToSn instead turns bytes straight into characters.
        if (receiverBuffer[3] == (byte) 0x04) {
            if (receiverBuffer[4] == (byte) 0x00) {
                byte[] serial = new byte[15];
                System.arraycopy(receiverBuffer, 5, serial, 0, 15);
                return bytesToHexString(serial);
            } else {
                ShowToast.shortTime("8044-获取序列号错误");
            }
        }
        return null;
    }

    //初始化解锁   1
    public static int parseInit(byte[] receiverBuffer) {

        //判断frame code，若为init(0x01)
        if (receiverBuffer[3] == (byte) 0x01) {
            // Result codes: an answer frame gives 0 when its status is 0x00 or 0xFD. For a
            // confirmation, byte 5 = 1 gives 1 on status 0x00 and -2 otherwise, and byte 5 = 2
            // gives 2 or -3. Every other combination, including other frame codes, falls through
            // to -1.
            switch (receiverBuffer[1]) {
                case 4://应答
                    if (receiverBuffer[4] == (byte) 0x00 || receiverBuffer[4] == (byte) 0xFD) {
                        return 0;
                    }
                    break;
                case 5://确认
                    //判断确认帧中验证结果
                    switch (receiverBuffer[5]) {
                        case 1://验证成功
                            if (receiverBuffer[4] == (byte) 0x00) {
                                return 1;
                            } else {
                                return -2;
                            }
                        case 2://验证失败的各种原因
                            if (receiverBuffer[4] == (byte) 0x00) {
                                return 2;
                            } else {
                                return -3;
                            }
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        return -1;
    }

    //同步时间  e
    public static boolean parseSyncTime(byte[] receiverBuffer) {
        if (receiverBuffer[3] == (byte) 0x0e) {
            if (receiverBuffer[4] == (byte) 0x00) {
                //同步时间成功——标志位
                GlobalData.isKeyVarify = true;
                return true;
            } else {
                //同步时间失败——标志位
                GlobalData.isKeyVarify = false;
                return false;
            }
        }
        return false;
    }

    //盖印返回   b
    public static byte parseStampReturn(byte[] ret) {
        // Matching on the hex string checks bytes 0–4 in one step: they must be 02 07 00 0B 00,
        // which puts frame code 0x0B at index 3 and status 0x00 at index 4. A null or empty array
        // yields a null string, which returns -1.
        String retStr = bytesToHexString(ret);
        if (TextUtils.isEmpty(retStr)) {
            return -1;
        }
        if (retStr.startsWith("0207000b00")) {
            // Byte 7 is returned as a signed byte, so values above 0x7F come back negative; the
            // frame needs at least 8 bytes.
            return ret[7];
        } else {
            return -1;
        }
    }

    //开锁――彩信		7
    public static boolean parseOpen(byte[] receiverBuffer) {
        // A false result covers both another frame code and a nonzero status, so it does not tell
        // the caller which case occurred.
        if (receiverBuffer[3] == (byte) 0x07) {
            return receiverBuffer[4] == (byte) 0x00;
        }
        return false;
    }

    //开锁――彩信 二维码
    public static int parseOpenByte(byte[] receiverBuffer) {
        if (receiverBuffer[3] == (byte) 0x07) {
            if (receiverBuffer[4] == (byte) 0x00) {
                return 0x00;
            } else if (receiverBuffer[4] + 256 == 236) {
                return 236;
            } else if (receiverBuffer[4] + 256 == 235) {
                return 235;
            } else {
                return 244;
            }
        }
        // 255 signals that the frame code was not 0x07 at all.
        return 255;
    }

    //删除彩信		f
    public static boolean parseDeleteAlert(byte[] receiverBuffer) {
        if (receiverBuffer[3] == (byte) 0x0f) {
            return receiverBuffer[4] == (byte) 0x00;
        }
        return false;
    }

    //上锁		8，8046
    public static boolean parseLock(byte[] receiverBuffer) {
        if (receiverBuffer[3] == (byte) 0x08) {
            // A failed lock reply shows the 8046 toast; a different frame code returns false
            // without any toast.
            if (receiverBuffer[4] == (byte) 0x00) {
                return true;
            } else {
                ShowToast.shortTime("8046-上锁错误");
            }
        }
        return false;
    }

    //错误信息		16
    public static boolean parseErr(byte[] receiverBuffer) {
        if (receiverBuffer[3] == (byte) 0x16) {
            // True only when the status byte is 0xEB, since -21 + 256 = 235; zero and every other
            // status give false.
            return receiverBuffer[4] + 256 == 235;
        }
        return false;
    }

    //是否有错误		17
    public static boolean hasErr(byte[] receiverBuffer) {
        // Only the frame code matters here; the status byte is never read.
        if (receiverBuffer[3] == (byte) 0x17) {
            return true;
        }
        return false;
    }

    //电子锁		18
    public static boolean paraseElecLock(byte[] receiverBuffer) {
        if (receiverBuffer[3] == (byte) 0x18) {
            return receiverBuffer[4] == (byte) 0x00;
        }
        return false;
    }

    //总清		11
    public static boolean parseClearAll(byte[] receiverBuffer) {
        if (receiverBuffer[3] == (byte) 0x11) {
            // As in parseLock, only a failed 0x11 frame shows a toast.
            if (receiverBuffer[4] == (byte) 0x00) {
                return true;
            } else {
                ShowToast.shortTime("总清失败");
            }
        }
        return false;
    }

    /**
     * 是否是电子锁
     *
     * @param receiverBuffer
     * @return
     */
    public static boolean isElecLock(byte[] receiverBuffer) {
        // Same frame test as paraseElecLock, but without reading the status.
        return receiverBuffer[3] == (byte) 0x18;
    }

    /**
     * 是否获取错误信息
     *
     * @param receiverBuffer
     * @return
     */
    public static boolean isGetErr(byte[] receiverBuffer) {
        return receiverBuffer[3] == (byte) 0x16;
    }

    /**
     * 是否是总擦
     *
     * @param receiverBuffer
     * @return
     */
    public static boolean isClearAll(byte[] receiverBuffer) {
        return receiverBuffer[3] == (byte) 0x11;
    }

    //同步时间  e
    public static boolean isSycTime(byte[] receiverBuffer) {
        return receiverBuffer[3] == (byte) 0x0e;
    }

    //初始化	1
    public static boolean isInit(byte[] receiverBuffer) {
        return receiverBuffer[3] == (byte) 0x01;
    }

    //获取版本号	2，8043
    public static boolean isCheckVersion(byte[] receiverBuffer) {
        return receiverBuffer[3] == (byte) 0x02;
    }

    //开锁	7
    public static boolean isOpen(byte[] receiverBuffer) {
        return receiverBuffer[3] == (byte) 0x07;
    }

    //盖印返回	b
    public static boolean isStampReturn(byte[] receiverBuffer) {
        return receiverBuffer[3] == (byte) 0x0b;
    }

    //上锁	8
    public static boolean isLock(byte[] receiverBuffer) {
        return receiverBuffer[3] == (byte) 0x08;
    }

    //获取信印序列号	4，8044
    public static boolean isGetSN(byte[] receiverBuffer) {
        return receiverBuffer[3] == (byte) 0x04;
    }

    //主人的设置解锁	0 Y
    public static boolean isBossMode(byte[] receiverBuffer) {
        // Matches every 0x0d frame regardless of byte 5, which isOpenBoss, isWorkMode,
        // isRepairMode and isCloseRepairMode use to tell the replies apart.
        return receiverBuffer[3] == (byte) 0x0d;
    }

    //设置主人模式	0 0 Y，8047
    public static boolean isOpenBoss(byte[] receiverBuffer) {
        // In a 0x0d frame, byte 5 selects which of the four mode methods applies (0x00 to 0x03)
        // and byte 4 is the status. Each method shows its toast only when the sub-mode matches and
        // the status is nonzero.
        if (receiverBuffer[3] == (byte) 0x0d) {
            if (receiverBuffer[5] == (byte) 0x00) {
                if (receiverBuffer[4] == (byte) 0x00) {
                    return true;
                } else {
                    ShowToast.shortTime("8047-设置解锁模式失败");
                }
            }
        }
        return false;
    }

    //设置工作模式	0 1 Y，8048
    public static boolean isWorkMode(byte[] receiverBuffer) {
        if (receiverBuffer[3] == (byte) 0x0d) {
            if (receiverBuffer[5] == (byte) 0x01) {
                if (receiverBuffer[4] == (byte) 0x00) {
                    return true;
                } else {
                    ShowToast.shortTime("8048-设置工作模式失败");
                }
            }
        }
        return false;
    }

    //设置维修模式	0 2 Y，8049
    public static boolean isRepairMode(byte[] receiverBuffer) {
        if (receiverBuffer[3] == (byte) 0x0d) {
            if (receiverBuffer[5] == (byte) 0x02) {
                if (receiverBuffer[4] == (byte) 0x00) {
                    return true;
                } else {
                    ShowToast.shortTime("8049-设置维修模式失败");
                }
            }
        }
        return false;
    }

    //撤销维修模式	0 3 Y，8050
    public static boolean isCloseRepairMode(byte[] receiverBuffer) {
        if (receiverBuffer[3] == (byte) 0x0d) {
            if (receiverBuffer[5] == (byte) 0x03) {
                if (receiverBuffer[4] == (byte) 0x00) {
                    return true;
                } else {
                    ShowToast.shortTime("8050-撤销维修模式失败");
                }
            }
        }
        return false;
    }

    //固件升级1	YY 1
    public static int updateVersion(byte[] receiverBuffer) {
        // Upgrade frames use code 0x1F with the stage in byte 5. The method returns 0 when stage 1
        // succeeded, 1 when stage 1 reported a nonzero status, and 2 for any other stage or frame
        // code.
        if (receiverBuffer[3] == (byte) 0x1f) {
            if (receiverBuffer[4] == (byte) 0x00 && receiverBuffer[5] == (byte) 0x01) {
                return 0;
            } else if (receiverBuffer[5] == (byte) 0x01) {
                return 1;
            } else {
                return 2;
            }
        }
        return 2;
    }

    //固件升级2	YY 2 ZZZZ
    public static boolean updateVersion2(byte[] receiverBuffer, int download) {
        // Stage 2 succeeds only when bytes 6–9 equal download encoded little-endian. For example,
        // download 258 encodes as 02 01 00 00, so the device must echo exactly those four bytes.
        if (receiverBuffer[3] == (byte) 0x1f) {
            if (receiverBuffer[4] == (byte) 0x00 && receiverBuffer[5] == (byte) 0x02) {
                byte[] back = new byte[4];
                back[0] = receiverBuffer[6];
                back[1] = receiverBuffer[7];
                back[2] = receiverBuffer[8];
                back[3] = receiverBuffer[9];
                byte[] request = int2bytes(download);
                return TextUtils.equals(bytesToHexString(back), bytesToHexString(request));
            } else if (receiverBuffer[5] == (byte) 0x02) {
                ShowToast.shortTime("8051-固件传输失败，重新升级");
                return false;
            }
        }
        return false;
    }

    //固件升级2失败
    public static boolean updateVersion2Fail(byte[] receiverBuffer) {
        if (receiverBuffer[3] == (byte) 0x1f) {
            // Status 0xF3 is checked without looking at byte 5; updateVersion3Fail does the same
            // with 0xF1.
            if (receiverBuffer[4] == (byte) 0xf3) {
                return true;
            }
        }
        return false;
    }

    //固件升级3失败
    public static boolean updateVersion3Fail(byte[] receiverBuffer) {
        if (receiverBuffer[3] == (byte) 0x1f) {
            if (receiverBuffer[4] == (byte) 0xf1) {
                return true;
            }
        }
        return false;
    }

    //固件升级3	YY 3 ZZZZ
    public static boolean updateVersion3(byte[] receiverBuffer) {

        if (receiverBuffer[3] == (byte) 0x1f) {
            // Both outcomes of stage 3 show a toast; the method returns true only for status 0x00
            // with stage byte 0x03.
            if (receiverBuffer[4] == (byte) 0x00 && receiverBuffer[5] == (byte) 0x03) {
                ShowToast.shortTime("固件升级完全成功");
                return true;
            } else if (receiverBuffer[5] == (byte) 0x03) {
                ShowToast.shortTime("8052-固件升级失败");
            }
        }
        return false;
    }

    //换章	0c Y
    public static boolean isChangeStamp(byte[] receiverBuffer) {
        // This shares frame code 0x0C with stampCode, and each method shows its own failure toast,
        // so calling both on one failed frame shows two toasts.
        if (receiverBuffer[3] == (byte) 0x0c) {
            if (receiverBuffer[4] == (byte) 0x00) {
                return true;
            } else {
                ShowToast.shortTime("8053-换章失败");
            }
        }
        return false;
    }

    /**
     * 将byte[]转换为String
     *
     * @param src
     * @return
     */
    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        // Null or empty input returns null rather than "", which is why parseStampReturn tests the
        // result with TextUtils.isEmpty.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (byte aSrc : src) {
            // Masking with 0xFF maps a signed byte to 0–255, and the padding keeps two digits per
            // byte, so 0x0A becomes "0a" and 0xFF becomes "ff" rather than "ffffffff".
            String hv = Integer.toHexString(aSrc & 0xFF);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 将byte[]中的序列号转化为String类型
     *
     * @param recv received data
     * @return device serial number
     */
    public static String bytesToSn(byte[] recv) {
        // Reads indices 0–14 of recv, one char per byte, so recv needs at least 15 bytes. Bytes of
        // 0x80 and above are sign-extended, e.g. (byte) 0x80 becomes U+FF80, so only ASCII bytes
        // come out as the same characters.
        char[] b = new char[15];
        for (int i = 0; i < 15; i++) {
            b[i] = (char) recv[i];
        }
        return new String(b);
    }

    /**
     * Converts a int to a little-endian byte array
     */
    private static byte[] int2bytes(int a) {
        byte[] ret = new byte[4];
        // Index 0 receives the lowest 8 bits, giving little-endian order; e.g. 258 becomes 02 01
        // 00 00.
        ret[3] = (byte) (a >>> 24 & 0xFF);
        ret[2] = (byte) (a >>> 16 & 0xFF);
        ret[1] = (byte) (a >>> 8 & 0xFF);
        ret[0] = (byte) (a & 0xFF);
        return ret;
    }
}
