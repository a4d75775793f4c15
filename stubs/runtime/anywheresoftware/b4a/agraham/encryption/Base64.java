// Stand-in for agraham's Encryption library Base64.
package anywheresoftware.b4a.agraham.encryption;

public class Base64 {
	public String EncodeBtoS(byte[] data, int start, int count) {
		return android.util.Base64.encodeToString(data, start, count, android.util.Base64.NO_WRAP);
	}
}
