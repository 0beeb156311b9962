/*
 * Loads the trip records of one vehicle by VIN through VehicleLocationApi and passes them to the
 * view. After queryTrip turns the loading indicator on, the callback does one of three things:
 * pass the parsed trips, pass null to clear them, or leave the view as it was. Success is decided
 * by the HTTP code from HttpResult, not by the body.
 */
package com.zalvolio.sitech.presenter;

import cn.talririx.library.common.base.XTBaseApplication;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.NearbyTrip;
import com.zalvolio.sitech.module.nearby.NearbyContract;
import com.zalvolio.sitech.util.GsonUtils;

import app.api.VehicleLocationApi;

import app.http.HttpResult;

import common.ResultCallback;

import common.StringUtils;

/**
 * Presenter that fetches the trip list for one vehicle and hands it to NearbyContract.View2. Every
 * callback path clears the loading indicator that queryTrip turns on.
 */
public class NearbyTripPresenter extends BasePresenter<NearbyContract.View2> implements NearbyContract.Presenter {

    String sampleTripJson = "{\"code\":\"200\",\"message\":\"\",\"data\":[{\"tripId\":\"LFP1C1PC1J1D1114215665426570001566544307000\",\"vin\":\"LFP1C1PC1J1D11142\",\"tripName\":\"\",\"startOdometer\":\"5641\",\"distance\":\"8\",\"endOdometer\":\"5649\",\"startTime\":1566542657000,\"endTime\":1566544307000,\"averageSpeed\":\"17.5\",\"averagePowerConsumption\":null,\"startAdress\":\"北京市,北京市,朝阳区\",\"stopAdress\":\"北京市,北京市,朝阳区\",\"master\":true},{\"tripId\":\"LFP1C1PC1J1D1114215664496640001566451624000\",\"vin\":\"LFP1C1PC1J1D11142\",\"tripName\":\"\",\"startOdometer\":\"5632\",\"distance\":\"9\",\"endOdometer\":\"5641\",\"startTime\":1566449664000,\"endTime\":1566451624000,\"averageSpeed\":\"16.5\",\"averagePowerConsumption\":null,\"startAdress\":\"北京市,北京市,朝阳区\",\"stopAdress\":\"北京市,北京市,朝阳区\",\"master\":true},{\"tripId\":\"LFP1C1PC1J1D1114215658621670001565862659000\",\"vin\":\"LFP1C1PC1J1D11142\",\"tripName\":\"\",\"startOdometer\":\"5630\",\"distance\":\"1\",\"endOdometer\":\"5631\",\"startTime\":1565862167000,\"endTime\":1565862659000,\"averageSpeed\":\"7.3\",\"averagePowerConsumption\":null,\"startAdress\":\"北京市,北京市,朝阳区\",\"stopAdress\":\"北京市,北京市,朝阳区\",\"master\":true},{\"tripId\":\"LFP1C1PC1J1D1114215658581300001565859453000\",\"vin\":\"LFP1C1PC1J1D11142\",\"tripName\":\"\",\"startOdometer\":\"5620\",\"distance\":\"10\",\"endOdometer\":\"5630\",\"startTime\":1565858130000,\"endTime\":1565859453000,\"averageSpeed\":\"27.2\",\"averagePowerConsumption\":null,\"startAdress\":\"北京市,北京市,朝阳区\",\"stopAdress\":\"北京市,北京市,朝阳区\",\"master\":true},{\"tripId\":\"LFP1C1PC1J1D1114215658523370001565853789000\",\"vin\":\"LFP1C1PC1J1D11142\",\"tripName\":\"\",\"startOdometer\":\"5610\",\"distance\":\"9\",\"endOdometer\":\"5619\",\"startTime\":1565852337000,\"endTime\":1565853789000,\"averageSpeed\":\"22.3\",\"averagePowerConsumption\":null,\"startAdress\":\"北京市,北京市,朝阳区\",\"stopAdress\":\"北京市,北京市,朝阳区\",\"master\":true},{\"tripId\":\"LFP1C1PC1J1D1114215656655240001565666211000\",\"vin\":\"LFP1C1PC1J1D11142\",\"tripName\":\"\",\"startOdometer\":\"5599\",\"distance\":\"1\",\"endOdometer\":\"5600\",\"startTime\":1565665524000,\"endTime\":1565666211000,\"averageSpeed\":\"5.2\",\"averagePowerConsumption\":null,\"startAdress\":\"北京市,北京市,朝阳区\",\"stopAdress\":\"北京市,北京市,朝阳区\",\"master\":true},{\"tripId\":\"LFP1C1PC1J1D1114215655857360001565586050000\",\"vin\":\"LFP1C1PC1J1D11142\",\"tripName\":\"\",\"startOdometer\":\"5598\",\"distance\":\"1\",\"endOdometer\":\"5599\",\"startTime\":1565585736000,\"endTime\":1565586050000,\"averageSpeed\":\"11.5\",\"averagePowerConsumption\":null,\"startAdress\":\"北京市,北京市,朝阳区\",\"stopAdress\":\"北京市,北京市,朝阳区\",\"master\":true},{\"tripId\":\"LFP1C1PC1J1D1114215655836520001565583913000\",\"vin\":\"LFP1C1PC1J1D11142\",\"tripName\":\"\",\"startOdometer\":\"5597\",\"distance\":\"1\",\"endOdometer\":\"5598\",\"startTime\":1565583652000,\"endTime\":1565583913000,\"averageSpeed\":\"13.8\",\"averagePowerConsumption\":null,\"startAdress\":\"北京市,北京市,朝阳区\",\"stopAdress\":\"北京市,北京市,朝阳区\",\"master\":true},{\"tripId\":\"LFP1C1PC1J1D1114215654227570001565423175000\",\"vin\":\"LFP1C1PC1J1D11142\",\"tripName\":\"\",\"startOdometer\":\"5595\",\"distance\":\"2\",\"endOdometer\":\"5597\",\"startTime\":1565422757000,\"endTime\":1565423175000,\"averageSpeed\":\"17.2\",\"averagePowerConsumption\":null,\"startAdress\":\"北京市,北京市,朝阳区\",\"stopAdress\":\"北京市,北京市,朝阳区\",\"master\":true},{\"tripId\":\"LFP1C1PC1J1D1114215654214630001565421973000\",\"vin\":\"LFP1C1PC1J1D11142\",\"tripName\":\"\",\"startOdometer\":\"5594\",\"distance\":\"1\",\"endOdometer\":\"5595\",\"startTime\":1565421463000,\"endTime\":1565421973000,\"averageSpeed\":\"7.1\",\"averagePowerConsumption\":null,\"startAdress\":\"北京市,北京市,朝阳区\",\"stopAdress\":\"北京市,北京市,朝阳区\",\"master\":true},{\"tripId\":\"LFP1C1PC1J1D1114215653481650001565349179000\",\"vin\":\"LFP1C1PC1J1D11142\",\"tripName\":\"\",\"startOdometer\":\"5592\",\"distance\":\"2\",\"endOdometer\":\"5594\",\"startTime\":1565348165000,\"endTime\":1565349179000,\"averageSpeed\":\"7.1\",\"averagePowerConsumption\":null,\"startAdress\":\"北京市,北京市,朝阳区\",\"stopAdress\":\"北京市,北京市,朝阳区\",\"master\":true},{\"tripId\":\"LFP1C1PC1J1D\n2019-08-30 10:30:37.822 32759-2045/com.zalvolio.sitech D/OkHttp: 237180001565324206000\",\"vin\":\"LFP1C1PC1J1D11142\",\"tripName\":\"\",\"startOdometer\":\"5589\",\"distance\":\"2\",\"endOdometer\":\"5591\",\"startTime\":1565323718000,\"endTime\":1565324206000,\"averageSpeed\":\"14.8\",\"averagePowerConsumption\":null,\"startAdress\":\"北京市,北京市,朝阳区\",\"stopAdress\":\"北京市,北京市,朝阳区\",\"master\":true}]}";

