/*
 * Holds the Bluetooth key material parsed from the Base64 key in the car info, plus session values
 * that are set later through setters. getInstance lazily builds one shared instance: it decodes
 * the configured key and hands the bytes to parseKey, which walks them with a running offset
 * through fixed-size and length-prefixed fields. Without a configured key the instance has every
 * field unset. clearInstance drops the shared instance so the next getInstance reads the
 * configuration again, while clearSecrets wipes only the per-session values and keeps the parsed
 * key.
 */
package com.zalvolio.sitech.module.ble;

import com.zalvolio.sitech.util.Base64Utils;

import app.carcontrol.CarInfoManager;

import app.util2.Logger2;

import common.StringUtils;

public class BleKeyInfo {
    private byte[] bleKeyVersion;
    private long bleKeyExpire;
    /**
     * Session value like the four fields below it: parseKey never fills it, only its setter does,
     * and clearSecrets nulls it.
     */
    private byte[] appKeyRnd;
    private short bleKeyRSAPublicLength;
    private byte[] bleKeyRSAPublic;
    private short bleKeyRSAPrivateLength;
    private byte[] bleKeyRSAPrivate;
    private byte bleKeyRndLength;
    private byte[] bleKeyRnd;
    /**
     * Neither triple-DES key is read from the key bytes; both stay null until their setters are
     * called, and clearSecrets leaves them alone.
     */
    private byte[] tripleDESKey4BleKeyRnd;
    private byte bleKeyCodeLength;
    private byte[] bleKeyCode;
    private byte[] tripleDESKey4BleKeyCode;
    private byte[] bleKeySign; // 16字节

    /**
     * Per-session values, set only through setters and nulled together by clearSecrets.
     */
    private byte[] tboxRndData;
    private byte[] secureCode;
    private byte[] carCmdPwd;
    private byte[] sessionKey; // 会话密钥

    /**
     * Shared instance; null until getInstance first runs and null again after clearInstance.
     */
    private static BleKeyInfo instance;

    /**
     * Synchronized so that concurrent first calls build only one instance. The returned object is
     * shared and mutable, so a setter call changes what every caller sees.
     */
    public synchronized static BleKeyInfo getInstance(){
        if (instance == null) {
            if (!StringUtils.isEmpty(CarInfoManager.getInstance().getBleKey().getBluetoothKey())) {
                String key = CarInfoManager.getInstance().getBleKey().getBluetoothKey();

                if (StringUtils.isEmpty(key)) {
                    Logger2.log("ble","ERROR getBluetoothKey IS NULL");
                    instance = new BleKeyInfo();
                    return instance;
                }

                // If decoding or parseKey throws, instance stays null and the exception reaches
                // the caller, so the next call tries again.
                instance = parseKey(Base64Utils.base64Decode(key));
            } else {
                // With no configured key the caller still gets an instance, but all its byte
                // arrays are null and its numeric fields are zero.
                instance = new BleKeyInfo();
            }
        }
        return instance;
    }

    private static void initFromConfig() {
        String key = null;
        if (StringUtils.isEmpty(CarInfoManager.getInstance().getBleKey().getBluetoothKey())) {
            key = CarInfoManager.getInstance().getBleKey().getBluetoothKey();
            parseKey(Base64Utils.base64Decode(key));
        }

    }


