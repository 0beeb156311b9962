// Stands in for the app's backend: charging stations and reservations, destinations sent to the car, trips, nearby users and service stations.
package server;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import server.Routes.Reply;
import server.Routes.Req;

import static server.Routes.map;

/**
 * A few stations, service dealers and places around Beijing are seeded; the rest of the state is
 * what the app's requests make: reservations hold a charger port for 15 minutes, fault reports and
 * the destinations sent to each car are kept, uploaded positions make users visible to each other
 * (unless hidden in the nearby settings), and trips are what the car records (addTrip), which the
 * app can list, open and delete. Coordinates: x / lng is the longitude, y / lat the latitude.
 */
public class MapRoutes implements Routes.Area {
    static final long RESERVATION_MILLIS = 15 * 60 * 1000L;

    /** A charger with its ports; port status 0 idle, 1 reserved, 2 charging, 3 fault, 4 offline. */
    static class Charger {
        final String code;
        final String serialNumber;
        final boolean fast;
        final int[] portStatus;
        final String[] qrCodes;

        Charger(String stationCode, int number, boolean fast, int... portStatus) {
            this.code = stationCode + "-" + number;
            this.serialNumber = String.valueOf(number);
            this.fast = fast;
            this.portStatus = portStatus;
            qrCodes = new String[portStatus.length];
            for (int i = 0; i < portStatus.length; i++) {
                qrCodes[i] = "QR" + code + "-" + (i + 1);
            }
        }
    }

    static class Station {
        final String code;
        final String name;
        final String address;
        final double lat;
        final double lng;
        final int belongSitech;
        final String merchantCode;
        final String merchantName;
        final boolean appointment;
        final List<Charger> chargers = new ArrayList<>();

        Station(String code, String name, String address, double lat, double lng, int belongSitech,
                String merchantCode, String merchantName, boolean appointment) {
            this.code = code;
            this.name = name;
            this.address = address;
            this.lat = lat;
            this.lng = lng;
            this.belongSitech = belongSitech;
            this.merchantCode = merchantCode;
            this.merchantName = merchantName;
            this.appointment = appointment;
        }
    }

    static class Reservation {
        final String number;
        final Station station;
        final Charger charger;
        final int port;
        final long expires;

        Reservation(String number, Station station, Charger charger, int port, long expires) {
            this.number = number;
            this.station = station;
            this.charger = charger;
            this.port = port;
            this.expires = expires;
        }
    }

    /** A trip the car recorded. */
    public static class Trip {
        public final String tripId;
        public final String vin;
        public final long startTime;
        public final long endTime;
        public final String startAddress;
        public final String stopAddress;
        public final List<double[]> positions = new ArrayList<>();

        Trip(String tripId, String vin, long startTime, long endTime, String startAddress, String stopAddress) {
            this.tripId = tripId;
            this.vin = vin;
            this.startTime = startTime;
            this.endTime = endTime;
            this.startAddress = startAddress;
            this.stopAddress = stopAddress;
        }
    }

    /** An uploaded position. */
    static class Point {
        final String userId;
        final double lat;
        final double lng;
        final long time;

        Point(String userId, double lat, double lng, long time) {
            this.userId = userId;
            this.lat = lat;
            this.lng = lng;
            this.time = time;
        }
    }

