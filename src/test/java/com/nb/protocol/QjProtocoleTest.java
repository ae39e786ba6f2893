/*
 * Tests QjProtocole through its JSON strings: encode turns a command into a downlink frame under
 * sendData, and decode parses an uplink frame from frame into reData plus a reply under nextFrame.
 * Each produced frame is checked for header layout, length and CRC, and encrypted data units are
 * opened with AES.
 */
package com.nb.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class QjProtocoleTest {
	private static final String METER = "12345678";
	// signal AB FF, battery 24, time 2026-12-17 10:20:30, state, version, value 1234.56
	private static final String READING = "ABFF24" + "1E140A110C1A" + "4000" + "6900" + "56341200";
	// one history record: 2026-12-16 10:20, value 10.00, state
	private static final String HISTORY = "140A100C1A" + "00100000" + "4000";

	private final QjProtocole protocol = new QjProtocole();

	/** An uplink frame as a meter sends it, CRC included. */
	private static byte[] frame(int cmdMode, int cmdWord, int frameNo, String dataHex) {
		byte[] data = AgreementToolClass.parseHexStr2Byte(dataHex);
		// Header and CRC add 20 bytes: 0x68, meter number as eight BCD bytes from 1, mode at 9,
		// command at 10, frame number at 15, data length low byte first at 16, data from 18, CRC
		// in the last two.
		byte[] f = new byte[20 + data.length];
		f[0] = 0x68;
		AgreementToolClass.StringToBCD(METER, f, 1, 8);
		f[9] = (byte) cmdMode;
		f[10] = (byte) cmdWord;
		f[15] = (byte) frameNo;
		AgreementToolClass.IntToHexL(data.length, f, 16, 2);
		System.arraycopy(data, 0, f, 18, data.length);
		AgreementToolClass.IntToHexL(crc(f), f, f.length - 2, 2);
		return f;
	}

	private static int crc(byte[] f) {
		return AgreementToolClass.CalCrc(f, f.length - 2, (char) 0x1021, (char) 0x1D0F);
	}

	private static void assertHeader(byte[] f, int cmdMode, int cmdCode, int frameNo, int length) {
		// Meter number 12345678 is left-padded with zero bytes to eight BCD bytes.
		assertEquals("68 00 00 00 00 12 34 56 78", AgreementToolClass.dataBufToStr(f, 9));
		assertEquals(cmdMode, f[9] & 0xff);
		assertEquals(cmdCode, f[10] & 0xff);
		assertEquals(0, AgreementToolClass.HexToIntL(f, 11, 4));
		assertEquals(frameNo, f[15]);
		assertEquals(length, AgreementToolClass.HexToIntL(f, 16, 2));
		assertEquals(20 + length, f.length);
		assertEquals(crc(f), AgreementToolClass.HexToIntL(f, f.length - 2, 2));
	}

	private JSONObject encode(String command) {
		return JSONObject.parseObject(protocol.encode(command, 0));
	}

	/** The data unit of an encoded frame, AES-decrypted with the zero key. */
	private static byte[] plainDataUnit(byte[] f) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(new byte[16], "AES"));
		return cipher.doFinal(f, 18, f.length - 20);
	}

	@Test
	public void encodeValveCommandEncryptsDataUnit() throws Exception {
		JSONObject rt = encode("{\"meterNo\":\"12345678\",\"cmdWord\":3006,\"extend\":{\"valveCtl\":1}}");
		assertEquals(0, rt.getIntValue("errorCode"));
		byte[] f = rt.getBytes("sendData");
		// Frame number 0 was passed yet the header carries 1; length 16 is one AES block for 9
		// plain bytes plus padding.
		assertHeader(f, 0x60, 2, 1, 16);
		byte[] plain = plainDataUnit(f);
		assertEquals("01 00 00 00 00 12 34 56 78", AgreementToolClass.dataBufToStr(plain, plain.length));
	}

	@Test
	public void encodeRoundsValuesToTheCent() throws Exception {
		byte[] plain = plainDataUnit(encode("{\"meterNo\":\"12345678\",\"cmdWord\":3022,\"extend\":{\"newMeterValue\":1.15}}").getBytes("sendData"));
		// 1.15 * 100 is 114.99999999999999 as a double, so 115 (BCD, lowest byte first) shows
		// rounding rather than truncation.
		assertEquals("15 01 00 00", AgreementToolClass.dataBufToStr(plain, plain.length));

		plain = plainDataUnit(encode("{\"meterNo\":\"12345678\",\"cmdWord\":3037,\"extend\":{\"lastSettlementDate\":\"261217\","
				+ "\"lastSettlementBalance\":0.29,\"latestPaymentTime\":\"261216\",\"recentRechargeAmount\":0.57}}").getBytes("sendData"));
		// 0.29 and 0.57 times 100 are 28.999999999999996 and 56.99999999999999 as doubles, yet the
		// fields hold 29 and 57.
		assertEquals(29, AgreementToolClass.HexToIntL(plain, 3, 4));
		assertEquals(57, AgreementToolClass.HexToIntL(plain, 10, 4));
	}

	@Test
	public void encodeMeterReadingReplyGoesInClear() {
		JSONObject rt = encode("{\"meterNo\":\"12345678\",\"cmdWord\":3093}");
		assertEquals(0, rt.getIntValue("errorCode"));
		// Length 6 is not a multiple of the 16-byte AES block, so this data unit is unencrypted.
		assertHeader(rt.getBytes("sendData"), 0x40, 0, 1, 6);
	}

	@Test
	public void encodeUnknownCommandGives1002() {
		assertEquals(1002, encode("{\"meterNo\":\"12345678\",\"cmdWord\":9999}").getIntValue("errorCode"));
	}

	@Test
	public void decodeMeterReadingBuildsReply() {
		JSONObject rt = JSONObject.parseObject(protocol.decode(frame(0xC0, 0x00, 5, READING + HISTORY)));
		assertEquals(0, rt.getIntValue("errorCode"));
		JSONObject reData = rt.getJSONObject("reData");
		assertEquals(METER, reData.getString("meterNo"));
		assertEquals(3093, reData.getIntValue("cmdWord"));
		JSONObject extend = reData.getJSONObject("extend");
		// Signal AB FF, signed and low byte first, is 0xFFAB = -85, giving -8.5; battery 0x24 = 36
		// gives 3.6; version 0x0069 = 105 gives 1.05.
		assertEquals(-8.5, extend.getDoubleValue("signal"), 0);
		assertEquals(3.6, extend.getDoubleValue("dryBatteryVoltage"), 0);
		assertEquals(1.05, extend.getDoubleValue("version"), 0);
		JSONArray meterInfo = extend.getJSONArray("meterInfo");
		// History record first (BCD 00 10 00 00, low byte first, is 1000 hundredths), then the
		// current reading.
		assertEquals(2, meterInfo.size());
		assertEquals(10.0, meterInfo.getJSONObject(0).getDoubleValue("meterValue"), 0);
		assertEquals(1234.56, meterInfo.getJSONObject(1).getDoubleValue("meterValue"), 0);

		// The reply keeps the uplink's frame number 5 under mode 0x40.
		assertHeader(rt.getBytes("nextFrame"), 0x40, 0, 5, 6);
	}

	@Test
	public void decodeBadCrcGives1001() {
		byte[] f = frame(0xC0, 0x00, 5, READING + HISTORY);
		f[f.length - 1] ^= 0x01;
		JSONObject rt = JSONObject.parseObject(protocol.decode(f));
		assertEquals(1001, rt.getIntValue("errorCode"));
		// A rejected frame gets no reply frame.
		assertNull(rt.get("nextFrame"));
	}

	@Test
	public void decodeInitialFlowReadsSignedSignal() {
		// Command 0x14 maps to cmdWord 3022; signal F6 FF is 0xFFF6 = -10, hence -1.0.
		JSONObject rt = JSONObject.parseObject(protocol.decode(frame(0xC0, 0x14, 1, "F6FF" + READING.substring(4))));
		JSONObject reData = rt.getJSONObject("reData");
		assertEquals(3022, reData.getIntValue("cmdWord"));
		assertEquals(-1.0, reData.getJSONObject("extend").getDoubleValue("signal"), 0);
		assertEquals(1234.56, reData.getDoubleValue("meterValue"), 0);
	}
}
