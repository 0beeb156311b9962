/*
 * Shows and edits the signed-in user's profile: avatar, nickname, introduction, gender, birthday,
 * area, industry and education, filled at start from UserInfoStore's current user. The gender,
 * birthday, area, industry and education edits each build a small parameter map and send it
 * through submitUserInfo to MainApi.updateUserInfo. On a 200 response, applyUserInfo copies the
 * sent value into the stored user, saves it, and redraws the matching label, picking the field by
 * the same key string used in the map. Area is chosen in two fetches, provinces and then the
 * chosen province's cities, with selectedState and selectedCity carrying the choice across
 * callbacks. The avatar goes through a permission check, the picture selector, an image upload and
 * then a second profile update with the returned URL; industry and education values come back as
 * EventBus messages.
 */
package com.zalvolio.sitech.module.member;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.AreaInfo;
import com.zalvolio.sitech.model.bean.JobEdu;
import com.zalvolio.sitech.module.MessageEvent.MessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.GlideImageLoader;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.MediaPathProcessor;
import com.zalvolio.sitech.util.PictureCompressor;
import com.zalvolio.sitech.util.PictureCropEngine;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.util.UserInfoUtils;
import com.zalvolio.sitech.util.CalendarUtil;
import com.zalvolio.sitech.view.CustomAreaView;
import com.zalvolio.sitech.view.CustomSexView;

import app.api.MainApi;
import app.http.HttpResult;
import app.session.UserInfoStore;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.builder.TimePickerBuilder;

import cn.talririx.library.common.view.ToastUtils;

import com.bigkoo.pickerview.view.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permission.PermissionChecker;
import permission.PermissionUtil;
import common.ResultCallback;
import common.StringUtils;

/**
 * One click listener serves every editable row; onClick tells the rows apart by view id.
 */
