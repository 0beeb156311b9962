// Stands in for the app's backend: bound cars, their live status, remote commands, BLE keys, battery and charging.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import server.Routes.Reply;
import server.Routes.Req;

import static server.Routes.map;

/**
 * Cars live in memory, keyed by control id. Binding a VIN (with the SMS code the account area sent
 * to the given mobile) makes the signed-in user its owner; the first car is the user's default and
 * is what the home status answers. The cloud answers a command as running (cmdStatus "3"), as it
 * passes it on; the car carries it out at once on its state, and the cloud keeps its answer for the
 * next ask and sends it over MQTT, as the command's ack and the car's new status, once one of the
 * user's MQTT clients has subscribed to the topic. A car charges only when
 * plugged in through plugIn(vin) (the charging pile's side); stopping the session from the app
 * adds the charged energy. Every charge start and stop is a point of the battery history.
 */
public class CarRoutes implements Routes.Area {

    /** One car as the cloud knows it; the public fields are its live status. */
    public static class Car {
        public final String controlId;
        public final String vin;
        public final String iccid;
        public String ownerId;
        public String grantUserId;
        public boolean aevs;
        public boolean dev400;
        public String licenseNo = "";
        public String recommendAcMode = "Cooling";
        public boolean locked = true;
        public boolean trunkOpen;
        public boolean windowsOpen;
        public boolean acOn;
        public String acMode = "";
        public boolean lightOn;
        public int soc = 80;
        public int odometer;
        public int tyrePressure = 250;
        public String address = "";
        public double lat;
        public double lng;
        public String chargeNumber;
        long chargeStart;
        final Map<String, Map<String, Object>> bleKeys = new ConcurrentHashMap<>();
        final Map<String, Map<String, Object>> results = new ConcurrentHashMap<>();
        final List<Map<String, Object>> socHistory = new ArrayList<>();

        Car(String controlId, String vin, String iccid) {
            this.controlId = controlId;
            this.vin = vin;
            this.iccid = iccid;
        }

        public boolean isCharging() {
            return chargeNumber != null;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    private final Map<String, Car> cars = new ConcurrentHashMap<>();
    private final Map<String, String> defaults = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(20001);

    /** Every car the cloud knows. */
    public List<Car> cars() {
        return new ArrayList<>(cars.values());
    }

    /** The car with this VIN, or null. */
    public Car car(String vin) {
        for (Car car : cars.values()) {
            if (car.vin.equals(vin)) {
                return car;
            }
        }
        return null;
    }

    /** The charging pile starts a session for this car. */
    public synchronized void plugIn(String vin) {
        Car car = car(vin);
        car.chargeNumber = "CN" + System.currentTimeMillis();
        car.chargeStart = System.currentTimeMillis();
        record(car);
    }

    /** MQTT topic per routing id (vehicle status, command ack, grant, user event, family relation). */
    private static final String[][] MQTT_TOPICS = {{"009", "sitech_vehicle_status"}, {"008", "sitech_vehicle_cmdbak"},
            {"010", "sitech_vehicle_grant"}, {"006", "sitech_user_event"}, {"016", "sitech_family_relation"}};
    /** The cloud's MQTT broker, on the stand-in's host; started on the first routing request, kept for the JVM. */
    private static volatile io.moquette.broker.Server broker;

    private static synchronized int brokerPort() throws Exception {
        if (broker == null) {
            int port;
            try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
                port = free.getLocalPort();
            }
            java.util.Properties config = new java.util.Properties();
            config.setProperty("host", "127.0.0.1");
            config.setProperty("port", String.valueOf(port));
            config.setProperty("allow_anonymous", "true");
            config.setProperty("persistence_enabled", "false");
            // known only once started: commands report to it meanwhile
            io.moquette.broker.Server started = new io.moquette.broker.Server();
            started.startServer(config);
            started.addInterceptHandler(new io.moquette.interception.AbstractInterceptHandler() {
                @Override
                public String getID() {
                    return "subscriptions";
                }

                @Override
                public void onSubscribe(io.moquette.interception.messages.InterceptSubscribeMessage message) {
                    synchronized (SUBSCRIBED) {
                        SUBSCRIBED.add(message.getClientID() + " " + message.getTopicFilter());
                        CarRoutes cloud = BackendServer.area(CarRoutes.class);
                        if (cloud != null && cloud.clients.contains(message.getClientID())) {
                            List<String> payloads = cloud.waiting.remove(message.getTopicFilter());
                            if (payloads != null) {
                                payloads.forEach(payload -> send(message.getTopicFilter(), payload));
                            }
                        }
                    }
                }

                @Override
                public void onSessionLoopError(Throwable error) {
                }
            });
            broker = started;
        }
        return broker.getPort();
    }