    /**
     * Layout, big-endian: 8 version bytes, 8 expiry bytes, a 2-byte public key length and the key,
     * a 2-byte private key length and the key, a 1-byte random length and the data, a 1-byte code
     * length and the code, then 16 signature bytes. An array shorter than the lengths it declares
     * makes an index or arraycopy throw. Example: with public length bytes 00 80 (128), the public
     * key occupies offsets 18 to 145 and the private length starts at 146.
     */
    public static BleKeyInfo parseKey(byte[] key){
        BleKeyInfo bleKeyInfo = new BleKeyInfo();

        int i = 0;

        /**
         * key[0] - key[7] 版本
         */
        bleKeyInfo.bleKeyVersion = new byte[8];
        System.arraycopy(key, i, bleKeyInfo.bleKeyVersion, 0, bleKeyInfo.bleKeyVersion.length);
        i += bleKeyInfo.bleKeyVersion.length;

        // Expiry is built one byte at a time from most to least significant; & 0xFF stops a
        // negative byte from sign-extending into the upper bits. The bytes 00 00 00 00 00 00 01 00
        // give 256.
        long bleKeyExpire = (long) key[i] & 0xFF;
        bleKeyExpire <<= 56;

        i++;


        bleKeyExpire |= ((long) key[i] & 0xFF) << 48;
        i++;

        bleKeyExpire |= ((long) key[i] & 0xFF) << 40;
        i++;

        bleKeyExpire |= ((long) key[i] & 0xFF) << 32;
        i++;

        bleKeyExpire |= ((long) key[i] & 0xFF) << 24;
        i++;

        bleKeyExpire |= ((long) key[i] & 0xFF) << 16;
        i++;

        bleKeyExpire |= ((long) key[i] & 0xFF) << 8;
        i++;

        bleKeyExpire |= ((long) key[i] & 0xFF);
        i++;
        bleKeyInfo.bleKeyExpire = bleKeyExpire;

        // RSA 公钥长度(2字节)
        short bleKeyRSAPublicLength = (short) (((int) (key[i] & 0xFF)) << 8);
        // i is not moved past the low length byte. The copy below starts at i + 1 instead, and the
        // two increments after it leave i on the first byte of the next field.
        i++;

        bleKeyRSAPublicLength |= ((short) (key[i]) & 0xFF);
        bleKeyInfo.bleKeyRSAPublicLength = bleKeyRSAPublicLength;

        // A length of 0x8000 or more is negative as a short, so this allocation throws
        // NegativeArraySizeException.
        bleKeyInfo.bleKeyRSAPublic = new byte[bleKeyRSAPublicLength];

        System.arraycopy(key,
                i + 1,
                bleKeyInfo.bleKeyRSAPublic,
                0,
                bleKeyInfo.bleKeyRSAPublic.length);
        i += bleKeyInfo.bleKeyRSAPublic.length;
        i++;

        // RSA 私钥长度(2字节)
        short bleKeyRSAPrivateLength = (short) (((int) (key[i] & 0xFF)) << 8);
        i++;

        bleKeyRSAPrivateLength |= ((short) (key[i]) & 0xFF);
        bleKeyInfo.bleKeyRSAPrivateLength = bleKeyRSAPrivateLength;

        bleKeyInfo.bleKeyRSAPrivate = new byte[bleKeyRSAPrivateLength];

        System.arraycopy(key,
                i + 1,
                bleKeyInfo.bleKeyRSAPrivate,
                0,
                bleKeyInfo.bleKeyRSAPrivate.length);
        i += bleKeyInfo.bleKeyRSAPrivate.length;

        i++;

        // Single-byte lengths are signed. A length byte of 0x80 or above is negative and the
        // allocation throws, so these fields can hold at most 127 bytes.
        bleKeyInfo.bleKeyRndLength = key[i];
        bleKeyInfo.bleKeyRnd = new byte[bleKeyInfo.bleKeyRndLength];
        System.arraycopy(key, i + 1, bleKeyInfo.bleKeyRnd, 0, bleKeyInfo.bleKeyRnd.length);
        i += bleKeyInfo.bleKeyRnd.length;

        i++;

        bleKeyInfo.bleKeyCodeLength = key[i];
        bleKeyInfo.bleKeyCode = new byte[bleKeyInfo.bleKeyCodeLength];
        System.arraycopy(key, i + 1, bleKeyInfo.bleKeyCode, 0, bleKeyInfo.bleKeyCode.length);
        i += bleKeyInfo.bleKeyCode.length;

        i++;

        // The signature is the 16 bytes right after the code; any bytes beyond them are ignored.
        bleKeyInfo.bleKeySign = new byte[16];

        System.arraycopy(key, i, bleKeyInfo.bleKeySign, 0, bleKeyInfo.bleKeySign.length);
        return bleKeyInfo;

    }

    /**
     * The next getInstance call parses the configured key again.
     */
    public static void clearInstance(){
        instance = null;
    }

    /**
     * Drops only the session values. The version, expiry, RSA keys, random data, code and
     * signature from parseKey stay in place.
     */
    public void clearSecrets(){
        secureCode=null;
        carCmdPwd=null;
        appKeyRnd=null;
        tboxRndData=null;
        sessionKey=null;
    }

