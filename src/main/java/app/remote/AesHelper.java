/*
 * Encrypts and decrypts byte arrays with AES/CBC/PKCS5Padding, using the SHA-256 digest of a
 * password as the key. The constructor builds one cipher, key and IV for the instance. encrypt and
 * decrypt re-initialise that shared cipher on every call, which is why they are synchronized.
 * Errors are logged under the tag "UR" and returned as null instead of thrown. A static helper
 * also gives the lowercase hex SHA-256 of a string.
 */
package app.remote;

import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesHelper {
	/**
	 * Sixteen bytes, the AES block size that CBC needs for its IV; data encrypted here decrypts
	 * only with this same IV.
	 */
	private final byte[] iv = { 1, 23, 2, 4, 7, 7, 122, 14, 4, 26, 4,
			111, 97, 76, 107, 30 };
	private Cipher cipher;
	private SecretKey key;
	private final String transformation = "AES/CBC/PKCS5Padding";
	private IvParameterSpec ivSpec;
	private final String algorithm = "AES";

	public AesHelper(String password) {
		// A SHA-256 digest is always 32 bytes, so passwords of any length give a 256-bit AES key.
		byte[] derivedKey = this.deriveKey(password);
		try {
			this.cipher = Cipher.getInstance(this.transformation);
		} catch (NoSuchAlgorithmException e) {
			Log.e("UR", "No such algorithm " + this.algorithm, e);
		} catch (NoSuchPaddingException e) {
			Log.e("UR", "No such padding PKCS5", e);
		}
		this.key = new SecretKeySpec(derivedKey, this.algorithm);
		this.ivSpec = new IvParameterSpec(this.iv);
	}

	/**
	 * password.getBytes() uses the platform default charset, so for non-ASCII passwords the key
	 * depends on that charset.
	 */
	private synchronized byte[] deriveKey(String password) {
		byte[] digest = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			digest = md.digest(password.getBytes());
		} catch (NoSuchAlgorithmException e) {
			Log.e("UR", "No such algorithm SHA-256", e);
		}
		return digest;
	}
	
	public static synchronized String sha256Hex(String string) {
		MessageDigest digest = null;
		
		try {
			digest = java.security.MessageDigest.getInstance("SHA-256");
		}
		catch (NoSuchAlgorithmException e) {
			Log.e("UR", "Invalid algorithm.");
		}

		digest.update(string.getBytes());
		byte messageDigest[] = digest.digest();

		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < messageDigest.length; i++) {
			// Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, so each
			// byte becomes exactly two digits: 0x0A gives "10a", then "0a".
			hexString.append(Integer.toString((0xFF & messageDigest[i]) + 0x100, 16).substring(1));
		}
		return hexString.toString();
	}

	public synchronized byte[] decrypt(byte[] cipherText) {
		try {
			// Both directions share one cipher, so each call must set its own mode, key and IV
			// before doFinal.
			this.cipher.init(Cipher.DECRYPT_MODE, this.key, this.ivSpec);
		} catch (InvalidKeyException e) {
			Log.e("UR", "Invalid key", e);
			return null;
		} catch (InvalidAlgorithmParameterException e) {
			Log.e("UR", "Invalid algorithm " + this.algorithm, e);
			return null;
		}
		try {
			return this.cipher.doFinal(cipherText);
		} catch (IllegalBlockSizeException e) {
			Log.e("UR", "Illegal block size", e);
			return null;
		} catch (BadPaddingException e) {
			Log.e("UR", "Bad padding", e);
			return null;
		}
	}

	public synchronized byte[] encrypt(byte[] plainText) {
		try {
			this.cipher.init(Cipher.ENCRYPT_MODE, this.key, this.ivSpec);
		} catch (InvalidKeyException e) {
			Log.e("UR", "Invalid key", e);
			return null;
		} catch (InvalidAlgorithmParameterException e) {
			Log.e("UR", "Invalid algorithm " + this.algorithm, e);
			return null;
		}
		try {
			// PKCS5 always adds 1 to 16 bytes of padding, so 20 bytes encrypt to 32, and exactly
			// 16 bytes also encrypt to 32.
			return this.cipher.doFinal(plainText);
		} catch (IllegalBlockSizeException e) {
			Log.e("UR", "Illegal block size", e);
			return null;
		} catch (BadPaddingException e) {
			Log.e("UR", "Bad padding", e);
			return null;
		}
	}
}
