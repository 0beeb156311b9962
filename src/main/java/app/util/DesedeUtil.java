/*
 * Encrypts and decrypts byte arrays with Triple DES. A string key is first turned into the 24
 * bytes DESede needs. The string-key methods call getKeyBytes and then the byte-key methods, which
 * build a new cipher on each call and return null instead of throwing when the cipher fails.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/** 公用DESede算法 */
public class DesedeUtil {
private static final String TRANSFORMATION = "DESede/ECBede/NoPadding";
	
	private static final String ALGORITHM = "DESede";
	
	public static byte[] getKeyBytes(String key) throws UnsupportedEncodingException {

		// 密钥固定为24字节，不足补0，超出截断
		byte[] keyBytes = new byte[24];
		byte[] rawKey = key.getBytes(CharsetConstants.DEFAULT_CHARSET);
		// For example, a 10-byte key fills positions 0 to 9 and leaves 10 to 23 as zero, while a
		// 30-byte key keeps only its first 24 bytes.
		if (24 > rawKey.length) {
			System.arraycopy(rawKey, 0, keyBytes, 0, rawKey.length);
		} else {
			System.arraycopy(rawKey, 0, keyBytes, 0, 24);
		}
		return keyBytes;
	}
	
	/**
	 * 解密
	 */
	public static byte[] decrypt(byte[] zipKey, String keyStr) throws UnsupportedEncodingException {
		return decryptBytes(zipKey, getKeyBytes(keyStr));
	}

	public static byte[] decryptBytes(byte[] zipKey, byte[] key) {
		byte[] cipherByte = null;
		try {
			SecretKeySpec deskey = new SecretKeySpec(key, ALGORITHM);
			// The cipher is requested by algorithm name alone, so its mode and padding are the
			// provider's defaults for DESede.
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, deskey);
			// Any exception is printed and null is returned, so callers have to check for null.
			cipherByte = cipher.doFinal(zipKey);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cipherByte;
	}

	
	/**
	 * 加密
	 */
	public static byte[] encrypt(byte[] byteRsaKey, String keyStr) throws UnsupportedEncodingException {
		return encryptBytes(byteRsaKey, getKeyBytes(keyStr));
	}

	public static byte[] encryptBytes(byte[] byteRsaKey, byte[] key) {
		byte[] cipherByte = null;
		try {
			SecretKeySpec deskey = new SecretKeySpec(key, ALGORITHM);
			Cipher cipher = Cipher.getInstance(ALGORITHM);

			cipher.init(Cipher.ENCRYPT_MODE, deskey);
			// Follows the same failure rule as decryptBytes: any exception leaves cipherByte null.
			cipherByte = cipher.doFinal(byteRsaKey);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return cipherByte;
	}
	
}
