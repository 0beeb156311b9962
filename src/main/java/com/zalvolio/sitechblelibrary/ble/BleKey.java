/*
 * Holds one process-wide BLE key: fields decoded from a Base64 key blob, plus handshake values
 * that other code stores through setters. getInstance builds the single instance from the static
 * bleKeySource on first use and keeps it until reset() drops it. BleUtil reads the key version
 * from it for the auth, random-number and verify frames, and stores the decrypted command password
 * back into it. clear() wipes the handshake values but keeps the parsed key data.
 */
package com.zalvolio.sitechblelibrary.ble;

import android.util.Log;

import app.util.Base64Util;
import app.util2.Logger2;
import common.StringUtils;

public class BleKey {
    private static BleKey instance;
    /**
     * Base64 text of the key blob. getInstance reads it only while no instance is cached, so a
     * change made after the first call needs reset() before it takes effect.
     */
    public static String bleKeySource = "";

    /**
     * This field and the next four are handshake values set outside parse, and clear() nulls all
     * five. BleUtil uses sessionKey as the 3DES key for the encrypted verify sub-command, and it
     * stores the decrypted password in carCmdPwd.
     */
    private byte[] sessionKey;//通讯会话的密码
    private byte[] secureCode;//安全授权ID
    private byte[] tboxRndData;//随机数下发
    private byte[] appKeyRnd;//随机数下发
    private byte[] carCmdPwd;//密码

    /**
     * Synchronized, so concurrent first calls build one instance. A non-empty source is
     * Base64-decoded and parsed; otherwise an empty BleKey with null arrays and zero lengths is
     * cached. If parse throws, the exception leaves this method and nothing is cached.
     */
    public synchronized static BleKey getInstance() {
        if (instance == null) {
            if (!StringUtils.isEmpty(bleKeySource)) {
                if (StringUtils.isEmpty(bleKeySource)) {
                    Logger2.log("BleManager", "ERROR getBluetoothKey IS NULL");
                    instance = new BleKey();
                    return instance;
                }
                instance = parse(Base64Util.decodeBase64(bleKeySource));
            } else {
                instance = new BleKey();
            }
        }
        return instance;
    }

    /**
     * Reads a big-endian blob in fixed order: 8-byte version, 8-byte expiry, 2-byte public-key
     * length and key, 2-byte private-key length and key, 1-byte random length and bytes, 1-byte
     * code length and bytes, then a 16-byte signature. With a 256-byte public key (0x0100), the
     * private length starts at offset 8+8+2+256 = 274. No bounds are checked, so a short blob
     * throws ArrayIndexOutOfBoundsException.
     */
    public static BleKey parse(byte[] data) {
        Log.i("BleManager", "BleKey----parse: " + data);
        BleKey bk = new BleKey();

        bk.bleKeyVersion = new byte[8];
        System.arraycopy(data, 0, bk.bleKeyVersion, 0, bk.bleKeyVersion.length);

        int beginIndex = 0;
        beginIndex += bk.bleKeyVersion.length;

        // Assembles the expiry most-significant byte first. Masking with 0xff keeps each byte
        // unsigned, so sign bits don't spread across the long. BleUtil.longToBytes writes the same
        // order.
        bk.bleKeyExpire = (long) (data[beginIndex] & 0xff) << 56
                | (long) (data[beginIndex + 1] & 0xff) << 48
                | (long) (data[beginIndex + 2] & 0xff) << 40
                | (long) (data[beginIndex + 3] & 0xff) << 32
                | (long) (data[beginIndex + 4] & 0xff) << 24
                | (long) (data[beginIndex + 5] & 0xff) << 16
                | (long) (data[beginIndex + 6] & 0xff) << 8
                | (long) (data[beginIndex + 7] & 0xff) << 0;
        beginIndex += 8;

        // The length is a signed short, so a header of 0x8000 or higher turns negative and the
        // allocation below throws NegativeArraySizeException.
        bk.bleKeyRSAPublicLength = (short) (((data[beginIndex] & 0xff) << 8)
                | ((data[beginIndex + 1] & 0xff) << 0));
        beginIndex += 2;

        bk.bleKeyRSAPublic = new byte[bk.bleKeyRSAPublicLength];
        System.arraycopy(data, beginIndex, bk.bleKeyRSAPublic, 0, bk.bleKeyRSAPublic.length);
        beginIndex += bk.bleKeyRSAPublic.length;

        bk.bleKeyRSAPrivateLength = (short) (((data[beginIndex] & 0xff) << 8) | ((data[beginIndex + 1] & 0xff) << 0));
        beginIndex += 2;

        bk.bleKeyRSAPrivate = new byte[bk.bleKeyRSAPrivateLength];
        System.arraycopy(data, beginIndex, bk.bleKeyRSAPrivate, 0, bk.bleKeyRSAPrivate.length);
        beginIndex += bk.bleKeyRSAPrivate.length;

        // This length is a single signed byte, so 0x80 and above are negative and fail at
        // allocation; usable lengths run from 0 to 127.
        bk.bleKeyRndLength = data[beginIndex];
        beginIndex += 1;

        bk.bleKeyRnd = new byte[bk.bleKeyRndLength];
        System.arraycopy(data, beginIndex, bk.bleKeyRnd, 0, bk.bleKeyRnd.length);
        beginIndex += bk.bleKeyRnd.length;

        bk.bleKeyCodeLength = data[beginIndex];
        beginIndex += 1;

        bk.bleKeyCode = new byte[bk.bleKeyCodeLength];
        System.arraycopy(data, beginIndex, bk.bleKeyCode, 0, bk.bleKeyCode.length);
        beginIndex += bk.bleKeyCode.length;

        // The signature is the 16 bytes right after the code; any bytes beyond it are not read.
        bk.bleKeySign = new byte[16];
        System.arraycopy(data, beginIndex, bk.bleKeySign, 0, bk.bleKeySign.length);

        return bk;
    }

    /**
     * Drops the cached key so the next getInstance call rebuilds it from the current bleKeySource.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Parsed key fields, declared in the order parse reads them. The two tripleDESKey fields are
     * not in the blob and stay null until their setters run.
     */
    private byte[] bleKeyVersion;//当前key的版本号，8字节
    private long bleKeyExpire;//bleKey的过期时间，时间戳，8字节
    private short bleKeyRSAPublicLength;//RSA公钥长度（bleKeyRSAPublic长度），占用2字节
    private byte[] bleKeyRSAPublic;//RSA公钥，
    private short bleKeyRSAPrivateLength;
    private byte[] bleKeyRSAPrivate;
    private byte bleKeyRndLength;
    private byte[] bleKeyRnd;
    private byte[] tripleDESKey4BleKeyRnd;
    private byte bleKeyCodeLength;
    private byte[] bleKeyCode;
    private byte[] tripleDESKey4BleKeyCode;
    private byte[] bleKeySign;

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

    /**
     * Nulls only the five handshake values; the version, expiry, RSA keys, random, code and
     * signature keep their values.
     */
    public void clear() {
        secureCode = null;
        carCmdPwd = null;
        appKeyRnd = null;
        tboxRndData = null;
        sessionKey = null;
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
}
