// Stand-in for agraham's ByteConverter library.
package anywheresoftware.b4a.agraham.byteconverter;

import java.io.UnsupportedEncodingException;

public class ByteConverter {
	public void ArrayCopy(Object src, int srcOffset, Object dest, int destOffset, int count) {
		System.arraycopy(src, srcOffset, dest, destOffset, count);
	}

	public byte[] StringToBytes(String text, String charset) throws UnsupportedEncodingException {
		return text.getBytes(charset);
	}
}