    /**
     * vin is sent exactly as given, with no check for null or empty.
     */
    @Override
    public void queryTrip(String vin) {
        getView().setLoadingVisible(true);
        // The anonymous callback calls getView() when the reply arrives, not when queryTrip runs.
        VehicleLocationApi.getTripMap(vin, new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                // The view receives null before the indicator is hidden and the network_error1
                // toast is shown, so a failed request clears any trips shown earlier.
                getView().onTripLoaded(null);
                getView().setLoadingVisible(false);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object obj) {
                // Hidden before any parsing, so every success path below ends with the indicator
                // off, including a reply that is not an HttpResult.
                getView().setLoadingVisible(false);
                if (obj instanceof HttpResult) {
                    HttpResult result = (HttpResult) obj;
                    // Parsed whatever the code is. On 200 the result goes to the view even if
                    // parsing gave null.
                    NearbyTrip tripInfo = GsonUtils.fromJson(result.getResponseText(), NearbyTrip.class);
                    if (result.getCode() == 200) {
                        getView().onTripLoaded(tripInfo);
                    } else {
                        // A non-200 reply clears the trips and toasts the server message only when
                        // the body parses and carries a message. Otherwise the view keeps its
                        // earlier trips and gets no notice.
                        if (tripInfo != null && !StringUtils.isEmpty(tripInfo.getMessage())) {
                            getView().onTripLoaded(null);
                            getView().showToast5(tripInfo.getMessage());
                        }
                    }
                }
            }
        });
    }
}