public class MemberUserInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used only by the avatar flow; the other submissions use the base class indicator via
     * showLoadingWithMessage and hideLoading2. It stays null until the first avatar upload starts,
     * which is why dismissProgressDialog checks for null.
     */
    ProgressDialog progressDialog;
    /**
     * Request codes passed to requestAreaList and handed back to onAreaLoaded, where they decide
     * whether a loaded list fills the province or the city column.
     */
    public static final int REQUEST_PROVINCE = 5001;
    public static final int REQUEST_CITY = 5002;
    /**
     * Each key serves twice: as the parameter name in the update request and as the selector in
     * applyUserInfo. KEY_INDUSTRY and KEY_EDUCATION are also matched against EventBus message tags
     * in Event.
     */
    public static final String KEY_GENDER = "gender";
    public static final String KEY_DATE_BIRTH = "dateBirth";
    public static final String KEY_ADDRESS_CITY = "addressCity";
    public static final String KEY_ADDRESS_CITY_DESC = "addressCityDesc";
    public static final String KEY_ADDRESS_STATE = "addressState";
    public static final String KEY_ADDRESS_STATE_DESC = "addressStateDesc";
    public static final String KEY_INDUSTRY = "industry";
    public static final String KEY_EDUCATION = "education";



    private CustomSexView sexView;
    private CustomAreaView areaView;

    private RelativeLayout headPicLayout;
    private RelativeLayout industryLayout;
    private ImageView headIcon;
    private TextView nicknameText, desText, genderText, birthText, areaText, jobText, eduText,industryText;
    private AppCompatImageView redDot;

    /**
     * The province picked in onProvinceSelected is kept so onCitySelected can send its name. The
     * city is kept so applyUserInfo can store its id once the server accepts the change.
     */
    private AreaInfo.Data selectedState, selectedCity;
    /**
     * Rebuilt on every birthday click. The custom layout's finish, cancel and lunar listeners
     * reach the picker through this field, so it must be assigned before any of them run.
     */
    private TimePickerView datePicker;

    /**
     * One Bundle shared by the job and education launches; each click overwrites its "title" entry
     * before starting the screen.
     */
    private Bundle extras;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // initTitleBar and initViews come after setContentView because both look up views in the
        // inflated layout. Registering with the bus last means Event can only run once every view
        // field it touches has been bound.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_user_info);
        StatusBarUtils.applyStatusBar(this);
        initTitleBar();
        initViews();
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so the bus no longer holds or calls this
        // activity once it is destroyed.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Binds the views, fills them from the stored user and installs listeners. The gender and area
     * overlays are wired here so that their callbacks lead straight into submitUserInfo or
     * requestAreaList.
     */
    private void initViews() {
        headIcon = findViewById(R.id.id_img_user_head_icon);
        headPicLayout = findViewById(R.id.id_rl_headpic);
        nicknameText = findViewById(R.id.nickname);
        headIcon.setOnClickListener(this);
        headPicLayout.setOnClickListener(this);
        nicknameText.setOnClickListener(this);

        desText = findViewById(R.id.des);
        desText.setOnClickListener(this);
        redDot = findViewById(R.id.id_iv_circle_red);

        industryLayout = findViewById(R.id.id_rl_industry);
        industryText = findViewById(R.id.id_tv_industry);



        String nickname = UserInfoStore.getInstance().getUser().getNickName();
        if (!StringUtils.isEmpty(nickname)) {
            // A nickname of exactly 11 characters that contains "****" is not shown. For example,
            // "abc****defg" leaves the label blank, while "abc****def" (10 characters) is shown.
            // An empty nickname also leaves the label unchanged.
            if (!(nickname.length() == 11 && nickname.contains("****"))) {
                nicknameText.setText(nickname);
            }
        }
        // loadAvatar also decides whether the red dot next to the avatar is visible.
        loadAvatar(UserInfoStore.getInstance().getUser().getAvatarUrl());
        String industy = UserInfoUtils.getUserIndustry();

        // The industry row appears only when UserInfoUtils returns a non-empty value;
        // applyUserInfo applies the same rule after an update.
        if (StringUtils.isEmpty(industy)){
            industryLayout.setVisibility(View.GONE);
        }else {
            industryLayout.setVisibility(View.VISIBLE);
            industryText.setText(industy);
        }

        desText.setText(UserInfoStore.getInstance().getUser().getIntroduction());

        genderText = findViewById(R.id.gender);
        genderText.setOnClickListener(this);
        genderText.setText(getGenderText());

        birthText = findViewById(R.id.bir);
        birthText.setOnClickListener(this);
        showBirthday();

        areaText = findViewById(R.id.area);
        areaText.setOnClickListener(this);
        showArea();


        jobText = findViewById(R.id.job);
        jobText.setOnClickListener(this);
        showIndustry();

        eduText = findViewById(R.id.edu);
        eduText.setOnClickListener(this);
        showEducation();

        extras = new Bundle();

        sexView=findViewById(R.id.id_custom_sex_view);
        // Tapping the overlay background closes it without submitting anything.
        sexView.setOnClickListener(view -> hideSexView(view));
        sexView.setMyOnClickListener(new CustomSexView.SexSelectListener() {
            @Override
            public void onCancel() {
                sexView.setVisibility(View.GONE);
            }

            @Override
            public void onSexSelected(String sexString) {
                sexView.setVisibility(View.GONE);
                if(StringUtils.isEmpty(sexString)){
                    return;
                }
                // Any non-empty label other than "男" is sent as "F". Because the submit key is
                // KEY_GENDER, applyUserInfo later stores the code and redraws genderText through
                // getGenderText.
                String gender= "男".equals(sexString)?"M":"F";
                HashMap<String,String> map=new HashMap<>();
                map.put(KEY_GENDER,gender);
                submitUserInfo(map,KEY_GENDER);
            }
        });

        areaView=findViewById(R.id.id_custom_area_view);
        areaView.setOnClickListener(view -> hideAreaView(view));
        areaView.setMyOnClickListener(new CustomAreaView.AreaSelectListener() {
            @Override
            public void onConfirm(String areaString) {
                // Confirm only closes the overlay. The area is actually submitted from
                // onCitySelected.
                areaView.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onProvinceSelected(AreaInfo.Data data) {

                if(null==data){
                    return;
                }
                // Stores the province and asks for its children by sending its area id as "pid".
                // The answer comes back to onAreaLoaded under REQUEST_CITY and fills the city
                // column.
                HashMap<String,String> param=new HashMap<>();
                param.put("pid",data.getAreaId());
                selectedState=data;
                requestAreaList(param, REQUEST_CITY);
            }

            @Override
            public void onCitySelected(AreaInfo.Data data) {
                if(null==data){
                    return;
                }
                // Sends both levels at once: the city's id and name, the province name from
                // selectedState, and the province id taken from the city's parent id. This relies
                // on onProvinceSelected having set selectedState first. The key
                // KEY_ADDRESS_CITY_DESC makes applyUserInfo store only the city name and city id.
                selectedCity=data;
                HashMap<String,String> params=new HashMap<>();
                params.put(KEY_ADDRESS_CITY_DESC,data.getAreaName());
                params.put(KEY_ADDRESS_CITY,data.getAreaId());
                params.put(KEY_ADDRESS_STATE_DESC,selectedState.getAreaName());
                params.put(KEY_ADDRESS_STATE,data.getParentId());
                submitUserInfo(params,KEY_ADDRESS_CITY_DESC);
                areaView.setVisibility(View.GONE);


            }
        });


    }

    /**
     * Each show method reads its field directly from the stored user. Any exception is only
     * printed, so the label keeps its previous text.
     */
    private void showEducation() {
        try {
           String  education = UserInfoStore.getInstance().getUser().getEducation();
            eduText.setText(education);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showIndustry() {
        try {
            String  indutry = UserInfoStore.getInstance().getUser().getIndustry();
            jobText.setText(indutry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showBirthday() {
        try {
            // The birth date is stored as a string of epoch milliseconds, the same form the date
            // picker submits. A null or non-numeric value throws in parseLong and falls to the
            // catch, leaving birthText unchanged.
            long birthday = Long.parseLong(UserInfoStore.getInstance().getUser().getDateBirth());

            // Zero counts as unset and shows the hint text. A non-zero value is formatted by
            // CalendarUtil as yyyy-MM-dd.
            if (birthday != 0) {
                birthText.setText(CalendarUtil.format("yyyy-MM-dd", birthday));
            } else {
                birthText.setHint("待完善");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showArea() {
        try {
            String  address = UserInfoStore.getInstance().getUser().getAddressCityDesc();
            areaText.setText(address);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a year-month-day wheel that opens at today's date. Confirming submits the chosen time
     * through submitUserInfo under KEY_DATE_BIRTH, and showBirthday then formats the stored
     * result.
     */
    private void showBirthPicker() {
        //时间选择器
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        // Calendar months start at zero, so (1900, 0, 1) is 1 January 1900. endDate stays at the
        // current moment, so a future date can't be picked.
        startDate.set(1900, 0, 1);
        Calendar endDate = Calendar.getInstance();
        //时间选择
        datePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {

                HashMap<String, String> params = new HashMap<>();
                // The time is sent as epoch milliseconds in string form, which showBirthday parses
                // back. With a null date the request still goes out, with an empty map.
                if (date != null) {
                    params.put(KEY_DATE_BIRTH, date.getTime() + "");
                }


                submitUserInfo(params, KEY_DATE_BIRTH);


            }
        })
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setBgColor(getResources().getColor(
                        R.color.white_all))
                .setTextColorCenter(getResources().getColor(
                        R.color.date_birth_selected))
                .setTextColorOut(getResources().getColor(
                        R.color.date_birth_unselected))
                .setLayoutRes(R.layout.pickerview_custom_lunar, new CustomListener() {
                    @Override
                    public void customLayout(final View view) {
                        // The custom layout supplies its own buttons. Finish calls returnData,
                        // which fires onTimeSelect above, and then closes the picker; cancel only
                        // closes it.
                        TextView finish = view.findViewById(R.id.tv_finish);
                        TextView cancel = view.findViewById(R.id.tv_cancel);
                        finish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                datePicker.returnData();
                                datePicker.dismiss();
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                datePicker.dismiss();
                            }
                        });
                        CheckBox cb_lunar = view.findViewById(R.id.cb_lunar);
                        cb_lunar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                                @Override
                                                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                                    // Flips the picker's own lunar flag rather than
                                                                    // reading isChecked. The checkbox state then chooses
                                                                    // only the column weights.
                                                                    datePicker.setLunarCalendar(!datePicker.isLunarCalendar());
                                                                    if (isChecked) {
                                                                        adjustWeights(view, 0.8f, 1.0f);
                                                                    } else {
                                                                        adjustWeights(view, 1.0f, 1.1f);
                                                                    }
                                                                }

                                                                // Reweights the wheel columns inside the timepicker
                                                                // container. Child 0, the year, gets yearWeight and
                                                                // every later child gets otherWeight: checked gives
                                                                // 0.8 against 1.0, unchecked gives 1.0 against 1.1.
                                                                // The casts require each child to sit in a
                                                                // LinearLayout.
                                                                private void adjustWeights(View view, float yearWeight, float otherWeight) {
                                                                    ViewGroup timePicker = view.findViewById(R.id.timepicker);
                                                                    View year = timePicker.getChildAt(0);
                                                                    LinearLayout.LayoutParams lpYear = (LinearLayout.LayoutParams) year.getLayoutParams();
                                                                    lpYear.weight = yearWeight;
                                                                    year.setLayoutParams(lpYear);

                                                                    for (int i = 1; i < timePicker.getChildCount(); ++i) {
                                                                        View timeItem = timePicker.getChildAt(i);
                                                                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) timeItem.getLayoutParams();
                                                                        lp.weight = otherWeight;
                                                                        timeItem.setLayoutParams(lp);
                                                                    }
                                                                }
                                                            }

                        );

                    }
                })

                .setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(false)
                .setOutSideColor(getResources().getColor(R.color.transparent))
                .build();
        datePicker.show();

    }

    private void hideAreaView(View view) {
        areaView.setVisibility(View.GONE);
    }

    private void hideSexView(View view) {
        sexView.setVisibility(View.GONE);
    }


    /**
     * Indeterminate dialog that the user can't cancel, opened by uploadAvatarFile and closed by
     * the avatar callbacks through dismissProgressDialog.
     */
    private void showUploadingDialog() {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.uploading_pls_wait), true, false);
    }

    /**
     * Sends one profile change, shows the base loading indicator, and on the UI thread hides it
     * and shows the server's "message" as a toast. Only code 200 reaches applyUserInfo. There, key
     * picks the stored field to update, and the same params map supplies the value, so the stored
     * value matches what was sent.
     */
    private void submitUserInfo(final HashMap<String, String> params, final String key) {
        showLoadingWithMessage(getString(R.string.uploading_pls_wait));

        MainApi.updateUserInfo(params, new ResultCallback() {

            @Override
            public void onSuccess(final Object result) {

                // The callback may arrive off the main thread, so all view work is posted with
                // runOnUiThread.
                MemberUserInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result instanceof HttpResult) {
                            hideLoading2();
                            ToastUtils.showText(MemberUserInfoActivity.this,  ((HttpResult) result).optString("message"));
                            if (((HttpResult) result).getCode() == 200) {
                               applyUserInfo(params,key);
                            }

                        }
                    }
                });

            }

            @Override
            public void onFailure(Object failObj) {
                // Every failure shows the generic network error string instead of a server
                // message.
                super.onFailure(failObj);
                MemberUserInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading2();
                        Activity activity = MemberUserInfoActivity.this;
                        ToastUtils.showText(activity, activity.getString(R.string.network_error1));
                    }
                });
            }
        });

    }

    /**
     * First half of the avatar change. The image is uploaded, and the JSON reply must hold a
     * "data" array whose first entry is the stored image URL. That URL then goes to
     * submitAvatarUrl, and the progress dialog stays open until that second request answers.
     */
    private void uploadAvatarFile(LocalMedia media) {

        showUploadingDialog();

        MainApi.uploadCompressedImage(this,media, new ResultCallback() {

            @Override
            public void onSuccess(final Object result) {
                // The cast requires the API to deliver an HttpResult on success.
                final HttpResult httpResult = (HttpResult) result;

                JSONObject resultObj;

                try {
                    if (httpResult.getCode() == 200) {
                        resultObj = new JSONObject(httpResult.getResponseText());
                        JSONArray praisedArray = resultObj.optJSONArray("data");
                        // A missing or empty "data" array, or an empty first entry, counts as a
                        // failed upload: the network error toast shows and the dialog closes. For
                        // example, {"data":[]} and {"data":[""]} stop here, while
                        // {"data":["a.png"]} carries on with "a.png".
                        if (praisedArray == null || praisedArray.length() <= 0 || TextUtils.isEmpty(praisedArray.getString(0))) {

                            MemberUserInfoActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Activity activity = MemberUserInfoActivity.this;
                                    ToastUtils.showText(activity, activity.getString(R.string.network_error1));
                                    dismissProgressDialog();
                                }
                            });

                            return;
                        }

                        String photo = praisedArray.getString(0);
                        // Called from this callback's thread. submitAvatarUrl only starts another
                        // request and posts its own view work to the UI thread.
                        submitAvatarUrl(photo);


                    } else {
                        // A non-200 upload shows the server's message and closes the dialog
                        // without touching the avatar.
                        MemberUserInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showText(MemberUserInfoActivity.this,  ((HttpResult) result).optString("message"));
                                dismissProgressDialog();
                            }
                        });


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                MemberUserInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        Activity activity = MemberUserInfoActivity.this;
                        ToastUtils.showText(activity, activity.getString(R.string.network_error1));
                    }
                });
            }

        });
    }

    /**
     * Second half of the avatar change: the uploaded URL is sent under "avatarUrl". Only code 200
     * redraws the avatar and saves the URL into the stored user, so a rejected update leaves both
     * the view and the store on the old avatar.
     */
    private void submitAvatarUrl(final  String photo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("avatarUrl", photo);
        MainApi.updateUserInfo(params, new ResultCallback() {

            @Override
            public void onSuccess(final Object result) {

                MemberUserInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result instanceof HttpResult) {
                            dismissProgressDialog();
                            ToastUtils.showText(MemberUserInfoActivity.this, ((HttpResult) result).optString("message"));
                            if (((HttpResult) result).getCode() == 200) {
                                // loadAvatar also recomputes the red dot for the new URL before
                                // the store is saved.
                                loadAvatar(photo);
                                UserInfoStore.getInstance().getUser().setAvatarUrl(photo);
                                UserInfoStore.getInstance().saveCurrentUser();
                            }

                        }
                    }
                });

            }

            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                MemberUserInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        Activity activity = MemberUserInfoActivity.this;
                        ToastUtils.showText(activity, activity.getString(R.string.network_error1));
                    }
                });
            }
        });

    }

    /**
     * Loads the URL into headIcon as a circle crop, with the default head drawable as placeholder
     * and no animation. The red dot shows when the URL is empty or ends with "user-bg.png"; for
     * example, ".../user-bg.png" shows it and ".../a.jpg" hides it.
     */
    final void loadAvatar(String url) {
        com.bumptech.glide.Glide.with(MemberUserInfoActivity.this)
                .load(url)
                .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                .placeholder(R.drawable.defalut_head_icon)
                .dontAnimate()
                .into(headIcon);
        if (StringUtils.isEmpty(url) ||url.endsWith("user-bg.png")){
            redDot.setVisibility(View.VISIBLE);
        } else {
            redDot.setVisibility(View.GONE);
        }
    }

    /**
     * The null check covers calls made before showUploadingDialog has ever run.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.cancel();
        }

    }


    /**
     * Opens the gallery for images only, in selection mode 1, with compression, crop and
     * sandbox-path engines attached and no camera tile. The result returns to onActivityResult
     * under request code 188, where the first selected item is uploaded.
     */
    private void openPictureSelector() {
        PictureSelector.create(this).openGallery(SelectMimeType.ofImage())
                .setSelectorUIStyle(buildPictureStyle())
                .setSelectionMode(1)
                .setCompressEngine(new PictureCompressor())
                .setCropEngine(new PictureCropEngine(true))
                .setImageEngine(GlideImageLoader.getInstance())  //指定图片加载引擎
                .setMaxSelectNum(9)
                .isDisplayCamera(false)
                .setSandboxFileEngine(new MediaPathProcessor())
                .forResult(188);
    }

    private void closePage() {
        this.finish();
    }

    /**
     * Turns the stored code into the label for genderText: "M" gives "男" and "F" gives "女". Any
     * other value, including null or a failed lookup, gives an empty string. This mirrors the
     * mapping in onSexSelected.
     */
    private String getGenderText() {
        String gender = null;

        try {
            gender = UserInfoStore.getInstance().getUser().getGender();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!StringUtils.isEmpty(gender) && "M".equals(gender)) {
            return "男";
        }

        if (!StringUtils.isEmpty(gender) && "F".equals(gender)) {
            return "女";
        }

        return "";
    }

    private String formatDate(Date date) {
        // The single-pattern SimpleDateFormat constructor uses the device's default locale and
        // time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * Fetches an area list for one column of areaView. onClick sends an empty map with
     * REQUEST_PROVINCE, and onProvinceSelected sends a "pid" with REQUEST_CITY. A 200 reply is
     * parsed with Gson into AreaInfo and passed to onAreaLoaded along with the request code. A
     * reply that doesn't parse ends here without any message.
     */
    private void requestAreaList(final HashMap<String, String> params, final int requestCode) {

        MainApi.getAreaInfo(params, new ResultCallback() {
            @Override
            public void onSuccess(final Object result) {
                MemberUserInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result instanceof HttpResult) {
                            hideLoading2();
                            if (((HttpResult) result).getCode() == 200) {

                                AreaInfo areaInfo = GsonUtils.fromJson(((HttpResult) result).getResponseText(), AreaInfo.class);
                                if (areaInfo == null) {
                                    return;
                                }

                                onAreaLoaded(params, requestCode, areaInfo);

                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                MemberUserInfoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading2();
                        Activity activity = MemberUserInfoActivity.this;
                        ToastUtils.showText(activity, activity.getString(R.string.network_error1));
                    }
                });
            }
        });

    }

    /**
     * Routes a loaded list by request code: REQUEST_PROVINCE fills the province column,
     * REQUEST_CITY fills the city column, and any other code is ignored. A null params map also
     * ends the method early, although the map isn't read otherwise.
     */
    final void onAreaLoaded(HashMap<String, String> params, int requestCode, AreaInfo areaInfo) {
        if (params == null) {
            return;
        }

        switch (requestCode) {
            case REQUEST_PROVINCE:
                if (areaInfo != null) {
                    areaView.setProvinceData(areaInfo.getData());
                }
                break;

            case REQUEST_CITY:
                if (areaInfo != null) {
                    areaView.setCityData(areaInfo.getData());
                }
                break;

            default:
                break;

        }
    }



    /**
     * Needs at least three permissions; with fewer it returns without doing anything. The first
     * two are checked together as storage and the third as camera. If all are held and the code is
     * 105, the picker opens at once. Otherwise only the denied ones are requested, and
     * onRequestPermissionsResult opens the picker once every one is granted.
     */
    private void requestStoragePermissions(int requestCode, String... permissions) {
        if (permissions.length < 3) {
            return;
        }
        String permWrite = permissions[0];
        String permRead = permissions[1];
        String permCamara = permissions[2];
        boolean hasstorage = PermissionUtil.hasPermission(this, permWrite) && PermissionUtil.hasPermission(this, permRead);
        boolean hasCamara = PermissionUtil.hasPermission(this, permCamara);
        if (hasstorage && hasCamara) {
            if (requestCode == 105) {
                openPictureSelector();
            }
        } else {
            String[] deniedPermissions = PermissionChecker.getDeniedPermissions(this, permissions);
            PermissionUtil.requestPermissions(this, deniedPermissions, requestCode);
        }
    }




    /**
     * Request codes for the nickname and introduction editors. On RESULT_OK, onActivityResult
     * rereads the stored user for these.
     */
    private static final int REQUEST_NICKNAME = 4001;
    private static final int REQUEST_CHANGE_DES = 4002;

    @Override
    public void onClick(View v) {
        // The avatar image and its row share one case. Area shows the overlay first and then loads
        // the province list into it. Job and edu open the same MemberJobEducationActivity, told
        // apart only by the title string. Their choices are handled in Event when they arrive
        // tagged KEY_INDUSTRY or KEY_EDUCATION.
        switch (v.getId()) {

            case R.id.id_img_user_head_icon:
            case R.id.id_rl_headpic: {
                // Code 105 is matched both here in requestStoragePermissions and in
                // onRequestPermissionsResult, so both paths end at openPictureSelector.
                requestStoragePermissions(105, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                break;
            }
            case R.id.nickname: {
                startActivityForResult(new Intent(MemberUserInfoActivity.this, ChangeUserNickNameActivity.class), REQUEST_NICKNAME);
                break;
            }
            case R.id.des: {
                startActivityForResult(new Intent(MemberUserInfoActivity.this, ChangeUserDesActivity.class), REQUEST_CHANGE_DES);
                break;
            }

            case R.id.gender:
                sexView.setVisibility(View.VISIBLE);
                break;
            case R.id.area:
                 areaView.setVisibility(View.VISIBLE);
                 HashMap<String, String> params = new HashMap<>();
                 requestAreaList(params, REQUEST_PROVINCE);
                break;
            case R.id.bir:
                showBirthPicker();
                break;
            case R.id.job:

                extras.putString("title",getResources().getString(R.string.member_job));
                jumpToActivityWithBundle(MemberJobEducationActivity.class,extras);


                break;
            case R.id.edu:
                extras.putString("title",getResources().getString(R.string.member_edu));
                jumpToActivityWithBundle(MemberJobEducationActivity.class,extras);
                break;
            default:
                break;
        }
    }

    /**
     * toolbarHelper comes from BaseActivity; the back arrow finishes the page.
     */
    private void initTitleBar() {
        toolbarHelper.setTitle(R.string.string_MemberUser_Title);
        toolbarHelper.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();

            }
        });

    }

    /**
     * Handles bus messages on the main thread. Tags KEY_INDUSTRY and KEY_EDUCATION carry a
     * JobEdu.Data whose name is submitted as the new value. A null event, an empty tag, null data
     * or any other tag does nothing. The cast requires senders to pair these tags with
     * JobEdu.Data.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
        if (event == null) {
            return;
        }
        String tag = "";
        if (!StringUtils.isEmpty(event.getTag())) {
            tag = event.getTag();
            switch (tag) {
                case KEY_INDUSTRY:

                    JobEdu.Data data = (JobEdu.Data) event.getData();
                    if(null==data){
                        return;
                    }
                    HashMap<String, String> params = new HashMap<>();
                    params.put(KEY_INDUSTRY,data.getName());
                    submitUserInfo(params,KEY_INDUSTRY);

                    break;

                case KEY_EDUCATION:

                    JobEdu.Data dataEdu = (JobEdu.Data) event.getData();
                    if(null==dataEdu){
                        return;
                    }
                    HashMap<String, String> paramsEdu = new HashMap<>();
                    paramsEdu.put(KEY_EDUCATION,dataEdu.getName());
                    submitUserInfo(paramsEdu,KEY_EDUCATION);

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Runs only after the server returned code 200. For each key it writes the sent value into the
     * stored user, saves it and redraws the related label. Each case catches its own exceptions,
     * so a failure is only printed. Null params or an empty key returns at once, and unknown keys
     * fall to default.
     */
    final void applyUserInfo(HashMap<String, String> params, String key) {
        if (params==null||StringUtils.isEmpty(key)){
            return;
        }
        switch (key) {

            case KEY_DATE_BIRTH:
                try {
                    UserInfoStore.getInstance().getUser().setDateBirth(params.get(KEY_DATE_BIRTH));
                    UserInfoStore.getInstance().saveCurrentUser();
                    showBirthday();


                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            case KEY_ADDRESS_CITY_DESC:

                try {
                    UserInfoStore.getInstance().getUser().setAddressCityDesc(params.get(KEY_ADDRESS_CITY_DESC));
                    // The city id comes from selectedCity, not from params. The province fields
                    // sent in the request are not stored here.
                    UserInfoStore.getInstance().getUser().setAddressCity(selectedCity.getAreaId());
                    UserInfoStore.getInstance().saveCurrentUser();
                    showArea();


                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;

            case KEY_EDUCATION:

                try {
                    UserInfoStore.getInstance().getUser().setEducation(params.get(KEY_EDUCATION));
                    UserInfoStore.getInstance().saveCurrentUser();
                    showEducation();


                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;

            case KEY_INDUSTRY:

                try {
                    UserInfoStore.getInstance().getUser().setIndustry(params.get(KEY_INDUSTRY));
                    UserInfoStore.getInstance().saveCurrentUser();
                    showIndustry();
                    // Industry shows in two places: jobText, through showIndustry, and the
                    // industry row, whose visibility follows the new value just as in initViews.
                    industryText.setText(params.get(KEY_INDUSTRY));
                    industryLayout.setVisibility(StringUtils.isEmpty(params.get(KEY_INDUSTRY)) ? View.GONE : View.VISIBLE);


                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;

            case KEY_GENDER:
                try {
                    UserInfoStore.getInstance().getUser().setGender(params.get(KEY_GENDER));
                    UserInfoStore.getInstance().saveCurrentUser();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Placed outside the try, so the label is redrawn even if storing failed.
                // getGenderText then reflects whatever the store holds.
                genderText.setText(getGenderText());


                break;


            default:
                break;
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker opens only if results came back and every one is PERMISSION_GRANTED.
        if (requestCode == 105) {
            boolean canOpen = grantResults.length > 0;
            for (int index = 0; index < grantResults.length; index++) {
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    canOpen = false;
                    break;
                }
            }
            if (canOpen) {
                openPictureSelector();
            }
        }

    }


    /**
     * Code 188 is the picture selector. The first item of its list is uploaded, and a null or
     * empty list is ignored. For the nickname and introduction editors, the labels are reread from
     * the stored user and not from data, so those screens must have saved the new value first. Any
     * result other than RESULT_OK changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (188 == requestCode && resultCode == RESULT_OK) {
            if (requestCode == 188) {
                List<LocalMedia> result = PictureSelector.obtainSelectorList(data);
                if (result != null && result.size() > 0) {
                    uploadAvatarFile(result.get(0));
                }

            }

        } else if (REQUEST_CHANGE_DES == requestCode && resultCode == RESULT_OK) {
            desText.setText(UserInfoStore.getInstance().getUser().getIntroduction());
        } else if (REQUEST_NICKNAME == requestCode && resultCode == RESULT_OK) {
            nicknameText.setText(UserInfoStore.getInstance().getUser().getNickName());
        }
    }


    /**
     * Built fresh on each openPictureSelector call. It sets slide-up enter and slide-down exit
     * animations, a white bottom bar with primary-colored preview, editor and original labels and
     * no count tip, and a white status bar with dark icons. The list background is white and the
     * selected text uses the primary color.
     */
    public com.luck.picture.lib.style.PictureSelectorStyle buildPictureStyle() {
        com.luck.picture.lib.style.PictureSelectorStyle mainStyle = new com.luck.picture.lib.style.PictureSelectorStyle();

        PictureWindowAnimationStyle windowAnimationStyle = new PictureWindowAnimationStyle();
        windowAnimationStyle.setActivityEnterAnimation(R.anim.ps_anim_up_in);
        windowAnimationStyle.setActivityExitAnimation(R.anim.ps_anim_down_out);
        mainStyle.setWindowAnimationStyle(windowAnimationStyle);

        BottomNavBarStyle bottomNavBarStyle = new BottomNavBarStyle();
        bottomNavBarStyle.setBottomNarBarBackgroundColor(ContextCompat.getColor(this, R.color.white));
        bottomNavBarStyle.setBottomPreviewSelectTextColor(ContextCompat.getColor(MemberUserInfoActivity.this, R.color.colorPrimary));
        bottomNavBarStyle.setBottomPreviewNormalTextColor(ContextCompat.getColor(MemberUserInfoActivity.this, R.color.colorPrimary));
        bottomNavBarStyle.setBottomPreviewSelectTextColor(ContextCompat.getColor(MemberUserInfoActivity.this, R.color.colorPrimary));
        bottomNavBarStyle.setCompleteCountTips(false);
        bottomNavBarStyle.setBottomEditorTextColor(ContextCompat.getColor(MemberUserInfoActivity.this, R.color.colorPrimary));
        bottomNavBarStyle.setBottomOriginalTextColor(ContextCompat.getColor(MemberUserInfoActivity.this, R.color.colorPrimary));

        SelectMainStyle selectMainStyle = new SelectMainStyle();
        selectMainStyle.setStatusBarColor(ContextCompat.getColor(this, R.color.ps_color_white));
        selectMainStyle.setDarkStatusBarBlack(true);
        selectMainStyle.setSelectNormalTextColor(ContextCompat.getColor(this, R.color.ps_color_9b));
        selectMainStyle.setSelectTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        selectMainStyle.setPreviewSelectBackground(R.drawable.ps_demo_white_preview_selector);
        selectMainStyle.setSelectBackground(R.drawable.ps_checkbox_selector);
        selectMainStyle.setSelectText(getString(R.string.ps_done_front_num));
        selectMainStyle.setMainListBackgroundColor(ContextCompat.getColor(MemberUserInfoActivity.this, R.color.ps_color_white));

        mainStyle.setSelectMainStyle(selectMainStyle);
        mainStyle.setBottomBarStyle(bottomNavBarStyle);
        return mainStyle;

    }
}
