// Stand-in for B4A's runtime: password-based encryption, on javax.crypto.
package anywheresoftware.b4a.object;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class B4XEncryption {
	private static final int SALT = 16, IV = 12;

	/** A random salt and IV, then the data in AES-GCM with a key made from the password by PBKDF2. */
	public byte[] Encrypt(byte[] data, String password) throws GeneralSecurityException {
		byte[] out = new byte[SALT + IV];
		new SecureRandom().nextBytes(out);
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, out, password).doFinal(data);
		out = Arrays.copyOf(out, SALT + IV + encrypted.length);
		System.arraycopy(encrypted, 0, out, SALT + IV, encrypted.length);
		return out;
	}

	/** Fails on a wrong password or altered data. */
	public byte[] Decrypt(byte[] data, String password) throws GeneralSecurityException {
		if (data.length < SALT + IV)
			throw new GeneralSecurityException("Too short to decrypt");
		return cipher(Cipher.DECRYPT_MODE, data, password).doFinal(data, SALT + IV, data.length - SALT - IV);
	}

	private static Cipher cipher(int mode, byte[] saltAndIv, String password) throws GeneralSecurityException {
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec(password.toCharArray(), Arrays.copyOf(saltAndIv, SALT), 1000, 128)).getEncoded();
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, saltAndIv, SALT, IV));
		return c;
	}
}
