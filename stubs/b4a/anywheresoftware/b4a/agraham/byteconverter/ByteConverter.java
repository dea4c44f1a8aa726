// Stand-in for B4A's runtime: the ByteConverter library's hex conversion.
package anywheresoftware.b4a.agraham.byteconverter;

public class ByteConverter {
	public String HexFromBytes(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data)
			sb.append(String.format("%02X", b));
		return sb.toString();
	}
}
