/*
 * Collects the fields of a new forum activity into one shared BBSActCreatBean and publishes it.
 * Some view calls write straight into the bean. Others open child screens pre-filled from it: the
 * introduction editor, the time picker and the sign-up settings. Results arrive back through
 * setIntroduction, onRequestSuccess, onSubmitSuccess and onRequestFailed, which store them and
 * update the view. loadAreas and submitFilter fetch activity classes and area data from the
 * server. isFilterEmpty checks the required fields, and refreshLabels validates the sign-up end
 * time before posting the bean with ForumApi.publishActivity.
 */
package com.zalvolio.sitech.presenter;

import android.content.Context;
import android.os.Bundle;

import com.luck.picture.lib.entity.LocalMedia;
import com.zalvolio.sitech.model.bean.ActivityType;
import com.zalvolio.sitech.model.bean.ActivityTypeLabel;
import com.zalvolio.sitech.model.bean.AreaInfo;
import com.zalvolio.sitech.model.bean.act.ActDetailInfoList;
import com.zalvolio.sitech.model.bean.act.actbean.BBSActCreatBean;
import com.zalvolio.sitech.module.bbs.ActIntroductionActivity;
import com.zalvolio.sitech.module.bbs.ActSetTime;
import com.zalvolio.sitech.module.bbs.ActSignSetActivity;
import com.zalvolio.sitech.module.bbs.ActTypeList;
import com.zalvolio.sitech.module.bbs.ActivityContract;
import com.zalvolio.sitech.module.bbs.NewBBSActivityPublish;
import com.zalvolio.sitech.util.DateUtils;
import com.zalvolio.sitech.util.GsonUtils;

import app.api.ForumApi;
import app.api.MainApi;

import java.util.ArrayList;
import java.util.HashMap;

import app.http.HttpResult;

import common.ResultCallback;
import common.StringUtils;

