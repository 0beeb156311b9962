/*
 * Runs one car status query over Bluetooth LE. connect starts discovery; the broadcast receiver
 * picks the device whose name equals the target; and the GATT callback chain then connects,
 * discovers services, enables notifications, writes a one-byte request and hands the first
 * notification to the listener before closing. setListener must be called before connect, because
 * every step reports through the listener and through the single BleMessage it creates, which all
 * callbacks overwrite and reuse. cmdState ties the search to the receiver: it decides whether
 * discovery-finished and disconnect events count as failure or progress. The class is a singleton
 * that keeps the first Context it was given.
 */
package com.zalvolio.sitech.module.ble;

import android.Manifest;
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

import app.util2.Logger2;
import permission.PermissionUtil;
import common.StringUtils;
import app.util.ThreadPoolHelper;
import common.ThreadUtils;

import com.zalvolio.sitechblelibrary.bean.BleMessage;
import com.zalvolio.sitechblelibrary.ble.BleUtil;
import com.zalvolio.sitechblelibrary.ble.SitechBleListener;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 蓝牙查询状态管理类
 */

public class BleQueryCarStatus {

    /**
     * Request code passed to startActivityForResult when connect asks the user to turn Bluetooth
     * on; the Activity's onActivityResult receives it.
     */
    public static final int REQUEST_ENABLE_BT = 11115;
    private static final String TAG = "BleQueryCarStatus";
    /**
     * 16-bit GATT UUIDs expanded with the Bluetooth base UUID: the service 0x55AA, its write
     * characteristic 0x5A01 and its notify characteristic 0x5A02.
     */
    private static final String SERVICE_UUID_STRING = "000055aa-0000-1000-8000-00805f9b34fb";
    private static final String WRITE_UUID_STRING = "00005a01-0000-1000-8000-00805f9b34fb";
    private static final String NOTIFY_UUID_STRING = "00005a02-0000-1000-8000-00805f9b34fb";
    private static final String HEADER_HEX = "55AA";
    private static final String WRITE_CHAR_HEX = "5A01";
    private static final String NOTIFY_CHAR_HEX = "5A02";

    /**
     * Client Characteristic Configuration descriptor, written to switch on notifications for the
     * notify characteristic.
     */
    private static final UUID CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_CHAR_UUID = UUID.fromString(WRITE_UUID_STRING);
    private static final UUID NOTIFY_CHAR_UUID = UUID.fromString(NOTIFY_UUID_STRING);

    private static final UUID SERVICE_UUID = UUID.fromString(SERVICE_UUID_STRING);

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private static BleQueryCarStatus instance = null;
    private String targetName;


    /**
     * 蓝牙配对状态
     */
    private BleQueryCarStatus.BleDeviceStatus bondStatus = BleQueryCarStatus.BleDeviceStatus.BOND_NONE;

    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothSocket socket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private BluetoothDevice bluetoothDevice = null;
    private byte[] buffer = new byte[]{};
    private SitechBleListener listener;

    /**
     * -1 means no search or command is in progress, and startSearch sets it to 1. The broadcast
     * handlers read it to choose between onFailure and onProgress.
     */
    private int cmdState = -1;
    private boolean cmdPending = false;

    private int retryCount = 0;
    private LinkedBlockingQueue<byte[]> responseQueue = null;
    private BluetoothStateReceiver receiver = null;

    private void initAdapter() {
        //获取蓝牙适配器
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

    }

    /**
     * Private, so instances come only from getInstance. The adapter is fetched once here and
     * reused by every later call.
     */
    private BleQueryCarStatus(Context context) {
        this.context = context;
        initAdapter();
    }

    /**
     * Double-checked creation. The context from the first call is kept for GATT connections, and
     * the contexts passed in later calls are ignored.
     */
    public static BleQueryCarStatus getInstance(Context context) {
        if (instance == null) {
            synchronized (BleQueryCarStatus.class) {
                if (instance == null) {
                    instance = new BleQueryCarStatus(context);
                }
            }
        }
        return instance;
    }


    /**
     * 蓝牙设备状态
     */
    public enum BleDeviceStatus {
        /**
         * 尚未配对
         */
        BOND_NONE,
        /**
         * 配对中...
         */
        BOND_ING,
        /**
         * 配对成功
         */
        BOND_OVER
    }

    public int getCmdState() {
        return cmdState;
    }

    private void reconnect() {
        resetConnect(true);
    }

    /**
     * Forgets the device found by the last search, so the next startSearch scans again instead of
     * returning early.
     */
    private void resetConnectedDevice() {
        Logger2.debug(TAG, "BleManager----resetConnectedDevice:  mBleDevice = null;");
        bluetoothDevice = null;
        bondStatus = BleQueryCarStatus.BleDeviceStatus.BOND_NONE;
        bluetoothAdapter.cancelDiscovery();
    }

