/*
 * Drives one car lock or unlock exchange over Bluetooth LE through a process-wide singleton.
 * sendCarControlCommand checks the input and records the command type, startScan either reuses a
 * remembered device or starts classic discovery, and BleScanReceiver picks the device by name and
 * hands it to connectDevice. The GATT callback then chains connection, service discovery,
 * notification enabling and an initial verify request. After that, each notified response parsed
 * in processReceivedData triggers the next request or a final listener call. Outgoing frames are
 * cut into packets of at most 20 bytes queued in writeQueue, and incoming packets are rebuilt into
 * receiveBuffer by parsePacket. commandType, bondStatus, gatt, bleDevice and the shared result
 * object are changed from the caller's thread, the thread pool and the Bluetooth callbacks alike,
 * and setListener must run first because it creates result.
 */
package com.zalvolio.sitechblelibrary.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.zalvolio.sitechblelibrary.bean.BleMessage;
import com.zalvolio.sitechblelibrary.bean.CarControlCommand;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import app.util2.Logger2;
import app.util.DesedeUtil;
import permission.PermissionUtil;
import util.SppConfig;
import common.StringUtils;
import app.util.ThreadPoolHelper;
import common.ThreadUtils;

public class BleManager {

    /**
     * Request code passed to startActivityForResult when sendCarControlCommand asks the user to
     * turn Bluetooth on, so a caller's onActivityResult can match on it.
     */
    public static final int REQUEST_ENABLE_BT = 11112;
    private static final String TAG = "BleManagerLib";
    /**
     * Full 128-bit forms of the service, write and notify identifiers. Each one is the 16-bit id
     * below placed into the Bluetooth base UUID, so 55AA becomes
     * 000055aa-0000-1000-8000-00805f9b34fb.
     */
    private static final String SERVICE_UUID_TEXT = "000055aa-0000-1000-8000-00805f9b34fb";
    private static final String WRITE_UUID_TEXT = "00005a01-0000-1000-8000-00805f9b34fb";
    private static final String NOTIFY_UUID_TEXT = "00005a02-0000-1000-8000-00805f9b34fb";

    private static final String SERVICE_ID_HEX = "55AA";
    private static final String WRITE_ID_HEX = "5A01";
    private static final String NOTIFY_ID_HEX = "5A02";

    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor; enableNotifications
     * writes to it so the peripheral starts sending notifications.
     */
    private static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString(WRITE_UUID_TEXT);
    private static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString(NOTIFY_UUID_TEXT);
    private static final UUID SERVICE_UUID = UUID.fromString(SERVICE_UUID_TEXT);

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built manager
     * to other threads.
     */
    private static volatile BleManager instance = null;

    private Context context;

    /**
     * Exact device name the scan receiver compares against; set for each command in
     * sendCarControlCommand.
     */
    private String deviceName;// 目标设备

    private String password;

    private String userId;

    private String securityKey;

    private BluetoothDevice bleDevice;// 当前设备

    private BluetoothGatt gatt;// GATT客户端

    /**
     * Tracks this manager's own GATT connection attempt rather than Android pairing. BOND_ING is
     * set whenever connectGatt is issued, and onConnectionStateChange only goes on to service
     * discovery while it is BOND_ING.
     */
    private BleDeviceStatus bondStatus = BleDeviceStatus.BOND_NONE;// 绑定状态标志

    private BluetoothAdapter bluetoothAdapter = null;

    /**
     * -1 means no command. sendCarControlCommand sets 2 for opening the door and 3 for closing it,
     * processReceivedData branches on these values at every step, and resetCommandState puts it
     * back to -1.
     */
    private int commandType = -1;// 蓝牙命令类型标志

    /**
     * Payload bytes gathered from the notify packets of the current response.
     * onCharacteristicChanged appends each payload and passes the whole buffer on once the last
     * packet has arrived.
     */
    private byte[] receiveBuffer = new byte[]{};

    /**
     * True after parsePacket has seen a packet whose last flag is 0, meaning more packets of the
     * same response are expected.
     */
    private boolean waitingForNextPacket = false;

    private int packetIndex = 0;// 蓝牙分包接收时的包序号

    /**
     * Outgoing packets of the current frame. enqueuePackets replaces it for each frame and writes
     * the head, and onCharacteristicWrite writes one more packet each time a write succeeds.
     */
    private LinkedBlockingQueue<byte[]> writeQueue = null;

    private BleScanReceiver scanReceiver = null;

    /**
     * Single message object reused for every listener call and created by setListener. Each report
     * overwrites its code and message before the listener sees it.
     */
    private BleMessage result;
    private SitechBleListener listener;

