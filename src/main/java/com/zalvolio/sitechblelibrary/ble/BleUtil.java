/*
 * Builds the byte frames sent to the vehicle over BLE and supplies byte helpers. Every command
 * passes through buildFrame, which adds a length byte in front and an XOR checksum at the end.
 * Most bodies start with a command byte followed by the BleKey singleton's version. getBleAuthPwd
 * decrypts the car password and stores it in BleKey. buildKeyCmd depends on the secure code and
 * session key already being set there.
 */
package com.zalvolio.sitechblelibrary.ble;

import android.util.Log;

import java.util.Arrays;

import app.util.Base64Util;
import app.util.DesedeUtil;
import app.util.Md5Util;

public class BleUtil {
    public static final String SERVICE_UUID = "0x6E40 0001 B5A3 F393 E0A9 E50E 24DC CA9E";//蓝牙服务uuid
    public static final String NOTIFY_UUID = "0x6E40 0004 B5A3 F393 E0A9 E50E 24DC CA9E";//客户特征值uuid
    public static final String WRITE_UUID = "0x6E40 0005 B5A3 F393 E0A9 E50E 24DC CA9E";//服务特征值uuid

    /**
     * The frame is [length, body..., checksum]. The length counts itself, the body and the
     * checksum, and the checksum XORs the length and body. A 9-byte body gets length 11 (0x0B) and
     * gives an 11-byte frame.
     */
    private static byte[] buildFrame(byte[] service) { //将服务指令按要求拼接长度、XOR校验得完整的数据
        byte[] frameBody = concatBytes(new byte[]{lengthByte(service)}, service);
        return concatBytes(frameBody, new byte[]{checksum(frameBody)});
    }

    public static byte[] getBleAuthPwd(String userId, String carPwd, String securityKey) {
        //get blue tooth password
        try {
            final byte FRAME_HEADER = 0x04;
            // The 3DES key is the bytes of md5(md5(userId) + "|" + carPwd) as Md5Util returns it;
            // the next line cuts or zero-pads it to 24 bytes.
            byte[] decryptKey = Md5Util.md5(String.format("%s|%s", Md5Util.md5(userId), carPwd)).getBytes(); //密钥（K，3DES加密算法密钥，24字节（3组））
            decryptKey = Arrays.copyOf(decryptKey, 24);
            byte[] secret = Base64Util.decodeBase64(securityKey); //密钥信息
            byte[] pwd = DesedeUtil.decryptBytes(secret, decryptKey);
            // A failed decryption returns null before BleKey is touched, and any exception is
            // logged and also yields null.
            if (pwd == null)
                return null;
            BleKey.getInstance().setCarCmdPwd(pwd);
            // The body is 0x04, the key version, then the decrypted password. concatBytes skips a
            // null version, so an unparsed BleKey gives a body with no version bytes.
            pwd = joinArrays(new byte[]{FRAME_HEADER}, BleKey.getInstance()
                    .getBleKeyVersion(), pwd); //finial pwd
            return buildFrame(pwd); //blue tooth password
        } catch (Exception e) {
            Log.i("BleUtil", "BleUtil----getBleAuthPwd: " + e.getMessage());
        }
        return null;
    }

    public static byte[] buildRndCmd(byte[] randomNumber) //随机数rnd下发
    {
        final byte FRAME_HEADER = 0x06;
        byte[] rnd = joinArrays(new byte[]{FRAME_HEADER}, BleKey.getInstance().getBleKeyVersion(), randomNumber);
        return buildFrame(rnd);
    }

    public static byte[] buildSecureCodeCmd() //安全标识下发
    {
        return buildKeyCmd((byte) 0x03);
    }

    public static byte[] buildVerifyCmd() //安全认证
    {
        return buildKeyCmd((byte) 0x02);
    }

    public static byte[] buildFinishCmd() {
        final byte FINISH_CODE = 0x51; //finish operation
        return buildFrame(new byte[]{FINISH_CODE});
    }

    public static byte[] getBleVerifyReq() {
        //blue key verify
        if (null != BleKey.getInstance()) {
            final byte FRAME_HEADER = 0x02; //Frame header
            byte[] version = BleKey.getInstance().getBleKeyVersion(); //bleKey Version
            Log.i("BleManager", "BleUtil----getBleVerifyReq: " + formatBytes(version));
            byte[] commandBytes = joinArrays(new byte[]{FRAME_HEADER}, version); //the finial information
            return buildFrame(commandBytes);
        }
        return null;
    }

    /*============== 下行报文逻辑 ==============*/

