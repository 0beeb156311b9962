/*
 * Runs an Android service that connects to an MQTT broker with settings passed in the start
 * intent, subscribes to the listed topics, and turns incoming messages into app state changes and
 * EventBus posts. onStartCommand reads the connection info, initMqttClient builds the Paho client
 * and options, and doClientConnection connects; once connected, connectCallback subscribes every
 * topic. messageArrived maps each topic to a routing id by prefix and dispatches on it: vehicle
 * status merges into the cached car, command replies and grant, account and family notices update
 * CarInfoManager or post events. Lost or failed connections are retried through the shared
 * main-thread handler until onDestroy nulls the client and clears pending work.
 */
package com.zalvolio.sitech.mqtt;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import app.account.AccountKickHelper;
import app.api.BluetoothKeyApi;
import app.carcontrol.CarInfoManager;
import app.session.UserInfoStore;

import com.zalvolio.sitech.model.bean.CarBean;
import com.zalvolio.sitech.model.bean.CarBeanV2;
import com.zalvolio.sitech.model.bean.CarCommand;
import com.zalvolio.sitech.model.bean.FamilyRelation;
import com.zalvolio.sitech.model.bean.MqttConnectInfo;
import com.zalvolio.sitech.model.bean.PayLoad;
import com.zalvolio.sitech.model.bean.PayLoadGrant;
import com.zalvolio.sitech.module.MessageEvent.DataMessageEvent;
import com.zalvolio.sitech.module.MessageEvent.MessageEvent;
import com.zalvolio.sitech.module.member.family.FamilyEvent;
import com.zalvolio.sitech.util.Base64Utils;
import com.zalvolio.sitech.util.GsonUtils;
import app.util.Md5Util;
import com.zalvolio.sitech.util.TripleDesUtils;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.greenrobot.eventbus.EventBus;

import app.util2.Logger2;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import common.StringUtils;

/**
 * mqtt 服务：连接服务器并订阅主题，分发车况、控车回执、授权、账号事件与家庭关系消息。
 */
public class SitechMQTTService extends Service {

    /**
     * Intent extra key under which onStartCommand expects a serialized MqttConnectInfo.
     */
    public static final String connectInfoKey = "mqtt_connect_info";
    public static final String simpleName = SitechMQTTService.class.getSimpleName();

    public static final String logTag = SitechMQTTService.class.getSimpleName();
    public static String mqttTag = "tag_mqtt";
    public static int defaultId = 3120;
    /**
     * Order matters: messageArrived compares the routing id against index 0 to 4 to choose the
     * vehicle status, command reply, grant, user event and family relation branches.
     */
    public static final String[] iotRoutingIds = {"009", "008", "010", "006", "016"};
    public static final String[] topicNames = {"sitech_vehicle_status", "sitech_vehicle_cmdbak", "sitech_vehicle_grant", "sitech_user_event", "sitech_family_relation"};
    private MqttAndroidClient mqttClient;
    private MqttConnectOptions connectOptions;
    private MqttConnectInfo connectInfo;
    /**
     * Static and starting true, so doClientConnection refuses to connect until initMqttClient has
     * run once and cleared it.
     */
    public static boolean firstRun = true;
    private int reconnectSeconds = 30;

