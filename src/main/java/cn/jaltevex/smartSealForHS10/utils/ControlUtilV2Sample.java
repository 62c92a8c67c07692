/*
 * Builds command frames for a seal device, splits each frame into 20-byte chunks and writes the
 * chunks to the log as hex. The command methods cover a two-step encrypted handshake, status and
 * setting queries, seal modes, a timestamped connect, and clearing commands. Each one builds a
 * command byte and optional data bytes and passes them to writeValue. writeValue calls
 * makeDataPacket to add the start byte, a little-endian length, an 8-bit sum and the end byte, and
 * to apply 0x10 escaping, then calls separate to split the frame. The firmware upload keeps its
 * progress in fields. Call updataVersion first, then updateVersion2 for block 1, then
 * updateVersion3 for each later block and once more for the trailer after fileLen reaches zero.
 * retrainUpdate rebuilds the last block.
 */
package cn.jaltevex.smartSealForHS10.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Instances carry state only for the firmware upload; the other command methods share just the
 * constant framing bytes and length fields.
 */
public class ControlUtilV2Sample {

	private byte packetHead = (byte) 0x02;
	private byte packetEnd = (byte) 0x03;
	/**
	 * The escape byte, inserted before any 0x02, 0x03 or 0x10 between the start and end bytes.
	 */
	private byte flag = (byte) 0x10;
	private byte[] sendLen01 = intToByteArray(0x0084);
	/**
	 * Length for firmware data frames: 0x88 = 136 = command 0x1F + 133 block bytes + 2. It is
	 * stored big-endian, so index 1 holds the low byte, which is written first.
	 */
	private byte[] sendLen02 = intToByteArray(0x0088);
	private byte[] sendLen03 = intToByteArray(0x0008);

	/**
	 * 第一次通信校验
	 * 
	 * @param SN 设备SN
	 * @param byOrgName 机构名称
	 */

