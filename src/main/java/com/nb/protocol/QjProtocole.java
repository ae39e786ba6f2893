/*
 * Builds and parses byte frames for a meter protocol, turning JSON commands into frames and frames
 * back into JSON. encode sends the JSON through dataUnit, which maps the numeric cmdWord to a
 * one-byte command code and a payload. It then wraps that payload in a start byte 0x68, a BCD
 * meter number, the mode and code bytes, a frame number, a two-byte length and a CRC. decode
 * checks the trailing CRC, reads the mode byte through getCmdPattern, and passes the frame to
 * getBufferData, which maps the reply code back to a cmdWord and fills an "extend" object using
 * the date and status helpers. When a 3093 reading arrives, decode builds the answering frame at
 * once by calling encode with the parsed data.
 */
package com.nb.protocol;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds no fields, so each call depends only on its arguments and, in getDateBf, on the current
 * clock.
 */
public class QjProtocole {
	/**
	 * 创建发送的字节数组
	 * 
	 * @param cmdString
	 *            相应的命令字
	 * @param frameNo
	 *            帧序号
	 * @return 包含发送字节数组的JSON字符串
	 */
	public String encode(String cmdString, int frameNo) {
		// Scratch buffer of 1500 bytes; the finished frame is copied out at its exact length, and
		// a payload too large for the room left throws, which ends as errorCode 1001.
		byte[] bf = new byte[1500];
		int i = 0;
		int errorCode =0;
		byte[] sendFrame = null;
		// dataUnit runs before the try block, so an exception it raises, for example from a
		// missing extend object, leaves encode instead of becoming errorCode 1001.
		JSONObject jsobj =JSONObject.parseObject(cmdString);
		JSONObject dataObj = dataUnit(jsobj);
		try{
		// 起始符
		bf[i++] = 0x68;
		// 表号
		AgreementToolClass.StringToBCD(jsobj.get("meterNo").toString(), bf, i,
				8);
		i += 8;
		// cmdMode
		bf[i++] = dataObj.getByteValue("cmdMode");
		// 数据标识
		bf[i++] = dataObj.getByteValue("cmdCode");

		// Bytes 11 to 14 stay zero; getBufferData skips the same four bytes, so the frame number
		// sits at offset 15 and the payload at offset 18 on both sides.
		i += 4;
		// 帧序号
		bf[i++] = (byte) (frameNo + 1);

		// 数据单元长度
		AgreementToolClass.IntToHexL(dataObj.getBytes("bf").length, bf, i, 2);
		i += 2;
		// copy bf 数据单元数组
		System.arraycopy(dataObj.getBytes("bf"), 0, bf, i,
				dataObj.getBytes("bf").length);
		i += dataObj.getBytes("bf").length;
		// CRC校验
		char checksum = AgreementToolClass.CalCrc(bf, i, (char) 0x1021,
				(char) 0x1D0F);
		// Same CalCrc arguments as in decode, so a frame built here passes decode's check; the CRC
		// covers bytes 0 to i-1 and is appended after them.
		AgreementToolClass.IntToHexL(checksum, bf, i, 2);
		i += 2;
		sendFrame = new byte[i];
		System.arraycopy(bf, 0, sendFrame, 0, i);
		// dataUnit's errorCode is passed on, so an unknown cmdWord gives 1002 while sendData still
		// holds a frame with an empty payload.
		errorCode = dataObj.getIntValue("errorCode");
		}catch(Exception e ){
			// On an exception sendFrame stays null, so the result carries errorCode 1001 and a
			// null sendData.
			errorCode = 1001;
		}
		JSONObject rt =new JSONObject();
		rt.put("errorCode", errorCode);
		rt.put("sendData", sendFrame);
		// cmdWord here is the device command code, not the JSON cmdWord; for example 3006 is
		// returned as 2.
		rt.put("cmdWord",   dataObj.getByteValue("cmdCode"));
		return rt.toJSONString();
	}

