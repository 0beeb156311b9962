/*
 * Talks to VehicleLocationApi for the nearby-people feature. NearbyPresenter uploads the device
 * position and fetches current locations around a point for its view. The nested
 * TripFriendPresenterImpl fetches a page of historical locations for another view. Each fetch
 * parses the reply body with GsonUtils before looking at the HTTP code, so one parsed object is
 * the data on a 200 reply and the source of the error message otherwise.
 */
package com.zalvolio.sitech.presenter;

import cn.talririx.library.common.base.XTBaseApplication;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.NearbyCurrent;
import com.zalvolio.sitech.model.bean.NearbyCurrentv3;
import com.zalvolio.sitech.module.nearby.NearbyCurrentContract;
import com.zalvolio.sitech.module.nearby.TripFriendContract;
import com.zalvolio.sitech.util.GsonUtils;

import app.api.VehicleLocationApi;

import app.http.HttpResult;

import common.ResultCallback;

import common.StringUtils;

public class NearbyPresenter extends BasePresenter<NearbyCurrentContract.NearbyCurrentView> implements NearbyCurrentContract.NearbyCurrentPresenter {

    /**
     * Sends latitude, longitude and userId to the upload endpoint; the reply does not reach the
     * view.
     */
    @Override
    public void loadNearbyCurrent(double latitude, double longitude, String userId) {
        VehicleLocationApi.uploadLocation(latitude, longitude, userId, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object instanceof HttpResult) {

                }
            }