    private final List<Station> stations = new ArrayList<>();
    private final Map<String, Reservation> reservations = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> faultReports = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, Object>> destinations = new ConcurrentHashMap<>();
    private final Map<String, Trip> trips = new ConcurrentHashMap<>();
    private final Map<String, Boolean> tripRecording = new ConcurrentHashMap<>();
    private final List<Point> points = new CopyOnWriteArrayList<>();
    private final Map<String, String> invisible = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> dealers = new ArrayList<>();
    private final List<Map<String, Object>> places = new ArrayList<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    public MapRoutes() {
        Station s = station("BJ001", "思特充电站(国贸)", "北京市朝阳区建国门外大街1号", 39.908722, 116.460200, 1, "M01", "思特能源", true);
        s.chargers.add(new Charger(s.code, 1, true, 0));
        s.chargers.add(new Charger(s.code, 2, true, 2));
        s.chargers.add(new Charger(s.code, 3, false, 0, 0));
        s = station("BJ002", "星桩充电(望京)", "北京市朝阳区望京街9号", 39.996700, 116.481000, 0, "M02", "星桩", false);
        s.chargers.add(new Charger(s.code, 1, true, 0));
        s.chargers.add(new Charger(s.code, 2, false, 4));
        s = station("BJ003", "电来充电(亦庄)", "北京市大兴区荣华中路10号", 39.795000, 116.506000, 0, "M03", "电来", true);
        s.chargers.add(new Charger(s.code, 1, false, 0, 2));
        s = station("BJ004", "思特超充站(通州)", "北京市通州区新华大街58号", 39.909700, 116.656400, 1, "M01", "思特能源", true);
        s.chargers.add(new Charger(s.code, 1, true, 0, 0));
        s.chargers.add(new Charger(s.code, 2, true, 3));
        dealers.add(dealer("110000", "北京市", "北京", "思特汽车北京朝阳服务中心", "北京市朝阳区东四环中路78号", "010-65001234", 39.905000, 116.487000));
        dealers.add(dealer("110000", "北京市", "北京", "思特汽车北京海淀服务中心", "北京市海淀区北四环西路66号", "010-82001234", 39.983000, 116.303000));
        dealers.add(dealer("120000", "天津市", "天津", "思特汽车天津河西服务中心", "天津市河西区友谊路20号", "022-23001234", 39.100000, 117.205000));
        dealers.add(dealer("310000", "上海市", "上海", "思特汽车上海浦东服务中心", "上海市浦东新区张杨路500号", "021-58001234", 31.228000, 121.525000));
        places.add(place("国贸大厦", "建国门外大街1号", "朝阳区", 39.908722, 116.460200));
        places.add(place("北京南站", "永外大街车站路12号", "丰台区", 39.865195, 116.378545));
        places.add(place("天安门广场", "东长安街", "东城区", 39.903179, 116.397755));
        places.add(place("首都国际机场T3航站楼", "首都机场路", "顺义区", 40.053011, 116.609464));
        places.add(place("望京SOHO", "望京街10号", "朝阳区", 39.996563, 116.480830));
    }

    private Station station(String code, String name, String address, double lat, double lng, int belongSitech,
                            String merchantCode, String merchantName, boolean appointment) {
        Station station = new Station(code, name, address, lat, lng, belongSitech, merchantCode, merchantName, appointment);
        stations.add(station);
        return station;
    }

    private static Map<String, Object> dealer(String provinceId, String provinceName, String cityName, String name,
                                              String address, String phone, double lat, double lng) {
        return map("provinceId", provinceId, "provinceName", provinceName, "cityName", cityName, "dealerName", name,
                "linkAddr", address, "linkPhone", phone, "latitude", String.valueOf(lat), "longitude", String.valueOf(lng));
    }

    private static Map<String, Object> place(String name, String address, String district, double lat, double lng) {
        return map("name", name, "address", address, "city", "北京市", "adName", district, "lat", lat, "lng", lng);
    }

    // ------------------------------------------------------------------ test and stand-in hooks

    /** The car records a trip: positions are latitude, longitude pairs. Returns its id. */
    public String addTrip(String vin, long startTime, long endTime, String startAddress, String stopAddress, double... latLng) {
        Trip trip = new Trip(vin + startTime + endTime, vin, startTime, endTime, startAddress, stopAddress);
        for (int i = 0; i + 1 < latLng.length; i += 2) {
            trip.positions.add(new double[]{latLng[i], latLng[i + 1]});
        }
        trips.put(trip.tripId, trip);
        return trip.tripId;
    }

    public Trip trip(String tripId) {
        return trips.get(tripId);
    }

    /** The last destination sent to the car with this control id, or null. */
    public Map<String, Object> destination(String controlId) {
        return destinations.get(controlId);
    }

    public List<Map<String, Object>> faultReports() {
        return faultReports;
    }

    /** Another user's phone reports a position (as the upload endpoint records it). */
    public void uploadPosition(String userId, double lat, double lng, long time) {
        points.add(new Point(userId, lat, lng, time));
    }

    /**
     * Places whose name or address holds the keyword, nearest to (lat, lng) first: what the map
     * SDK's place search answers. Each has name, address, city, adName, lat and lng.
     */
    public List<Map<String, Object>> searchPlaces(String keyword, double lat, double lng) {
        List<Map<String, Object>> found = new ArrayList<>();
        // Only the five places seeded in the constructor are searched, with plain substring
        // matching on name and address, whereas a real map SDK place search queries its provider's
        // own place data.
        for (Map<String, Object> place : places) {
            if (keyword == null || keyword.isEmpty() || String.valueOf(place.get("name")).contains(keyword)
                    || String.valueOf(place.get("address")).contains(keyword)) {
                found.add(place);
            }
        }
        found.sort(Comparator.comparingDouble(p -> meters(lat, lng, (double) p.get("lat"), (double) p.get("lng"))));
        return found;
    }

