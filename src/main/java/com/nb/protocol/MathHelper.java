/*
 * Static numeric helpers for frame fields: packed BCD and little-endian decoding, sign extension
 * and decimal division.
 */
package com.nb.protocol;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathHelper {
	// 除法精度
	private static final int DIV_SCALE = 10;

	/**
	 * BCD转long，高位在前
	 * 
	 * @param buf
	 *            输入的缓冲区
	 * @param pos
	 *            在输入缓冲区里的偏移
	 * @param len
	 *            BCD字节数
	 */
	public static long BCDToLong(byte[] buf, int pos, int len) {
		long Value = 0;
		for (int i = 0; i < len; i++) {
			// Each byte adds two decimal digits, high nibble first: bytes 12 34 give 12, then
			// 12*100+34 = 1234.
			Value = Value * 100 + ((buf[i + pos] >> 4) & 0x0f) * 10
					+ (buf[i + pos] & 0x0f);
		}
		return Value;
	}

	/**
	 * 无符号低位在前转换
	 */
	public static int HexToIntL(byte[] buf, int pos, int len) {
		return AgreementToolClass.HexToIntL(buf, pos, len);
	}

	/**
	 * 含符号（补码）低位在前转换
	 * 
	 * @param flag
	 *            未使用
	 */
	public static int HextoSignedIntL(byte[] buf, int pos, int len,
			boolean flag) {
		int shift = 32 - 8 * len;
		// The left-then-right shift sign-extends the top byte read: bytes F6 FF give 0xFFF6, which
		// becomes -10.
		return AgreementToolClass.HexToIntL(buf, pos, len) << shift >> shift;
	}

	/**
	 * 十进制除法
	 */
	public static double div(double v1, double v2) {
		// Building the BigDecimals from Double.toString keeps the short decimal forms, and the
		// quotient is rounded half-up at 10 places.
		return new BigDecimal(Double.toString(v1)).divide(
				new BigDecimal(Double.toString(v2)), DIV_SCALE,
				RoundingMode.HALF_UP).doubleValue();
	}
}