    /** "clientId topic" of each subscription the broker has taken. */
    private static final java.util.Set<String> SUBSCRIBED = ConcurrentHashMap.newKeySet();
    /** The MQTT client ids this cloud has handed out. */
    private final java.util.Set<String> clients = ConcurrentHashMap.newKeySet();
    /** Per topic, the messages that wait for one of those clients to subscribe to it. */
    private final Map<String, List<String>> waiting = new ConcurrentHashMap<>();

    /** Whether the MQTT client of this id has subscribed to the topic of this routing id for the user. */
    public static boolean subscribed(String clientId, String userId, String routingId) {
        for (String[] topic : MQTT_TOPICS) {
            if (topic[0].equals(routingId)) {
                return SUBSCRIBED.contains(clientId + " " + topic[1] + "/" + userId);
            }
        }
        return false;
    }

    /** The cloud sends a message of this routing id to the user's topic. */
    public void publish(String userId, String routingId, String payload) {
        for (String[] topic : MQTT_TOPICS) {
            if (topic[0].equals(routingId)) {
                send(topic[1] + "/" + userId, payload);
            }
        }
    }

    private static void send(String topic, String payload) {
        broker.internalPublish(io.netty.handler.codec.mqtt.MqttMessageBuilders.publish()
                .topicName(topic).qos(io.netty.handler.codec.mqtt.MqttQoS.AT_LEAST_ONCE)
                .retained(false).payload(io.netty.buffer.Unpooled.copiedBuffer(
                        payload.getBytes(java.nio.charset.StandardCharsets.UTF_8)))
                .build(), "cloud");
    }

    /** Sends the message to the user's topic of this routing id now if one of the user's clients listens there, else once one subscribes. */
    private void report(String userId, String routingId, String payload) {
        for (String[] topic : MQTT_TOPICS) {
            if (topic[0].equals(routingId)) {
                synchronized (SUBSCRIBED) {
                    if (clients.stream().anyMatch(client -> subscribed(client, userId, routingId))) {
                        send(topic[1] + "/" + userId, payload);
                    } else {
                        waiting.computeIfAbsent(topic[1] + "/" + userId, t -> new ArrayList<>()).add(payload);
                    }
                }
            }
        }
    }

