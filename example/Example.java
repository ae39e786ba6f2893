// Plays the caller of the library: encodes a command or decodes a meter's frame and prints the result.
// Usage: java -cp "target/classes:target/dependency/*" example/Example.java encode JSON [frameNo]
//        java -cp "target/classes:target/dependency/*" example/Example.java decode HEX
import com.alibaba.fastjson.JSONObject;
import com.nb.protocol.AgreementToolClass;
import com.nb.protocol.QjProtocole;

public class Example {
	public static void main(String[] args) {
		QjProtocole protocol = new QjProtocole();
		String result;
		String frameKey;
		if (args.length >= 2 && args[0].equals("encode")) {
			int frameNo = args.length > 2 ? Integer.parseInt(args[2]) : 0;
			result = protocol.encode(args[1], frameNo);
			frameKey = "sendData";
		} else if (args.length == 2 && args[0].equals("decode")) {
			byte[] frame = AgreementToolClass.parseHexStr2Byte(args[1].replace(" ", ""));
			result = protocol.decode(frame);
			frameKey = "nextFrame";
		} else {
			System.err.println("usage: Example encode JSON [frameNo] | decode HEX");
			System.exit(2);
			return;
		}
		System.out.println(result);
		byte[] frame = JSONObject.parseObject(result).getBytes(frameKey);
		if (frame != null) {
			System.out.println(frameKey + ": " + AgreementToolClass.dataBufToStr(frame, frame.length));
		}
	}
}