	public void init1(String SN, String byOrgName) {

		// A local command array holding command 0x01; it hides the packetHead field, which is the
		// frame start byte.
		byte[] packetHead = new byte[] { 0x01 };

		List<Byte> packetBody = new ArrayList<Byte>();
		packetBody.add((byte) 0x01);

		// Each pair of hex digits becomes one byte. Fewer than 16 digits leave trailing zero
		// bytes, an odd length makes substring throw, and more than 16 overrun the 8-byte array.
		byte[] desKey = new byte[8];
		int temp = 0;
		for (int i = 0; i < SN.length();) {
			desKey[temp] = stringToHexInt(SN.substring(i, i + 2));
			i += 2;
			temp++;
		}

		byte[] byOrgName1 = new byte[8];

		int temp1 = 0;
		for (int j = 0; j < byOrgName.length();) {
			byOrgName1[temp1] = stringToHexInt(byOrgName.substring(j, j + 2));
			j += 2;
			temp1++;
		}

		try {
			// Only the first eight bytes of each result go into the body. If either encrypt
			// throws, the trace is printed and the frame is still sent with only the leading 0x01.
			byte[] mapData = DesUtil.encrypt(desKey, NEW_KEY);

			byte[] mapData1 = DesUtil.encrypt(byOrgName1, NEW_KEY);

			for (int i = 0; i < 8; i++) {

				packetBody.add(mapData[i]);

			}

			for (int i = 0; i < 8; i++) {

				packetBody.add(mapData1[i]);

			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		writeValue(packetHead, packetBody);

	}

	/**
	 * 第二次通信
	 * 
	 * @param initSN 设备序列号
	 * @param sz1 第一部分的内容 服务器端en01
	 * @param sz2 第二部分的内容
	 */
	public void init2(String initSN, String sz1, String sz2,
			String data) {
		byte[] packetHead = new byte[] { 0x01 };

		List<Byte> packetBody = new ArrayList<Byte>();
		packetBody.add((byte) 0x02);

		// All four strings follow the same hex-pair rules as in init1: at most 16 digits and an
		// even length.
		byte[] mysn = new byte[8];
		int m = 0;
		for (int i = 0; i < initSN.length();) {
			mysn[m] = stringToHexInt(initSN.substring(i, i + 2));
			i += 2;
			m++;
		}

		byte[] ServerEn01 = new byte[8];
		int s1 = 0;
		for (int i = 0; i < sz1.length();) {
			ServerEn01[s1] = stringToHexInt(sz1.substring(i, i + 2));
			i += 2;
			s1++;

		}

		byte[] ServerEn02 = new byte[8];
		int s2 = 0;
		for (int i = 0; i < sz2.length();) {
			ServerEn02[s2] = stringToHexInt(sz2.substring(i, i + 2));
			i += 2;
			s2++;
		}

		byte[] ServerEn03 = new byte[8];
		int s3 = 0;
		for (int i = 0; i < data.length();) {
			ServerEn03[s3] = stringToHexInt(data.substring(i, i + 2));
			i += 2;
			s3++;
		}

		try {

			byte[] encrypted01 = DesUtil.encrypt(ServerEn02, NEW_KEY);

			byte[] encrypted02 = DesUtil.encrypt(ServerEn03, NEW_KEY);

			byte[] encrypted03 = DesUtil.encrypt(ServerEn03, NEW_KEY);

			byte[] encrypted04 = DesUtil.encrypt(ServerEn03, NEW_KEY);
			// The body becomes 0x02 followed by eight bytes from each of the four encryptions in
			// the order computed above, 33 bytes in total.
			for (int i = 0; i < 8; i++) {

				packetBody.add(encrypted01[i]);

			}

			for (int i = 0; i < 8; i++) {

				packetBody.add(encrypted02[i]);

			}

			for (int i = 0; i < 8; i++) {

				packetBody.add(encrypted03[i]);

			}

			for (int i = 0; i < 8; i++) {

				packetBody.add(encrypted04[i]);

			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		writeValue(packetHead, packetBody);

	}

	/**
	 * 获取印章状态
	 * 
	 */
	public void getStampStatus() {// 0x02

		// With no data, the length field is 3 and the sum is 03+00+02 = 05. Escaping then turns 02
		// 03 00 02 05 03 into 02 10 03 00 10 02 05 03.
		writeValue(new byte[] { 0x02 });

	}

	/**
	 * 设置设备SN号
	 */
	public void setSN(String data) {

		byte[] bytes = new byte[] { 0x03 };

		byte[] buf = null;

		try {
			// Only the first 15 ASCII bytes are sent, so extra characters are dropped and a string
			// shorter than 15 throws IndexOutOfBoundsException.
			buf = data.getBytes("ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		List<Byte> list = new ArrayList<Byte>();

		for (int i = 0; i < 15; i++) {
			list.add(buf[i]);
		}
		writeValue(bytes, list);
	}

	/**
	 * 获取设备SN号
	 */
	public void getSN() {

		writeValue(new byte[] { 0x04 });
	}

	/**
	 * 设置待机时间
	 */
	public void setStandby(int time) {

		byte[] bytes = new byte[] { 0x05 };
		// The time goes low byte first. For 300 the data is 2C 01, the length is 1+2+2 = 5, and
		// the sum is 05+00+05+2C+01 = 37, giving 02 05 00 05 2C 01 37 03.
		writeValue(bytes, intToByteList(time));
	}

	/**
	 * 获取待机时间
	 */
	public void getStandby() {

		writeValue(new byte[] { 0x06 });
	}

	/**
	 * 印章控制 刷卡（null）
	 */
	public void stamp() {

		byte[] invoiceNo = new byte[] { 0x07 };

		List<Byte> invoiceNo1 = new ArrayList<Byte>();

		// Command 0x07 always carries the fixed data 01 00.
		invoiceNo1.add((byte) 0x01);

		invoiceNo1.add((byte) 0x00);

		writeValue(invoiceNo, invoiceNo1);
	}

	// *********************号段4 印章管理命令字节********************************

	/**
	 * 锁定印章
	 */
	public void lock() {
		byte[] bytes = new byte[] { 0x08 };
		writeValue(bytes);
	}

	/**
	 * 清空印章日志
	 */
	public void cleanStampNum() {
		byte[] bytes = new byte[] { 0x09 };
		writeValue(bytes);
	}

	/**
	 * 获取印章日志
	 */
	public void getStampNum() {
		byte[] bytes = new byte[] { 0x0A };
		writeValue(bytes);
	}

	/**
	 * 更换印次
	 */
	public void changeStamp() {
		byte[] bytes = new byte[] { 0x0C };
		List<Byte> list = new ArrayList<Byte>();
		// changeStamp and cancelChangeStamp share command 0x0C and differ only in the data byte:
		// 01 to change, 00 to cancel.
		list.add((byte) 0x01);
		writeValue(bytes, list);
	}

	/**
	 * 取消更换印次
	 */
	public void cancelChangeStamp() {
		byte[] bytes = new byte[] { 0x0C };
		List<Byte> list = new ArrayList<Byte>();
		list.add((byte) 0x00);
		writeValue(bytes, list);
	}

	/**
	 * 老板模式
	 */
	public void bossModel() {
		byte[] bytes = new byte[] { 0x0D };
		List<Byte> list = new ArrayList<Byte>();
		// Command 0x0D selects a mode by its data byte: 00 in bossModel, 01 in workModel, 02 in
		// repariModel.
		list.add((byte) 0x00);
		writeValue(bytes, list);
	}

	/**
	 * 维修模式
	 */
	public void repariModel() {
		byte[] bytes = new byte[] { 0x0D };
		List<Byte> list = new ArrayList<Byte>();
		list.add((byte) 0x02);
		writeValue(bytes, list);
	}

	/**
	 * 用印模式
	 */
	public void workModel() {
		byte[] bytes = new byte[] { 0x0D };
		List<Byte> list = new ArrayList<Byte>();
		list.add((byte) 0x01);
		writeValue(bytes, list);
	}

	/**
	 * 连接/断开
	 */
	public void connect(byte[] data, byte[] data2) {
		// The 14 decimal digits are read two at a time as hex by hexStr2Bytes, so "59" becomes
		// 0x59 (packed BCD). This gives 7 bytes, and the loop below copies all seven.
		String timeStr = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date(System.currentTimeMillis()));
		byte[] timeByte = hexStr2Bytes(timeStr);// 操作时间

		byte[] bytes = new byte[] { 0x0E };
		List<Byte> list = new ArrayList<Byte>();

		for (int i = 1; i < 8; i++) {
			list.add(timeByte[i - 1]);
		}

		try {
			// Each encryption adds eight bytes, making a 23-byte body. If an encrypt throws, the
			// frame is still sent with the time bytes and any bytes already added.
			byte[] ds = DesUtil.encrypt(data, NEW_KEY);
			for (int i = 1; i <= 8; i++) {
				list.add(ds[i - 1]);
			}

			byte[] ds2 = DesUtil.encrypt(data2, NEW_KEY);
			for (int i = 1; i <= 8; i++) {
				list.add(ds2[i - 1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		writeValue(bytes, list);
	}

	/**
	 * 删除水印
	 */
	public void deleteWornningInfo() {
		byte[] bytes = new byte[] { 0x0F };
		writeValue(bytes);
	}

	/**
	 * 一键清空
	 */
	public void clearAll() {
		byte[] bytes = new byte[] { 0x11 };
		writeValue(bytes);
	}

	/**
	 * The whole firmware file, read once by updataVersion; blocks are copied out of it by offset.
	 */
	private byte[] updateFilebs;

	/**
	 * Count of file bytes not yet placed in a block. When it reaches zero, updateVersion3 sends
	 * the trailer instead of another block.
	 */
	private int fileLen;

	/**
	 * The most recent 133-byte block, kept so retrainUpdate can frame it again.
	 */
	private byte[] beforeCmd;

	public void updataVersion(File file) {
		updateFilebs = getfilebytes(file.getPath());
		// getfilebytes returns an empty array both for an empty file and for a read failure. In
		// either case the upload state is left unchanged.
		if (updateFilebs.length == 0) {
			return;
		}
		fileLen = updateFilebs.length;
		packetNo = 1;
		offset = 0;
		// Rounds up to whole 128-byte blocks: a 300-byte file gives 2 with remainder 44, so 3
		// blocks.
		packetCount = updateFilebs.length / 128;
		Log.e("----update1---", "" + packetCount);
		if (updateFilebs.length % 128 != 0) {
			packetCount++;
		}
		// The start command is 130 bytes: 1F 01 at 0..1, the file length low byte first at 6..9,
		// the rest zero. writeValue frames it as one 130-byte command with a length field of 132.
		byte[] sendbyte = new byte[130];
		sendbyte[0] = 0x1F;
		sendbyte[1] = 0x01;
		byte[] f = int2bytes(updateFilebs.length);
		System.arraycopy(f, 0, sendbyte, 6, 4);
		writeValue(sendbyte);
	}

	/**
	 * packetNo is the number of the block last built, starting at 1; offset is the index of the
	 * next unsent file byte.
	 */
	private int packetNo = 1;
	private int offset = 0;

	public int updateVersion2() {
		// Block layout: 0x02, the block number low byte first at 1..4, then up to 128 file bytes
		// at 5..132.
		byte[] cmd = new byte[133];
		// 固定头
		cmd[0] = 0x02;
		// 包次数
		byte[] packetNoByte = int2bytes(packetNo);
		System.arraycopy(packetNoByte, 0, cmd, 1, 4);

		// The last block copies only the bytes left and leaves the rest of its 128 bytes zero. A
		// 300-byte file takes 128, 128 and 44 bytes from offsets 0, 128 and 256.
		if (fileLen > 128) {
			System.arraycopy(updateFilebs, offset, cmd, 5, 128);
			offset = offset + 128;
			fileLen = fileLen - 128;
		} else {
			System.arraycopy(updateFilebs, offset, cmd, 5, fileLen);
			offset = offset + fileLen;
			fileLen = 0;
		}
		beforeCmd = cmd;

		List<byte[]> sendpacketByteList = new ArrayList<byte[]>();
		List<Byte> bb = makeUpdateDataPacket(cmd);
		sendpacketByteList = separate(bb);
		Log.e("", "--------------------------------");
		for (int i = 0; i < sendpacketByteList.size(); i++) {
		}
		Log.e("----", "----------------------------");

		// Returns packetNo unchanged, so 1 after updataVersion; updateVersion3 increments it
		// before building each later block.
		return packetNo;
	}

	/**
	 * 重传上包
	 */
	public void retrainUpdate() {
		List<byte[]> sendpacketByteList = new ArrayList<byte[]>();
		// Needs updateVersion2 or updateVersion3 to have run first; with beforeCmd still null, the
		// copy in makeUpdateDataPacket throws NullPointerException.
		List<Byte> bb = makeUpdateDataPacket(beforeCmd);
		sendpacketByteList = separate(bb);
		Log.e("----", "--------------------------------");
		for (int i = 0; i < sendpacketByteList.size(); i++) {
			long t = System.currentTimeMillis();
			// Each chunk is logged with a 20 ms pause after it; both branches pause the same.
			Log.e("send", bytesToHexString(sendpacketByteList.get(i)));

			if (i == 5) {
				try {
					Thread.sleep(20);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		Log.e("----", "--------------------------------");
	}

	/**
	 * Total block count set by updataVersion; the block numbers returned run from 1 up to this
	 * value.
	 */
	public int packetCount = 0;
	public int index = 1;

	public int updateVersion3() {
		Log.e("----update3---", "" + packetNo);
		// The trailer branch leaves packetNo unchanged, so calling again after the last block
		// rebuilds the same trailer.
		if (fileLen == 0) {
			byte[] sendbyte = new byte[129];
			sendbyte[0] = 0x03;
			byte[] f = int2bytes(updateFilebs.length);
			System.arraycopy(f, 0, sendbyte, 1, 4);
			int sum = 0;
			// Bytes are summed as unsigned values. For file bytes FF 01 the sum is (-1+256) + 1 =
			// 256, sent as 00 01 00 00.
			for (int j = 0; j < updateFilebs.length; j++) {
				if (updateFilebs[j] < 0) {
					sum = sum + updateFilebs[j] + 256;
				} else {
					sum = (int) (sum + updateFilebs[j]);
				}
			}

			byte[] ss = int2bytes(sum);
			Log.e("---文件校验和------", bytesToHexString(ss));
			System.arraycopy(ss, 0, sendbyte, 5, 4);
			// The trailer is 0x03, the file length at 1..4 and the sum at 5..8, with the rest zero
			// up to 129 bytes.
			List<Byte> bb = makeUpdateDataPacket03(sendbyte);

			List<byte[]> sendpacketByteList = new ArrayList<byte[]>();
			sendpacketByteList = separate(bb);

			for (int i = 0; i < sendpacketByteList.size(); i++) {
				System.out.println("send "
						+ bytesToHexString(sendpacketByteList.get(i)));
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			// Incrementing first makes the block numbers continue 2, 3, … after block 1 from
			// updateVersion2.
			packetNo = packetNo + 1;
			byte[] cmd = new byte[133];
			// 固定头
			cmd[0] = 0x02;
			// 包次数
			byte[] getsNo = int2bytes(packetNo);
			System.arraycopy(getsNo, 0, cmd, 1, 4);

			if (fileLen > 128) {
				System.arraycopy(updateFilebs, offset, cmd, 5, 128);
				offset = offset + 128;
				fileLen = fileLen - 128;
			} else {
				System.arraycopy(updateFilebs, offset, cmd, 5, fileLen);
				offset = offset + fileLen;
				fileLen = 0;
			}
			beforeCmd = cmd;

			List<byte[]> sendpacketByteList = new ArrayList<byte[]>();
			List<Byte> bb = makeUpdateDataPacket(cmd);
			sendpacketByteList = separate(bb);
			Log.e("----", "----------------------------");

			for (int i = 0; i < sendpacketByteList.size(); i++) {
				long t = System.currentTimeMillis();
				Log.e("send", "3");
				String sss01 = "";
				if (sendpacketByteList.get(i) != null) {
					sss01 = bytesToHexString(sendpacketByteList.get(i));
				}

				if (i == 5) {
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			Log.e("----", "---------------------------");
		}
		return packetNo;
	}

	/**
	 * Trailer frame: 02, length 84 00 (132 = 1 + 2 + 129), command 1F, 129 bytes at 4..132, the
	 * sum at 133 and the end byte at 134.
	 */
	private List<Byte> makeUpdateDataPacket03(byte[] sendByte) {
		byte[] bs = new byte[135];
		bs[0] = 0x02;
		bs[1] = (byte) 0x84;
		bs[2] = 0x00;
		bs[3] = 0x1F;
		System.arraycopy(sendByte, 0, bs, 4, sendByte.length);
		// checkSum
		int tempSum1 = 0;
		// Indices 133 and 134 are still zero when summed, so only indices 1..132 count.
		for (int j = 1; j < bs.length; j++) {
			tempSum1 = tempSum1 + bs[j];
		}
		bs[133] = (byte) tempSum1;
		bs[134] = 0x03;
		List<Byte> list = new ArrayList<Byte>();
		for (int i = 0; i < bs.length;) {
			list.add(bs[i]);
			i++;
		}
		// 转义
		for (int i = 1; i < list.size() - 1; i++) {
			if (list.get(i) == 0x02 || list.get(i) == 0x03
					|| list.get(i) == 0x10) {

				list.add(i, (byte) flag);
				i++;
			}
		}
		return list;
	}

	/**
	 * 获取文件byte字节数组
	 */
	private byte[] getByteArrayFromFile(File file) {
		// Returns null if the file cannot be opened or read.
		FileInputStream fis;
		try {
			fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			return bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 该函数返回整形变量对应的固定频宽的二进制表示
	 * 
	 * @param resource
	 * @return
	 */
	private static byte[] int2bytes(int resource) {
		// Four bytes, low byte first: 300 gives 2C 01 00 00.
		byte[] target = new byte[4];
		target[3] = (byte) (resource >>> 24 & 0xFF);// 16777216 //计算目标字节a
		target[2] = (byte) (resource >>> 16 & 0xFF); // 65536 //计算目标字节b
		target[1] = (byte) (resource >>> 8 & 0xFF);// 256 //计算目标字节c
		target[0] = (byte) (resource >>> 0 & 0xFF);// 1 //计算目标字节d
		return target;
	}

	private byte[] getfilebytes(String filepath) {

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// try-with-resources closes the stream. Any exception is logged and turned into an empty
		// array.
		try (InputStream in = new FileInputStream(filepath)) {
			byte[] buf = new byte[1024];
			int n = 0;
			while ((n = in.read(buf)) != -1) {
				bout.write(buf, 0, n);
			}

		} catch (Exception e) {
			Log.i("err", e.getMessage());
			return new byte[0];
		}
		return bout.toByteArray();
	}

	/**
	 * Used only by desCheck, which XORs it with the input.
	 */
	public static final byte[] KEY = { (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, };

	/**
	 * The key passed to every DesUtil.encrypt call in the command methods.
	 */
	public static final byte[] NEW_KEY = new byte[8];

	private void writeValue(byte[] command) {
		writeValue(command, new ArrayList<Byte>());
	}

	/**
	 * 解析命令字节
	 * 
	 * @param src
	 * @return
	 */
	public String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		// Returns null for an empty array. separate yields an empty last chunk when a frame is a
		// multiple of 20 bytes, which is why writeValue checks for null.
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// Masking gives 0..255; a single hex digit is zero-padded, so 0x0A becomes "0a".
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	public byte[] desCheck(byte[] bytes) {

		byte[] bytesByTwo = new byte[8];

		for (int i = 0; i < bytesByTwo.length; i++) {

			// Reads only the first eight input bytes; shorter input throws
			// ArrayIndexOutOfBoundsException.
			bytesByTwo[i] = (byte) (KEY[i] ^ bytes[i]);
		}

		return bytesByTwo;

	}

	// 数据包发送
	private void writeValue(List<Byte> command) {
		writeValue(command, new ArrayList<Byte>());
	}

	/**
	 * Frames the command and data, splits the frame into 20-byte chunks, and logs each chunk in
	 * hex with a 100 ms pause after it.
	 */
	private void writeValue(List<Byte> command, List<Byte> data) {

		List<byte[]> sendpacketByteList = new ArrayList<byte[]>();

		List<Byte> bb = makeDataPacket(command, data);

		sendpacketByteList = separate(bb);

		for (int i = 0; i < sendpacketByteList.size(); i++) {

			String sss = bytesToHexString(sendpacketByteList.get(i));

			Log.e("发送数据：", "" + (sss == null ? "" : sss));

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * @param command
	 *            命令字
	 */

	private void writeValue(byte[] command, List<Byte> data) {
		// Copies into a mutable list because makeDataPacket inserts framing bytes into the command
		// list it is given.
		List<Byte> list = new ArrayList<Byte>();
		for (int i = 0; i < command.length; i++) {
			list.add(command[i]);
		}
		writeValue(list, data);
	}

	/**
	 * @param command
	 *            命令字
	 * @return
	 */
	private List<Byte> makeDataPacket(List<Byte> command, List<Byte> data) {
		// 3.1构建发送指令数据包
		// 包头起始符
		byte[] sendLen = intToByteArray(command.size() + 2 + data.size());
		// 起始符
		command.add(0, packetHead);
		// 长度 test
		command.add(1, sendLen[1]);
		// The length counts command bytes + 2 + data bytes and is written low byte first, then
		// high byte. One command byte with two data bytes gives 05 00.
		command.add(2, sendLen[0]);
		// 数据域
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				// Data goes in from index 4, right after a single command byte; each caller that
				// passes data uses a one-byte command.
				command.add(i + 4, data.get(i));
			}
		}

		// checkSum
		int tempSum1 = 0;
		// Sums every byte after the start byte as signed values. The byte cast keeps the low 8
		// bits, which equals the unsigned sum mod 256.
		for (int j = 1; j < command.size(); j++) {
			tempSum1 = tempSum1 + command.get(j);
		}
		command.add(command.size(), (byte) tempSum1);
		// 结束符
		command.add(command.size(), packetEnd);

		// 转义
		for (int i = 1; i < command.size() - 1; i++) {
			// Escaping covers the checksum but not the end byte, and the loop bound rereads the
			// growing size. The extra i++ steps over the original byte so the inserted 0x10 is not
			// escaped again; a body byte 0x10 becomes 10 10.
			if (command.get(i) == 0x02 || command.get(i) == 0x03
					|| command.get(i) == 0x10) {

				command.add(i, (byte) flag);
				i++;
			}
		}
		return command;
	}

	private List<Byte> makeUpdateDataPacket(byte[] sendByte) {
		// Data frame of 139 bytes: 02, length 88 00, command 1F, the 133-byte block at 4..136, the
		// sum at 137 and the end byte at 138.
		byte[] bs = new byte[139];
		bs[0] = 0x02;
		bs[1] = sendLen02[1];
		bs[2] = sendLen02[0];
		bs[3] = 0x1F;
		System.arraycopy(sendByte, 0, bs, 4, sendByte.length);
		// checkSum
		int tempSum1 = 0;
		// Indices 137 and 138 are still zero here, so the sum covers only indices 1..136.
		for (int j = 1; j < bs.length; j++) {
			tempSum1 = tempSum1 + bs[j];
		}
		bs[137] = (byte) tempSum1;
		bs[138] = 0x03;
		Log.e("升级发送数据", bytesToHexString(bs));

		List<Byte> list = new ArrayList<Byte>();
		for (int i = 0; i < bs.length;) {
			list.add(bs[i]);
			i++;
		}
		// 转义
		for (int i = 1; i < list.size() - 1; i++) {
			if (list.get(i) == 0x02 || list.get(i) == 0x03
					|| list.get(i) == 0x10) {

				list.add(i, (byte) flag);
				i++;
			}
		}
		return list;
	}

	/**
	 * 只传一个命令字
	 */
	@SuppressWarnings("unused")
	private List<Byte> makeDataPacket(List<Byte> command) {
		return makeDataPacket(command, new ArrayList<Byte>());
	}

	public String str2HexStr(String str) {
		// Uses the platform default charset. Each byte becomes two uppercase digits followed by a
		// space, and the final space is trimmed: "AB" gives "41 42".
		char[] chars = "0123456789ABCDEF".toCharArray();
		StringBuilder sb = new StringBuilder("");
		byte[] bs = str.getBytes();
		int bit;
		for (int i = 0; i < bs.length; i++) {
			bit = (bs[i] & 0x0f0) >> 4;
			sb.append(chars[bit]);
			bit = bs[i] & 0x0f;
			sb.append(chars[bit]);
			sb.append(' ');
		}
		return sb.toString().trim();
	}

	public static byte[] hexStr2Bytes(String src) {
		// 处理值初始化
		int m = 0, n = 0;
		// An odd trailing character is ignored, and any non-hex pair throws NumberFormatException.
		int iLen = src.length() / 2; // 计算长度
		System.out.println(iLen);
		byte[] ret = new byte[iLen]; // 分配存储空间

		for (int i = 0; i < iLen; i++) {
			m = i * 2 + 1;
			n = m + 1;
			ret[i] = (byte) Integer.parseInt(src.substring(i * 2, m) + src.substring(m, n), 16);
		}
		return ret;
	}

	/**
	 * 把数据包分包.
	 * 
	 * @param commandAndData
	 * @return
	 */
	private List<byte[]> separate(List<Byte> commandAndData) {
		List<byte[]> sendData = new ArrayList<byte[]>();
		// Full chunks are removed from the front of the given list, so the caller's list is
		// consumed. 23 bytes give chunks of 20 and 3; 40 bytes give two chunks of 20 plus an empty
		// array.
		int count = commandAndData.size() / 20;// 商
		int yushu = commandAndData.size() % 20;// 余数

		for (int j = 0; j < count; j++) {
			byte[] bb = new byte[20];
			for (int i = 0; i < 20; i++) {
				bb[i] = commandAndData.get(0);
				commandAndData.remove(0);
			}
			sendData.add(bb);
		}

		byte[] bb = new byte[yushu];
		for (int i = 0; i < yushu; i++) {
			bb[i] = commandAndData.get(i);

		}
		sendData.add(bb);
		return sendData;

	}

	/**
	 * int 转byte[2]
	 * 
	 * @param n
	 * @return
	 */
	@SuppressWarnings("unused")
	private static byte[] intToByteArray(int n) {
		byte[] b = new byte[2];
		// Two bytes, high byte first; bits above 16 are dropped, so 0x0088 gives 00 88.
		b[0] = (byte) ((n >> 8) & 0xff);
		b[1] = (byte) (n & 0xff);
		return b;
	}

	private static List<Byte> intToByteList(int n) {
		List<Byte> list = new ArrayList<Byte>();
		// Low byte first: 300 gives 2C 01. Values above 0xFFFF lose their high bits.
		list.add((byte) (n & 0xff));
		list.add((byte) ((n >> 8) & 0xff));
		return list;
	}

	/**
	 * 16进制字符转入int
	 * 
	 * @param str
	 * @return
	 */
	private byte stringToHexInt(String str) {
		// "FF" parses to 255 and casts to byte -1. Longer input keeps only the low 8 bits, and
		// non-hex input throws NumberFormatException.
		return (byte) Integer.parseInt(str, 16);
	}

}
