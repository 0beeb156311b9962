/*
 * Builds the charging, navigation and service-station requests. Most queries put coordinates,
 * keywords or a radius into an ApiRequest and hand it to sendRequest. Reporting, reservation and
 * destination calls go through postWithCallback, and object payloads are turned into a JSON body
 * by Gson. queryStationsByCondition converts the selected entries of several filter groups into
 * request parameters. fetchReservation reads the VIN from the CarInfoManager singleton at call
 * time.
 */
package app.api;

import com.google.gson.Gson;
import com.zalvolio.sitech.model.bean.Condition;
import com.zalvolio.sitech.model.bean.DestinationToCar;

import app.carcontrol.CarInfoManager;
import common.ResultCallback;
import common.StringUtils;
import request.ApiRequest;

import java.util.ArrayList;
import java.util.List;

public class ChargeApi extends BaseApi {

    /**
     * 获取车辆信息经纬度
     */
    public static void fetchVehiclePosition(ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest(buildSitechIdUrl("/vehicle/v4/control/home/stat"));
        requester.put("option", "position");

        sendRequest(requester, baseBribery);
    }

    /**
     * 查询充电站的充电桩信息
     */
    public static void fetchChargers(String stationID, String vehicleX, String vehicleY, ResultCallback baseBribery) {

        // stationID is appended to the path as is, and the vehicle coordinates are sent as x and
        // y.
        ApiRequest requester = new ApiRequest(buildHostUrl("/charge/v1/app/stations/chargers/" + stationID));
        requester.put("x", vehicleX);
        requester.put("y", vehicleY);

        sendRequest(requester, baseBribery);
    }

    /**
     * 获取充电站筛选条件
     */
    public static void fetchStationConditions(ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest(buildHostUrl("/charge/v2/app/stations/condition"));
        sendRequest(requester, baseBribery);
    }

    /**
     * 充电桩报错
     */
    public static void reportFaultInfo(String push_data, final ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest(buildHostUrl("/charge/v1/app/fault/info"));
        // push_data becomes the raw JSON body as given, and no form fields are added.
        requester.setJsonBody(push_data);

        postWithCallback(requester, baseBribery);
    }

    /**
     * 充电桩报错弹出message接口
     */
    public static void fetchFaultTypes(ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest(buildHostUrl("/charge/v1/app/fault/types"));
        sendRequest(requester, baseBribery);
    }

    /**
     * 充电-查询充电桩预约
     */
    public static void fetchReservation(ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest(buildHostUrl("/charge/v1/app/reservation/get"));
        // Any exception while reading the VIN is only printed, and the request is still posted
        // without a vin field.
        try {
            requester.put("vin", CarInfoManager.getInstance().getCarInfo().getVin());
        } catch (Exception e) {
            e.printStackTrace();
        }
        postWithCallback(requester, baseBribery);
    }

    /**
     *
     * 充电-充电桩预约　
     */
    public static void makeReservation(String stationId, String vehicleId, ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest(buildHostUrl("/charge/v1/app/reservation"));
        // stationId is sent under the qrCode key and vehicleId under vin.
        requester.put("qrCode", stationId);
        requester.put("vin", vehicleId);

        postWithCallback(requester, baseBribery);
    }

    /**
     * 目的地发送词车机
     */
    public static void sendDestinationToCar(DestinationToCar data, ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest(buildSitechIdUrl("/vehicle/v2/map/sendtocar"));
        // A null destination sends no body, but the request is still posted. Otherwise the object
        // is serialized with Gson.
        if (data != null) {
            String push_data = new Gson().toJson(data);
            requester.setJsonBody(push_data);
        }
        postWithCallback(requester, baseBribery);
    }

    /**
     * 获取维修站列表
     */
    public static void queryServiceStations(String x, String y, int serviceType, ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest(buildHostUrl("/dms/v1/queryServiceStation"));
        // "0".endsWith(x) is true when x is "0" or empty, so a zero coordinate goes out as an
        // empty string. For example, x "0" sends "", while x "116.4" is sent unchanged. A null x
        // throws NullPointerException.
        requester.put("longitude", ("0".endsWith(x) ? "" : x));
        requester.put("latitude", ("0".endsWith(y) ? "" : y));
        requester.put("dealerType", 2);
        // serviceType 0 maps to "home", and any other value, negatives included, maps to "more".
        requester.put("serviceType", serviceType == 0 ? "home" : "more");

        postWithCallback(requester, baseBribery);
    }

    /**
     * 获取 多个充电桩的信息
     */
    public static void fetchSimpleStations(String longitude, String latitude, int radius, ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest(buildHostUrl("/charge/v2/app/stations/simple"));
        requester.put("x", longitude);
        requester.put("y", latitude);
        // radius is turned into a String by concatenation, so 5000 becomes "5000".
        requester.put("radius", radius + "");

        sendRequest(requester, baseBribery);
    }