    /**
     * The device is looked up again by its address through the adapter. Connecting runs on a pool
     * thread. The two characteristic getters' results are discarded; they only act when the
     * service is not yet known, by starting service discovery or reconnecting. bondStatus becomes
     * BOND_ING, so a repeated startSearch reports pairing in progress.
     */
    private void connectDevice(final BluetoothDevice device) {


        Logger2.debug(TAG, "连接设备:[" + device.getName() + "]:" + device.getAddress());
        bluetoothDevice = bluetoothAdapter.getRemoteDevice(device.getAddress());

        ThreadPoolHelper.execute(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, "----run:建立连接通道 ---->" + bluetoothDevice);
                gatt = bluetoothDevice.connectGatt(context, false, gattCallback);
                getNotifyCharacteristic();
                getWriteCharacteristic();

                bondStatus = BleQueryCarStatus.BleDeviceStatus.BOND_ING;
            }
        });

    }


    private Context context;


    /**
     * Preconditions are checked in order: Bluetooth on, then location permission. Each failure
     * reports to the listener and clears the command state. When a device is already remembered,
     * no scan starts: the call either reports pairing in progress or returns without any callback.
     */
    private void startSearch(Activity activity) {
        Logger2.debug(TAG, "startSearchBleDevice======>");
        if (!isBluetoothEnabled()) {
            //蓝牙未开启
            Logger2.debug(TAG, "当前蓝牙开关没有打开，退出蓝牙配对流程======>");
            result.code = 6102;
            result.message = "蓝牙权限未允许";
            listener.onFailure(result);
            resetCarCmdAction();
            return;
        } else if (!checkLocationPermission(activity)) {
            //蓝牙已开启,定位权限未开启
            Logger2.debug(TAG, "当前蓝牙扫描需要定位权限，没有开启，先提示======>");
            result.code = 6103;
            result.message = "定位权限未开启";
            listener.onFailure(result);
            resetCarCmdAction();
            return;
        }

        Logger2.debug(TAG, "run:mBleDevice " + bluetoothDevice);
        if (bluetoothDevice != null && !StringUtils.isEmpty(bluetoothDevice.getAddress())) {
            Logger2.debug(TAG, "当前蓝牙已配对 直接执行命令======>");
            if (bondStatus == BleQueryCarStatus.BleDeviceStatus.BOND_ING) {
                Logger2.debug(TAG, "当前蓝牙配对中 RETURN");
                result.code = 6206;
                result.message = "当前蓝牙配对中";
                listener.onProgress(result);
            }
            return;
        }
        //注册广播接收除蓝牙搜索的蓝牙设备、开始搜索、搜索结束的 Intent
        registerReceiver(activity);
        bluetoothAdapter.startDiscovery();
        // cmdState becomes 1 only once discovery has started, so the receiver treats a later
        // discovery-finished event without a match as a failure of this search.
        cmdState = 1;
        result.code = 6200;
        result.message = "开始扫描蓝牙设备";
        listener.onProgress(result);
        Logger2.print(TAG, "开始启动蓝牙搜索============>");
    }

    /**
     * Only blueToothName is kept, as the name to match during discovery; the key, user and
     * security arguments are only checked for emptiness here. With Bluetooth off, it asks the user
     * to enable it and reports progress rather than failure, so the caller has to call connect
     * again afterwards.
     */
    public void connect(Activity activity, String blueToothName, String blueToothKey, String userId, String securityKey) {
        if (!isBluetoothEnabled()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            result.code = 6102;
            result.message = "蓝牙权限未允许";
            listener.onProgress(result);
            return;
        }
        if (StringUtils.isEmpty(blueToothName)
                || StringUtils.isEmpty(blueToothKey)
                || StringUtils.isEmpty(userId)
                || StringUtils.isEmpty(securityKey)) {
            result.code = 6104;
            result.message = "参数错误";
            listener.onFailure(result);

            return;
        }
        this.targetName = blueToothName;
        startSearch(activity);
    }

    /**
     * 注册接收除蓝牙搜索的蓝牙设备、开始搜索、搜索结束的 Intent
     */
    public void registerReceiver(Context context) {

        // Each call unregisters the previous receiver, then creates and registers a new one.
        // ACTION_FOUND arrives once per device that discovery finds.
        unregisterReceiver(context);
        receiver = new BluetoothStateReceiver();
        // 注册广播
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(BluetoothDevice.ACTION_FOUND);    // 用BroadcastReceiver 来取得搜索结果
        mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);   // 搜索结束
        mFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(receiver, mFilter);
    }

    /**
     * Closes the GATT connection, unregisters the receiver and forgets the device. Unlike
     * resetCarCmdAction, it leaves cmdState unchanged.
     */
    public void release(Context context) {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }

        Logger2.debug(TAG, "BleManager----release:  mBleDevice = null;");
        bluetoothDevice = null;
    }

    public void resetCarCmdAction() {
        Logger2.debug(TAG, "resetCarCmdAction: ");
        cmdState = -1;
        cmdPending = false;
        retryCount = 0;
    }

    /**
     * Always drops the current GATT connection. With doReConnect true and a remembered device, it
     * opens a new connection through the same callback, which restarts the discover, enable and
     * write sequence.
     */
    public void resetConnect(boolean doReConnect) {
        Logger2.debug(TAG, "resetConnect: " + String.valueOf(doReConnect));
        if (gatt != null) {
            Logger2.debug(TAG, "resetConnect1: ");
            gatt.disconnect();
            if (gatt != null) {
                gatt.close();
            }
            gatt = null;
        }

        if (bluetoothDevice != null && doReConnect) {
            Logger2.debug(TAG, "resetConnect2: ");
            if (gattCallback != null) {
                gatt = bluetoothDevice.connectGatt(context.getApplicationContext(), false, gattCallback);
            }
        }
    }

    /**
     * Replaces the shared BleMessage as well as the listener. This must happen before connect,
     * because connect and every callback use both.
     */
    public void setListener(SitechBleListener sitechBleListener) {
        this.listener = sitechBleListener;
        result = new BleMessage();
    }

    private BleMessage result;

    /**
     * Does nothing when no receiver is registered, so registerReceiver can call it first.
     */
    public void unregisterReceiver(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    class BluetoothStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }

            // 找到设备后获取其设备  并断开搜索，开始连接
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            Logger2.debug(TAG, "蓝牙广播===>" + action);
            switch (action) {

                case BluetoothDevice.ACTION_FOUND: {
                    // 找到设备后获取其设备
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Logger2.debug(TAG, "onReceive: " + device.getName());
                    try {
                        // Only names starting with SITECH are examined, and only an exact match
                        // with targetName stops the scan. Other devices are ignored and discovery
                        // continues.
                        if (!TextUtils.isEmpty(device.getName()) && device.getName().startsWith("SITECH")) {
                            Logger2.debug(TAG, "发现设备:[" + device.getName() + "]:" + device.getAddress());
                            Logger2.debug(TAG, "目标设备:[" + targetName + "]");
                            // 如果是目标车辆蓝牙设备，则停止扫描，开始连接
                            if (targetName.equals(device.getName())) {
                                // 关闭搜索
                                cmdState = -1;
                                // cmdState was set to -1 just before, so the discovery-finished
                                // broadcast caused by this cancel does not report a failure.
                                bluetoothAdapter.cancelDiscovery();
                                result.code = 6201;
                                result.message = "发现车辆蓝牙设备";
                                listener.onProgress(result);
                                Logger2.debug(TAG, "------------------- ble start connect ! -------------------");
                                connectDevice(device);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        Logger2.debug(TAG, e.getMessage());
                    }

                }

                break;

                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED: {
                    // cmdState is still 1 only if the search ran out without finding the target;
                    // after a match it is already -1.
                    if (cmdState != -1) {
                        result.code = 6202;
                        result.message = "未发现车辆蓝牙";
                        listener.onFailure(result);
                    }

                    resetCarCmdAction();
                }
                break;

                case BluetoothDevice.ACTION_ACL_DISCONNECTED: {
                    Logger2.debug(TAG, "receive BluetoothDevice.ACTION_ACL_DISCONNECTED ");
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Disconnects of other devices are ignored; the address must match the
                    // remembered device.
                    if (device == null || bluetoothDevice == null
                            || !device.getAddress().equals(bluetoothDevice.getAddress())) {
                        break;
                    }
                    Logger2.debug(TAG, "--------- log  蓝牙设备断开连接--------- ");
                    result.code = 6203;
                    result.message = "蓝牙设备断开连接";
                    // After a match cmdState is -1, so a disconnect of the connected car reports
                    // failure; onProgress is used only while a search is still running.
                    if (getCmdState() == -1) {
                        listener.onFailure(result);
                    } else {
                        listener.onProgress(result);
                    }

                    // Teardown order: clear the command state, close GATT without reconnecting,
                    // forget the device, then unregister this receiver, after which it receives no
                    // more broadcasts.
                    BleQueryCarStatus.this.resetCarCmdAction();
                    BleQueryCarStatus.this.resetConnect(false);
                    BleQueryCarStatus.this.resetConnectedDevice();
                    BleQueryCarStatus.this.unregisterReceiver(context);
                }
                break;


            }

        }


    }

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Logger2.info("TAG", "-----onCharacteristicChanged--");
            Logger2.info("TAG", "-----接收数据-->>>>>>");
            final byte[] receveData = characteristic.getValue();
            // The status goes to the listener on the main thread, as the car's bytes in hex.
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    result.message = BleUtil.formatBytes(receveData);
                    listener.onSuccess(result);
                }
            });
            // The connection is closed after the first notification, so each query is a single
            // request and reply.
            closeGatt();
        }


        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger2.info("TAG", "---onCharacteristicRead----");
        }


        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger2.info("TAG", "----onCharacteristicWrite---");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger2.info(TAG, "发送成功");
            }
        }


        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Logger2.info("TAG", "-----onDescriptorWrite-->" + status);
            if (status == BluetoothGatt.GATT_SUCCESS && writeCharacteristic != null) {
                byte[] sendData = new byte[]{0x02};
                writeCharacteristic.setValue(sendData);
                BleQueryCarStatus.this.gatt.writeCharacteristic(writeCharacteristic);
            }
        }


        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Service discovery starts only on connect; other state changes, including
                // disconnects, are handled by the ACL broadcast in the receiver.
                gatt.discoverServices();
            }
        }


        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // A failed discovery leads to resetConnect(true), which reconnects to the same device
            // and repeats the chain.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                enableNotification();
            } else {
                Logger2.info(TAG, "onServicesDiscovered st = " + status);
                reconnect();
            }
        }
    };

    /**
     * 查找对应描述符，开启 notification 功能
     */

    private void enableNotification() {
        // A missing service, notify characteristic or CCC descriptor ends the sequence here with
        // no listener callback.
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        if (service == null) return;
        writeCharacteristic = service.getCharacteristic(WRITE_CHAR_UUID);

        BluetoothGattCharacteristic readCharacteristic = service.getCharacteristic(NOTIFY_CHAR_UUID);

        if (readCharacteristic == null) return;
        BluetoothGattDescriptor cccDescriptor = readCharacteristic.getDescriptor(CCC_DESCRIPTOR_UUID);

        if (cccDescriptor == null) return;

        // Two steps are needed: setCharacteristicNotification turns on delivery locally, and the
        // descriptor write tells the car to send notifications. Its completion arrives in
        // onDescriptorWrite.
        gatt.setCharacteristicNotification(readCharacteristic, true);

        cccDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        boolean succ = gatt.writeDescriptor(cccDescriptor);
        Logger2.info(TAG, "read Characteristic set writeDescriptor enable_notification_value = " + succ);

    }

    /**
     * 蓝牙是否开启
     */
    private boolean isBluetoothEnabled() {
        return bluetoothAdapter.isEnabled();
    }

    /**
     * 定位权限是否已授予，未授予时发起申请
     */
    private boolean checkLocationPermission(Activity activity) {
        // Requests any denied fine-location permission with request code 106 and returns false at
        // once, so the search stops and connect has to be called again after the user answers.
        List<String> permission = PermissionUtil.getDeniedPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
        if (permission.size() > 0) {
            PermissionUtil.requestPermissions(activity, permission, 106);
            return false;
        }
        return true;
    }


    /**
     * Disconnects and closes the connection but leaves the gatt field set; resetConnect and
     * release are the methods that null it.
     */
    private void closeGatt() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    /**
     * Returns the notify characteristic when the service is known. Otherwise it starts service
     * discovery on an open connection, or reconnects when there is none, and returns null.
     */
    private BluetoothGattCharacteristic getNotifyCharacteristic() {
        if (getBleService() != null)
            return getBleService().getCharacteristic(UUID.fromString(NOTIFY_UUID_STRING));
        else {
            if (gatt != null) {
                gatt.discoverServices();
            } else {
                reconnect();
            }
        }
        return null;
    }

    /**
     * Null when there is no connection or when services have not been discovered yet.
     */
    private BluetoothGattService getBleService() {
        if (gatt != null) {
            return gatt.getService(UUID.fromString(SERVICE_UUID_STRING));
        }
        return null;
    }

    /**
     * Same lookup and fallback as getNotifyCharacteristic, for the write characteristic.
     */
    private BluetoothGattCharacteristic getWriteCharacteristic() {
        if (getBleService() != null)
            return getBleService().getCharacteristic(UUID.fromString(WRITE_UUID_STRING));
        else {
            if (gatt != null) {
                gatt.discoverServices();
            } else {
                reconnect();
            }
        }
        return null;
    }


}
