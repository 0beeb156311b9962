/*
 * Encrypts and decrypts password strings with RSA and PKCS#1 v1.5 padding using 1024-bit keys,
 * splitting data into pieces that each fit one RSA block. encryptPassword parses a Base64 public
 * key from the asset sitech_pwd.pub, encrypts the password bytes and Base64-encodes the result.
 * decryptPassword Base64-decodes its input and decrypts it with the key in PRIVATE_KEY. Both catch
 * exceptions; encryption then returns "" and decryption returns null.
 */
package com.zalvolio.sitech.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils {
    private static final String KEY_ALGORITHM = "RSA";

    // Base64 PKCS#8 private key used to decrypt passwords: the private half of assets/sitech_pwd.pub
    private static final String PRIVATE_KEY = "MIICdoXMJMWIAmtfdpeV9n8TMJQQACSOSgXejvXoIjGPMfEOKZLFHi1yAO0kxujbYFmLX812kgVhac81qnCjfgX2/YsS4LXX6vu7"
            + "DNzghzCNRzbaWPyKzoNucsGmFUIPgZWi6VYminO0cmlm6JQdQ/xKAOxQwdpH7b0QZL8N1AVDst/iF8zhgkDKUfWN3XWjEoA95Kyc"
            + "Advr33w93lOvYS8BoUZqJyFUCGJTmVKNYgsIRhtCQbpcol5b3CPP4hkwxJDJ8EK0Dbrka/AMzBHcKt4UcpnVplShMZGPkkq1N4GA"
            + "p03PlKv64V2kZiLx2SjECNKbwroQca1g00REUogQmvAUhGUkdQOg3/HP0aU1du289/vGVccVnG+ylM0Ih6XwUuK4RWPqoe3RGwDG"
            + "AQJBADpekxEJGr0woooi+fu8fpZteeZp+/cKel8r2xBlUnz+rVALKZsmx7YKFR1A6HLV26FGq3MuvEaX6hU/+RLUPYDAEJXrKKEg"
            + "bfB7xOhQIZOzIdEP56dC/aMneS8/OM9vto8HPnvQYtIp8gNB9RzL9hJsQ3hvlE/ydtbhB6ETQdVUp5ZGFmHE6Ya+hNVaEChTrgPj"
            + "MHkhP04jETdaLq5f4GEU52xYh4xWZBbBQrcyTQk6BW2aqJDnYW0V7dT4gubNRffoOJBqUsZPtVeixu3jYHRMhMwgEXK+b7+hWcQR"
            + "lB7wLQPZpEtWu1qcevkLIp9T21et+H/xSir5bqj/zP4ml5Y3gv8ZjMNNvNFOL33kaGibVtvLEjwA3SYCMPWLJGI9lDTKUVuSknUO"
            + "8HzQG/Ei+IqwyLr/Jm/qpkQ02Cc+VSL2+P6b3/ym8650Tj==";

    /**
     * Each ciphertext block is exactly keySize/8 bytes, 128 for 1024 bits. The input is cut at
     * that size, each piece is decrypted on its own and the plaintexts are concatenated; 256 input
     * bytes give doFinal calls at offsets 0 and 128. Here reserveSize only sets the output
     * buffer's initial capacity.
     */
    private static byte[] decryptChunks(byte[] encryptedData, PrivateKey privateKey, int keySize, int reserveSize, String cipherAlgorithm) throws Exception {
        // 最大块
        int maxDecryptBlock = keySize / 8;
        // 实际最大块 128-11=117
        int realMaxDecryptBlock = maxDecryptBlock - reserveSize;
        // 总数
        int blockCounts = encryptedData.length / maxDecryptBlock;
        ByteArrayOutputStream outputStream = null;
        try {
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            outputStream = new ByteArrayOutputStream(blockCounts * realMaxDecryptBlock);
            int offset = 0;
            int size;
            byte[] chunkData;
            for (int i = 0; offset < encryptedData.length; offset = i * maxDecryptBlock) {
                size = encryptedData.length - offset;
                chunkData = cipher.doFinal(encryptedData, offset, size > maxDecryptBlock ? maxDecryptBlock : size);
                outputStream.write(chunkData);
                i++;
            }
            outputStream.flush();
            return outputStream.toByteArray();
        } catch (Exception e) {
            // Wraps any failure, including a padding error from a mismatched key, with the
            // original exception kept as the cause.
            throw new Exception("DEENCRYPT ERROR:", e);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception ex) {
                throw new Exception("CLOSE ByteArrayOutputStream ERROR:", ex);
            }
        }
    }

    /**
     * Plaintext is cut into pieces of keySize/8 - reserveSize bytes, the most one PKCS#1 v1.5
     * block holds (117 for 1024 bits), and each piece becomes a full 128-byte block. For example,
     * 200 bytes split into 117 and 83, giving 256 bytes that decryptChunks splits back at 128.
     * Empty data skips the loop and yields an empty array.
     */
    private static byte[] encryptChunks(byte[] data, PublicKey publicKey, int keySize, int reserveSize, String cipherAlgorithm) throws Exception {
        // 最大块
        int maxEncryptBlock = keySize / 8;
        // 实际最大块 128-11=117
        int realMaxEncryptBlock = maxEncryptBlock - reserveSize;
        // 总数
        int blockCounts = data.length / realMaxEncryptBlock;
        // Rounds the count up for a partial last piece: 200 / 117 is 1 with remainder 83, so the
        // count becomes 2.
        if (data.length % realMaxEncryptBlock != 0) {
            blockCounts += 1;
        }
        ByteArrayOutputStream outputStream = null;
        try {
            Cipher cipher = Cipher.getInstance(cipherAlgorithm);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            outputStream = new ByteArrayOutputStream(blockCounts * maxEncryptBlock);
            int offset = 0;
            int size;
            byte[] chunkData;
            for (int i = 0; offset < data.length; offset = i * realMaxEncryptBlock) {
                size = data.length - offset;
                chunkData = cipher.doFinal(data, offset, size > realMaxEncryptBlock ? realMaxEncryptBlock : size);
                outputStream.write(chunkData);
                i++;
            }
            outputStream.flush();
            return outputStream.toByteArray();
        } catch (Exception e) {
            throw new Exception("ENCRYPT ERROR:", e);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception ex) {
                throw new Exception("CLOSE ByteArrayOutputStream ERROR:", ex);
            }
        }

    }

    /**
     * Creates a new 1024-bit pair. The encode methods below Base64 its PKCS#8 private and X.509
     * public encodings, the formats parsePrivateKey and parsePublicKey read back.
     */
    private static KeyPair generateKeyPair() throws Exception {
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(KEY_ALGORITHM);
        int KEYSIZE = 1024;
        keyPairGen.initialize(KEYSIZE);
        return keyPairGen.generateKeyPair();
    }

    private static String encodePrivateKey(KeyPair keyPair) throws Exception {
        PrivateKey privateKey = keyPair.getPrivate();
        return Base64Utils.encodeBytes(privateKey.getEncoded());
    }

    private static String encodePublicKey(KeyPair keyPair) throws Exception {
        PublicKey publicKey = keyPair.getPublic();
        return Base64Utils.encodeBytes(publicKey.getEncoded());
    }

    /**
     * A single doFinal call, so input is limited to one block. The bare "RSA" transformation takes
     * the provider's default mode and padding.
     */
    private static byte[] rsaDecrypt(byte[] data, PrivateKey privateKey) throws Exception {
        Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(data);
    }

    private static byte[] rsaEncrypt(byte[] data, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }

    /**
     * Expects Base64 text of a PKCS#8 DER private key.
     */
    private static PrivateKey parsePrivateKey(String privateKeyStr) throws Exception {
        byte[] privateKeyBytes = Base64Utils.base64Decode(privateKeyStr);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        return keyFactory.generatePrivate(keySpec);
    }

    private static PublicKey parsePublicKey(String publicKeyStr) throws Exception {
        byte[] publicKeyBytes = Base64Utils.base64Decode(publicKeyStr);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * 解密密码
     *
     * @param context
     * @param pwdStr
     * @return
     */
    public static String decryptPassword(Context context, String pwdStr) {
        try {
            // The key is parsed again on every call.
            PrivateKey pk = parsePrivateKey(PRIVATE_KEY);

            // pwdStr must be Base64 ciphertext made with the matching public key, as
            // encryptPassword produces. The 1024 and 11 arguments must match that key size and
            // padding.
            byte[] result = decryptChunks(Base64Utils.base64Decode(pwdStr), pk, 1024, 11, "RSA/ECB/PKCS1Padding");
            String str = new String(result, "UTF-8");
            return str;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on any failure, so callers must check for null; encryptPassword signals failure
        // with "" instead.
        return null;
    }

    /**
     * 加密密码
     *
     * @param context
     * @param pwdStr
     * @return
     */
    public static String encryptPassword(Context context, String pwdStr) {
        try {
            // The asset's text is parsed as Base64 of an X.509 public key.
            PublicKey pub = parsePublicKey(DateUtils.readAssetString(context, "sitech_pwd.pub"));
            // getBytes uses the platform default charset, which is UTF-8 on Android, matching the
            // UTF-8 decoding in decryptPassword.
            byte[] result = encryptChunks(pwdStr.getBytes(), pub, 1024, 11, "RSA/ECB/PKCS1Padding");
            return Base64Utils.encodeBytes(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also returned for a null pwdStr, whose getBytes call throws inside the try.
        return "";
    }
}