    /**
     * 充电桩按条件查询接口
     */
    public static void queryStationsByCondition(List<Condition.Data> conditions, ResultCallback baseBribery) {
        // This uses the same endpoint as fetchSimpleStations, but the parameters come from the
        // filter groups instead of coordinates.
        ApiRequest requester = new ApiRequest(buildHostUrl("/charge/v2/app/stations/simple"));

        // Any exception while walking the groups is printed and swallowed. Parameters put before
        // it stay, and the request is still sent.
        try {
            if (conditions != null) {
                for (int i = 0; i < conditions.size(); i++) {
                    Condition.Data condition = conditions.get(i);

                    // 查询常用运营商
                    if (("常用").equals(condition.getName()) || ("其他").equals(condition.getName())) {
                        for (int j = 0; j < condition.getList().size(); j++) {

                            Condition.Content content = condition.getList().get(j);

                            if (content.getSelected() == 1) {
                                requester.put(content.getCode(), "" + content.getVal());
                            }
                        }
                    } else if (("运营商").equals(condition.getName())) {
                        // 查询运营商
                        List<Condition.Content> operators = new ArrayList<>();
                        // The group list is copied, so removing the first item below does not
                        // change the caller's condition.
                        operators.addAll(conditions.get(i).getList());
                        String operation = "";
                        // 移除代表运营商的数据
                        if (operators.size() > 0) {

                            // 第一项为归属条件，选中时单独作为参数
                            Condition.Content firstContent = operators.get(0);

                            // The first item is sent alone only when its code matches the one
                            // checked here and it is selected. It is then removed either way, so
                            // it never enters the joined operator list.
                            if ("belongSitech".equals(firstContent.getCode()) && 1 == firstContent.getSelected())
                                requester.put(firstContent.getCode(), firstContent.getVal());

                            // 移除与电桩无关的数据
                            operators.remove(0);
                        }

                        // 电桩有关的数据
                        for (int index = 0; index < operators.size(); index++) {
                            // Selected values are joined with a trailing comma, so selected 15 and
                            // 16 give "15,16,". The key is the code of the first remaining item,
                            // and nothing is put when none is selected.
                            Condition.Content opData = operators.get(index);

                            // 15,16,
                            if (opData.getSelected() == 1)
                                operation += opData.getVal() + ",";
                        }

                        // 判断是否有选择的充电站
                        if (!StringUtils.isEmpty(operation))
                            requester.put(operators.get(0).getCode(), operation);
                    } else {

                        // Other groups use the same comma join, keyed by the code of the group's
                        // first item. An empty list or no selection adds nothing, so get(0) is
                        // never reached.
                        String val = "";

                        for (int j = 0; j < condition.getList().size(); j++) {
                            Condition.Content content = condition.getList().get(j);
                            // 15,16,
                            if (content.getSelected() == 1)
                                val += content.getVal() + ",";
                        }

                        if (!StringUtils.isEmpty(val))
                            requester.put(condition.getList().get(0).getCode(), val);
                    }

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        sendRequest(requester, baseBribery);
    }

    /**
     * 充电桩详情
     *
     * @param stationId   充电桩ID
     * @param vehicleX 车辆位置字段 x
     * @param vehicleY 车辆位置字段 y
     */
    public static void fetchStationDetail(String stationId, String vehicleX, String vehicleY, ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest(buildHostUrl("/charge/v1/app/stations/detail/" + stationId));
        requester.put("x", vehicleX);
        requester.put("y", vehicleY);

        sendRequest(requester, baseBribery);
    }

    /**
     * 充电站关键字 -> id
     */
    public static void searchStations(String name, String vehicleX, String vehicleY, int offset, ResultCallback baseBribery) {
        ApiRequest requester = new ApiRequest(buildHostUrl("/charge/v2/app/stations"));
        requester.put("keyword", name);
        requester.put("x", vehicleX);
        requester.put("y", vehicleY);
        requester.put("radius", offset + "");

        sendRequest(requester, baseBribery);
    }

    /**
     * 上报导航目的地
     */
    public static void reportStationStatistic(DestinationToCar data, ResultCallback baseBribery) {
        // This has the same null handling as sendDestinationToCar: without data, the request is
        // posted with no body.
        ApiRequest requester = new ApiRequest(buildSitechIdUrl("/charge/v1/app/stations/statistic"));
        if (data != null) {
            String push_data = new Gson().toJson(data);
            requester.setJsonBody(push_data);
        }
        postWithCallback(requester, baseBribery);
    }
}