    /** The place nearest to a point: what the map SDK's reverse geocoding answers. */
    public Map<String, Object> nearestPlace(double lat, double lng) {
        // This returns the nearest of the seeded places however far away it is, so any point gets
        // one of five Beijing names, whereas real reverse geocoding describes the address at the
        // point itself.
        List<Map<String, Object>> all = searchPlaces(null, lat, lng);
        return all.isEmpty() ? null : all.get(0);
    }

    // ------------------------------------------------------------------ routes

    @Override
    public void register(Routes r) {
        r.add("GET", "/charge/v2/app/stations/condition", req -> Reply.ok(conditions()));
        r.add("GET", "/charge/v2/app/stations/simple", req -> Reply.ok(simpleStations(req)));
        r.add("GET", "/charge/v2/app/stations", req -> Reply.ok(searchStations(req)));
        r.add("GET", "/charge/v1/app/stations/detail/*", req -> withStation(req, 5, s -> Reply.ok(stationJson(s, req))));
        r.add("GET", "/charge/v1/app/stations/chargers/*", req -> withStation(req, 5, s -> Reply.ok(
                map("station", stationJson(s, req), "chargers", chargersJson(s)))));
        r.add("GET", "/charge/v1/app/fault/types", req -> Reply.ok(List.of(
                map("faultCode", "01", "faultName", "无法启动充电"), map("faultCode", "02", "faultName", "充电枪损坏"),
                map("faultCode", "03", "faultName", "车位被占用"), map("faultCode", "04", "faultName", "其他问题"))));
        r.add("POST", "/charge/v1/app/fault/info", req -> {
            Station station = stationByCode(req.param("station"));
            if (station == null || empty(req.param("remarks"))) {
                return Reply.fail(400, 13002001, "请填写故障描述");
            }
            faultReports.add(map("userId", req.userId(), "station", station.code, "type", req.param("type"),
                    "remarks", req.param("remarks"), "source", req.param("source"), "time", System.currentTimeMillis()));
            return Reply.ok(null);
        });
        r.add("POST", "/charge/v1/app/reservation/get", req -> withVin(req, (user, vin) -> {
            Reservation reservation = activeReservation(vin);
            return reservation == null ? new Reply(200, map("code", 201, "message", "暂无预约", "data", null))
                    : Reply.ok(map("stationCode", reservation.station.code, "chargerType", reservation.charger.fast ? "1" : "0",
                    "serialNumber", reservation.charger.serialNumber, "reservationNumber", reservation.number,
                    "remainTime", String.valueOf((reservation.expires - System.currentTimeMillis()) / 1000)));
        }));
        r.add("POST", "/charge/v1/app/reservation", req -> withVin(req, (user, vin) -> reserve(vin, req.param("qrCode"))));
        r.add("POST", "/vehicle/v2/map/sendtocar", req -> withUser(req, user -> {
            String controlId = jsonString(req, "controlId");
            Object destination = req.json.has("destination") && req.json.get("destination").isJsonObject()
                    ? req.json.getAsJsonObject("destination") : null;
            if (empty(controlId) || !canUseControl(controlId, user)) {
                return Reply.fail(400, 12002003, "车辆不存在");
            }
            if (destination == null) {
                return Reply.fail(400, 12042001, "目的地为空");
            }
            Map<String, Object> sent = new LinkedHashMap<>();
            req.json.getAsJsonObject("destination").entrySet().forEach(e ->
                    sent.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString()));
            destinations.put(controlId, sent);
            return new Reply(200, map("code", 200, "message", "已发送到车", "data", null));
        }));
        r.add("GET", "/vehicle/v2/map/position/share-weburl", req -> {
            if (empty(req.param("glat")) || empty(req.param("glng"))) {
                return Reply.fail(400, 12042002, "位置为空");
            }
            String url = "http://" + req.header("Host") + "/share/position?glat=" + req.param("glat") + "&glng=" + req.param("glng");
            return Reply.ok(map("shareUrl", url, "title", "我在这里，来接我吧", "remark", "点击查看我的位置", "thumbnailUrl", ""));
        });
        // trips: the fixed paths first, the trip id patterns after them
        r.add("GET", "/vehicle/v4/map/trip/status", req -> withUser(req, user -> Reply.ok(map("hiddenTrip", tripRecording.getOrDefault(user, false)))));
        r.add("POST", "/vehicle/v2/map/trip/hidden", req -> withUser(req, user -> setRecording(user, false)));
        r.add("POST", "/vehicle/v2/map/trip/show", req -> withUser(req, user -> setRecording(user, true)));
        r.add("GET", "/vehicle/v4/map/trip/fanliao", req -> withUser(req, user -> Reply.ok(tripList(user, 0, Long.MAX_VALUE))));
        r.add("GET", "/vehicle/v2/map/trip", req -> withUser(req, user ->
                Reply.ok(tripList(user, parseLong(req.param("startTime"), 0), parseLong(req.param("stopTime"), Long.MAX_VALUE)))));
        r.add("GET", "/vehicle/v4/map/trip/*", req -> withTrip(req, 4, (user, trip) -> {
            List<Map<String, Object>> positions = new ArrayList<>();
            for (double[] p : trip.positions) {
                positions.add(map("latitude", String.valueOf(p[0]), "longitude", String.valueOf(p[1])));
            }
            return Reply.ok(map("tripId", trip.tripId, "positionList", positions));
        }));
        r.add("DELETE", "/vehicle/v2/map/trip/*", req -> withTrip(req, 4, (user, trip) -> {
            trips.remove(trip.tripId);
            return new Reply(200, map("code", 200, "message", "删除成功", "data", null));
        }));
        // nearby
        r.add("GET", "/vehicle/v2/location/upload", req -> withUser(req, user -> {
            double lat = parseDouble(req.param("lat")), lng = parseDouble(req.param("lng"));
            if (Double.isNaN(lat) || Double.isNaN(lng)) {
                return Reply.fail(400, 12052001, "位置无效");
            }
            points.add(new Point(user, lat, lng, System.currentTimeMillis()));
            return Reply.ok(null);
        }));
        r.add("GET", "/vehicle/v3/location/list/current", req -> withUser(req, user -> Reply.ok(nearbyUsers(user,
                parseDouble(req.param("lat")), parseDouble(req.param("lng")), parseDouble(req.param("distance")),
                (int) parseLong(req.param("type"), 3)))));
        r.add("GET", "/vehicle/v3/location/list/history", req -> withUser(req, user -> Reply.ok(tripFriends(user, req))));
        r.add("GET", "/vehicle/v2/settings/items", req -> withUser(req, user ->
                Reply.ok(map("lat_fl_invisible_app", invisible.getOrDefault(user, "0")))));
        r.add("PUT", "/vehicle/v2/settings/items", req -> withUser(req, user -> {
            String value = req.param("lat_fl_invisible_app");
            if (!"0".equals(value) && !"1".equals(value)) {
                return Reply.fail(400, 12052002, "设置值无效");
            }
            invisible.put(user, value);
            return Reply.ok(map("lat_fl_invisible_app", value));
        }));
        // service stations: "home" asks for the nearest one, "more" for all grouped by province
        r.add("POST", "/dms/v1/queryServiceStation", req -> Reply.ok(serviceStations(parseDouble(req.param("latitude")),
                parseDouble(req.param("longitude")), "home".equals(req.param("serviceType")))));
    }

    interface UserHandler {
        Reply handle(String user) throws Exception;
    }

    interface VinHandler {
        Reply handle(String user, String vin) throws Exception;
    }

    interface TripHandler {
        Reply handle(String user, Trip trip) throws Exception;
    }

    interface StationHandler {
        Reply handle(Station station) throws Exception;
    }

    private static Reply withUser(Req req, UserHandler handler) throws Exception {
        String user = req.userId();
        return user == null ? Reply.unauthorized() : handler.handle(user);
    }

    /** The car named by the "vin" parameter, if the signed-in user may use it. */
    private Reply withVin(Req req, VinHandler handler) throws Exception {
        return withUser(req, user -> {
            CarRoutes.Car car = cars() == null ? null : BackendServer.area(CarRoutes.class).car(req.param("vin"));
            return car == null || !canUse(car, user) ? Reply.fail(400, 12002003, "车辆不存在") : handler.handle(user, car.vin);
        });
    }

    private Reply withTrip(Req req, int seg, TripHandler handler) throws Exception {
        return withUser(req, user -> {
            Trip trip = trips.get(req.seg(seg));
            return trip == null || !userVins(user).contains(trip.vin) ? Reply.fail(400, 12062001, "行程不存在") : handler.handle(user, trip);
        });
    }

    private Reply withStation(Req req, int seg, StationHandler handler) throws Exception {
        Station station = stationByCode(req.seg(seg));
        return station == null ? Reply.fail(400, 13001002, "充电站不存在") : handler.handle(station);
    }

    // ------------------------------------------------------------------ charging stations

    private Station stationByCode(String code) {
        for (Station station : stations) {
            if (station.code.equals(code)) {
                return station;
            }
        }
        return null;
    }

    /** Filter groups; the app sends each selected item of 常用 as code=val, and of the others the first code with the values joined. */
    private static List<Map<String, Object>> conditions() {
        return List.of(
                map("name", "运营商", "list", List.of(item("belongSitech", "思特专属", "1"), item("merchantCode", "思特能源", "M01"),
                        item("merchantCode", "星桩", "M02"), item("merchantCode", "电来", "M03"))),
                map("name", "充电方式", "list", List.of(item("chargeType", "快充", "1"), item("chargeType", "慢充", "0"))),
                map("name", "常用", "list", List.of(item("idle", "有空闲", "1"), item("appointment", "可预约", "1"))));
    }

    private static Map<String, Object> item(String code, String name, String val) {
        return map("code", code, "name", name, "val", val, "selected", 0);
    }

    private List<Map<String, Object>> simpleStations(Req req) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Station s : stations) {
            if (matches(s, req)) {
                list.add(map("c", s.code, "s", String.valueOf(s.belongSitech), "lat", String.valueOf(s.lat), "lng", String.valueOf(s.lng)));
            }
        }
        return list;
    }

    private boolean matches(Station s, Req req) {
        if ("1".equals(req.param("belongSitech")) && s.belongSitech != 1) {
            return false;
        }
        if (!empty(req.param("merchantCode")) && !List.of(req.param("merchantCode").split(",")).contains(s.merchantCode)) {
            return false;
        }
        if (!empty(req.param("chargeType")) && s.chargers.stream().noneMatch(c ->
                List.of(req.param("chargeType").split(",")).contains(c.fast ? "1" : "0"))) {
            return false;
        }
        if ("1".equals(req.param("idle")) && idle(s, true) + idle(s, false) == 0) {
            return false;
        }
        return !"1".equals(req.param("appointment")) || s.appointment;
    }

    private List<Map<String, Object>> searchStations(Req req) {
        String keyword = String.valueOf(req.param("keyword"));
        List<Station> found = new ArrayList<>();
        for (Station s : stations) {
            if (s.name.contains(keyword) || s.address.contains(keyword)) {
                found.add(s);
            }
        }
        double y = parseDouble(req.param("y")), x = parseDouble(req.param("x"));
        if (!Double.isNaN(x) && !Double.isNaN(y)) {
            found.sort(Comparator.comparingDouble(s -> meters(y, x, s.lat, s.lng)));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Station s : found) {
            Map<String, Object> json = stationJson(s, req);
            json.put("totalPile", count(s, true) + count(s, false));
            json.put("totalFree", idle(s, true) + idle(s, false));
            list.add(json);
        }
        return list;
    }

    private int count(Station s, boolean fast) {
        int n = 0;
        for (Charger c : s.chargers) {
            n += c.fast == fast ? c.portStatus.length : 0;
        }
        return n;
    }

    private int idle(Station s, boolean fast) {
        expireReservations();
        int n = 0;
        for (Charger c : s.chargers) {
            for (int status : c.portStatus) {
                n += c.fast == fast && status == 0 ? 1 : 0;
            }
        }
        return n;
    }

    /** One station in the shape of Detail.Data, Stations.Data and ChargersInfo.Station alike. */
    private Map<String, Object> stationJson(Station s, Req req) {
        double y = parseDouble(req.param("y")), x = parseDouble(req.param("x"));
        String distance = Double.isNaN(x) || Double.isNaN(y) ? "" : String.valueOf(Math.round(meters(y, x, s.lat, s.lng)));
        Map<String, Object> chargeRate = rate("1.20"), serviceRate = rate("0.80");
        List<Map<String, Object>> idleFee = List.of(map("timeSlot", "00:00-24:00", "fee", "2.00",
                "feeItem", map("chargeFee", "1.20", "serviceFee", "0.80")));
        return map("stationCode", s.code, "stationName", s.name, "address", s.address, "coordinateX", String.valueOf(s.lng),
                "coordinateY", String.valueOf(s.lat), "distance", distance, "belongSitech", s.belongSitech, "merchantCode", s.merchantCode,
                "merchantName", s.merchantName, "merchantType", s.belongSitech == 1 ? 1 : 2, "merchantLogo", "", "merchantHoverLogo", "",
                "provinceCode", "110000", "cityCode", "110100", "areaCode", "110105", "vipType", "", "stationType", 1, "stationStatus", 1,
                "openStart", "00:00", "openEnd", "24:00", "allowOpenFlag", 1, "autoControl", 0, "appointment", s.appointment ? 1 : 0,
                "idle", idle(s, true) + idle(s, false) > 0 ? 1 : 0,
                "directNumber", count(s, true), "alternateNumber", count(s, false),
                "directIdleNumber", idle(s, true), "alternateIdleNumber", idle(s, false),
                "chargeFee", "1.20", "serviceFee", "0.80", "chargeFeeAmount", "2.00", "standardDirectRate", 1, "standardAlternateRate", 1,
                "chargeFeeRate", chargeRate, "serviceFeeRate", serviceRate, "parkingFeePayModel", 0,
                "parkingFeeRate", map("model", 0, "singleRate", "0", "remark", "充电免停车费", "rateItems", List.of()),
                "reservationFeeRate", rate("5.00"), "directIdleReservationFee", "5.00", "alternateIdleReservationFee", "5.00",
                "directIdleFee", idleFee, "alternateIdleFee", idleFee);
    }

    private static Map<String, Object> rate(String single) {
        return map("model", 1, "singleRate", single, "remark", "", "rateItems",
                List.of(map("startTime", "00:00", "endTime", "24:00", "rate", Double.parseDouble(single))));
    }

    private Map<String, Object> chargersJson(Station s) {
        expireReservations();
        List<Map<String, Object>> direct = new ArrayList<>(), alternate = new ArrayList<>();
        for (Charger c : s.chargers) {
            List<Map<String, Object>> ports = new ArrayList<>();
            for (int i = 0; i < c.portStatus.length; i++) {
                ports.add(map("portNumber", String.valueOf(i + 1), "portStatus", c.portStatus[i], "qrCode", c.qrCodes[i]));
            }
            (c.fast ? direct : alternate).add(map("chargerCode", c.code, "serialNumber", c.serialNumber, "chargerType", c.fast ? 1 : 0,
                    "reserveCharge", s.appointment ? 1 : 0, "startCharge", 1, "autoStartCharge", 0, "chargerPorts", ports));
        }
        return map("direct", direct, "alternate", alternate);
    }

    /** Ends reservations whose time is up and frees their ports. */
    private synchronized void expireReservations() {
        long now = System.currentTimeMillis();
        reservations.values().removeIf(r -> {
            if (r.expires > now) {
                return false;
            }
            if (r.charger.portStatus[r.port] == 1) {
                r.charger.portStatus[r.port] = 0;
            }
            return true;
        });
    }

    private Reservation activeReservation(String vin) {
        expireReservations();
        return reservations.get(vin);
    }

    private synchronized Reply reserve(String vin, String qrCode) {
        if (activeReservation(vin) != null) {
            return Reply.fail(400, 13003001, "您已有一个预约");
        }
        for (Station s : stations) {
            for (Charger c : s.chargers) {
                for (int i = 0; i < c.qrCodes.length; i++) {
                    if (c.qrCodes[i].equals(qrCode)) {
                        if (!s.appointment || c.portStatus[i] != 0) {
                            return Reply.fail(400, 13003002, "该充电桩不可预约");
                        }
                        c.portStatus[i] = 1;
                        Reservation r = new Reservation("R" + System.currentTimeMillis() + nextId.getAndIncrement(), s, c, i,
                                System.currentTimeMillis() + RESERVATION_MILLIS);
                        reservations.put(vin, r);
                        return new Reply(200, map("code", 200, "message", "success", "reservationNumber", r.number,
                                "data", map("reservationNumber", r.number, "stationCode", s.code)));
                    }
                }
            }
        }
        return Reply.fail(400, 13003003, "充电桩不存在");
    }

    // ------------------------------------------------------------------ cars, users (read from the other areas)

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** CarRoutes keeps its cars private: read them as AccountRoutes does. */
    private static Map<String, CarRoutes.Car> cars() {
        CarRoutes area = BackendServer.area(CarRoutes.class);
        return area == null ? null : field(area, "cars");
    }

    private static boolean canUse(CarRoutes.Car car, String user) {
        return user.equals(car.ownerId) || user.equals(car.grantUserId);
    }

    private static boolean canUseControl(String controlId, String user) {
        Map<String, CarRoutes.Car> cars = cars();
        CarRoutes.Car car = cars == null ? null : cars.get(controlId);
        return car != null && canUse(car, user);
    }

    private static List<String> userVins(String user) {
        List<String> vins = new ArrayList<>();
        Map<String, CarRoutes.Car> cars = cars();
        if (cars != null) {
            for (CarRoutes.Car car : cars.values()) {
                if (canUse(car, user)) {
                    vins.add(car.vin);
                }
            }
        }
        return vins;
    }

    /** A user's public profile (nickName, avatarUrl) from the account area. */
    private static Map<String, Object> profile(String userId) {
        AccountRoutes account = BackendServer.area(AccountRoutes.class);
        if (account != null) {
            Map<String, AccountRoutes.User> users = field(account, "users");
            for (AccountRoutes.User user : users.values()) {
                if (user.userId.equals(userId)) {
                    return user.profile;
                }
            }
        }
        return map("nickName", userId, "avatarUrl", "");
    }

    // ------------------------------------------------------------------ trips

    private Reply setRecording(String user, boolean recording) {
        tripRecording.put(user, recording);
        return new Reply(200, map("code", 200, "message", recording ? "开启成功" : "关闭成功", "data", null));
    }

    /** The trips of the user's cars that started in [from, to], newest first. */
    private List<Map<String, Object>> tripList(String user, long from, long to) {
        List<String> vins = userVins(user);
        List<Trip> found = new ArrayList<>();
        for (Trip trip : trips.values()) {
            if (vins.contains(trip.vin) && trip.startTime >= from && trip.startTime <= to) {
                found.add(trip);
            }
        }
        found.sort(Comparator.comparingLong((Trip t) -> t.startTime).reversed());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Trip trip : found) {
            double km = 0;
            for (int i = 1; i < trip.positions.size(); i++) {
                double[] a = trip.positions.get(i - 1), b = trip.positions.get(i);
                km += meters(a[0], a[1], b[0], b[1]) / 1000;
            }
            double hours = Math.max(1, trip.endTime - trip.startTime) / 3600000.0;
            list.add(map("tripId", trip.tripId, "vin", trip.vin, "tripName", "", "startTime", trip.startTime, "endTime", trip.endTime,
                    "distance", String.valueOf(Math.round(km)), "averageSpeed", String.format("%.1f", km / hours),
                    "startOdometer", "0", "endOdometer", String.valueOf(Math.round(km)), "averagePowerConsumption", null,
                    "startAdress", trip.startAddress, "stopAdress", trip.stopAddress, "master", true, "isMaster", true));
        }
        return list;
    }

    // ------------------------------------------------------------------ nearby

    private Map<String, Point> latestPoints() {
        Map<String, Point> latest = new LinkedHashMap<>();
        for (Point p : points) {
            Point old = latest.get(p.userId);
            if (old == null || p.time >= old.time) {
                latest.put(p.userId, p);
            }
        }
        return latest;
    }

    /** Other visible users within km of (lat, lng): type 1 cars, 2 phones, anything else both. */
    private List<Map<String, Object>> nearbyUsers(String user, double lat, double lng, double km, int type) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return list;
        }
        double limit = (Double.isNaN(km) ? 5 : km) * 1000;
        if (type != 1) {
            for (Point p : latestPoints().values()) {
                addNearby(list, user, p.userId, meters(lat, lng, p.lat, p.lng), limit, 2);
            }
        }
        Map<String, CarRoutes.Car> cars = cars();
        if (type != 2 && cars != null) {
            for (CarRoutes.Car car : cars.values()) {
                if (car.lat != 0 || car.lng != 0) {
                    addNearby(list, user, car.ownerId, meters(lat, lng, car.lat, car.lng), limit, 1);
                }
            }
        }
        list.sort(Comparator.comparingDouble(m -> (double) m.get("distance")));
        return list;
    }

    private void addNearby(List<Map<String, Object>> list, String user, String other, double meters, double limit, int type) {
        if (other == null || other.equals(user) || "1".equals(invisible.get(other)) || meters > limit) {
            return;
        }
        Map<String, Object> profile = profile(other);
        list.add(map("userId", other, "nickName", profile.get("nickName"), "avatarUrl", profile.get("avatarUrl"),
                "distance", (double) Math.round(meters), "type", type));
    }

    /**
     * Users met on a trip: others whose uploaded positions in [beginTime, endTime] lie within
     * "distance" km of the trip's path (the car's trips in the window and the user's own uploads),
     * the closest meeting per user, one page at a time.
     */
    private Map<String, Object> tripFriends(String user, Req req) {
        long begin = parseLong(req.param("beginTime"), 0), end = parseLong(req.param("endTime"), Long.MAX_VALUE);
        double limit = (Double.isNaN(parseDouble(req.param("distance"))) ? 5 : parseDouble(req.param("distance"))) * 1000;
        List<double[]> path = new ArrayList<>();
        for (Trip trip : trips.values()) {
            if (trip.vin.equals(req.param("vin")) && trip.startTime <= end && trip.endTime >= begin) {
                path.addAll(trip.positions);
            }
        }
        for (Point p : points) {
            if (p.userId.equals(user) && p.time >= begin && p.time <= end) {
                path.add(new double[]{p.lat, p.lng});
            }
        }
        Map<String, Map<String, Object>> met = new LinkedHashMap<>();
        for (Point p : points) {
            if (p.userId.equals(user) || p.time < begin || p.time > end || "1".equals(invisible.get(p.userId))) {
                continue;
            }
            for (double[] at : path) {
                double meters = meters(at[0], at[1], p.lat, p.lng);
                Map<String, Object> old = met.get(p.userId);
                if (meters <= limit && (old == null || meters < (double) old.get("distance"))) {
                    Map<String, Object> profile = profile(p.userId);
                    Map<String, Object> street = nearestPlace(p.lat, p.lng);
                    met.put(p.userId, map("userId", p.userId, "nickName", profile.get("nickName"), "avatarUrl", profile.get("avatarUrl"),
                            "distance", (double) Math.round(meters), "time", p.time, "type", 2,
                            "street", street == null ? "" : street.get("name")));
                }
            }
        }
        List<Map<String, Object>> all = new ArrayList<>(met.values());
        int size = (int) Math.max(1, parseLong(req.param("pageSize"), 10));
        int page = (int) Math.max(1, parseLong(req.param("pageIndex"), 1));
        int from = Math.min(all.size(), (page - 1) * size);
        return map("pageIndex", page, "pageSize", size, "totalPage", (all.size() + size - 1) / size, "totalRecord", all.size(),
                "records", all.subList(from, Math.min(all.size(), from + size)));
    }

    // ------------------------------------------------------------------ service stations

    private List<Map<String, Object>> serviceStations(double lat, double lng, boolean nearestOnly) {
        boolean located = !Double.isNaN(lat) && !Double.isNaN(lng);
        List<Map<String, Object>> sorted = new ArrayList<>();
        for (Map<String, Object> dealer : dealers) {
            Map<String, Object> copy = new LinkedHashMap<>(dealer);
            double meters = located ? meters(lat, lng, Double.parseDouble((String) dealer.get("latitude")),
                    Double.parseDouble((String) dealer.get("longitude"))) : 0;
            copy.put("distanceStr", located ? String.format("%.1fkm", meters / 1000) : "");
            copy.put("meters", meters);
            sorted.add(copy);
        }
        sorted.sort(Comparator.comparingDouble(d -> (double) d.get("meters")));
        Map<String, Map<String, Object>> provinces = new LinkedHashMap<>();
        for (Map<String, Object> dealer : nearestOnly ? sorted.subList(0, 1) : sorted) {
            dealer.remove("meters");
            Map<String, Object> province = provinces.computeIfAbsent((String) dealer.get("provinceId"), id -> map("provinceId", id,
                    "provinceName", dealer.get("provinceName"), "serviceStationList", new ArrayList<Map<String, Object>>()));
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> list = (List<Map<String, Object>>) province.get("serviceStationList");
            list.add(dealer);
        }
        return new ArrayList<>(provinces.values());
    }

    // ------------------------------------------------------------------ helpers

    /** Great-circle distance in meters. */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String jsonString(Req req, String key) {
        return req.json.has(key) && !req.json.get(key).isJsonNull() ? req.json.get(key).getAsString() : req.param(key);
    }

    private static double parseDouble(String s) {
        try {
            return s == null || s.isEmpty() ? Double.NaN : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static long parseLong(String s, long fallback) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
