/*
 * Unit tests pinning AgreementToolClass: meter-number rewriting, an encrypt/decrypt round trip
 * with an 8-byte key, BCD and little-endian conversions, hex parsing and formatting, and the sum
 * and CRC checks.
 */
package com.nb.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class AgreementToolClassTest {

	@Test
	public void changeMeterNoRewritesB1Numbers() {
		assertEquals("4423004567", AgreementToolClass.changeMeterNo("B1234567"));
		assertEquals("12345678", AgreementToolClass.changeMeterNo("12345678"));
	}

	@Test
	public void desEncryptDecrypt() throws Exception {
		byte[] key = "k3y-8byt".getBytes(StandardCharsets.US_ASCII);
		byte[] data = "sixteen bytes!!!".getBytes(StandardCharsets.US_ASCII);
		byte[] secret = AgreementToolClass.encrypt(data, key);
		assertFalse(Arrays.equals(data, secret));
		assertArrayEquals(data, AgreementToolClass.decrypt(secret, key));
		// Input of 9 bytes makes encrypt return null, while the 16-byte input encrypts and
		// decrypts back.
		assertNull(AgreementToolClass.encrypt(new byte[9], key));
	}

	@Test
	public void conversions() {
		byte[] buf = new byte[4];
		// Writes only the three bytes from offset 1, so byte 0 stays zero in the dump below.
		AgreementToolClass.IntToBCD(123456, buf, 1, 3);
		assertEquals("00 12 34 56", AgreementToolClass.dataBufToStr(buf, 4));
		assertEquals(123456, AgreementToolClass.BCDToInt(buf, 1, 3));

		AgreementToolClass.StringToBCD("2468", buf, 0, 2);
		assertEquals("24 68", AgreementToolClass.dataBufToStr(buf, 2));
		assertEquals("2468", AgreementToolClass.BCDToString(buf, 0, 2));

		AgreementToolClass.IntToHexL(0x12345678, buf, 0, 4);
		assertEquals("78 56 34 12", AgreementToolClass.dataBufToStr(buf, 4));
		assertEquals(0x12345678, AgreementToolClass.HexToIntL(buf, 0, 4));

		byte[] parsed = AgreementToolClass.parseHexStr2Byte("0aFf80");
		assertArrayEquals(new byte[] { 0x0A, (byte) 0xFF, (byte) 0x80 }, parsed);
		assertEquals("0A FF 80", AgreementToolClass.dataBufToStr(parsed, 3));
	}

	@Test
	public void checksums() {
		byte[] data = { 0x00, (byte) 0xF0, 0x20 };
		// Sums the two bytes from offset 1: 0xF0 + 0x20 = 0x110, of which only the low byte 0x10
		// remains.
		assertEquals(0x10, AgreementToolClass.sumVerification(data, 1, 2));

		byte[] check = "123456789".getBytes(StandardCharsets.US_ASCII);
		// Same polynomial 0x1021 and start value 0x1D0F as the frames built in QjProtocoleTest.
		assertEquals(0x1A33, AgreementToolClass.CalCrc(check, 9, (char) 0x1021, (char) 0x1D0F));
	}
}