    public void setAppKeyRnd(byte[] appKeyRnd) {
        this.appKeyRnd = appKeyRnd;
    }

    public void setBleKeyCode(byte[] bleKeyCode) {
        this.bleKeyCode = bleKeyCode;
    }

    public void setBleKeyCodeLength(byte bleKeyCodeLength) {
        this.bleKeyCodeLength = bleKeyCodeLength;
    }

    public void setBleKeyExpire(long bleKeyExpire) {
        this.bleKeyExpire = bleKeyExpire;
    }

    public void setBleKeyRSAPrivate(byte[] bleKeyRSAPrivate) {
        this.bleKeyRSAPrivate = bleKeyRSAPrivate;
    }

    public void setBleKeyRSAPrivateLength(short bleKeyRSAPrivateLength) {
        this.bleKeyRSAPrivateLength = bleKeyRSAPrivateLength;
    }

    public void setBleKeyRSAPublic(byte[] bleKeyRSAPublic) {
        this.bleKeyRSAPublic = bleKeyRSAPublic;
    }

    public void setBleKeyRSAPublicLength(short bleKeyRSAPublicLength) {
        this.bleKeyRSAPublicLength = bleKeyRSAPublicLength;
    }

    public void setBleKeyRnd(byte[] bleKeyRnd) {
        this.bleKeyRnd = bleKeyRnd;
    }

    public void setBleKeyRndLength(byte bleKeyRndLength) {
        this.bleKeyRndLength = bleKeyRndLength;
    }

    public void setBleKeySign(byte[] bleKeySign) {
        this.bleKeySign = bleKeySign;
    }

    public void setBleKeyVersion(byte[] bleKeyVersion) {
        this.bleKeyVersion = bleKeyVersion;
    }

    public void setCarCmdPwd(byte[] carCmdPwd) {
        this.carCmdPwd = carCmdPwd;
    }

    public void setSecureCode(byte[] secureCode) {
        this.secureCode = secureCode;
    }

    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setTboxRndData(byte[] tboxRndData) {
        this.tboxRndData = tboxRndData;
    }

    public void setTripleDESKey4BleKeyCode(byte[] tripleDESKey4BleKeyCode) {
        this.tripleDESKey4BleKeyCode = tripleDESKey4BleKeyCode;
    }

    public void setTripleDESKey4BleKeyRnd(byte[] tripleDESKey4BleKeyRnd) {
        this.tripleDESKey4BleKeyRnd = tripleDESKey4BleKeyRnd;
    }

    public byte[] getAppKeyRnd() {
        return appKeyRnd;
    }

    public byte[] getBleKeyCode() {
        return bleKeyCode;
    }

    public byte getBleKeyCodeLength() {
        return bleKeyCodeLength;
    }

    public long getBleKeyExpire() {
        return bleKeyExpire;
    }

    public byte[] getBleKeyRSAPrivate() {
        return bleKeyRSAPrivate;
    }

    public short getBleKeyRSAPrivateLength() {
        return bleKeyRSAPrivateLength;
    }

    public byte[] getBleKeyRSAPublic() {
        return bleKeyRSAPublic;
    }

    public short getBleKeyRSAPublicLength() {
        return bleKeyRSAPublicLength;
    }

    public byte[] getBleKeyRnd() {
        return bleKeyRnd;
    }

    public byte getBleKeyRndLength() {
        return bleKeyRndLength;
    }

    public byte[] getBleKeySign() {
        return bleKeySign;
    }

    public byte[] getBleKeyVersion() {
        return bleKeyVersion;
    }

    public byte[] getCarCmdPwd() {
        return carCmdPwd;
    }

    public byte[] getSecureCode() {
        return secureCode;
    }

    public byte[] getSessionKey() {
        return sessionKey;
    }

    public byte[] getTboxRndData() {
        return tboxRndData;
    }

    public byte[] getTripleDESKey4BleKeyCode() {
        return tripleDESKey4BleKeyCode;
    }

    public byte[] getTripleDESKey4BleKeyRnd() {
        return tripleDESKey4BleKeyRnd;
    }
}