	/**
	 * 通讯规范解析
	 * 
	 * @param buffer
	 *            解析的字节数组
	 */
	public String decode(byte[] buffer) {
		// Starts at 1 to step over the start byte, whose value is not checked.
		int i = 1;
		JSONObject rt =new JSONObject();
		
		JSONObject reData = null;
		int errorCode = 0;
		boolean hasMore = false;
		byte[] nextFrame = null;
		try {
			// The last two bytes hold the CRC of everything before them; a mismatch gives 1001,
			// while any exception during parsing gives 1003.
			char checksum = AgreementToolClass.CalCrc(buffer,
					buffer.length - 2, (char) 0x1021, (char) 0x1D0F);

			if (checksum == AgreementToolClass.HexToIntL(buffer,
					buffer.length - 2, 2)) {
				String meterNo = Long.toString(MathHelper.BCDToLong(buffer, i, 8));
				i += 8;
				if(!meterNo.equals("")){
				// 命令模式
				JSONObject cmdPattern = getCmdPattern(buffer[i++]);
				// Bit 6 of the mode byte clear means more frames follow.
				if (cmdPattern.getIntValue("frame") == 0) {
					hasMore = true;
				}
				// getBufferData reads again from offset 1, meter number and mode included; the
				// local i above serves only the checks made here.
				reData = getBufferData(buffer, 1);
				int cmdWord = reData.getIntValue("cmdWord");
				// 3093 is the reading reply (device code 0); it is answered with an unencrypted
				// 3093 frame carrying the current time.
				if(cmdWord ==3093){
					String reDataString = reData.toJSONString();
					// reData already holds meterNo and cmdWord, which is all dataUnit reads for
					// 3093; one is subtracted because encode adds one.
					String reJson =  encode(reDataString, reData.getIntValue("frameNo")-1);
					JSONObject sJson =  JSONObject.parseObject(reJson);
					nextFrame = sJson.getBytes("sendData");
				}
				}
			} else {
				errorCode = 1001;
			}
		} catch (Exception e) {
			errorCode = 1003;
		}
		rt.put("hasMore", hasMore);
		rt.put("errorCode", errorCode);
		rt.put("reData", reData);
		rt.put("nextFrame", nextFrame);
		return rt.toJSONString();
	}