    @Override
    public void register(Routes r) {
        r.add("*", "/iot/v1/mqtt/app/conf/routing", req -> withUser(req, (user) -> {
            List<Object> topics = new ArrayList<>();
            for (String[] topic : MQTT_TOPICS) {
                topics.add(map("topic", topic[1] + "/" + user, "iotRoutingId", topic[0], "qos", 1));
            }
            String host = java.net.URI.create(System.getProperty(BackendServer.SERVER_PROPERTY)).getHost();
            String clientId = "app_" + user + "_" + System.nanoTime();
            clients.add(clientId);
            return Reply.ok(map("host", "tcp://" + host + ":" + brokerPort(), "clientId", clientId,
                    "userName", user, "password", "", "timestamp", String.valueOf(System.currentTimeMillis()),
                    "keepAliveTime", 60, "cleanSession", true, "topicList", topics));
        }));
        r.add("GET", "/vehicle/v4/control/home/stat", req -> withUser(req, (user) -> {
            Car car = defaultCar(user);
            return car == null ? Reply.fail(400, 12002001, "未绑定车辆") : Reply.ok(stat(car, user));
        }));
        r.add("GET", "/vehicle/v3/control/home/stat/lite", req -> withUser(req, (user) -> {
            boolean master = cars.values().stream().anyMatch(c -> user.equals(c.ownerId));
            return Reply.ok(map("master", master));
        }));
        r.add("GET", "/vehicle/v4/control/list", req -> withUser(req, (user) -> Reply.ok(list(user))));
        r.add("POST", "/vehicle/v4/control/switch/*", req -> withUser(req, (user) -> {
            Car car = car(req.seg(4));
            if (car == null || !canUse(car, user)) {
                return Reply.fail(400, 12002003, "车辆不存在");
            }
            defaults.put(user, car.controlId);
            return Reply.ok(list(user));
        }));
        r.add("POST", "/vehicle/v2/control/bind", req -> withUser(req, (user) -> bind(req, user)));
        r.add("GET", "/vehicle/v2/control/bind", req -> withUser(req, (user) -> {
            Car car = car(String.valueOf(req.param("vin")).replaceAll("-", ""));
            boolean bound = car != null && user.equals(car.ownerId);
            return Reply.ok(map("controlStatus", bound ? 5 : 1, "controlId", bound ? Integer.parseInt(car.controlId) : 0));
        }));
        r.add("DELETE", "/vehicle/v2/control/*", req -> withCar(req, 3, (user, car) -> {
            if (!user.equals(car.ownerId)) {
                return Reply.fail(400, 12002004, "只有车主可以解绑车辆");
            }
            cars.remove(car.controlId);
            defaults.values().remove(car.controlId);
            return Reply.ok(null);
        }));
        r.add("POST", "/vehicle/v2/control/*/grant", req -> withCar(req, 3, (user, car) -> {
            if (!user.equals(car.ownerId) || req.param("grantUserId") == null) {
                return Reply.fail(400, 12002005, "无法授权该车辆");
            }
            car.grantUserId = req.param("grantUserId");
            return Reply.ok(null);
        }));
        r.add("DELETE", "/vehicle/v2/control/*/grant", req -> withCar(req, 3, (user, car) -> {
            car.grantUserId = null;
            defaults.remove(user, car.controlId);
            return Reply.ok(null);
        }));
        r.add("POST", "/vehicle/v2/control/*/cmd", req -> withCar(req, 3, (user, car) -> user.equals(car.ownerId) && car.grantUserId != null
                ? Reply.fail(400, 12032003, "车辆已授权给好友") : command(car, user, req.param("cmdName"), req.param("parameters"))));
        r.add("GET", "/vehicle/v2/control/*/cmd", req -> withCar(req, 3, (user, car) -> {
            Map<String, Object> result = car.results.get(String.valueOf(req.param("cmdId")));
            return result == null ? Reply.fail(400, 12032001, "指令不存在") : Reply.ok(result);
        }));
        r.add("GET", "/vehicle/v3/control/*/bluetooth", req -> withCar(req, 3, (user, car) ->
                Reply.ok(car.bleKeys.computeIfAbsent(user, u -> newBleKey(car, u)))));
        r.add("PUT", "/vehicle/v3/control/*/bluetooth", req -> withCar(req, 3, (user, car) -> {
            car.bleKeys.put(user, newBleKey(car, user));
            return Reply.ok(car.bleKeys.get(user));
        }));
        r.add("GET", "/vehicle/v3/control/battery/infodef", req -> withUser(req, (user) -> {
            Car car = defaultCar(user);
            return car == null ? Reply.fail(400, 12002001, "未绑定车辆") : Reply.ok(battery(car));
        }));
        r.add("GET", "/charge/v1/app/chargingInfo", req -> withVin(req, (user, car) -> car.isCharging()
                ? Reply.ok(map("chargeNumber", car.chargeNumber, "vin", car.vin, "soc", car.soc))
                : new Reply(200, map("code", 201, "message", "车辆未在充电", "data", null))));
        r.add("POST", "/charge/v1/app/charge-finish", req -> withVin(req, (user, car) -> {
            if (!car.isCharging() || !car.chargeNumber.equals(req.param("chargeNumber"))) {
                return Reply.fail(400, 13001001, "充电订单不存在");
            }
            stopCharging(car);
            return Reply.ok(null);
        }));
        r.add("POST", "/vehicle/v2/iccid", req -> withVin(req, (user, car) -> Reply.ok(map("iccid", car.iccid))));
        // the fingerprint path: a client credential stands for the control password
        r.add("POST", "/sitechid/v2/control/token-client", req -> withUser(req, (user) -> req.param("clientCredential") == null
                || req.param("clientCredential").isEmpty() ? Reply.fail(400, 10032005, "凭证无效")
                : Reply.ok(map("cmdToken", "c" + Long.toHexString(RANDOM.nextLong()), "cmdExpiresIn", "7200"))));
    }

