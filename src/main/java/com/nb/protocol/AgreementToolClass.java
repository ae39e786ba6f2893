/*
 * Static helpers for a byte-oriented protocol that write and read integer and digit-string fields
 * inside caller-supplied buffers at a given offset and length. The plain variants are big-endian
 * (most significant byte or digit pair first) and the "L" variants are little-endian. The class
 * also computes an 8-bit sum and a bit-wise CRC16 (CalCrc feeds each byte through ComputeCrc),
 * formats buffers as hex, and runs DES in ECB mode without padding. No state is shared between
 * calls.
 */
package com.nb.protocol;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class AgreementToolClass {
	// 加密方式
	public static final String ALGORITHM_DES = "DES/CBC/PKCS5Padding";

	/**
	 * 表号错误处理
	 *
	 * @param no
	 */
	public static String changeMeterNo(String no) {
		// A number starting with "B1" is rebuilt, e.g. "B1234567" becomes "44" + "23" + "00" +
		// "4567" = "4423004567"; such input needs at least four characters or substring throws.
		String result = "";
		if (no.indexOf("B1") == 0) {
			result = "44" + no.substring(2, 4) + "00" + no.substring(4);
		} else {
			result = no;
		}
		return result;
	}

	/**
	 * 十六进制字符串转byte[]
	 */
	public static byte[] parseHexStr2Byte(String hexStr) {
		if (hexStr.length() < 1)
			return null;
		// Each pair of characters makes one byte, e.g. "1AFF" gives {0x1A, 0xFF}; with an odd
		// length the last character is not read.
		byte[] result = new byte[hexStr.length() / 2];
		for (int i = 0; i < hexStr.length() / 2; i++) {
			int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);
			int low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2),
					16);
			result[i] = (byte) (high * 16 + low);
		}
		return result;
	}

	/**
	 * integer to hex
	 */
	public static void IntToHex(int Value, byte[] OutPut, int pos,
			int OutPutLen) {
		int i = 0;
		int j = 0;
		// Writes the highest needed byte first, e.g. 0x1234 with length 3 gives 00 12 34; bytes
		// above the length are dropped.
		for (i = (OutPutLen - 1); i >= 0; i--) {
			OutPut[j + pos] = (byte) (((Value >> (8 * i)) & 0xff));
			j++;
		}
	}

	/**
	 * Same as IntToHex but lowest byte first: 0x1234 with length 3 gives 34 12 00.
	 */
	public static void IntToHexL(long Value, byte[] OutPut, int pos,
			int OutPutLen) {
		int i = 0;
		for (i = 0; i < OutPutLen; i++) {
			OutPut[i + pos] = (byte) (((Value >> (8 * i)) & 0xff));
		}
	}

	/**
	 * 校验和计算
	 * 
	 * @param buf
	 * @param startPos
	 *            开始计算位置
	 * @param len
	 *            计算长度
	 */
	public static int sumVerification(byte buf[], int startPos, int len) {
		int check = 0;
		for (int i = 0; i < (len); i++) {
			check += buf[i + startPos] & 0xff;
		}

		// Only the low 8 bits of the total are kept, e.g. 0xFF + 0x02 = 0x101 gives 0x01.
		check = check & 0xff;
		return check;
	}

	/**
	 * integer to bcd
	 */
	public static void IntToBCD(int Value, byte[] OutBuf, int pos,
			int OutBufLen) {
		int i = 0;

		// Fills from the last byte backwards, two decimal digits per byte: 1234 with length 2
		// gives i=1 -> 0x34, then i=0 -> 0x12.
		for (i = (OutBufLen - 1); i >= 0; i--) {
			OutBuf[i + pos] = (byte) (Value % 10); // 低４位
			Value = Value / 10;
			OutBuf[i + pos] += (byte) ((Value % 10) << 4); // 高４位
			Value = Value / 10;
		}
	}

	/**
	 * Little-endian BCD: 1234 with length 2 gives 0x34 0x12; higher digits that do not fit are
	 * dropped.
	 */
	public static void IntToBCDL(long Value, byte[] OutBuf, int pos,
			int OutBufLen) {
		int i = 0;
		for (i = 0; i < OutBufLen; i++) {
			OutBuf[i + pos] = (byte) (Value % 10); // 低４位
			Value = Value / 10;
			OutBuf[i + pos] += (byte) ((Value % 10) << 4); // 高４位
			Value = Value / 10;
		}
	}

	/**
	 * String to bcd码
	 */
	public static void StringToBCD(String Src, byte[] OutBuf, int pos,
			int OutBufLen) {
		int i = 0;
		byte a1 = 0;
		byte a2 = 0;
		int StrLen;
		StrLen = Src.trim().length();
		char[] TempBuf = Src.trim().toCharArray();

		// Takes digits in pairs from the end of the trimmed string: "123" with length 2 writes
		// 0x23 at pos+1, then 0x01 at pos (a2 is 0 once a single digit is left). It stops as soon
		// as the digits run out, so leading bytes keep their old values. An empty string indexes
		// -1 and throws.
		for (i = (OutBufLen - 1); i >= 0; i--) {
			a1 = (byte) (TempBuf[StrLen - 1] - 0x30);
			if ((StrLen - 2) < 0)
				a2 = 0;
			else
				a2 = (byte) (TempBuf[StrLen - 2] - 0x30);

			OutBuf[i + pos] = (byte) (((a2) << 4) + a1);
			StrLen -= 2;
			if (StrLen <= 0)
				break;
		}
	}

	public static void StringToBCDL(String Src, byte[] OutBuf, int pos,
			int OutBufLen) {
		int i = 0;
		byte a1 = 0;
		byte a2 = 0;
		int StrLen;
		StrLen = Src.trim().length();
		char[] TempBuf = Src.trim().toCharArray();

		// Same pairing as StringToBCD but written from pos upwards: "123" with length 2 gives 0x23
		// 0x01.
		for (i = 0; i < OutBufLen; i++) {
			a1 = (byte) (TempBuf[StrLen - 1] - 0x30);
			if ((StrLen - 2) < 0)
				a2 = 0;
			else
				a2 = (byte) (TempBuf[StrLen - 2] - 0x30);

			OutBuf[i + pos] = (byte) (((a2) << 4) + a1);
			StrLen -= 2;
			if (StrLen <= 0)
				break;
		}
	}

	/**
	 * 打印缓冲区里的数据 buf, bufLen, info
	 * 
	 * @param buf
	 *            要打印的数据
	 * @param bufLen
	 *            要打印的数据长度
	 * @param info
	 *            记录打印信息，也就是某个数据流程
	 */
	public static void printDateBuf(byte buf[], int bufLen, String info) {
		System.out.print(info + ":");
		for (int i = 0; i < bufLen; i++) {
			System.out.print(String.format("%02X", (buf[i] & 0xff)) + " ");
		}
		System.out.println();

	}

	public static String dataBufToStr(byte buf[], int bufLen) {
		String result = "";
		for (int i = 0; i < bufLen; i++) {
			// Output is two upper-case hex digits per byte, space-separated, with the trailing
			// space trimmed, e.g. "0A FF".
			result += String.format("%02X", (buf[i] & 0xff)) + " ";
		}
		return result.trim();
	}

	public static int BCDToInt(byte[] ReDataBuf, int pos, int InputLen) {
		long j = 1;
		int Value = 0;
		int k = 0;
		// The last byte holds the lowest two digits: {0x12, 0x34} gives 4 + 30 + 200 + 1000 =
		// 1234.
		for (k = (InputLen - 1); k >= 0; k--) {
			Value = (int) (Value + (j * (ReDataBuf[k + pos] & 0x0f))); // 低４位
			j *= 10;
			Value = (int) (Value + j * ((ReDataBuf[k + pos] >> 4) & 0x0f)); // 高４位
			j *= 10;
		}
		return Value;
	}

	public static int BCDToIntL(byte[] ReDataBuf, int pos, int InputLen) {
		long j = 1;
		int Value = 0;
		int k = 0;
		for (k = 0; k < InputLen; k++) {
			Value = (int) (Value + (j * (ReDataBuf[k + pos] & 0x0f))); // 低４位
			j *= 10;
			Value = (int) (Value + j * ((ReDataBuf[k + pos] >> 4) & 0x0f)); // 高４位
			j *= 10;
		}
		return Value;
	}

	/**
	 * 含符号四个字节到integer转换 &0xff变无符号
	 * 
	 * @param Input
	 *            输入的缓冲区
	 * @param pos
	 *            在输入缓冲区里的偏移
	 * @param InputLen
	 *            输入缓冲区数据长度
	 */
	public static int HexToInt(byte Input[], int pos, int InputLen) {
		int Value = 0;
		int i = 0;
		int j = 0;
		for (i = (InputLen - 1); i >= 0; i--) {
			// Big-endian read: {0x01, 0x02} gives 0x0102; & 0xff stops sign extension of negative
			// bytes.
			Value += ((Input[j + pos] & 0xff) << (8 * i));
			j++;
		}
		return Value;
	}

	/**
	 * long占8个字节
	 * 
	 * @param Input
	 * @param pos
	 * @param InputLen
	 */
	public static long HexToLong(byte Input[], int pos, int InputLen) {
		long Value = 0;
		int i = 0;
		int j = 0;
		for (i = (InputLen - 1); i >= 0; i--) {
			// The cast to long comes before the shift so byte offsets up to 56 bits are kept.
			Value += (long) (Input[j + pos] & 0xff) << (8 * i);
			j++;
		}
		return Value;
	}

	static public int HexToIntL(byte Input[], int pos, int InputLen) {
		int Value = 0;
		int i = 0;
		for (i = 0; i < InputLen; i++) {
			Value += ((Input[i + pos] & 0xff) << (8 * i));
		}
		return Value;
	}

	static public long HexToLongL(byte Input[], int pos, int InputLen) {
		long Value = 0;
		int i = 0;
		for (i = 0; i < InputLen; i++) {
			Value += (long) (Input[i + pos] & 0xff) << (8 * i);
		}
		return Value;
	}

	/**
	 * BCD转换成字符串
	 * 
	 * @param Input
	 * @param pos
	 * @param InputLen
	 */
	static public String BCDToString(byte[] Input, int pos, int InputLen) {
		char TempBuf[] = new char[512];
		int i = 0;
		int j = 0;
		for (i = 0; i < InputLen; i++) {
			// Each byte gives two characters, high nibble first. If the first character written is
			// nonzero, nibbles 10-15 become 'A'-'F'; otherwise every nibble is offset by '0'.
			// trim() then drops the unused NUL slots of the 512-char buffer.
			TempBuf[j] = (char) ((Input[i + pos] >> 4) & 0x0f);
			if (TempBuf[0] != 0) {
				if (TempBuf[j] < 10)
					TempBuf[j] += 0x30; // 减少前面的０
				else
					TempBuf[j] += 0x37; // 减少字母Ａ...Ｆ
			} else
				TempBuf[j] += 0x30;
			j++;

			TempBuf[j] = (char) ((Input[i + pos]) & 0x0f);
			if (TempBuf[0] != 0) {
				if (TempBuf[j] < 10)
					TempBuf[j] += 0x30;
				else
					TempBuf[j] += 0x37;
			} else
				TempBuf[j] += 0x30;
			j++;
		}
		return (String.valueOf(TempBuf)).trim();
	}

	static public String BCDToStringL(byte[] Input, int pos, int InputLen) {
		char TempBuf[] = new char[64];
		int i = 0;
		int j = 0;
		// Reads the bytes from last to first, so {0x34, 0x12} gives "1234"; the 64-char buffer
		// holds at most 32 bytes.
		for (i = InputLen - 1; i >= 0; i--) {
			TempBuf[j] = (char) ((Input[i + pos] >> 4) & 0x0f);
			if (TempBuf[0] != 0) {
				if (TempBuf[j] < 10)
					TempBuf[j] += 0x30; // 减少前面的０
				else
					TempBuf[j] += 0x37; // 减少字母Ａ...Ｆ
			} else
				TempBuf[j] += 0x30;
			j++;

			TempBuf[j] = (char) ((Input[i + pos]) & 0x0f);
			if (TempBuf[0] != 0) {
				if (TempBuf[j] < 10)
					TempBuf[j] += 0x30;
				else
					TempBuf[j] += 0x37;
			} else
				TempBuf[j] += 0x30;
			j++;
		}
		return (String.valueOf(TempBuf)).trim();
	}

	/*
	 * 计算CRC16（单字节）
	 */
	static public char ComputeCrc(char crc, byte data, char polynomial) {

		char i = 0;

		for (i = 0; i < 8; i++) {
			// Compares the CRC's top bit, moved down to bit 7, with the data's top bit. When they
			// differ, the register is shifted and XORed with the polynomial; this processes the
			// byte MSB first.
			if ((((crc & 0x8000) >> 8)
					^ (data & 0x80)) != 0) {
				crc = (char) (crc << 1);
				crc = (char) (crc ^ polynomial);
			} else {
				crc = (char) (crc << 1);
			}
			data = (byte) (data << 1);
		}
		return crc;
	}

	// Calculate the crc value
	static public char CalCrc(byte[] ptr, int len, char CRC16_POLY, char CRC_INIT) {
		char checksum = CRC_INIT;
		char i = 0;
		for (i = 0; i < len; i++) {
			checksum = ComputeCrc(checksum, ptr[i], CRC16_POLY);
		}
		// The result is the ones' complement of the final register.
		return (char) (~checksum & 0xffff);
	}

	public static byte[] encrypt(byte[] dataSource, byte[] password) {

		try {
			SecureRandom sr = new SecureRandom();
			DESKeySpec dks = new DESKeySpec(password);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey secureKey = keyFactory.generateSecret(dks);
			// With ECB and NoPadding, the data length must be a multiple of 8 bytes. Any failure
			// (wrong length, key shorter than 8 bytes) is caught and returns null.
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, secureKey, sr);
			return cipher.doFinal(dataSource);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 解密
	 * 
	 * @param src
	 *            数据源
	 * @param password
	 *            密钥
	 * @return 返回解密后的原始数据
	 * @throws Exception
	 */
	public static byte[] decrypt(byte[] src, byte[] password) throws Exception {
		// Unlike encrypt, failures here are thrown to the caller rather than returned as null.
		SecureRandom random = new SecureRandom();
		// 创建一个DESKeySpec对象
		DESKeySpec desKey = new DESKeySpec(password);
		// 创建一个密匙工厂
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		// 将DESKeySpec对象转换成SecretKey对象
		SecretKey securekey = keyFactory.generateSecret(desKey);
		// Cipher对象实际完成解密操作
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		// 用密匙初始化Cipher对象
		cipher.init(Cipher.DECRYPT_MODE, securekey, random);
		// 真正开始解密操作
		return cipher.doFinal(src);
	}

}