    // GATT客户端回调
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        /**
         * 连接状态变化：
         * 1，连接成功后进行发现服务，即调用discoverServices方法
         * 2，断开连接后关闭gatt
         * 3，连接状态异常时执行重连
         * */
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Only GATT_SUCCESS carries a usable newState. Any other status, including 19 handled
            // separately below, tears the connection down and reconnects to the remembered device.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger2.i(TAG, "onConnectionStateChange = GATT_SUCCESS");
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            result.code = 6205;
                            result.message = "车辆蓝牙连接成功";
                            listener.onProgress(result);
                        }
                    });
                    Logger2.i(TAG, "onConnectionStateChange: STATE_CONNECTED");
                    // Ignores connection events not started by connectDevice or resetConnect,
                    // which set BOND_ING. Because BOND_OVER is set right after, a repeated
                    // STATE_CONNECTED returns here instead of running discovery twice.
                    if (bondStatus != BleDeviceStatus.BOND_ING) {
                        Logger2.i(TAG, "mBleDeviceStatus : BOND_OVER return");
                        return;
                    }
                    bondStatus = BleDeviceStatus.BOND_OVER;
                    // With no pending command there is nothing to send, so the link is dropped
                    // without reconnecting. Otherwise discovery starts and onServicesDiscovered
                    // continues the chain.
                    if (commandType < 0) {
                        resetConnect(false);
                    } else {
                        // 蓝牙连接成功后进行发现服务，即调用discoverService方法
                        BleManager.this.gatt.discoverServices();
                        Logger2.w(TAG, "Attempting to start service discovery");
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Logger2.i(TAG, "onConnectionStateChange: STATE_DISCONNECTED");
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            result.code = 6203;
                            result.message = "蓝牙设备断开连接";
                            listener.onProgress(result);
                        }
                    });
                    // Closes and clears gatt and resets bondStatus but keeps bleDevice. A later
                    // startScan then sends the verify request, getWriteCharacteristic finds no
                    // gatt and reconnects, and the new connection's callbacks send the verify
                    // request again.
                    resetConnect(false);
                } else {
                    Logger2.i(TAG, "onConnectionStateChange: now is  =" + newState);
                }
            } else if (status == 19) {
                Logger2.i(TAG, "onConnectionStateChange = 19");

                // 蓝牙自动断开，执行重连
                resetConnect(true);
            } else {
                Logger2.i(TAG, "onConnectionStateChange = " + status);
                // 蓝牙自动断开，执行重连
                resetConnect(true);
            }

        }

        /**
         * 当服务发现成功, 我们使能通知
         *
         * */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Successful discovery moves on to enabling notifications. A failed discovery closes
            // the GATT and connects again from scratch.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BleManager.this.enableNotifications();
            } else {
                Logger2.d(TAG, "onServicesDiscovered st = " + status);
                reconnect();
            }
        }

        /**
         * 使能通知成功回调
         *
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Logger2.d(TAG, "onDescriptorWrite st = " + status);
            // The descriptor write is the last setup step, so its success starts the protocol with
            // the verify request. Status 133 reconnects, and any other failing status is only
            // logged.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 发送验证请求
                BleManager.this.sendInitialCommand();
            } else if (status == 133) {
                reconnect();
            }
        }

        /**
         * 特征值变化回调：对硬件返回的数据进行拆包，
         * 收齐全部分包后再对完整的数据进行校验处理
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] result;
            // A packet needs more than the 3 header bytes to carry payload. Shorter or null values
            // are dropped without touching the reassembly state.
            if (null != (result = characteristic.getValue()) && result.length > 3) {
                // 对蓝牙返回值进行拆包
                byte[] data = parsePacket(result);
                Logger2.d(TAG, BleUtil.appendHex("getDataByPackage : ", data));
                // An empty result means parsePacket rejected the packet, for example because its
                // index was not the expected one; nothing is appended and the buffer is not
                // flushed.
                if (data != null && data.length > 0) {
                    receiveBuffer = BleUtil.concatBytes(receiveBuffer, data);
                    // The buffer is captured before it is reset, so the full frame can be
                    // processed after the state has been cleared for the next response. For
                    // packets 00 02 00 AA BB and then 01 01 01 CC, the buffer grows to AA BB and
                    // then AA BB CC, and only the second packet flushes it.
                    byte[] receiveAllData = receiveBuffer;
                    if (!waitingForNextPacket) {
                        packetIndex = 0;
                        receiveBuffer = new byte[]{};
                        Logger2.d(TAG, "---run--checkReceiveData-------");
                        processReceivedData(receiveAllData);
                    } else {
                            Logger2.d(TAG, "waitint for next pack... ");
                    }
                }
            }
        }

        /**
         * 写入特征回调
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Logger2.d(TAG, "onCharacteristicWrite st = " + status);
            // Writes are chained: each successful write sends the next queued packet, so packets
            // leave one at a time and in order. Status 133 reconnects, and other failures leave
            // the queue where it stands.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (writeQueue != null && writeQueue.size() > 0) {
                    Logger2.d(TAG, " writeDataQueue.size()  " + writeQueue.size());
                    writeCharacteristicPacket(writeQueue.poll());
                }
            } else if (status == 133) {
                reconnect();
            }
        }
    };

    /**
     * 构造方法
     *
     */
    private BleManager(Context context) {
        // Only the application context is kept, so the singleton does not hold an Activity; the
        // adapter is fetched once here.
        this.context = context.getApplicationContext();
        initAdapter();
    }

    /**
     * Creates the singleton lazily with double-checked locking. Once the instance exists, the
     * context of later calls is ignored.
     */
    public static BleManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) {
                    instance = new BleManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Looks up the notify characteristic on the current connection. If the service is not known
     * yet it restarts discovery, or reconnects when there is no gatt, and it returns null in both
     * cases, so callers must handle null.
     */
    private BluetoothGattCharacteristic getNotifyCharacteristic() {
        BluetoothGattCharacteristic notifyCharacteristic = null;
        if (getGattService() != null) {
            notifyCharacteristic = getGattService().getCharacteristic(UUID.fromString(NOTIFY_UUID_TEXT));
        } else {
            if (this.gatt != null) {
                this.gatt.discoverServices();
            } else {
                reconnect();
            }
        }
        return notifyCharacteristic;
    }

    /**
     * Null when there is no connection or when discovery has not found the service.
     */
    private BluetoothGattService getGattService() {
        if (this.gatt != null) {
            return this.gatt.getService(UUID.fromString(SERVICE_UUID_TEXT));
        } else {
            return null;
        }
    }

    /**
     * Same lookup as getNotifyCharacteristic, for the write characteristic, with the same
     * discovery or reconnect side effect when the service is absent. sendCommand calls it several
     * times, so each call can trigger that side effect again.
     */
    private BluetoothGattCharacteristic getWriteCharacteristic() {
        BluetoothGattCharacteristic writeCharacteristic = null;
        if (getGattService() != null) {
            writeCharacteristic = getGattService().getCharacteristic(UUID.fromString(WRITE_UUID_TEXT));
        } else {
            if (this.gatt != null) {
                this.gatt.discoverServices();
            } else {
                reconnect();
            }
        }
        return writeCharacteristic;
    }

    private void initAdapter() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
    }


    /**
     * States of this manager's connection attempt, not of Android pairing: NONE when no GATT is
     * open, ING while connectGatt is pending, OVER once the connection has been accepted.
     */
    public enum BleDeviceStatus {
        BOND_NONE,
        BOND_ING,
        BOND_OVER
    }

    private void reconnect() {
        resetConnect(true);
    }


    /**
     * Cuts a frame into packets of at most 20 bytes: a 3-byte header of sequence number, payload
     * length and last flag, followed by up to 17 payload bytes. A 40-byte frame gives lengths 17,
     * 17 and 6 with last flags 0, 0 and 1. For 34 bytes the third pass computes length 0 and
     * breaks, and the second packet already carries last 1 because 17 + 17 reaches the end. Only
     * the first packet is written here; onCharacteristicWrite sends the rest.
     */
    private void enqueuePackets(byte[] data) {
        writeQueue = new LinkedBlockingQueue<byte[]>();
        for (Integer i = 0; i < (data.length / 17) + 1; i++) {
            Integer seq = i;
            Integer boundaryS = data.length;
            Integer boundaryL = i * 17;
            Integer length = Math.min(17, boundaryS - boundaryL);
            if (length.equals(0)) {
                break;
            }
            Integer last = ((length + boundaryL >= data.length) ? 1 : 0);
            byte[] routine = BleUtil.copyRange(data, boundaryL, length);
            // Sequence and length are stored as single bytes through byteValue. The header order
            // of index, length and last flag matches what parsePacket reads from incoming packets.
            byte[] packet = BleUtil.concatBytes(new byte[]{seq.byteValue()}, new byte[]{length.byteValue()}, new byte[]{last.byteValue()}, routine);
            Logger2.d(TAG, "-----combineData---->" + Arrays.toString(packet));
            Logger2.d(TAG, "writeCharacteristic sendByPackage index = " + seq + " length = " + length + " on = " + last);
            writeQueue.offer(packet);
        }

        if (writeQueue != null && writeQueue.size() > 0) {
            Logger2.d(TAG, "------  run doWriteCharacteristic ...... ");
            writeCharacteristicPacket(writeQueue.poll());
        }
    }

    /**
     * Sends one request frame. Byte 1 of the frame is logged as its message id, the same position
     * processReceivedData switches on for responses. It returns without sending when no write
     * characteristic is available, after getWriteCharacteristic has already started discovery or a
     * reconnect.
     */
    private void sendCommand(byte[] requestData) {
        if (requestData == null) {
            Logger2.d(TAG, "requestData is null ");
            return;
        }
        Logger2.d(TAG, BleUtil.appendByte("do sendCmd ---- msgid  = ", requestData[1]));
        Logger2.d(TAG, BleUtil.appendHex("do sendCmd ---- msg    = ", requestData));

        if (getWriteCharacteristic() == null) return;
        // The default write type asks the peripheral for a write response, and each following
        // packet is sent only from onCharacteristicWrite.
        getWriteCharacteristic().setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

        enqueuePackets(requestData);

        // This property check runs after the packets are queued and only logs; it does not stop
        // the write.
        final int charaProp = getWriteCharacteristic().getProperties();
        Logger2.d(TAG, "------charaProp----->" + charaProp);
        if (((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) | (charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE)) > 0) {
            Logger2.d(TAG, "is a Writable Characteristic");
        } else {
            Logger2.d(TAG, "is NOT Writable Characteristic");
        }
    }

    private boolean isBluetoothEnabled() {
        return bluetoothAdapter.isEnabled();
    }

    /**
     * commandType is copied before posting so that the message still names lock or unlock, even
     * though every caller clears commandType with resetCommandState right after this call. Type 2
     * gives the unlock text, type 3 the lock text, and any other value an empty message.
     */
    private void notifyFailure(final int code) {
        final int type = commandType;
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                result.code = code;
                result.message = "";
                if (3 == type) {
                    result.message = "蓝牙关锁失败";
                } else if (2 == type) {
                    result.message = "蓝牙开锁失败";
                }
                listener.onFailure(result);
            }
        });
    }

    /**
     * 方法2:连接设备
     *
     * @param device
     */
    private void connectDevice(final BluetoothDevice device) {
        // Reports 6204, resolves the device again from its address through the adapter, and opens
        // the GATT connection on a pool thread. autoConnect is false, and bondStatus becomes
        // BOND_ING only after connectGatt returns.
        Logger2.w(TAG, "开始连接设备:[" + device.getName() + "]:" + device.getAddress());
        result.code = 6204;
        result.message = "开始连接车辆蓝牙";
        listener.onProgress(result);
        bleDevice = bluetoothAdapter.getRemoteDevice(device.getAddress());
        ThreadPoolHelper.execute(new Runnable() {
            @Override
            public void run() {
                Logger2.w(TAG, "----run:mBleDevice ---->" + String.valueOf(bleDevice));
                gatt = bleDevice.connectGatt(context, false, gattCallback);
                bondStatus = BleDeviceStatus.BOND_ING;
            }
        });
    }

    /**
     * 方法1：开始扫描设备
     */
    private void startScan(Activity activity) {
        // Fails with 6102 when Bluetooth is off and 6103 when fine location is denied, resetting
        // the command each time. Without a remembered device it registers the scan receiver and
        // starts classic discovery, whose broadcasts drive the rest. With a remembered device it
        // sends the verify request at once, unless a connection is still being set up, in which
        // case it reports 6206.
        Logger2.w(TAG, "startSearchBleDevice======>");
        if (!isBluetoothEnabled()) {
            // 蓝牙打开失败
            Logger2.w(TAG, "当前蓝牙开关没有打开，退出蓝牙配对流程======>");
            result.code = 6102;
            result.message = "蓝牙权限未允许";
            listener.onFailure(result);
            resetCommandState();
            return;
        }

        if (!checkLocationPermission(activity)) {
            // 扫描蓝牙需要定位权限没有开
            Logger2.w(TAG, "当前蓝牙扫描需要定位权限，没有开启，先提示======>");
            result.code = 6103;
            result.message = "定位权限未开启";
            listener.onFailure(result);
            resetCommandState();
            return;
        }

        Logger2.w(TAG, "run:mBleDevice " + bleDevice);
        // bleDevice is kept between commands after a connect, so later commands skip discovery
        // until resetConnectedDevice or release clears it.
        if (bleDevice == null || StringUtils.isEmpty(bleDevice.getAddress())) {
            // 暂时没有配对过
            registerScanReceiver(activity);
            bluetoothAdapter.startDiscovery();
            result.code = 6200;
            result.message = "开始扫描蓝牙设备";
            listener.onProgress(result);
            Logger2.printDebug(TAG, "开始启动蓝牙搜索============>");
        } else {
            Logger2.w(TAG, "当前蓝牙已配对 直接执行命令======>");
            if (bondStatus == BleDeviceStatus.BOND_ING) {
                Logger2.w(TAG, "当前蓝牙配对中 RETURN");
                result.code = 6206;
                result.message = "当前蓝牙配对中";
                listener.onProgress(result);
                return;
            }
            sendInitialCommand();
        }
    }


    /**
     * Handles one rebuilt response. Byte 1 is the message id, and for most ids the payload is
     * copied from offset 2 with the final byte left out. Each branch either sends the next request
     * for the current commandType, reports the outcome, or resets the command after a bad length,
     * a failed decryption or an unexpected type. Key material passes between steps through the
     * BleKey singleton.
     */
    private void processReceivedData(byte[] receiveAllData) {

        if (receiveAllData == null || receiveAllData.length < 3) {
            Logger2.print(TAG, "获取数据为空或长度不符");
            return;
        }

        Logger2.print(TAG, BleUtil.appendHex("receive msgid =" + BleUtil.formatByte(receiveAllData[1])
                + " receive data ", receiveAllData));

        byte type = receiveAllData[1];
        switch (type) {
            // Verify response: the last byte must equal BleUtil.checksum of all the bytes before
            // it, and byte 2 must be 1. Closing then sends the finish command directly, while
            // opening goes on with the password request; any mismatch reports 6207.
            case 3:
                byte[] subBytes = BleUtil.copyRange(receiveAllData, 0, receiveAllData.length - 1);

                /**
                 * 验证和
                 * */
                byte getChecknum = receiveAllData[receiveAllData.length - 1];
                Logger2.print(TAG, "BleVerifyRes subBytes = " + Arrays.toString(subBytes));
                byte checksum = BleUtil.checksum(subBytes);
                Logger2.print(TAG, "BLE_VERIFY_RES getChecknum = " + getChecknum + " myChecknum = " + checksum);
                if (getChecknum == checksum) {
                    Logger2.print(TAG, "get result = " + receiveAllData[2]);
                    if (receiveAllData[2] == (byte) 0x1) {
                        Logger2.d(TAG, "第一步鉴权完成" + commandType);
                        if (commandType == 3) {
                            sendCommand(BleUtil.buildFinishCmd());
                        } else if (commandType == 2) {
                            Logger2.d(TAG, "----run commitCarPwd----");
                            this.sendCarPassword();
                        } else {
                            Logger2.print(TAG, "第一步鉴权失败1");
                            Logger2.d(TAG, "----第一步鉴权失败1----");
                            Logger2.d(TAG, "----run resetCarCmdAction----");
                            notifyFailure(6207);
                            resetCommandState();
                        }
                    } else {
                        Logger2.print(TAG, "第一步鉴权失败2");
                        Logger2.d(TAG, "----第一步鉴权失败2----");
                        Logger2.d(TAG, "----run resetCarCmdAction----");
                        notifyFailure(6207);
                        resetCommandState();
                    }
                } else { // 和校验失败
                    Logger2.print(TAG, "第一步鉴权失败3");
                    Logger2.d(TAG, "----第一步鉴权失败3----");
                    Logger2.d(TAG, "----run resetCarCmdAction----");
                    notifyFailure(6207);
                    resetCommandState();
                }
                break;
            // Payload layout: an 8-byte random code, one length byte, then that many encrypted
            // bytes. The check rejects payloads under 9 bytes and lengths that run past the end,
            // so a 20-byte payload allows a length of at most 11; a negative length byte such as
            // 0x80 is rejected too.
            case 5:
                byte[] data = BleUtil.copyRange(receiveAllData, 2, receiveAllData.length - 3);

                if (data == null || data.length < 9 || data[8] < 0 || data[8] > data.length - 9) {
                    Logger2.d(TAG, "receiveAllData length error");
                    notifyFailure(6105);
                    resetCommandState();
                    break;
                }

                Integer readIndex = 0;
                byte[] tboxBleRndCode = BleUtil.copyRange(data, readIndex, 8);
                Logger2.d(TAG, "tboxBleRndCode = " + BleUtil.formatBytes(tboxBleRndCode));
                readIndex += 8;
                byte tboxRndLength = data[readIndex.intValue()];
                Logger2.d(TAG, "tboxRndLenght = " + tboxRndLength);
                readIndex += 1;
                byte[] tboxRndDesData = BleUtil.copyRange(data, readIndex, tboxRndLength);
                Logger2.d(TAG, "tboxRndDesData = " + BleUtil.formatBytes(tboxRndDesData));
                byte[] blepwd = BleKey.getInstance().getCarCmdPwd();
                Logger2.d(TAG, "blepwd = ***");
                // The decryption key is the stored car command password followed by the 8-byte
                // random code.
                byte[] tboxRndDesKey = BleUtil.concatBytes(blepwd, tboxBleRndCode);
                // 鉴权密码拼接TBox秘钥随机数编码作为秘钥对密文进行解密
                Logger2.w(TAG, "tboxrRndDesKey=***");
                final byte[] tboxRndData = DesedeUtil.decryptBytes(tboxRndDesData, tboxRndDesKey);

                if (tboxRndData == null) {
                    notifyFailure(6105);
                    resetCommandState();
                } else {
                    // 秘钥随机数
                    BleKey.getInstance().setTboxRndData(tboxRndData);
                    Logger2.d(TAG, "tboxRndData = ***");
                    // 生成设备秘钥
                    byte[] rndDesKey = BleUtil.concatBytes(tboxRndData, blepwd);
                    if (rndDesKey.length > 24){
                        rndDesKey = BleUtil.copyRange(rndDesKey, 0, 24);
                    }
                    Logger2.d(TAG, "rndDesKey = ***");
                    Logger2.d(TAG, "getBleKeyRnd = " + BleUtil.formatBytes(BleKey.getInstance().getBleKeyRnd()));
                    // The stored BLE key random value, decrypted with that key, becomes the app
                    // random. It is saved, and opening sends it back in the random command; for
                    // closing, this message fails with 6105.
                    final byte[] appKeyRnd = DesedeUtil.decryptBytes(BleKey.getInstance().getBleKeyRnd(), rndDesKey);
                    Logger2.d(TAG, "appKeyRnd = ***");
                    BleKey.getInstance().setAppKeyRnd(appKeyRnd);
                    if (2 == this.commandType) {
                        sendCommand(BleUtil.buildRndCmd(appKeyRnd));
                    } else {
                        notifyFailure(6105);
                        resetCommandState();
                    }
                }
                break;
            // Secure code response: the first four payload bytes are folded into two, byte 0 XOR
            // byte 2 and byte 1 XOR byte 3, so 12 34 56 78 gives 44 4C. Closing answers with the
            // secure code command and opening with the verify command. Short payloads reset
            // without a listener call.
            case 82:
                byte[] SecureCode = BleUtil.copyRange(receiveAllData, 2, receiveAllData.length - 3);

                if (SecureCode == null || SecureCode.length < 4) {
                    Logger2.d(TAG, "receiveAllData length error");
                    resetCommandState();
                    break;
                }

                final byte authByte = SecureCode[0];
                final byte authByte2 = SecureCode[1];
                final byte authByte3 = SecureCode[2];
                final byte authByte4 = SecureCode[3];

                SecureCode = new byte[]{(byte) (authByte ^ authByte3), (byte) (authByte2 ^ authByte4)};

                Logger2.d(TAG, "SecureCode got  ***");
                BleKey.getInstance().setSecureCode(SecureCode);

                if (commandType == 3) {
                    sendCommand(BleUtil.buildSecureCodeCmd());
                } else if (commandType == 2) {
                    sendCommand(BleUtil.buildVerifyCmd());
                } else {
                    Logger2.d(TAG, "not speci type ");
                    resetCommandState();
                }
                break;
            // Control result. The first payload byte is the outcome, with 0 meaning success; an
            // empty payload falls back to 0xFF, so it counts as failure.
            case 34:
                data = BleUtil.copyRange(receiveAllData, 2, receiveAllData.length - 3);
                byte resultByte;

                if (data.length > 0) {
                    resultByte = data[0];
                } else {
                    resultByte = (byte) 0xFF;
                    Logger2.d(TAG, "receiveAllData length error");
                }
                Logger2.d(TAG, "------byteResult------>" + resultByte);
                if (commandType == 3) {
                    Logger2.d(TAG, "BLE_CTRL_RES LOCK " + Arrays.toString(receiveAllData));
                    if (resultByte == 0) {
                        Logger2.d(TAG, "-------蓝牙关锁成功----->");
                        ThreadUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                result.code = 6001;
                                result.message = "蓝牙关锁成功";
                                listener.onSuccess(result);
                            }
                        });
                    } else {
                        Logger2.d(TAG, "-----蓝牙关锁失败------");
                        ThreadUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                result.code = 6101;
                                result.message = "蓝牙关锁失败";
                                listener.onFailure(result);
                            }
                        });
                    }
                } else if (commandType == 2) {
                    // For opening, the payload is first decrypted with the session key from
                    // message 7. If that yields bytes, their first byte decides; otherwise the raw
                    // first byte does.
                    byte[] tpdata = DesedeUtil.decryptBytes(data, BleKey.getInstance().getSessionKey());
                    byte byteResult = resultByte;
                    if (tpdata != null && tpdata.length > 0) {
                        byteResult = tpdata[0];
                    }
                    if (byteResult == 0) {
                        Logger2.d(TAG, "-------蓝牙开锁成功-------");
                        ThreadUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                result.code = 6000;
                                result.message = "蓝牙开锁成功";
                                listener.onSuccess(result);
                            }
                        });
                    } else {
                        ThreadUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                result.code = 6100;
                                result.message = "蓝牙开锁失败";
                                listener.onFailure(result);
                            }
                        });
                        Logger2.d(TAG, "------蓝牙开锁失败------");
                    }
                }
                // Every control result ends the command, whatever its type.
                resetCommandState();
                break;
            // Session key response: byte 0 of the payload is the length of the encrypted key that
            // follows and must fit in the remaining bytes. The stored key code is decrypted with
            // the tbox random plus the app random from message 5, and that output is then the key
            // for the session key. Opening then sends the finish command; any other type resets.
            case 7: {
                data = BleUtil.copyRange(receiveAllData, 2, receiveAllData.length - 3);

                if (data == null || data.length < 1 || data[0] < 0 || data[0] > data.length - 1) {
                    Logger2.d(TAG, "receiveAllData length error");
                    resetCommandState();
                    break;
                }

                final byte[] tboxRandKeyS = BleUtil.concatBytes(BleKey.getInstance().getTboxRndData(),
                        BleKey.getInstance().getAppKeyRnd());

                final byte[] returnRandomData = DesedeUtil.decryptBytes(BleKey.getInstance().getBleKeyCode(),
                        tboxRandKeyS);

                final byte[] encodedKey = BleUtil.copyRange(data, 1, data[0]);
                final byte[] sessionKeyData = DesedeUtil.decryptBytes(encodedKey, returnRandomData);


                if (sessionKeyData != null) {
                    BleKey.getInstance().setSessionKey(sessionKeyData);
                    if (commandType == 2) {
                        sendCommand(BleUtil.buildFinishCmd());
                    } else {
                        Logger2.d(TAG, "get SessionKey,but not UNLOCK type");
                        resetCommandState();
                    }

                } else {
                    Logger2.d(TAG, "BLE_AUTH_RESULT_RES  sessionKeyData is null");
                    resetCommandState();
                }
                break;
            }
            // Message 8 ends the command without a listener call.
            case 8:
                resetCommandState();
                break;
            default:
                Logger2.d(TAG, "[default]msgid = " + receiveAllData[2]);
        }
    }

    /**
     * Opens a classic RFCOMM socket to the device on a pool thread, using the service UUID from
     * SppConfig, after closing any earlier socket. connect blocks, which is why this runs off the
     * calling thread. The streams are kept in fields, and on IOException everything is closed and
     * cleared again.
     */
    private void connectRfcommSocket(final String address) {
        ThreadPoolHelper.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    closeSocket();
                    socket = bluetoothAdapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(UUID.fromString(SppConfig.getSppUuid()));
                    socket.connect();
                    inputStream = socket.getInputStream();
                    outputStream = socket.getOutputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    closeSocket();
                }
            }
        });
    }

    /**
     * Close errors are only printed. The fields are cleared in every case, so the next connect
     * starts from nothing.
     */
    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        socket = null;
        inputStream = null;
        outputStream = null;
    }

    /**
     * First request of every exchange; its reply is handled as message 3 in processReceivedData.
     */
    private void sendInitialCommand() {
        this.sendCommand(BleUtil.getBleVerifyReq());
    }

    private BluetoothSocket socket = null;

    private InputStream inputStream = null;

    private OutputStream outputStream = null;

    /**
     * Writes one packet. It is synchronized because it is called both from enqueuePackets on the
     * sender's thread and from onCharacteristicWrite on the Bluetooth callback thread. The boolean
     * from writeCharacteristic is only logged.
     */
    private synchronized void writeCharacteristicPacket(byte[] data) {
        BluetoothGattCharacteristic writeCharacteristic = getWriteCharacteristic();
        if (data == null) {
            Logger2.d(TAG, "doWriteCharacteristic fail data is null ");
            return;
        }
        final byte[] temp;
        writeCharacteristic.setValue(temp = data);
        final boolean writeResult = gatt.writeCharacteristic(writeCharacteristic);
        Logger2.d(TAG, "writeCharacteristic sendByPackage  writeResult = " + writeResult + " temp = " + Arrays.toString(temp));
    }

    /**
     * Reads a 3-byte header of index, length and last flag. The payload is copied only when the
     * index equals the expected packetIndex and the length fits in the bytes after the header;
     * otherwise an empty array is returned. A last flag of 0 sets waitingForNextPacket and moves
     * packetIndex on by one, while any other value clears the wait and leaves the index for
     * onCharacteristicChanged to reset. Index 1 with length 2 on a 4-byte value is rejected,
     * because only 1 byte follows the header.
     */
    private byte[] parsePacket(byte[] data) {
        final byte index = data[0];
        final byte length = data[1];
        final byte last = data[2];
        byte[] subBytes = new byte[0];
        if (packetIndex == index && length >= 0 && length <= data.length - 3) {
            subBytes = BleUtil.copyRange(data, 3, length);
        }
        final int newIndex = (last == 0) ? 1 : 0;
        waitingForNextPacket = newIndex != 0;
        packetIndex = packetIndex + newIndex;
        return subBytes;
    }

    /**
     * 是否有待执行的车辆命令
     */
    public boolean hasPendingCommand() {
        // True from sendCarControlCommand until resetCommandState. The scan receiver uses it to
        // choose between onFailure and onProgress when the link drops.
        return commandType >= 0;
    }

    /**
     * 注册扫描接收器
     */
    public void registerScanReceiver(Context context) {
        // Unregistering first keeps at most one receiver registered by this manager. The same
        // context must be passed when unregistering, since Context.unregisterReceiver throws for a
        // receiver it did not register.
        unregisterScanReceiver(context);
        scanReceiver = new BleScanReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);//Device found
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED); //Discovery has been completed
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);//Device disconnected
        context.registerReceiver(scanReceiver, filter);
    }

    /**
     * 关闭连接
     */
    public void release(Context context) {
        // Disconnects and closes the GATT, drops the scan receiver, closes the RFCOMM socket and
        // forgets the device, so the next command scans again. commandType and BleKey are left to
        // resetCommandState.
        if (this.gatt != null) {
            this.gatt.disconnect();
            this.gatt.close();
            this.gatt = null;
        }
        if (scanReceiver != null) {
            context.unregisterReceiver(scanReceiver);
            scanReceiver = null;
        }
        closeSocket();
        Logger2.w(TAG, "BleManager----release:  mBleDevice = null;");
        this.bleDevice = null;
    }

    /**
     * 清除缓存和之前的命令（状态），设置请求为默认值
     */
    public void resetCommandState() {
        // Clears the command type, all key material in BleKey and the packet reassembly counters;
        // the connection itself stays up.
        Logger2.w(TAG, "resetCarCmdAction: ");
        commandType = -1;
        BleKey.getInstance().clear();
        waitingForNextPacket = false;
        packetIndex = 0;
    }

    /**
     * Closes and clears any GATT and marks BOND_NONE. With doReConnect and a remembered device it
     * opens a new GATT at once with BOND_ING, so onConnectionStateChange accepts the new
     * connection and repeats discovery.
     */
    public void resetConnect(boolean doReConnect) {
        Logger2.w(TAG, "resetConnect: " + doReConnect);
        if (this.gatt != null) {
            Logger2.w(TAG, "resetConnect1: ");
            this.gatt.disconnect();
            if (this.gatt != null) {
                this.gatt.close();
            }
            this.gatt = null;
            bondStatus = BleDeviceStatus.BOND_NONE;
        }
        if (bleDevice != null && doReConnect) {
            Logger2.w(TAG, "resetConnect2: ");
            bondStatus = BleDeviceStatus.BOND_ING;
            if(gattCallback != null) {
                gatt = bleDevice.connectGatt(context.getApplicationContext(), false, gattCallback);
            }
        }
    }

    /**
     * 重设连接蓝牙设备信息及策略
     *
     */
    public void resetConnectedDevice() {
        // Forgetting bleDevice forces the next startScan into discovery, and any running discovery
        // is cancelled.
        Logger2.w(TAG, "BleManager----resetConnectedDevice:  mBleDevice = null;");
        this.bleDevice = null;
        bondStatus = BleDeviceStatus.BOND_NONE;
        bluetoothAdapter.cancelDiscovery();
    }

    /**
     * 扫描蓝牙的定位权限
     */
    private boolean checkLocationPermission(Activity activity) {
        // When fine location is denied, asks for it with request code 106 and returns false at
        // once without waiting for the answer. The caller then reports 6103, and the command has
        // to be started again.
        List<String> list = PermissionUtil.getDeniedPermissions(activity, new String[]{"android.permission.ACCESS_FINE_LOCATION"});
        if (list.size() > 0) {
            PermissionUtil.requestPermissions(activity, list, 106);
            return false;
        }
        return true;
    }

    /**
     * 输入蓝牙连接状态监听回调
     * @param sitechBleListener
     */
    public void setListener(SitechBleListener sitechBleListener) {
        // Must be called before any other public method, because result is created only here and
        // every report writes into it. Calling it again replaces both the listener and the message
        // object.
        this.listener = sitechBleListener;
        this.result = new BleMessage();
    }

    /**
     * With Bluetooth off, asks the user to enable it and reports 6102 through onProgress.
     * Otherwise it records 2 for opening or 3 for closing; any other command value leaves
     * commandType as it was. Name, key, user id and security key must be non-empty, and opening
     * also needs a password. A check failure reports 6104 and clears commandType, and valid input
     * is stored before scanning starts.
     */
    public void sendCarControlCommand(final Activity activity, String blueToothName, String blueToothKey, CarControlCommand cmd, String password, String userId, String securityKey) {

        if (!BleManager.this.isBluetoothEnabled()) {
            Intent enableBt = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBt, REQUEST_ENABLE_BT);
            result.code = 6102;
            result.message = "蓝牙权限未允许";
            this.listener.onProgress(result);
            return;
        }
        Logger2.w(TAG, "使用蓝牙钥匙进行车锁开关操作======>");
        if (cmd == CarControlCommand.COMMANDID_OPEN_DOOR) {
            commandType = 2;
        } else if (cmd == CarControlCommand.COMMANDID_CLOSE_DOOR) {
            commandType = 3;
        }
        Logger2.w(TAG, "startBleCmdLogic: " + commandType);
        if (StringUtils.isEmpty(blueToothName) || StringUtils.isEmpty(blueToothKey) || StringUtils.isEmpty(userId) || StringUtils.isEmpty(securityKey)) {
            result.code = 6104;
            result.message = "参数错误";
            this.listener.onFailure(result);
            commandType = -1;
            return;
        }

        if (cmd == CarControlCommand.COMMANDID_OPEN_DOOR && StringUtils.isEmpty(password)) {
            result.code = 6104;
            result.message = "参数错误";
            this.listener.onFailure(result);
            commandType = -1;
            return;
        }
        this.deviceName = blueToothName;
        this.password = password;
        this.userId = userId;
        this.securityKey = securityKey;
        this.startScan(activity);
    }

    /**
     * Sent after a successful verify response when opening. Builds the auth frame from user id,
     * password and security key; a null frame reports 6106 with the lock or unlock message and
     * resets. An empty password resets the command without any listener call.
     */
    public void sendCarPassword() {
        if (!StringUtils.isEmpty(password)) {
            Logger2.d(TAG, "----mPassword---> ***");
            byte[] passwordBytes;
            if ((passwordBytes = BleUtil.getBleAuthPwd(userId, password, securityKey)) != null) {
                sendCommand(passwordBytes);
            } else {
                result.code = 6106;
                result.message = "";
                if (this.hasPendingCommand()) {
                    if (3 == commandType) {
                        result.message = "蓝牙关锁失败";
                    } else if (2 == commandType) {
                        result.message = "蓝牙开锁失败";
                    }
                }
                this.listener.onFailure(result);
                resetCommandState();
            }
        } else {
            resetCommandState();
        }
    }

    /**
     * Turns discovery broadcasts into the connect step and reports when the target is not found or
     * the link drops.
     */
    class BleScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            Logger2.w(TAG, "蓝牙发现广播===>" + action);
            switch (action) {

                case BluetoothDevice.ACTION_FOUND:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Logger2.w(TAG, "onReceive: " + device.getName());
                    // A paired device with the exact target name also gets an RFCOMM socket
                    // alongside the GATT connection, and discovery is cancelled before connecting.
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        /***************能进此分支说明 蓝牙已配对*********************/
                        // 目标设备
                        if (deviceName.equals(device.getName())) {
                            Logger2.w(TAG, "发现已绑定设备:[" + device.getName() + "]:" + device.getAddress());
                            connectRfcommSocket(device.getAddress());
                            bluetoothAdapter.cancelDiscovery();
                            connectDevice(device);
                        }
                    } else {
                     /*****************未配对设备，找到目标设备后进行GATT连接*********************************/
                        try {
                            // An unpaired device must have a name starting with the fixed prefix
                            // and equal to deviceName before discovery is cancelled and it is
                            // connected. Exceptions thrown in this block are caught and logged.
                            if (TextUtils.isEmpty(device.getName()) || !device.getName().startsWith("SITECH")) {
                                return;
                            }
                            Logger2.w(TAG, "发现设备:[" + device.getName() + "]:" + device.getAddress());
                            Logger2.w(TAG, "目标设备:[" + deviceName + "]");
                            if (deviceName.equals(device.getName())) {
                                bluetoothAdapter.cancelDiscovery();
                                result.code = 6201;
                                result.message = "发现车辆蓝牙设备";
                                listener.onProgress(result);
                                Logger2.w(TAG, "------------------- ble start connect ! -------------------");
                                connectDevice(device);
                            }
                        } catch (Exception e) {
                            Logger2.w(TAG, e.getMessage());
                        }
                    }
                    break;

                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    Logger2.w(TAG, "ACTION_DISCOVERY_FINISHED  mBleDevice " + String.valueOf(bleDevice));
                    // Discovery ending with no device chosen means the target was not seen. 6202
                    // is reported only while a command is pending, and the command state is reset
                    // either way; once a device has been found, this broadcast changes nothing.
                    if (bleDevice == null) {
                        if (commandType != -1) {
                            // 扫描结束仍未找到目标设备
                            result.code = 6202;
                            result.message = "未发现车辆蓝牙";
                            listener.onFailure(result);
                        }
                        resetCommandState();
                    }
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    Logger2.w(TAG, "receive BluetoothDevice.ACTION_ACL_DISCONNECTED ");
                    BluetoothDevice gone = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Disconnects of other devices are ignored. If either device is unknown, the
                    // event is treated as the target's.
                    if (gone != null && bleDevice != null && !gone.getAddress().equals(bleDevice.getAddress())) {
                        break;
                    }
                    Logger2.w(TAG, "--------- log  蓝牙设备断开连接--------- ");

                    // A drop during a command counts as a failure, and otherwise as progress. Then
                    // the command, the GATT, the remembered device and this receiver are all
                    // cleared, so the next command starts with discovery.
                    result.code = 6203;
                    result.message = "蓝牙设备断开连接";
                    if (hasPendingCommand()) {
                        listener.onFailure(result);  // 命令执行中断开，按失败处理
                    } else {
                        listener.onProgress(result);
                    }
                    resetCommandState();
                    resetConnect(false);
                    resetConnectedDevice();
                    unregisterScanReceiver(context);
                    break;
            }
        }
    }

    /**
     * 反注册接收器
     *
     * @param context
     */
    public void unregisterScanReceiver(Context context) {
        // Does nothing when no receiver is registered.
        if (scanReceiver != null) {
            context.unregisterReceiver(scanReceiver);
            scanReceiver = null;
        }
    }

    /**
     * 使能notify通知
     *
     */
    private void enableNotifications() {
        // Turns on notifications in two steps: locally through setCharacteristicNotification, then
        // on the peripheral by writing ENABLE_NOTIFICATION_VALUE to the 0x2902 descriptor. The
        // result of the write arrives in onDescriptorWrite, which sends the verify request. If the
        // service, characteristic or descriptor is missing, it returns without writing, and no
        // further step of the exchange starts.
        BluetoothGatt mBluetoothGatt = this.gatt;
        final BluetoothGattService RxService = mBluetoothGatt.getService(SERVICE_UUID);
        if (RxService == null) {
            return;
        }
        BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(NOTIFY_CHARACTERISTIC_UUID);
        if (RxChar == null) {
            return;
        }
        BluetoothGattDescriptor descriptor = RxChar.getDescriptor(CLIENT_CONFIG_DESCRIPTOR_UUID);
        if (descriptor == null) {
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(RxChar, true);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        final boolean success = mBluetoothGatt.writeDescriptor(descriptor);
        Logger2.d(TAG, "read Characteristic set writeDescriptor enable_notification_value = " + success);
    }
}