    interface UserHandler {
        Reply handle(String user) throws Exception;
    }

    interface CarHandler {
        Reply handle(String user, Car car) throws Exception;
    }

    private static Reply withUser(Req req, UserHandler handler) throws Exception {
        String user = req.userId();
        return user == null ? Reply.unauthorized() : handler.handle(user);
    }

    /** The car whose control id is path segment seg, if the signed-in user may use it. */
    private Reply withCar(Req req, int seg, CarHandler handler) throws Exception {
        return withUser(req, user -> {
            Car car = cars.get(req.seg(seg));
            return car == null || !canUse(car, user) ? Reply.fail(400, 12002003, "车辆不存在") : handler.handle(user, car);
        });
    }

    /** The car named by the "vin" parameter, if the signed-in user may use it. */
    private Reply withVin(Req req, CarHandler handler) throws Exception {
        return withUser(req, user -> {
            Car car = car(req.param("vin"));
            return car == null || !canUse(car, user) ? Reply.fail(400, 12002003, "车辆不存在") : handler.handle(user, car);
        });
    }

    private static boolean canUse(Car car, String user) {
        return user.equals(car.ownerId) || user.equals(car.grantUserId);
    }

    private Car defaultCar(String user) {
        Car car = cars.get(String.valueOf(defaults.get(user)));
        if (car != null && canUse(car, user)) {
            return car;
        }
        for (Car other : cars.values()) {
            if (canUse(other, user)) {
                defaults.put(user, other.controlId);
                return other;
            }
        }
        return null;
    }

    private synchronized Reply bind(Req req, String user) {
        String vin = String.valueOf(req.param("vin")).replaceAll("-", "").toUpperCase();
        AccountRoutes account = BackendServer.area(AccountRoutes.class);
        String code = account == null ? null : account.lastCode(String.valueOf(req.param("mobile")));
        if (code == null || !code.equals(req.param("captchaCode"))) {
            return Reply.fail(400, 10032004, "验证码错误");
        }
        if (!vin.matches("[A-HJ-NPR-Z0-9]{17}")) {
            return Reply.fail(400, 12002006, "VIN码格式错误");
        }
        Car car = car(vin);
        if (car != null) {
            return Reply.fail(400, 12002002, user.equals(car.ownerId) ? "您已绑定该车辆" : "该车辆已被绑定");
        }
        // This stub makes up the ICCID from random digits when the car is bound. It is not tied to
        // any SIM card in a vehicle, so the value the iccid endpoint returns belongs to no real
        // car.
        car = new Car(String.valueOf(nextId.getAndIncrement()), vin, String.format("8986%016d", Math.abs(RANDOM.nextLong() % 10000000000000000L)));
        car.ownerId = user;
        cars.put(car.controlId, car);
        record(car);
        defaultCar(user);
        return Reply.ok(userCar(car, user));
    }

    /**
     * Each known command changes the car's fields inside this call, and its result is stored with
     * cmdStatus "10" before the reply goes out, so the next ask for that cmdId gets the stored
     * result at once. In this stub no vehicle is on the other end; a real remote command can only
     * change a physical car after it has been passed on to it.
     */
    private Reply command(Car car, String user, String cmdName, String parameters) {
        String done;
        switch (String.valueOf(cmdName)) {
            case "unlock": car.locked = false; done = "车门已解锁"; break;
            case "lock": car.locked = true; done = "车门已上锁"; break;
            case "open_ac":
                car.acOn = true;
                car.acMode = firstParameter(parameters, "Heating");
                done = "空调已开启";
                break;
            case "close_ac": car.acOn = false; done = "空调已关闭"; break;
            case "open_trunk": car.trunkOpen = true; done = "后备箱已打开"; break;
            case "close_trunk": car.trunkOpen = false; done = "后备箱已关闭"; break;
            case "open_win": car.windowsOpen = true; done = "车窗已打开"; break;
            case "close_win": car.windowsOpen = false; done = "车窗已关闭"; break;
            case "open_search_lighting": car.lightOn = true; done = "寻车灯已开启"; break;
            case "close_search_lighting": car.lightOn = false; done = "寻车灯已关闭"; break;
            case "open_whistle": done = "鸣笛已执行"; break;
            case "open_honk_blink": done = "闪灯鸣笛已执行"; break;
            default: return Reply.fail(400, 12032002, "不支持的指令");
        }
        // the car's answer, for the next ask and the ack; the command's own answer only says it is on its way
        Map<String, Object> result = map("cmdId", cmdName, "cmdName", cmdName, "cmdStatus", "10", "description", done);
        car.results.put(cmdName, result);
        reportDone(car, user, result);
        return Reply.ok(map("cmdId", cmdName, "cmdName", cmdName, "cmdStatus", "3"));
    }