    private static byte[] buildKeyCmd(byte subCmd) {
        // Shared by sub-commands 3 (secure code) and 2 (verify), both under header 0x21.
        // Sub-command 3 sends the secure code as is, while 2 3DES-encrypts [0x02, secure code]
        // with the session key. A null secure code or any other sub-command returns null.
        final byte FRAME_HEADER = 0x21;
        byte[] subCmdBytes = {subCmd};
        byte[] command;
        byte[] secureCode = BleKey.getInstance().getSecureCode();
        if (secureCode == null)
            return null;

        if (subCmd == 3) {
            command = joinArrays(new byte[]{FRAME_HEADER}, subCmdBytes, secureCode);//拼接结果
        } else if (subCmd == 2) {
            byte[] subContent = concatBytes(subCmdBytes, secureCode);
            byte[] encSubContent = DesedeUtil.encryptBytes(subContent, BleKey.getInstance().getSessionKey());
            command = joinArrays(new byte[]{FRAME_HEADER}, encSubContent);
        } else
            return null;
        return buildFrame(command);
    }

    //累加(XOR)校验
    public static byte checksum(final byte[] src) {
        // XORs every byte, and an empty array gives 0. For example, {0x0B, 0x02} gives 0x09.
        byte cs = 0;
        for (int i = 0; i < src.length; i += 1)
            cs ^= src[i];
        return cs;
    }

    private static byte lengthByte(byte[] serviceData) //计算服务帧长度：包括累加校验字节（头字节长度+服务数据长度+校验字节长度）
    {
        final int HEADER_LEN = 1;
        final int CHECKSUM_LEN = 1;
        // Only the low 8 bits are kept: a 254-byte body gives 256, which becomes 0.
        return new Integer(HEADER_LEN + serviceData.length + CHECKSUM_LEN).byteValue();
    }

    private static byte[] joinArrays(byte[]... bytes) {
        return concatBytes(bytes);
    }

    public static byte[] concatBytes(byte[]... bytes) {
        int len = 0;
        for (byte[] b : bytes) {
            len += b == null || b.length == 0 ? 0 : b.length;
        }

        byte[] value = new byte[len];
        int index = 0;
        for (byte[] b : bytes) {
            if (b == null || b.length == 0)
                continue;
            System.arraycopy(b, 0, value, index, b.length);
            index += b.length;
        }

        return value;
    }

    public static byte[] copyRange(byte[] data, int from, int len) {
        // Copies data[from .. from+len-1] with no bounds check. A range past the end throws
        // ArrayIndexOutOfBoundsException, and a negative len throws NegativeArraySizeException.
        byte[] buf = new byte[len];
        for (int i = from; i < from + len; i += 1)
            buf[i - from] = data[i];
        return buf;
    }

    public static byte[] longToBytes(final long value) //将long转成一个字节数组
    {
        // Big-endian, the order in which BleKey.parse reads the expiry; 0x0102 becomes
        // {0,0,0,0,0,0,1,2}.
        byte[] result = new byte[Long.SIZE / Byte.SIZE];
        result[0] = (byte) (value >> 56 & 0xff);
        result[1] = (byte) (value >> 48 & 0xff);
        result[2] = (byte) (value >> 40 & 0xff);
        result[3] = (byte) (value >> 32 & 0xff);
        result[4] = (byte) (value >> 24 & 0xff);
        result[5] = (byte) (value >> 16 & 0xff);
        result[6] = (byte) (value >> 8 & 0xff);
        result[7] = (byte) (value & 0xff);
        return result;
    }

    public static byte[] shortToBytes(short value) {
        byte[] result = new byte[2];
        result[0] = (byte) (value >> 8 & 0xff);
        result[1] = (byte) (value & 0xff);
        return result;
    }

    public static String formatByte(byte b) {
        return appendHex("", new byte[]{b});
    }

    public static String appendByte(String s, byte b) {
        return appendHex(s, new byte[]{b});
    }

    public static String appendHex(String s, byte[] data) {
        // Null or empty data returns s unchanged, with no brackets.
        if (data == null || data.length == 0)
            return s;
        StringBuffer sbs = new StringBuffer();
        sbs.append(s);
        sbs.append("[");
        for (int i = 0; i < data.length; i += 1) {
            // toHexString sign-extends negative bytes (0x80 gives "ffffff80"), so only the last
            // two characters are kept. Non-negative bytes are not padded, so {0x05, 0x80} formats
            // as "[5 80 ]".
            String str = Integer.toHexString(data[i]);
            if (str.length() == 8)
                sbs.append(str.substring(6, 8));
            else
                sbs.append(str);
            sbs.append(" ");
        }
        sbs.append("]");
        return sbs.toString();
    }

    public static String formatBytes(byte[] data) {
        return appendHex("", data);
    }
}