    /**
     * Retry used after a failed connect attempt; it runs on the handler's thread and only calls
     * doClientConnection, which does nothing if the client was released.
     */
    Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            reconnect();
        }
    };

    /**
     * Result of each connect call: success subscribes the topics, failure schedules another
     * attempt.
     */
    private IMqttActionListener connectCallback = new IMqttActionListener() {
        @Override
        public void onFailure(IMqttToken iMqttToken, Throwable exception) {
            try {
                exception.printStackTrace();
                Logger2.debug(logTag, "mqtt service connect onFailure ");
                handler.removeCallbacks(reconnectTask);
                // Removing first keeps at most one pending retry, so repeated failures do not
                // stack up parallel attempts; the next try comes 5 seconds later.
                handler.postDelayed(reconnectTask, 5 * 1000);
            } catch (Exception ex) {

            }
        }

        @Override
        public void onSuccess(IMqttToken iMqttToken) {
            try {
                Logger2.debug(logTag, "mqtt service connect successed ");
                // Subscriptions are made after every successful connect, because a fresh
                // connection with clean session set may hold none.
                subscribeTopics();
            } catch (Exception ex) {

            }
        }
    };

    /**
     * Receives connection loss and inbound messages from the client set in initMqttClient.
     */
    private MqttCallback mqttCallback = new MqttCallback() {
        @Override
        public void connectionLost(Throwable cause) {
            Logger2.warn(logTag, "connectionLost,重连");

            Log.i(simpleName, "SitechMQTTService----connectionLost: 重连");
            /*
             * 避免未登录情况下重连
             */
            if (TextUtils.isEmpty(UserInfoStore.getInstance().getAccessToken())) {
                return;
            }
            // The client is null after onDestroy, so a loss reported during teardown schedules
            // nothing.
            if (mqttClient != null) {
                scheduleReconnect();
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }

        // Returns the routing id of the first configured topic that the incoming topic starts
        // with; null when nothing matches or no topic list is loaded, which makes messageArrived
        // drop the message.
        private String findRoutingId(String topic) {
            if (StringUtils.isEmpty(topic) || connectInfo == null || connectInfo.getTopicList() == null) {
                return null;
            }
            for (int i = 0; i < connectInfo.getTopicList().length; i++) {
                if (connectInfo.getTopicList()[i] != null) {
                    if (StringUtils.isEmpty(connectInfo.getTopicList()[i].getTopic())) {
                        continue;
                    }
                    if (topic.startsWith(connectInfo.getTopicList()[i].getTopic())) {
                        return connectInfo.getTopicList()[i].getIotRoutingId();
                    }

                }

            }
            return null;
        }


        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            Logger2.debug(logTag, "-->topic");
            if (message == null) {
                return;
            }
            // Payload bytes are decoded with the platform default charset.
            String text = new String(message.getPayload());

            Logger2.info(simpleName, "mqtt message:" + "topic:" + topic + "," + "payload:" + text);
            Logger2.info(simpleName, "-----messageArrived------>" + text);
            Logger2.info(simpleName, topic + ";" + "qos:" + message.getQos() + ";" + "retained:" + message.isRetained());
            String payLoad = new String(message.getPayload());
            if (StringUtils.isEmpty(topic)) {
                return;
            }
            // A topic that matches no configured prefix is ignored silently.
            String iotRoutingId = findRoutingId(topic);
            if (StringUtils.isEmpty(iotRoutingId)) {
                return;
            }
            Logger2.info(simpleName, "iotRoutingId=" + iotRoutingId);
            if (iotRoutingId.equals(iotRoutingIds[0])) {// 车辆实时状态变化请求
                // Returns null when the message belongs to a different car than the cached one,
                // and then nothing is posted.
                CarBeanV2 carBean = parseVehicleStatus(payLoad);
                if (carBean == null) {
                    return;
                }
                // Both the merged result and the event go out only after parseVehicleStatus has
                // already stored the car through setCarInfo.
                CarInfoManager.getInstance().cacheCarInfo(carBean);
                // 车况信息变更EventBus
                EventBus.getDefault().post(new DataMessageEvent("car_status_mqtt_0", null));
            } else if (iotRoutingId.equals(iotRoutingIds[1])) {// 车辆控制命令信息回传
                // Posted even when parsing yields null, so listeners must handle a null command.
                CarCommand carCommand = parseCarCommand(payLoad);
                // 车辆控制信息变更EventBus
                EventBus.getDefault().post(new DataMessageEvent("car_operate_mqtt_2", carCommand));
            } else if (iotRoutingId.equals(iotRoutingIds[2])) {// 车辆授权信息变更通知车机
                PayLoadGrant grantNotice = GsonUtils.fromJson(payLoad, PayLoadGrant.class);
                if (grantNotice == null) {
                    return;
                }
                // Grant notices for any car other than the cached one are ignored.
                String controlId = CarInfoManager.getInstance().getCarInfo().getControlId();
                if (grantNotice.getControlId().equals(controlId)) {
                    if ("familyUser".equals(CarInfoManager
                            .getInstance().getCarInfo().getRole())) {
                        // 下载蓝牙秘钥
                        BluetoothKeyApi.downloadBluetoothKey();
                        // For family users the activation flag is copied and the Bluetooth key
                        // refreshed on every matching grant notice, whatever its type; events
                        // follow only for bind and Unbind.
                        CarInfoManager.getInstance().getCarInfo().setActivation(grantNotice.isActivation());

                        if ("Unbind".equals(grantNotice.getType())
                                || "bind".equals(grantNotice.getType())) {
                            // 如果控车人被踢车
                            if ("Unbind".equals(grantNotice.getType())) {
                                // Clearing the cached car makes listeners of get_default_car load
                                // a new default.
                                CarInfoManager.getInstance().setCarInfo(null);

                            }
                            // 车辆信息变更EventBus
                            EventBus.getDefault().post(new MessageEvent("car_manager_grant"));
                            EventBus.getDefault().post(new MessageEvent("get_default_car"));
                        }
                    } else {
                        // UnGrant
                        if ("UnGrant".equals(grantNotice.getType())) {
                            // For any other role the cache is cleared only on UnGrant, but both
                            // refresh events are posted for every grant type.
                            CarInfoManager.getInstance().setCarInfo(null);
                        }
                        // 车辆信息变更EventBus
                        EventBus.getDefault().post(new MessageEvent("car_manager_grant"));
                        EventBus.getDefault().post(new MessageEvent("get_default_car"));
                    }
                }
            } else if (iotRoutingId.equals(iotRoutingIds[3])) {
                // 检测到用户的账号异常情况
                PayLoad kickNotice = GsonUtils.fromJson(payLoad, PayLoad.class);
                if (kickNotice != null) {
                    // The notice's description is handed to the kick handler; a payload that
                    // parses to null is ignored.
                    AccountKickHelper.handleKick(kickNotice.getDesc());
                }
            }
            else if (iotRoutingId.equals(iotRoutingIds[4])) {
                FamilyRelation carRelation = null;
                // An empty payload skips parsing and leaves carRelation null, which returns below.
                if (!(StringUtils.isEmpty(payLoad))) {
                    carRelation = GsonUtils.fromJson(payLoad, FamilyRelation.class);
                }
               if (carRelation == null) {
                   return;
               }
                if (StringUtils.isEmpty(carRelation.getMethod())) {
                    return;
                }
                // Only del clears the cached car; add and any other non-empty method still fall
                // through to the three refresh events.
                if ("add".equals(carRelation.getMethod())) {
                    // 新增成员时不清除车辆信息
                } else if ("del".equals(carRelation.getMethod())) {
                   CarInfoManager.getInstance().setCarInfo(null);
                }
                EventBus.getDefault().post(new MessageEvent("get_default_car"));
                EventBus.getDefault().post(new MessageEvent("car_manager_grant"));
                EventBus.getDefault().post(new FamilyEvent("com.zalvolio.sitech.family.mqtt"));
            }

        }
    };

    /**
     * 用 userId 与时间戳生成的密钥解出连接密码
     */
    private String encryptPassword(String password, String userId, String timestamp) throws Exception {
        // A null or empty stored password yields an empty string, so the connect options get an
        // empty password rather than none.
        if (StringUtils.isEmpty(password)) {
            return "";
        }
        // The 3DES key comes from the MD5 of userId followed by the timestamp; the stored password
        // is Base64-decoded and then decrypted with that key, so both values must match those the
        // server used.
        String key = userId + timestamp;
        key = Md5Util.md5(key);
        byte[] data = TripleDesUtils.toKeyBytes(key);
        byte[] bData = Base64Utils.base64Decode(password);
        byte[] bResult = TripleDesUtils.decrypt(bData, data);
        return new String(bResult);
    }

    /**
     * Any previous client is disconnected and unregistered first so that two clients do not share
     * the service; errors there are ignored.
     */
    private void initMqttClient() {
        if (mqttClient != null) {
            try {
                mqttClient.disconnect();
                mqttClient.unregisterResources();
            } catch (Exception ex) {
            }
        }
        // Memory persistence keeps no in-flight messages across restarts, and AUTO_ACK
        // acknowledges each message once messageArrived returns.
        mqttClient = new MqttAndroidClient(this, connectInfo.getHost(), connectInfo.getClientId(), new MemoryPersistence(), MqttAndroidClient.Ack.AUTO_ACK);
        mqttClient.setCallback(mqttCallback);
        connectOptions = new MqttConnectOptions();
        connectOptions.setUserName(connectInfo.getUserName());
        try {
            String rawPassword = connectInfo.getPassword();
            // Any failure here, including a missing user, is swallowed and leaves the password
            // unset, so the connect goes out with only the user name.
            String plainPassword = encryptPassword(rawPassword, UserInfoStore.getInstance().getUser().getUserId(), connectInfo.getTimestamp());
            connectOptions.setPassword(plainPassword.toCharArray());
        } catch (Exception ex) {
        }
        connectOptions.setCleanSession(connectInfo.isCleanSession());
        // Connection timeout in seconds.
        connectOptions.setConnectionTimeout(10);
        connectOptions.setKeepAliveInterval(connectInfo.getKeepAliveTime());
        // The library's own automatic reconnect runs alongside the service's handler-based
        // retries.
        connectOptions.setAutomaticReconnect(true);
        // Must be cleared before doClientConnection, which otherwise skips the connect.
        firstRun = false;
        doClientConnection();
    }

    /**
     * Strictly newer only: "200" against "150" gives true, while equal values give false and keep
     * the cached section.
     */
    private boolean isNewerTime(String newTimestamp, String oldTimestamp) {
        long curStamp = parseTimestamp(newTimestamp);
        long oldStamp = parseTimestamp(oldTimestamp);
        if (curStamp > oldStamp) {
            return true;
        }
        return false;
    }

    /**
     * Non-numeric text throws NumberFormatException, which leaves messageArrived through its
     * throws clause.
     */
    private long parseTimestamp(String timestamp) {
        return Long.parseLong(timestamp);
    }

    /**
     * Each topic is subscribed separately with its own QoS, so one failed subscription is logged
     * and the rest still go ahead.
     */
    private void subscribeTopics() {
        try {
            if (connectInfo.getTopicList() == null || connectInfo.getTopicList().length <= 0) {
                return;
            }
            for (int i = 0; i < connectInfo.getTopicList().length; i++) {
                try {
                    mqttClient.subscribe(connectInfo.getTopicList()[i].getTopic(), connectInfo.getTopicList()[i].getQos());
                    Logger2.info(simpleName, "mqtt service subscribe : " + connectInfo.getTopicList()[i].getTopic());
                } catch (Exception ex) {
                    Logger2.warn(logTag, "mqtt service subscribe failed : " + ex);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Merges an incoming status into the cached car section by section and stores the result
     * through setCarInfo; the cached object is modified through the reference getCarInfo returns.
     */
    private CarBeanV2 parseVehicleStatus(String payLoad) {
        CarBean carBean = GsonUtils.fromJson(payLoad, CarBean.class);
        CarBeanV2 carBeanNew = carBean.getData();
        CarBeanV2 carBeanCached = CarInfoManager.getInstance().getCarInfo();
        // Only a matching controlId merges anything; activation is then always taken from the
        // message.
        if (!carBeanNew.getControlId().equals(carBeanCached.getControlId())) {// 对比controlId是否相等不等同略过
            return null;
        } else {
            carBeanCached.setActivation(carBeanNew.isActivation());
        }
        if (carBeanNew.getVehicleStat() != null) {// 车辆状态VehicleStat不为空时
            CarBeanV2.VehicleStatBean vehicleStatBean = carBeanNew.getVehicleStat();
            // 车机电量信息
            if (vehicleStatBean.getBattery() != null
                    && vehicleStatBean.getBattery().getTimestamp() != null) {
                // A timestamped incoming section replaces the cached one when the cached timestamp
                // is missing or older; the same rule repeats below for info, ac, doors, mileage,
                // tyre and windows.
                if ((carBeanCached.getVehicleStat().getBattery().getTimestamp()) == null) {
                    // 缓存为空Battery直接set
                    carBeanCached.getVehicleStat().setBattery(
                            carBeanNew.getVehicleStat().getBattery());
                } else if (isNewerTime(
                        carBeanNew.getVehicleStat().getBattery().getTimestamp(),
                        carBeanCached.getVehicleStat().getBattery()
                                .getTimestamp())) {
                    // 存在缓存时对比两者Battery的timestamp
                    carBeanCached.getVehicleStat().setBattery(
                            carBeanNew.getVehicleStat().getBattery());
                }
            }
            // 电池电量信息
            if (vehicleStatBean.getBatteryGB() != null) {
                // Unlike the other sections, batteryGB carries no timestamp check and is replaced
                // whenever present.
                carBeanCached.getVehicleStat().setBatteryGB(
                        carBeanNew.getVehicleStat().getBatteryGB());
            }
            // 车机信息info
            if (vehicleStatBean.getInfo() != null
                    && vehicleStatBean.getInfo().getTimestamp() != null) {
                if ((carBeanCached.getVehicleStat().getInfo().getTimestamp()) == null) {
                    // 缓存为空直接set
                    carBeanCached.getVehicleStat().setInfo(
                            carBeanNew.getVehicleStat().getInfo());
                } else if (isNewerTime(
                        carBeanNew.getVehicleStat().getInfo().getTimestamp(),
                        carBeanCached.getVehicleStat().getInfo().getTimestamp())) {
                    // 存在缓存时对比两者info的timestamp
                    carBeanCached.getVehicleStat().setInfo(
                            carBeanNew.getVehicleStat().getInfo());
                }
            }
            // 空调信息
            if (vehicleStatBean.getAc() != null
                    && vehicleStatBean.getAc().getTimestamp() != null) {
                if ((carBeanCached.getVehicleStat().getAc().getTimestamp()) == null) {
                    // 缓存为空Ac直接set
                    carBeanCached.getVehicleStat().setAc(
                            carBeanNew.getVehicleStat().getAc());
                } else if (isNewerTime(
                        carBeanNew.getVehicleStat().getAc().getTimestamp(),
                        carBeanCached.getVehicleStat().getAc().getTimestamp())) {
                    // 存在缓存时对比两者Ac的timestamp
                    carBeanCached.getVehicleStat().setAc(
                            carBeanNew.getVehicleStat().getAc());
                }
            }
            // 门（锁）信息
            if (vehicleStatBean.getDoors() != null && vehicleStatBean.getDoors().getTimestamp() != null) {
                if ((carBeanCached.getVehicleStat().getDoors().getTimestamp()) == null) {
                    // 缓存为空Doors直接set
                    carBeanCached.getVehicleStat().setDoors(carBeanNew.getVehicleStat().getDoors());
                } else if (isNewerTime(carBeanNew.getVehicleStat().getDoors().getTimestamp(), carBeanCached.getVehicleStat().getDoors().getTimestamp())) {
                    // 存在缓存时对比两者Doors的timestamp
                    carBeanCached.getVehicleStat().setDoors(carBeanNew.getVehicleStat().getDoors());
                }
            }
            // 里程信息
            if (vehicleStatBean.getMileage() != null
                    && vehicleStatBean.getMileage().getTimestamp() != null) {
                if ((carBeanCached.getVehicleStat().getMileage().getTimestamp()) == null) {
                    // 缓存为空里程直接set
                    carBeanCached.getVehicleStat().setMileage(
                            carBeanNew.getVehicleStat().getMileage());
                } else if (isNewerTime(
                        carBeanNew.getVehicleStat().getMileage().getTimestamp(),
                        carBeanCached.getVehicleStat().getMileage()
                                .getTimestamp())) {
                    // 存在缓存时对比两者Mileage的timestamp
                    carBeanCached.getVehicleStat().setMileage(
                            carBeanNew.getVehicleStat().getMileage());
                }
            }
            // 胎压信息
            if (vehicleStatBean.getTyre() != null
                    && vehicleStatBean.getTyre().getTimestamp() != null) {
                if ((carBeanCached.getVehicleStat().getTyre().getTimestamp()) == null) {
                    // 缓存为空Tyre直接set
                    carBeanCached.getVehicleStat().setTyre(
                            carBeanNew.getVehicleStat().getTyre());
                } else if (isNewerTime(
                        carBeanNew.getVehicleStat().getTyre().getTimestamp(),
                        carBeanCached.getVehicleStat().getTyre().getTimestamp())) {
                    // 存在缓存时对比两者Tyre的timestamp
                    carBeanCached.getVehicleStat().setTyre(
                            carBeanNew.getVehicleStat().getTyre());
                }
            }
            // 窗信息
            if (vehicleStatBean.getWindows() != null
                    && vehicleStatBean.getWindows().getTimestamp() != null) {
                if ((carBeanCached.getVehicleStat().getWindows().getTimestamp()) == null) {
                    // 缓存为空Windows直接set
                    carBeanCached.getVehicleStat().setWindows(carBeanNew.getVehicleStat().getWindows());
                } else if (isNewerTime(carBeanNew.getVehicleStat().getWindows().getTimestamp(), carBeanCached.getVehicleStat().getWindows().getTimestamp())) {
                    // 存在缓存时对比两者Windows的timestamp
                    carBeanCached.getVehicleStat().setWindows(carBeanNew.getVehicleStat().getWindows());
                }
            }

        }

        // The cache is stored even when the message had no vehicleStat, so an activation change
        // alone still persists.
        CarInfoManager.getInstance().setCarInfo(carBeanCached);

        return carBeanCached;
    }

    private CarCommand parseCarCommand(String payLoad) {
        // Returns whatever GsonUtils yields, possibly null, with no further checks.
        CarCommand carCommand = GsonUtils.fromJson(payLoad, CarCommand.class);

        return carCommand;
    }

    /**
     * Each call posts a new runnable without removing earlier ones, so several connection losses
     * can queue several attempts, each waiting 3 seconds.
     */
    private void scheduleReconnect() {
        Runnable rrr = new Runnable() {
            @Override
            public void run() {
                Logger2.warn(logTag, "重连mqtt，" + isClientConnected());
                if (mqttClient != null) {
                    doClientConnection();
                }
            }
        };
        // Delayed so the retry does not run inside the lost-connection callback itself.
        handler.postDelayed(rrr, 3000);


    }

    /**
     * Single entry point for connecting; it skips the call when the client is missing, already
     * connected, or not yet set up by initMqttClient.
     */
    private void doClientConnection() {

        Logger2.debug(logTag, "1 doClientConnection----------- ");
        if (mqttClient == null) {
            return;
        }
        // The result arrives later in connectCallback; an exception thrown synchronously is
        // swallowed and starts no retry.
        if (!mqttClient.isConnected() && !firstRun) {
            try {
                Logger2.debug(logTag, "doClientConnection----------- ");
                mqttClient.connect(connectOptions, null, connectCallback);
            } catch (Exception ex) {

            }
        } else {
            Logger2.debug(logTag, "else doClientConnection----------- ");
        }
    }

    /**
     * Reached from reconnectTask after a connect failure.
     */
    private void reconnect() {
        doClientConnection();
    }

    public void logMessage(String message) {
        Logger2.debug(getClass().getName(), "getMsg2Show" + message);

    }

    @Override
    public IBinder onBind(Intent arg0) {
        Logger2.debug(getClass().getName(), "onBind");
        return null;
    }

    @Override
    public void onDestroy() {
        // Listeners hear about the stop before the client is torn down.
        EventBus.getDefault().post(new DataMessageEvent("mqtt_service_stop", null));
        Log.i(simpleName, "SitechMQTTService----onDestroy: ");
        started = false;
        try {
            if (mqttClient != null) {
                mqttClient.disconnect();
                mqttClient.unregisterResources();
                // Nulling the client makes any retry already queued stop at its null check.
                mqttClient = null;
            }

        } catch (Exception ex) {

        }
        // A null token removes every pending runnable and message, including reconnectTask and the
        // runnables from scheduleReconnect.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private boolean started = false;

    /**
     * Created during construction on the main thread, so all retries run on the main looper.
     */
    private Handler handler = new Handler();

    /**
     * Each start with an intent reloads the connection info and rebuilds the client from scratch.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        EventBus.getDefault().post(new DataMessageEvent("mqtt_service_start", null));
        started = true;
        // A sticky restart by the system delivers a null intent, so the old info is kept and no
        // client is rebuilt here.
        if (intent != null) {
            Logger2.debug(simpleName, "SitechMQTTService-init");

            connectInfo = (MqttConnectInfo) intent.getSerializableExtra(connectInfoKey);
            initMqttClient();
        }
        // START_STICKY asks the system to restart the service after it is killed.
        return Service.START_STICKY;
    }

    /**
     * False whenever no client exists, for example after onDestroy.
     */
    public boolean isClientConnected() {
        if (mqttClient == null) {
            return false;
        }
        if (mqttClient != null && mqttClient.isConnected()) {
            return true;
        }
        return false;
    }
}