	/**
	 * 0x40 sets only bit 6; 0x60 sets bits 6 and 5, and getCmdPattern would read both as dir 0,
	 * frame 1, deviceType 0.
	 */
	public int getCmdMode(JSONObject jsobj){
		int cmdMode = 0;
		
	    int cmdWord = jsobj.getIntValue("cmdWord");
	     if(cmdWord ==3093){
	    	 cmdMode = 0x40;
	     }else{
	    	 cmdMode = 0x60;
	     }
		
		return cmdMode;
		
	}
	/**
	 * Writes six bytes from i, seconds first and the year as its offset from 2000, the order
	 * getDateTime reads back; i is a local copy, so each caller advances its own index by 6.
	 */
	public void getDateBf(byte[]bf ,int i){
		Calendar c1 = Calendar.getInstance();
        bf[i++] = (byte) c1.get(Calendar.SECOND);
		bf[i++] = (byte) c1.get(Calendar.MINUTE);
	
		bf[i++] = (byte) c1.get(Calendar.HOUR_OF_DAY);
		
		bf[i++] = (byte) c1.get(Calendar.DAY_OF_MONTH);
		bf[i++] = (byte) (c1.get(Calendar.MONTH) + 1);
        bf[i++] = (byte) (c1.get(Calendar.YEAR) - 2000);
	}
	/**
	 * Returns cmdMode, cmdCode, errorCode and the payload bytes under "bf" for encode to frame.
	 */
	public JSONObject dataUnit(JSONObject jsobj) {
		JSONObject dataObj = new JSONObject();
		byte[] bf = new byte[1500];
		int i = 0;
		int errorCode =0;
		// extend may be null; any case that reads from it then throws a NullPointerException.
		JSONObject extend = jsobj.getJSONObject("extend");
		dataObj.put("cmdMode", getCmdMode(jsobj));
		int cmdWord = jsobj.getIntValue("cmdWord");
		switch (cmdWord) {
		// 设置阀门状态
		case 3006:
			dataObj.put("cmdCode", 2);
			// The valve command byte is followed by the meter number again, in 8 BCD bytes.
			bf[i++] = (byte) extend.getIntValue("valveCtl");
			AgreementToolClass.StringToBCD(jsobj.get("meterNo").toString(), bf,
					i, 8);
			i += 8;
			break;
		// 设置初始累计流量
		case 3022:
			dataObj.put("cmdCode", 20);
			// The value is scaled by 100 and rounded, then written as 4 BCD bytes; 12.34 becomes
			// 1234.
			AgreementToolClass.IntToBCDL(Math.round(extend
							.getDouble("newMeterValue") * 100.00), bf, i, 4);
			i += 4;
			break;
		// 写入当前时间
		case 3023:
			dataObj.put("cmdCode", 3);
			getDateBf(bf,i);
			i += 6;
			break;
		case 3030:
			dataObj.put("cmdCode", 10);
			bf[i++] = extend.getByteValue("warningValve");
			break;
		case 3075:
			dataObj.put("cmdCode", 11);
			break;
		// 脉冲 无用水关阀 使能
		case 3076:
			dataObj.put("cmdCode", 12);
			bf[i++] = extend.getByteValue("noMeasuringOffValve");
			break;
		// 脉冲 无用水关阀 使能 清零
		case 3077:
			dataObj.put("cmdCode", 13);
			break;
		case 3031:
			dataObj.put("cmdCode", 14);
			bf[i++] = extend.getByteValue("failToCloseValve");
			break;
		case 3078:
			dataObj.put("cmdCode", 15);
			break;
		case 3037:
			dataObj.put("cmdCode", 16);
			// The string is split into three two-character pairs, last pair first; Byte.valueOf
			// parses each as decimal, so "12" becomes byte 12, not BCD 0x12, and non-digits throw
			// NumberFormatException.
			bf[i++] = Byte.valueOf(extend.getString("lastSettlementDate").substring(4,6));
			bf[i++] = Byte.valueOf(extend.getString("lastSettlementDate").substring(2,4));
			bf[i++] = Byte.valueOf(extend.getString("lastSettlementDate").substring(0,2));
			// The amount is scaled by 100 and written as a 4-byte binary value, unlike the BCD
			// encoding used in case 3022.
			AgreementToolClass.IntToHexL(Math.round( extend.getDouble("lastSettlementBalance")*100.00), bf, i, 4);
			i +=4;
			bf[i++] = Byte.valueOf(extend.getString("latestPaymentTime").substring(4, 6));
			bf[i++] = Byte.valueOf(extend.getString("latestPaymentTime").substring(2, 4));
			bf[i++] = Byte.valueOf(extend.getString("latestPaymentTime").substring(0, 2));
			AgreementToolClass.IntToHexL(Math.round(extend.getDouble("recentRechargeAmount")*100.00), bf, i, 4);
			i += 4;
			bf[i++] = extend.getByteValue("valveState");
			bf[i++] = extend.getByteValue("synDisplayState");
			bf[i++] = extend.getByteValue("displayMode");
			break;
		case 3090:
			dataObj.put("cmdCode", 7);
			break;
		case 3089:
			dataObj.put("cmdCode", 6);
			JSONArray activeUpLoadInfoArray = extend.getJSONArray("activeUpLoadInfo");
			if (activeUpLoadInfoArray != null && activeUpLoadInfoArray.size() > 0) {
				// Four 6-byte slots are laid out, and slots with no entry stay zero; the 24 bytes
				// are written only when the array is present and non-empty, otherwise
				// settlementDay follows right after.
				for (int k = 0; 4 > k; k++) {
					if (activeUpLoadInfoArray.size() > k) {
						JSONObject activeUpLoadInfo = activeUpLoadInfoArray.getJSONObject(k);
						String startTime = activeUpLoadInfo.getString("startTime");
						// Characters 2 to 4 go first, then 0 to 2, each parsed as a decimal byte.
						bf[i++] = Byte.valueOf(startTime.substring(2, 4));
						bf[i++] = Byte.valueOf(startTime.substring(0, 2));
						AgreementToolClass.IntToHexL(activeUpLoadInfo.getIntValue("reportingInterval"), bf, i, 2); // 上报间隔时间
						i += 2;
						AgreementToolClass.IntToHexL(activeUpLoadInfo.getIntValue("reportingTimes"), bf, i, 2); // 上报次数
						i += 2;
					}else{
						i+=6;
					}

				}
			}
			JSONArray collectionInfoArray = extend.getJSONArray("collectionInfo");
			if (collectionInfoArray != null && collectionInfoArray.size() > 0) {
				for (int k = 0; 4 > k; k++) {
					if (collectionInfoArray.size() > k) {
					JSONObject collectionInfo = collectionInfoArray.getJSONObject(k);
					String startTime = collectionInfo.getString("startTime");
					bf[i++] = Byte.valueOf(startTime.substring(2, 4));
					bf[i++] = Byte.valueOf(startTime.substring(0, 2));
					AgreementToolClass.IntToHexL(collectionInfo.getIntValue("collectionInterval"), bf, i, 2); // 采集间隔时间
					i += 2;
					AgreementToolClass.IntToHexL(collectionInfo.getIntValue("collectionTimes"), bf, i, 2); // 采集次数
					i += 2;
					}
					else{
						i+=6;
					}

				}
			}
			// settlementDay ends this payload; getBufferData reads it after its own two fixed
			// 24-byte blocks.
			bf[i++] = extend.getByteValue("settlementDay");
			break;
		case 3036:
			dataObj.put("cmdCode", 8);
			bf[i++] = extend.getByteValue("settlementType");
			String settlementTime = extend.getString("settlementTime");
			bf[i++] = Byte.valueOf(settlementTime.substring(4,6));
			bf[i++] = Byte.valueOf(settlementTime.substring(2,4));
			bf[i++] = Byte.valueOf(settlementTime.substring(0,2));
			break;
		case 3145:
			dataObj.put("cmdCode", 224);	
			getDateBf(bf,i);
			i += 6;
			break;
		case 3187:
			dataObj.put("cmdCode", 0x43);
			break;
		case 3186:
			dataObj.put("cmdCode", 0x42);
			bf[i++] =extend.getByteValue("enablingSign");
			bf[i++] =extend.getByteValue("samplingRate");
			bf[i++] =extend.getByteValue("samplingPointsSum");
			bf[i++] =extend.getByteValue("accelerationThreshold");
			// The last byte is fixed at 2 whatever the input; getBufferData reads this byte back
			// as samplingRange.
			bf[i++] =2;
			break;
		case 3093:
			dataObj.put("cmdCode", 0);
			// 当前时间
			getDateBf(bf,i);
			i += 6;
			break;
		default:
			errorCode =1002;
		}
		// Trims the payload to the i bytes actually written; for commands without data this is an
		// empty array.
		byte[] ebf = new byte[i];
		
		System.arraycopy(bf, 0, ebf, 0, i);
		dataObj.put("errorCode", errorCode);
		// Payloads for 3093 and 3145 go out in the clear; all others pass through AES128.encrypt
		// with the 16-byte key array, and encode's length field counts the encrypted bytes.
		if (cmdWord == 3093 || cmdWord == 3145) {
			dataObj.put("bf",ebf);
		}else{
			// AES-128 密钥占位
			byte[] password = new byte[16];
			dataObj.put("bf", AES128.encrypt(ebf, password));
		}
		return dataObj;
	}