public class INewBBSActivityPresenterImpl extends BasePresenter<ActivityContract.ActivityView>
        implements ActivityContract.ActivityPresenter {

    /**
     * Single draft that every setter writes into and that refreshLabels sends. It lives as long as
     * the presenter, so values survive round trips through child screens.
     */
    private BBSActCreatBean activityBean = new BBSActCreatBean();
    private Context context;

    public static final int REQUEST_CODE_LOCATION = 5001;
    public static final int REQUEST_CODE_ACTIVITY_TYPE = 5002;
    public static final String KEY_ADDRESS_CITY = "addressCity";
    public static final String KEY_ADDRESS_CITY_DESC = "addressCityDesc";

    public INewBBSActivityPresenterImpl(Context context) {
        this.context = context;
    }


    @Override
    public void setIntroduction(Object object) {
        //展示活动简介
        ArrayList<ActDetailInfoList> detailInfoLists = (ArrayList<ActDetailInfoList>) object;
        activityBean.setDetailInfoList(detailInfoLists);
        String summary = "";
        // The summary comes from the first item that has either text or a non-null file list,
        // whichever it meets first. For example, with [image-only item, text item] the loop stops
        // at index 0 and shows the picture placeholder. An empty list leaves the summary as "".
        for (int i = 0; i < detailInfoLists.size(); i++) {
            if (StringUtils.isNotEmpty(detailInfoLists.get(i).getDetailStr())) {
                summary = detailInfoLists.get(i).getDetailStr();
                break;
            } else if (detailInfoLists.get(i).getFileList() != null) {
                summary = " [图片]";
                break;
            }
        }

        getView().showActivityType(summary);
    }

    @Override
    public void selectAreaRange(AreaInfo.Data prov, AreaInfo.Data city) {
        // Both prov and city must be non-null, and both the id and the display name are kept for
        // each.
        activityBean.setActivityCity(city.getAreaId());
        activityBean.setActivityCityName(city.getAreaName());

        activityBean.setActivityProvince(prov.getAreaId());
        activityBean.setActivityProvinceName(prov.getAreaName());
    }

    @Override
    public void setArea(String area) {
        // Null or empty input is ignored, so an earlier organizers value is kept.
        if(StringUtils.isNotEmpty(area)){
            activityBean.setActivityOrganizers(area);
        }

    }

    @Override
    public void selectActivityType(ActivityType.Data.Type type) {
        // Only the class id is stored, not the type object.
        activityBean.setActivityClass(type.getClassId());
    }

    @Override
    public void selectLabel(ActivityTypeLabel.Data.Label label) {
        // Only the label id is stored.
        activityBean.setActivityLabel(label.getLabelId());
    }

    @Override
    public void loadCities(String data) {
        // There is no empty check here, so an empty string overwrites the earlier message detail,
        // which isFilterEmpty then rejects.
        activityBean.setMessageDetailInfo(data);
        getView().showAreaTitle(data);
    }

    @Override
    public void setCity(String city) {
        // The value is stored as the activity theme, one of the fields isFilterEmpty requires.
        activityBean.setActivityTheme(city);
        getView().showDistrict(city);
    }

    @Override
    public void loadActivityTypes() {

        Bundle bundle = new Bundle();
        // The "data" key is left out when no introduction exists yet, so the editor opens empty.
        // Otherwise it receives the current list to continue editing.
        if (activityBean.getDetailInfoList() != null) {
            bundle.putSerializable("data", activityBean.getDetailInfoList());
        }
        getView().startActivityForResult(ActIntroductionActivity.class, bundle, NewBBSActivityPublish.REQUEST_INTRODUCTION);
    }

    @Override
    public void loadDistricts(String district) {
        // Empty input is ignored and keeps the earlier mobile value.
        if (StringUtils.isNotEmpty(district)) {
            activityBean.setActivityMobile(district);
        }
    }

    @Override
    public void loadLabels() {
        Bundle bundle = new Bundle();
        // The picker is seeded with the bean's current begin and end times.
        bundle.putLong("begin", activityBean.getActivityBeginTime());
        bundle.putLong("end", activityBean.getActivityEndTime());
        getView().startActivityForResult(ActSetTime.class, bundle, NewBBSActivityPublish.REQUEST_TIME);
    }

    @Override
    public void loadAreas() {//加载活动类型

        getView().setLoadingVisible(true);

        ForumApi.getActivityClasses(new ResultCallback() {
            @Override
            public void onFailure(Object object) {
                // The loading indicator is hidden on both the failure and success paths before
                // anything else happens.
                getView().setLoadingVisible(false);
                super.onFailure(object);
            }

            @Override
            public void onSuccess(Object object) {
                getView().setLoadingVisible(false);
                // A missing, non-HttpResult or unparsable response ends silently and opens no
                // screen.
                if (object == null || !(object instanceof HttpResult)) {
                    return;
                }
                HttpResult result = (HttpResult) object;
                ActivityType bean = GsonUtils.fromJson(result.getResponseText(), ActivityType.class);
                if (bean == null || bean.getData() == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                // The whole parsed ActivityType goes to ActTypeList under "l1_data".
                bundle.putSerializable("l1_data", bean);
                getView().startActivityForResult(ActTypeList.class, bundle, NewBBSActivityPublish.REQUEST_ACTIVITY_TYPE);

            }
        });

    }

    @Override
    public void submitFilter(final HashMap<String, String> filter, final int index) {

        getView().setLoadingVisible(true);
        // filter and index are handed back unchanged to showFilterResult, so the view can match
        // the data to the request it made.
        MainApi.getAreaInfo(filter, new ResultCallback() {
            @Override
            public void onFailure(Object object) {
                super.onFailure(object);
                getView().setLoadingVisible(false);
                getView().showToast5("获取地理位置失败");
            }

            @Override
            public void onSuccess(Object object) {
                if (object instanceof HttpResult) {
                    getView().setLoadingVisible(false);
                    HttpResult result = (HttpResult) object;
                    // A non-200 code shows no toast and no result.
                    if (result.getCode() == 200) {
                        AreaInfo info = GsonUtils.fromJson(result.getResponseText(), AreaInfo.class);
                        if (info == null) {
                            getView().showToast5("获取地理位置失败");
                            return;
                        }
                        getView().showFilterResult(filter, index, info.getData());
                    }
                }


            }
        });

    }

    // true once every required field of the activity has been filled in
    @Override
    public boolean isFilterEmpty() {
        // The required fields are the cover, message detail, latitude, longitude, city id,
        // province name, field, theme and a non-empty detail list. Class, label, times, organizers
        // and mobile are not checked.
        if (activityBean != null &&
                !StringUtils.isEmpty(activityBean.getActivityCover()) &&
                !StringUtils.isEmpty(activityBean.getMessageDetailInfo()) &&
                !StringUtils.isEmpty(activityBean.getActivityLatitude()) &&
                !StringUtils.isEmpty(activityBean.getActivityLongitude()) &&
                !StringUtils.isEmpty(activityBean.getActivityCity()) &&
                !StringUtils.isEmpty(activityBean.getActivityProvinceName()) &&
                !StringUtils.isEmpty(activityBean.getActivityField()) &&
                !StringUtils.isEmpty(activityBean.getActivityTheme()) &&
                activityBean.getDetailInfoList() != null && activityBean.getDetailInfoList().size() != 0
        ) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void showError(Object object) {
        // The argument must be a LocalMedia, and its real path becomes the cover.
        LocalMedia media = (LocalMedia) object;
        activityBean.setActivityCover(media.getRealPath());
    }

    @Override
    public void refreshLabels() {

        // Publishing is blocked only when the begin time is strictly before the sign-up end. For
        // example, begin 1000 and sign end 2000 gives the toast and no request, while equal values
        // pass.
        if (activityBean.getActivityBeginTime() < activityBean.getActivitySignEndTime()) {
            getView().showToast5("活动报名结束时间要早于活动开始时间");

        } else {
            getView().setLoadingVisible(true);
            ForumApi.publishActivity(context, activityBean, new ResultCallback() {
                @Override
                public void onFailure(Object object) {
                    super.onFailure(object);
                    getView().setLoadingVisible(false);
                    getView().showToast5("创建活动失败");
                }

                @Override
                public void onSuccess(Object object) {
                    getView().setLoadingVisible(false);
                    // This cast assumes every success object is an HttpResult.
                    HttpResult result = (HttpResult) object;
                    if (result.getCode() == 200) {
                        // On a 200 response, data.status decides the outcome. Status 2 shows the
                        // server's message. Any other status shows the pending-review toast and
                        // calls showLoading. A missing data object or status counts as a failure.
                        if (result.getResponseJson().optJSONObject("data") != null && result.getResponseJson().optJSONObject("data").has("status")) {
                            if (result.getResponseJson().optJSONObject("data").optInt("status") == 2) {
                                getView().showToast5(result.getResponseJson().optJSONObject("data").optString("message"));
                            } else {
                                getView().showToast5("创建成功，请等待审核");
                                getView().showLoading();
                            }
                        } else {
                            getView().showToast5("创建活动失败");
                        }

                    } else if (result.getCode() == 400) {
                        String msg = result.getResponseJson().optString("message");
                        getView().showToast5(msg);
                    }
                }
            });
        }
    }

    @Override
    public void setKeyword(String keyword) {
        // Empty input is ignored and keeps the earlier value.
        if (StringUtils.isNotEmpty(keyword)) {
            activityBean.setActivityPerInfo(keyword);
        }
    }

    @Override
    public void onRequestSuccess(Object request) {
        Bundle bundle = (Bundle) request;
        // Bundle.getLong returns 0 for a missing key, so an empty result stores 0 for both times.
        long begin = bundle.getLong("begin");
        long end = bundle.getLong("end");
        activityBean.setActivityBeginTime(begin);
        activityBean.setActivityEndTime(end);
        getView().showLabelName(DateUtils.formatDate(begin) + " - " + DateUtils.formatDate(end));

    }

    @Override
    public void resetFilter() {
        Bundle bundle = new Bundle();
        // The sign-up screen is seeded with the current flag, maximum and window, so reopening it
        // shows the earlier choices.
        bundle.putInt("is_sign", activityBean.getIsSign());
        bundle.putInt("max", activityBean.getActivitySignMax());
        bundle.putLong("begin", activityBean.getActivitySignBeginTime());
        bundle.putLong("end", activityBean.getActivitySignEndTime());
        getView().startActivityForResult(ActSignSetActivity.class, bundle, NewBBSActivityPublish.REQUEST_SIGN);

    }

    @Override
    public void onRequestFailed(Object object) {
        Bundle bundle = (Bundle) object;
        // Latitude, longitude and field come from "la", "lo" and "name". All three are required by
        // isFilterEmpty.
        activityBean.setActivityLatitude(bundle.getString("la"));
        activityBean.setActivityLongitude(bundle.getString("lo"));
        activityBean.setActivityField(bundle.getString("name"));
        getView().showMessage(bundle.getString("name"));
    }

    @Override
    public void onSubmitSuccess(Object object) {
        Bundle bundle = (Bundle) object;
        // A missing key reads as 0, which takes the not-allowed branch.
        int isSign = bundle.getInt("is_sign");

        activityBean.setIsSign(isSign);
        // Times and max are copied only when is_sign is 1. Otherwise the sign-up times are cleared
        // so that refreshLabels does not compare a stale sign end time.
        if (isSign == 1) {
            activityBean.setActivitySignBeginTime(bundle.getLong("begin"));
            activityBean.setActivitySignEndTime(bundle.getLong("end"));
            activityBean.setActivitySignMax(bundle.getInt("max"));
            getView().showLabel("允许");
        } else {
            // The maximum is not reset here and keeps its earlier value.
            activityBean.setActivitySignBeginTime(0);
            activityBean.setActivitySignEndTime(0);
            getView().showLabel("不允许");
        }
    }
}