            @Override
            public void onFailure(Object o) {

            }
        });
    }

    /**
     * distance and type are forwarded to getCurrentLocations unchanged, with no range checks here.
     */
    @Override
    public void loadNearbyPage(double latitude, double longitude, int distance, int type) {
        // Both callbacks hide the indicator first, so it clears on every reply, including ones
        // that are not HttpResult.
        getView().setLoadingVisible(true);
        VehicleLocationApi.getCurrentLocations(latitude, longitude, distance, type, new ResultCallback() {
            @Override
            public void onFailure(Object o) {
                // On failure the view gets no new data, only a generic network-error toast.
                getView().setLoadingVisible(false);
                getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(Object object) {
                getView().setLoadingVisible(false);

                // Any other result type is ignored once the loading state has been cleared.
                if (object instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) object;
                    NearbyCurrent nearBean = null;
                    // Parsed before the code check so the error branch can read the server message
                    // from the same object.
                    nearBean = GsonUtils.fromJson(httpResult.getResponseText(), NearbyCurrent.class);

                    if (httpResult.getCode() == 200) {
                        // No null check is made on this path, so onNearbyCurrentLoaded receives
                        // whatever fromJson returned for the body.
                        getView().onNearbyCurrentLoaded(nearBean);
                    } else {
                        // Errors with no parsed body or an empty message show nothing beyond the
                        // cleared loading state.
                        if (nearBean != null && !StringUtils.isEmpty(nearBean.getMessage())) {
                            getView().showToast5(nearBean.getMessage());
                        }
                    }
                }
            }
        });
    }

    /**
     * 附近 Presenter: the users met on a trip (TripFriendActivity).
     */
    public static class TripFriendPresenterImpl extends BasePresenter<TripFriendContract.TripFriendView> implements TripFriendContract.TripFriendPresenter {
        /**
         * Starts at 1; the page actually requested is the pageIndex argument of loadTripFriends.
         */
        private int currentPage = 1;

        /**
         * Forwards all seven filters to getHistoryLocations as given and shows no loading state.
         * pageIndex is captured by the callback and returned with the data, so a reply for page 2
         * calls onTripFriendsLoaded(data, 2).
         */
        @Override
        public void loadTripFriends(int distance, String beginTime, String endTime, String userId, int type, String vin, int pageIndex) {
            VehicleLocationApi.getHistoryLocations(distance, beginTime, endTime, userId, type, vin, pageIndex, new ResultCallback() {
                @Override
                public void onSuccess(Object successObj) {
                    // Non-HttpResult results are dropped without any view call.
                    if (successObj instanceof HttpResult) {
                        HttpResult result = (HttpResult) successObj;
                        // Parsed as NearbyCurrentv3, a different bean from the NearbyCurrent used
                        // by loadNearbyPage, before the code is checked.
                        NearbyCurrentv3 data = GsonUtils.fromJson(result.getResponseText(), NearbyCurrentv3.class);
                        if (result.getCode() == 200) {
                            // On 200 the parsed bean goes to the view as is, even if parsing gave
                            // null.
                            withView(view -> view.onTripFriendsLoaded(data,pageIndex));
                        } else {
                            // A non-200 reply shows the server message only when the body parsed
                            // and the message is non-empty.
                            if (data != null && !StringUtils.isEmpty(data.getMessage())) {
                                withView(view -> view.showToast5(data.getMessage()));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Object failObj) {
                    // Every transport failure shows the same generic network-error string,
                    // whatever the cause.
                    getView().showToast5(XTBaseApplication.getInstance().getString(R.string.network_error1));
                }
            });

        }

        /**
         * Holds a JSON text shaped like a trip-friend reply: "code" as the string "200", an empty
         * "message", and a "data" object. That object has paging counters (pageIndex 1, pageSize
         * 10, totalPage 1, totalRecord 1) and a "records" array of ten identical entries with
         * userId, nickName, distance, avatarUrl, time, type and street.
         */
        String sampleResponse = "{\n" +
                "    \"code\": \"200\",\n" +
                "    \"message\": \"\",\n" +
                "    \"data\": {\n" +
                "        \"pageIndex\": 1,\n" +
                "        \"pageSize\": 10,\n" +
                "        \"totalPage\": 1,\n" +
                "        \"totalRecord\": 1,\n" +
                "        \"records\": [\n" +
                "            {\n" +
                "                \"userId\": 100000000001,\n" +
                "                \"nickName\": \"demo\",\n" +
                "                \"distance\": 0,\n" +
                "                \"avatarUrl\": \"https://cdn.example/http://qzapp.qlogo.cn/qzapp/YOUR_APP_ID/USER_OPENID/100\",\n" +
                "                \"time\": 1565586036000,\n" +
                "                \"type\": 1,\n" +
                "                \"street\": \"示例路1号\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"userId\": 100000000001,\n" +
                "                \"nickName\": \"demo\",\n" +
                "                \"distance\": 0,\n" +
                "                \"avatarUrl\": \"https://cdn.example/http://qzapp.qlogo.cn/qzapp/YOUR_APP_ID/USER_OPENID/100\",\n" +
                "                \"time\": 1565586036000,\n" +
                "                \"type\": 1,\n" +
                "                \"street\": \"示例路1号\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"userId\": 100000000001,\n" +
                "                \"nickName\": \"demo\",\n" +
                "                \"distance\": 0,\n" +
                "                \"avatarUrl\": \"https://cdn.example/http://qzapp.qlogo.cn/qzapp/YOUR_APP_ID/USER_OPENID/100\",\n" +
                "                \"time\": 1565586036000,\n" +
                "                \"type\": 1,\n" +
                "                \"street\": \"示例路1号\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"userId\": 100000000001,\n" +
                "                \"nickName\": \"demo\",\n" +
                "                \"distance\": 0,\n" +
                "                \"avatarUrl\": \"https://cdn.example/http://qzapp.qlogo.cn/qzapp/YOUR_APP_ID/USER_OPENID/100\",\n" +
                "                \"time\": 1565586036000,\n" +
                "                \"type\": 1,\n" +
                "                \"street\": \"示例路1号\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"userId\": 100000000001,\n" +
                "                \"nickName\": \"demo\",\n" +
                "                \"distance\": 0,\n" +
                "                \"avatarUrl\": \"https://cdn.example/http://qzapp.qlogo.cn/qzapp/YOUR_APP_ID/USER_OPENID/100\",\n" +
                "                \"time\": 1565586036000,\n" +
                "                \"type\": 1,\n" +
                "                \"street\": \"示例路1号\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"userId\": 100000000001,\n" +
                "                \"nickName\": \"demo\",\n" +
                "                \"distance\": 0,\n" +
                "                \"avatarUrl\": \"https://cdn.example/http://qzapp.qlogo.cn/qzapp/YOUR_APP_ID/USER_OPENID/100\",\n" +
                "                \"time\": 1565586036000,\n" +
                "                \"type\": 1,\n" +
                "                \"street\": \"示例路1号\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"userId\": 100000000001,\n" +
                "                \"nickName\": \"demo\",\n" +
                "                \"distance\": 0,\n" +
                "                \"avatarUrl\": \"https://cdn.example/http://qzapp.qlogo.cn/qzapp/YOUR_APP_ID/USER_OPENID/100\",\n" +
                "                \"time\": 1565586036000,\n" +
                "                \"type\": 1,\n" +
                "                \"street\": \"示例路1号\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"userId\": 100000000001,\n" +
                "                \"nickName\": \"demo\",\n" +
                "                \"distance\": 0,\n" +
                "                \"avatarUrl\": \"https://cdn.example/http://qzapp.qlogo.cn/qzapp/YOUR_APP_ID/USER_OPENID/100\",\n" +
                "                \"time\": 1565586036000,\n" +
                "                \"type\": 1,\n" +
                "                \"street\": \"示例路1号\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"userId\": 100000000001,\n" +
                "                \"nickName\": \"demo\",\n" +
                "                \"distance\": 0,\n" +
                "                \"avatarUrl\": \"https://cdn.example/http://qzapp.qlogo.cn/qzapp/YOUR_APP_ID/USER_OPENID/100\",\n" +
                "                \"time\": 1565586036000,\n" +
                "                \"type\": 1,\n" +
                "                \"street\": \"示例路1号\"\n" +
                "            },\n" +
                "            {\n" +
                "                \"userId\": 100000000001,\n" +
                "                \"nickName\": \"demo\",\n" +
                "                \"distance\": 0,\n" +
                "                \"avatarUrl\": \"https://cdn.example/http://qzapp.qlogo.cn/qzapp/YOUR_APP_ID/USER_OPENID/100\",\n" +
                "                \"time\": 1565586036000,\n" +
                "                \"type\": 1,\n" +
                "                \"street\": \"示例路1号\"\n" +
                "            }\n" +
                "        ]\n" +
                "    }\n" +
                "}";

    }
}
