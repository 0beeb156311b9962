/*
 * Computes MD5 digests of strings or byte arrays and writes them as lowercase hex. md5 and
 * md5WithCharset encode the string with a chosen charset, hash it through md5Bytes and format the
 * result through toHexString. md5Hex does its own hashing and formatting with the platform default
 * charset, and md5Short16 takes the middle of md5Hex's result.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    //MD5 算法
    private static final String ALGORITHM = "MD5";
    //十六进制字符串
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};


    /**
     * 获取指定字符串的32位字符串形式的摘要信息
     * @param orignalString 原始信息
     * @return 缩略信息 32
     */
    public static String md5(String orignalString) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        //获取原文的字节信息
        byte[] orignalBytes = orignalString.toString().getBytes(CharsetConstants.DEFAULT_CHARSET);
        // Encodes with CharsetConstants.DEFAULT_CHARSET, so the same text can hash differently
        // from md5Hex, which uses the platform default.
        return  toHexString(md5Bytes(orignalBytes));
    }

    /**
     * 获取指定字符串的32位字符串形式的摘要信息
     * @param orignalString 原始信息
     * @param charsetName 原始信息编码
     * @return 缩略信息 32 位
     */
    public static String md5WithCharset(String orignalString, String charsetName) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        //获取原文的字节信息
        byte[] orignalBytes = orignalString.toString().getBytes(charsetName);
        return  toHexString(md5Bytes(orignalBytes));
    }

    /**
     * 获取字符串的32位MD5码中的 8-24位，共16位
     * @param input 待编码字符串
     * @return 缩略信息 16 位
     */
    public static String md5Short16(String input){
        // Keeps hex characters 8 through 23, the middle 16 of the 32, which are bytes 4 to 11 of
        // the digest.
        return md5Hex(input).substring(8,24);
    }
    /**
     * 获取指定字符串的32位摘要信息
     * @param str 原文
     * @return 缩略信息 32位
     */
    public static String md5Hex(String str) {
        String hex = new String();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            byte[] bytes = digest.digest();
            StringBuffer result = new StringBuffer("");

            for(int i = 0; i < bytes.length; ++i) {
                int v = bytes[i];
                // Java bytes are signed, so -1 becomes 255 and is written "ff". A value below 16,
                // such as 5, gets a leading zero and becomes "05", so every byte takes two
                // characters.
                if(v < 0) {
                    v += 256;
                }

                if(v < 16) {
                    result.append("0");
                }

                result.append(Integer.toHexString(v));
            }

            hex = result.toString();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }

        return hex.toLowerCase();
    }
    /**
     * 获取字节数组的摘要信息
     * @param bytes 字节数组形式的原文
     * @return 缩略信息 16位
     */
    public static byte[] md5Bytes(byte[] bytes) throws NoSuchAlgorithmException{
        MessageDigest messageDigest = MessageDigest.getInstance(ALGORITHM);
        messageDigest.update(bytes);
        return messageDigest.digest();
    }

    /**
     * 将字节数组转换成十六进制字符串并且转换成字符串类型
     * @param data 原始信息
     * @return 十六进制字符串
     */
    private static String toHexString(byte[] data) {
        int len = data.length;
        char[] cs = new char[len * 2];
        int index = 0;
        for (byte b : data) {
            // The mask after the shift drops the sign bits. For byte 0xAB (-85), -85 >> 4 is -6
            // and -6 & 0xf is 10, giving 'a'; the low nibble 0xB gives 'b'.
            cs[index++] = HEX_DIGITS[b >> 4 & 0xf];
            cs[index++] = HEX_DIGITS[b & 0xf];
        }
        return new String(cs);
    }
}