	/**
	 * 计算命令模式
	 * 
	 * @param cmdMode
	 *            发送命令模式
	 * 
	 */
	public JSONObject getCmdPattern(byte cmdMode) {
		// Bit 7 gives dir (0 or 2), bit 6 gives frame and bits 0 to 1 give deviceType; 0xC1 yields
		// dir 2, frame 1, deviceType 1, since the mask drops the sign extension of a negative
		// byte.
		JSONObject cmdPattern = new JSONObject();
		int dir = cmdMode >> 7 & 0x01;
		if (dir == 0) {
			cmdPattern.put("dir", 0);
		} else {
			cmdPattern.put("dir", 2);
		}
		cmdPattern.put("frame", cmdMode >> 6 & 0x01);
		cmdPattern.put("deviceType", cmdMode & 0x03);
		return cmdPattern;
	}

	/**
	 * 将6个字节的数组转换为日期对象
	 * 
	 * @param bf
	 *            待转换的数组
	 * @param i
	 *            序号
	 */
	public Date getDateTime(byte[] bf, int i) {
		
		// Six bytes are read in reverse, seconds at i and the year offset at i+5; the values are
		// signed, so a byte above 127 gives a negative field, and single digits without zero
		// padding still parse.
		String timeString ="";
		timeString +=(2000+bf[i+5])+"-";
		timeString +=bf[i+4]+"-";
		timeString +=bf[i+3]+" ";
		timeString +=bf[i+2]+":";
		timeString +=bf[i+1]+":";
		timeString +=bf[i+0];
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   
        Date date = null;
		try {
			// A parse failure prints the stack trace and returns null rather than throwing.
			date = formatter.parse(timeString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return date;
	}
	 
	/**
	 * 将5个字节的数组转换为日期对象
	 * 
	 * @param bf
	 *            待转换的数组
	 * @param i
	 *            序号
	 */
	public Date getReadingTime(byte[] bf, int i) {
		// Five bytes are read minute-first with the seconds fixed at 00; otherwise it behaves like
		// getDateTime.
		String timeString ="";
		timeString +=(2000+bf[i+4])+"-";
		timeString +=bf[i+3]+"-";
		timeString +=bf[i+2]+" ";
		timeString +=bf[i+1]+":";
		timeString +=bf[i+0]+":00";
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
		try {
			date = formatter.parse(timeString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return date;
	}



	/**
	 * Splits a 16-bit status word into flags; 0x0440 gives valveState 1, flowState 2 and
	 * pulseCountingState 1.
	 */
	public  JSONObject getMeterState(int meterState){
		JSONObject cmdObj = new JSONObject();

		// 测量单元的方向状态
		cmdObj.put("directState", meterState >> 0 & 0x01);
		
		// 电池电压状态0：正常 1：低电
		cmdObj.put("voltage", meterState >> 1 & 0x01);
		// 存储器0：正常 1：故障
		cmdObj.put("storageState", meterState >> 2 & 0x01);
		// 计时器0：正常 1：故障
		cmdObj.put("timerState", meterState >> 3 & 0x01);
		// 电池电压3.3V
		cmdObj.put("voltage", (meterState >> 4 & 0x01)==1? 2:cmdObj.getIntValue("voltage"));
		
		// 阀门类型 0：阀门故障 1：关阀 2：开阀 3：阀门错误
		int valveState = meterState >> 5 & 0x03;
		// Raw 1, 2 and 3 map to 0, 1 and 5; raw 0 leaves valveState absent.
		switch (valveState) {
		case 1:
			cmdObj.put("valveState", 0);
			break;
		case 2:
			cmdObj.put("valveState", 1);
			break;
		case 3:
			cmdObj.put("valveState", 5);
			break;
		}
		// 长时间不计量0：正常 1：长时间不计量
		cmdObj.put("longTimeNoMetering", meterState >> 7 & 0x01);
		// 阀门控制模式
		// 0：正常
		// 1：阀门使用提前预警告警状态
		// 2：阀门不可自动开启(需要人工操作, 或充值)
		// 3：阀门需要采用防拆报警模式
		cmdObj.put("valveCtlMode", meterState >> 8 & 0x03);
		// 脉冲计数状态
		// 0：正常
		// 1：反计数故障
		// 2：相位故障
		// 3：相位脉冲正反计数错误
		int flowState = meterState >> 10 & 0x03;
		switch (flowState) {
		case 0:
			cmdObj.put("flowState", 0);
			break;
		case 1:
			cmdObj.put("flowState", 2);
			break;
		case 2:
			cmdObj.put("flowState", 3);
			break;
		case 3:
			cmdObj.put("flowState", 4);
			break;
		}
		// Keeps the raw bits 10 to 11, while flowState above holds the remapped value.
		cmdObj.put("pulseCountingState", meterState >> 10 & 0x03);
		return cmdObj;
	}

	/**
	 * i must point just past the start byte (decode passes 1); the header is read in the same
	 * layout encode writes.
	 */
	public JSONObject getBufferData(byte[] buffer, int i) {
		JSONObject cmdObj = new JSONObject();
		JSONObject extend = new JSONObject();
		String meterNo = Long.toString(MathHelper.BCDToLong(buffer, i, 8));
		cmdObj.put("meterNo", meterNo);

		i += 8;
		JSONObject cmdPattern = getCmdPattern(buffer[i++]);

		byte cmdWord = buffer[i++];
		i += 4;
		// 序帧号
		
			cmdObj.put("frameNo", buffer[i++]);
		
		// Defaults to the current time; cases whose payload carries a timestamp replace it.
		Date date = new Date();
		cmdObj.put("readingTime", date);
		// Skips the two-byte length; the payload is then read as it stands, with no decryption
		// step.
		i += 2;
		// cmdWord is a signed byte, so device code 224 (0xE0) arrives as -32.
		switch (cmdWord) {
		// 结算时间读取
		case -32:
			cmdObj.put("cmdWord", 3145);
			cmdObj.put("readingTime", getDateTime(buffer, i));
			i += 6;
			extend.put("deviceType",cmdPattern.getIntValue("deviceType"));
			int reportMeterState =AgreementToolClass.HexToIntL(buffer, i, 2);
			i+=2;
			cmdObj.put("meterState", getMeterState(reportMeterState));
			extend.put("closeValveReason", buffer[i++]);
			break;
		// 读表数据
		case 0:
			cmdObj.put("cmdWord", 3093);
			// 信号强度
			double rawSignal = MathHelper.HexToIntL(buffer, i,2);
			i+=2;
			// Treats the two bytes as a signed 16-bit value: 65526 becomes -10, then -1.0 after
			// the division by 10.
			if (rawSignal > 32767) {
				rawSignal = rawSignal - 65536;
			}
			double signal =  MathHelper.div(rawSignal, 10);
			extend.put("signal", signal);
			int rawVoltage =  MathHelper.HexToIntL(buffer, i,1);
			i+=1;
			  double batteryVoltage = MathHelper.div(rawVoltage, 10);
			 extend.put("dryBatteryVoltage", batteryVoltage);
			cmdObj.put("readingTime", getDateTime(buffer, i));
			i += 6;
			extend.put("deviceType",cmdPattern.getIntValue("deviceType"));
			int meterState =AgreementToolClass.HexToIntL(buffer, i, 2);
			i +=2;
			extend.put("version", (double)AgreementToolClass.HexToIntL(buffer, i, 2)/100);
			i+=2;
			double meterValue = (double)AgreementToolClass.BCDToIntL(buffer, i, 4)/100;
			  i+=4;

			JSONArray meterInfoArr = new JSONArray();
			// 剩余数据为每条11字节的历史记录
			int arrlength = (buffer.length - i -2) / 11;
			if (arrlength >= 1) {
			    for (int j = 0; j < arrlength; j++) {
			    	JSONObject meterInfo = new JSONObject();
			    	meterInfo.put("readingTime",getReadingTime(buffer, i));
			    	i+=5;
					meterInfo.put("meterValue", AgreementToolClass.BCDToIntL(buffer, i, 4)/100.0);
					i+=4;
					int meterState2 = AgreementToolClass.HexToIntL(buffer, i, 2);
					meterInfo.put("meterState", getMeterState(meterState2));
					i+=2;
					meterInfoArr.add(meterInfo);
					// After the last history record the current reading is appended, so the array
					// holds arrlength + 1 entries.
					if(j==arrlength-1){
						JSONObject meterInfo1 = new JSONObject();
						meterInfo1.put("readingTime",cmdObj.getDate("readingTime"));
				   		meterInfo1.put("meterState",getMeterState(meterState));
				   		meterInfo1.put("meterValue", meterValue);
				   		meterInfoArr.add(meterInfo1);
					}
			   }
			}else
			{
				// With no history records, only the current reading goes in.
				JSONObject meterInfo = new JSONObject();

			   	meterInfo.put("readingTime",cmdObj.getDate("readingTime"));
		   		meterInfo.put("meterState",getMeterState(meterState));
		   		meterInfo.put("meterValue", meterValue);
		   		
		   		meterInfoArr.add(meterInfo);
			}
			
			extend.put("meterInfo", meterInfoArr);
			
			break;
		// 设置阀门状态
		case 2:
			cmdObj.put("cmdWord", 3006);
			
			// The status word is read at the start of the payload without advancing i.
			extend.put("meterState", getMeterState(AgreementToolClass.HexToIntL(buffer, i, 2)));
			break;
		// 时间
		case 3:
			cmdObj.put("cmdWord", 3023);
			
			cmdObj.put("readingTime", getDateTime(buffer, i));
			i += 6;
			break;
		case 6:
		case 7:
			// Codes 6 and 7 share one payload layout and differ only in the cmdWord reported.
			if (cmdWord == 6) {
				cmdObj.put("cmdWord", 3089);
			} else {
				cmdObj.put("cmdWord", 3090);
			}
			JSONArray activeUpLoadInfoArr = new JSONArray();
			// Always reads four 6-byte slots per block, whatever their content, so the frame must
			// hold 48 bytes plus settlementDay here.
			for (int k = 0; k < 4; k++) {	
				JSONObject activeUpLoadInfo = new JSONObject();
				activeUpLoadInfo.put("startTime", AgreementToolClass.BCDToStringL(buffer, i, 2)); 
				i += 2;		
				activeUpLoadInfo.put("reportingInterval",AgreementToolClass.HexToIntL(buffer, i, 2)); // 上报间隔时间
				i += 2;	
				activeUpLoadInfo.put("reportingTimes",AgreementToolClass.HexToIntL(buffer, i, 2)); // 上报次数
				i += 2;
				activeUpLoadInfoArr.add(activeUpLoadInfo);
			}
			extend.put("activeUpLoadInfo", activeUpLoadInfoArr);
			JSONArray collectionInfoArr = new JSONArray();
			for (int k = 0; k < 4; k++) {
				JSONObject collectionInfo = new JSONObject();
				
				collectionInfo.put("startTime", AgreementToolClass.BCDToStringL(buffer, i, 2));
				i += 2;
				collectionInfo.put("collectionInterval", AgreementToolClass.HexToIntL(buffer, i, 2)); // 采集间隔时间
				i += 2;
				collectionInfo.put("collectionTimes", AgreementToolClass.HexToIntL(buffer, i, 2)); // 采集次数
				i += 2;
				collectionInfoArr.add(collectionInfo);
			}
			extend.put("collectionInfo", collectionInfoArr);
			extend.put("settlementDay", buffer[i]); //结算日
			break;
		// 结算时间写入
		case 8:
			cmdObj.put("cmdWord", 3036);
			// These values go on the top-level object, not on extend.
			cmdObj.put("settlementType", buffer[i++]);
			cmdObj.put("settlementTime", getReadingTime(buffer, i));
			i += 5;
			double meterValue3 = (double)AgreementToolClass.BCDToIntL(buffer, i, 4)/100;
			i += 4;
			cmdObj.put("settlementValue",meterValue3);
			 int meterState3 = AgreementToolClass.HexToIntL(buffer, i, 2);
			 i += 2;
			cmdObj.put("settlementState",getMeterState(meterState3));
			break;
		case 10:
		case 11:
			if (cmdWord == 10) {
				cmdObj.put("cmdWord", 3030);
			} else {
				cmdObj.put("cmdWord", 3075);
			}
			extend.put("warningValve", buffer[i]);
			break;
		// 无用关阀
		case 12:
		case 13:
			if (cmdWord == 12) {
				cmdObj.put("cmdWord", 3076);
			} else {
				cmdObj.put("cmdWord", 3077);
			}
			extend.put("noMeasuringOffValve", buffer[i]);
			break;
		// 关阀失败
		case 14:
		case 15:
			if (cmdWord == 14) {
				cmdObj.put("cmdWord", 3031);
			} else {
				cmdObj.put("cmdWord", 3078);
			}
			extend.put("failToCloseValve", buffer[i]);
			break;
		case 16:
			cmdObj.put("cmdWord", 3037);
			extend.put("meterState", getMeterState(AgreementToolClass.HexToIntL(buffer, i, 2)));
			break;
		// 初始累计流量
		case 20:
			cmdObj.put("cmdWord", 3022);
			// Same layout as the reading reply up to the meter value, but with no history records;
			// meterState and meterValue go on the top-level object.
			double rawSignal2 = MathHelper.HextoSignedIntL(buffer, i,2,false);
			i+=2;
			double signal2 =  MathHelper.div(rawSignal2, 10);
			extend.put("signal", signal2);
			int rawVoltage2 =  MathHelper.HexToIntL(buffer, i,1);
			i+=1;
			 double batteryVoltage2 = MathHelper.div(rawVoltage2, 10);
			 extend.put("dryBatteryVoltage", batteryVoltage2);
			 cmdObj.put("readingTime", getDateTime(buffer, i));
			i += 6;
			extend.put("deviceType",cmdPattern.getIntValue("deviceType"));
			int meterState2 =AgreementToolClass.HexToIntL(buffer, i, 2);
			i+=2;
			cmdObj.put("meterState", getMeterState(meterState2));
			extend.put("version", (double)AgreementToolClass.HexToIntL(buffer, i, 2)/100);
			i+=2;
			double meterValue2 = (double)AgreementToolClass.BCDToIntL(buffer, i, 4)/100;
			i +=4;
			cmdObj.put("meterValue", meterValue2);
			
			break;
		case 66:
		case 67:
			// 0x42 and 0x43 match the codes encode uses for 3186 and 3187.
			if (cmdWord == 66) {
				cmdObj.put("cmdWord", 3186);
			} else {
				cmdObj.put("cmdWord", 3187);
			}
			extend.put("enablingSign", buffer[i++]);
			extend.put("samplingRate", buffer[i++]);
			extend.put("samplingPointsSum", buffer[i++]);
			extend.put("accelerationThreshold", buffer[i++]);
			extend.put("samplingRange", buffer[i++]);
			
			break;
			// An unknown code leaves no cmdWord key, so decode reads it as 0 and sends no reply
			// frame.
			default:
				break;
		}
		
		 cmdObj.put("extend", extend);
		return cmdObj;
	}


	

}