    /**
     * Once the car answered, the cloud sends the user the command's ack (008) and the car's new
     * status (009) over MQTT.
     */
    @SuppressWarnings("unchecked")
    private void reportDone(Car car, String user, Map<String, Object> result) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        report(user, "008", gson.toJson(map("code", 200, "message", "success", "data", result)));
        Map<String, Object> status = stat(car, user);
        // each part of the status carries the time it was read, which the app compares with what it holds
        for (Object part : ((Map<String, Object>) status.get("vehicleStat")).values()) {
            ((Map<String, Object>) part).put("timestamp", String.valueOf(System.currentTimeMillis()));
        }
        report(user, "009", gson.toJson(map("code", 200, "message", "success", "data", status)));
    }

    private static String firstParameter(String parameters, String fallback) {
        try {
            JsonArray array = JsonParser.parseString(parameters).getAsJsonArray();
            return array.size() > 0 && !array.get(0).isJsonNull() ? array.get(0).getAsString() : fallback;
        } catch (Exception e) {
            return fallback;
        }
    }

    /** Ends the session: one percent per minute plugged in, at least one. */
    private synchronized void stopCharging(Car car) {
        // The charge level the stub reports comes only from this rule: whole minutes since plugIn,
        // at least one percent, capped at 100. For example, 125 seconds plugged in at soc 80 gives
        // 82. A real backend reports the level the car measures.
        long minutes = (System.currentTimeMillis() - car.chargeStart) / 60000;
        car.soc = (int) Math.min(100, car.soc + Math.max(1, minutes));
        car.chargeNumber = null;
        record(car);
    }

    private static void record(Car car) {
        car.socHistory.add(map("charging", car.isCharging() ? "Yes" : "No", "soc", car.soc, "timestamp", System.currentTimeMillis()));
    }

    /**
     * Apart from the expiry time and the length fields, every byte of this key and of the
     * securityKey is random. Because of that, no car could check them, unlike a real BLE key,
     * which the vehicle must be able to verify.
     */
    private static Map<String, Object> newBleKey(Car car, String user) {
        long expire = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
        ByteBuffer key = ByteBuffer.allocate(8 + 8 + 2 + 16 + 2 + 16 + 1 + 16 + 1 + 24 + 16);
        key.put(random(8)).putLong(expire).putShort((short) 16).put(random(16)).putShort((short) 16).put(random(16))
                .put((byte) 16).put(random(16)).put((byte) 24).put(random(24)).put(random(16));
        return map("controlId", car.controlId, "vin", car.vin, "bluetoothId", "SITECH" + car.vin.substring(11),
                "bluetoothKey", Base64.getEncoder().encodeToString(key.array()), "expireTime", String.valueOf(expire),
                "syncStatus", "10", "securityKey", Base64.getEncoder().encodeToString(random(16)), "role", role(car, user));
    }

    private static byte[] random(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    private static String role(Car car, String user) {
        return user.equals(car.ownerId) ? "master" : "grandUser";
    }

    private static Map<String, Object> production(Car car) {
        return map("productionName", car.aevs ? "纯电SUV AEV" : "纯电SUV", "brand", "SEV", "model", car.aevs ? "AEV" : "SUV",
                "configurationCode", car.dev400 ? "HIGH" : "STANDARD", "year", LocalDate.now().getYear());
    }

    private List<Map<String, Object>> list(String user) {
        Car current = defaultCar(user);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Car car : cars.values()) {
            if (canUse(car, user)) {
                Map<String, Object> item = userCar(car, user);
                item.put("defaultVehicle", car == current);
                list.add(item);
            }
        }
        list.forEach(item -> item.put("vehicleCount", list.size()));
        return list;
    }

