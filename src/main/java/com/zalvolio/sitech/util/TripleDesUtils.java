/*
 * Encrypts and decrypts byte arrays with Triple DES (DESede), taking the key either as raw bytes
 * or as a string that toKeyBytes turns into a 24-byte key. The string variants only convert the
 * key and delegate. encrypt and decrypt build a fresh Cipher on each call and return null instead
 * of throwing when any step fails, so callers must check for null.
 */
package com.zalvolio.sitech.util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import app.util.CharsetConstants;

/**
 * 3des 加密工具类
 */
public class TripleDesUtils {
    private static final String ALGORITHM = "DESede";
    private static final String TRANSFORMATION = "DESede/ECBede/NoPadding";

    /**
     * Copies the string's bytes, in the charset from CharsetConstants, into a fixed 24-byte array,
     * the DESede key length: a 10-byte string fills the first 10 bytes and leaves the other 14
     * zero, and a 30-byte string is cut to its first 24.
     */
    public static byte[] toKeyBytes(String inputKey) throws UnsupportedEncodingException {
        byte[] key = new byte[24];
        byte[] temp = inputKey.getBytes(CharsetConstants.DEFAULT_CHARSET);
        if (key.length > temp.length) {
            System.arraycopy(temp, 0, key, 0, temp.length);
        } else {
            System.arraycopy(temp, 0, key, 0, key.length);
        }
        return key;
    }

    public static byte[] decryptWithKeyString(byte[] src, String inputKey) throws UnsupportedEncodingException {
        return decrypt(src, toKeyBytes(inputKey));
    }

    public static byte[] decrypt(byte[] src, byte[] key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, ALGORITHM);
            // Cipher.getInstance is given only the algorithm name, so mode and padding are the
            // provider's defaults.
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            return cipher.doFinal(src);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] encryptWithKeyString(byte[] src, String inputKey) throws UnsupportedEncodingException {
        return encrypt(src, toKeyBytes(inputKey));
    }

    public static byte[] encrypt(byte[] src, byte[] key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, ALGORITHM);
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            return cipher.doFinal(src);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
