// Stand-in for agraham's Encryption library Cipher: javax.crypto encryption.
package anywheresoftware.b4a.agraham.encryption;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherWrapper {
	private Cipher cipher;
	private byte[] iv;

	public void Initialize(String transformation) throws Exception {
		cipher = Cipher.getInstance(transformation);
	}

	public void setInitialisationVector(byte[] iv) {
		this.iv = iv;
	}

	public byte[] Encrypt(byte[] data, Object key, boolean useIV) throws Exception {
		if (useIV)
			cipher.init(Cipher.ENCRYPT_MODE, (Key) key, new IvParameterSpec(iv));
		else
			cipher.init(Cipher.ENCRYPT_MODE, (Key) key);
		return cipher.doFinal(data);
	}

	public static class KeyGeneratorWrapper {
		private String algorithm;
		private Key key;

		public void Initialize(String algorithm) {
			this.algorithm = algorithm;
		}

		public void KeyFromBytes(byte[] bytes) {
			key = new SecretKeySpec(bytes, algorithm);
		}

		public Object getKey() {
			return key;
		}
	}
}