    private Map<String, Object> userCar(Car car, String user) {
        boolean master = user.equals(car.ownerId);
        Map<String, Object> item = map("controlId", Integer.parseInt(car.controlId), "vin", car.vin, "role", role(car, user),
                "ownerUserId", car.ownerId, "controlStatus", 5, "defaultVehicle", car == defaultCar(user),
                "activation", !master || car.grantUserId == null, "grantMode", car.grantUserId == null ? 0 : 1,
                "grant2UserId", master && car.grantUserId != null ? Long.parseLong(car.grantUserId) : 0,
                "grantFromUserId", master ? 0 : Long.parseLong(car.ownerId),
                "production", production(car), "dmsSales", map("licenseNo", car.licenseNo), "bluetooth", car.bleKeys.get(user));
        return item;
    }

    private Map<String, Object> stat(Car car, String user) {
        String open = "Open", close = "Close";
        Map<String, Object> battery = map("charging", car.isCharging() ? "Yes" : "No", "stateOfCharge", String.valueOf(car.soc),
                "distanceToEmpty", String.valueOf(car.soc * 4), "timeToFullyCharged", String.valueOf(car.isCharging() ? 100 - car.soc : 0),
                "batteryPower", String.valueOf(car.soc * 60 / 100), "averageConsumption", "15.0", "timestamp", System.currentTimeMillis());
        Map<String, Object> doors = map("frontLeft", close, "frontRight", close, "rearLeft", close, "rearRight", close,
                "tailgate", car.trunkOpen ? open : close, "engine", close);
        String window = car.windowsOpen ? open : close;
        String pressure = String.valueOf(car.tyrePressure);
        String tyreStatus = car.tyrePressure < 200 ? "Low" : "Normal";
        Map<String, Object> vehicleStat = map("battery", battery, "doors", doors,
                "batteryGB", map("totalVoltage", String.valueOf(300 + car.soc), "totalCurrent", car.isCharging() ? "-30" : "0"),
                "info", map("lockStatus", car.locked ? "Yes" : "No", "carLocked", car.locked ? "Yes" : "No",
                        "tailgateSts", car.trunkOpen ? open : close, "bulbSts", car.lightOn ? open : close, "address", car.address),
                "windows", map("frontLeft", window, "frontRight", window, "rearLeft", window, "rearRight", window, "sunroof", close),
                "tyre", map("frontLeft", pressure, "frontRight", pressure, "rearLeft", pressure, "rearRight", pressure,
                        "frontLeftStatus", tyreStatus, "frontRightStatus", tyreStatus, "rearLeftStatus", tyreStatus, "rearRightStatus", tyreStatus),
                "mileage", map("odometer", String.valueOf(car.odometer), "speed", "0"),
                "ac", map("status", car.acOn ? open : close, "mode", car.acOn ? car.acMode : ""),
                "position", map("address", car.address, "glat", String.valueOf(car.lat), "glng", String.valueOf(car.lng)));
        return map("controlId", car.controlId, "vin", car.vin, "activation", car.grantUserId == null, "timestamp", System.currentTimeMillis(),
                "production", production(car), "vehicleStat", vehicleStat, "role", role(car, user), "recommendAcMode", car.recommendAcMode,
                "aevs", car.aevs, "dev400", car.dev400, "dmsSales", map("licenseNo", car.licenseNo));
    }

    /** The last week's days (oldest first) and the recorded charge level points, newest first. */
    private Map<String, Object> battery(Car car) {
        List<String> weekdays = new ArrayList<>();
        for (int i = 6; i >= 0; i--) {
            weekdays.add(WEEKDAYS[LocalDate.now().minusDays(i).getDayOfWeek().getValue() - 1]);
        }
        List<Map<String, Object>> history = new ArrayList<>();
        for (int i = car.socHistory.size() - 1; i >= 0 && history.size() < 56; i--) {
            history.add(new LinkedHashMap<>(car.socHistory.get(i)));
        }
        return map("controlId", Integer.parseInt(car.controlId), "vin", car.vin, "socHistoryDTO", history,
                "sohBatteryHealthStatus", 100, "averageBatteryTem", "25", "consumptionY", 0, "weekdays", weekdays,
                "consumptionP100HistoryDTO", new ArrayList<>(), "consumptionSum10HistoryDTO", new ArrayList<>());
    }
}
