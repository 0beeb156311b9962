/*
 * Builds a form for composing an activity posting. onCreate sets up the toolbar and then binds the
 * field views, with their click handlers going to this activity. Each tap either calls the
 * presenter directly or opens a sub-screen with a request code, and onActivityResult sends each
 * returned intent back to the presenter by that code. The presenter reports values through the
 * show* view callbacks, which write them into the text fields. The area picker fills in two stages
 * through submitFilter and showFilterResult, keyed by levels 5001 and 5002.
 */
package com.zalvolio.sitech.module.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.ActivityType;
import com.zalvolio.sitech.model.bean.ActivityTypeLabel;
import com.zalvolio.sitech.model.bean.AreaInfo;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.module.media.SelectMediaTypeDialogActivity;
import com.zalvolio.sitech.presenter.INewBBSActivityPresenterImpl;
import com.zalvolio.sitech.view.CustomAreaView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the view half of ActivityContract; the presenter it talks to is created in
 * createPresenter.
 */
public class NewBBSActivityPublish extends BaseMvpActivity<ActivityContract.ActivityPresenter> implements ActivityContract.ActivityView {
    /**
     * These request codes are matched in onActivityResult, so each must stay distinct from the
     * others and from 188, which the image-picker branch there uses.
     */
    public static final int REQUEST_ACTIVITY_TYPE = 1201;
    public static final int REQUEST_TIME = 1301;
    public static final int REQUEST_INTRODUCTION = 1401;
    public static final int REQUEST_LOCATION = 1501;
    public static final int REQUEST_THEME = 1601;
    public static final int REQUEST_SHORT_INTRODUCTION = 1701;
    public static final int REQUEST_SIGN = 1801;
    public static final int REQUEST_COVER = 1901;
    private CustomAreaView areaView;
    /**
     * Filled from the 188 picker result, where the previous contents are replaced rather than
     * appended to.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    private TextView typeText;// 活动分类
    private TextView cityText;// 城市
    private TextView timeText;// 时间
    private TextView locationText;// 地址
    private TextView themeText;// 主题
    private TextView shortIntroductionText;//活动简介
    private TextView introductionText;//详情
    private TextView signText;
    private View coverTipView;//上传封面
    private ImageView coverImage;//封面
    private EditText ownerEditText;//联系人
    private EditText telEditText;//电话
    private EditText actPerEditText;
    private TextView rightActionView;

    private void init() {
        areaView = findViewById(R.id.id_custom_area_view);
        typeText = findViewById(R.id.type_des);
        cityText = findViewById(R.id.city_des);
        timeText = findViewById(R.id.time_des);
        locationText = findViewById(R.id.location_des);
        themeText = findViewById(R.id.theme_des);
        shortIntroductionText = findViewById(R.id.introduction_short_des);
        introductionText = findViewById(R.id.introduction_des);
        signText = findViewById(R.id.sign_des);
        coverTipView = findViewById(R.id.cover_tip);
        coverImage = findViewById(R.id.cover_res);
        ownerEditText = findViewById(R.id.owner_des);
        telEditText = findViewById(R.id.tel_des);
        actPerEditText = findViewById(R.id.act_per_des);

        // All these registrations route to onClick below, which dispatches on view id; a view
        // without a matching case there does nothing on tap.
        coverTipView.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        findViewById(R.id.city_frame).setOnClickListener(this);
        findViewById(R.id.type_frame).setOnClickListener(this);
        findViewById(R.id.time_frame).setOnClickListener(this);
        findViewById(R.id.location_frame).setOnClickListener(this);
        findViewById(R.id.introduction_frame).setOnClickListener(this);
        findViewById(R.id.theme_frame).setOnClickListener(this);
        findViewById(R.id.introduction_short_frame).setOnClickListener(this);
        findViewById(R.id.sign_frame).setOnClickListener(this);

        // Tapping the area overlay itself dismisses it without choosing anything.
        areaView.setOnClickListener(v -> hideAreaView(v));
        areaView.setMyOnClickListener(new CustomAreaView.AreaSelectListener() {

            @Override
            public void onConfirm(String content) {
                areaView.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {

            }

            // Picking a province asks the presenter for its children with level 5002, so the reply
            // in showFilterResult lands in the city column; a null province is ignored.
            @Override
            public void onProvinceSelected(AreaInfo.Data province) {
                if (province == null) {
                    return;
                }
                HashMap<String, String> param = new HashMap<>();
                param.put("pid", province.getAreaId());
                presenter.submitFilter(param, 5002);
            }

            @Override
            public void onCitySelected(AreaInfo.Data city) {
                if (city == null) {
                    return;
                }
                areaView.setVisibility(View.GONE);
                cityText.setText(city.getAreaName());
                // A city carries only its parent id, so the province is found by a linear scan of
                // the loaded province list; if no id matches, province stays null and is passed to
                // the presenter as null.
                AreaInfo.Data province = null;
                List<AreaInfo.Data> provinceData = areaView.getProvinceData();
                for (int i = 0; i < provinceData.size(); i++) {
                    if (provinceData.get(i).getAreaId().equals(city.getParentId())) {
                        province = provinceData.get(i);
                        break;
                    }
                }
                presenter.selectAreaRange(province, city);
            }
        });
    }

    private void hideAreaView(View view) {
        areaView.setVisibility(View.GONE);
    }

    private void initTitleBar() {
        toolbarHelper.setTitle("\u53d1\u8d77\u6d3b\u52a8");
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);
        toolbarHelper.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Keeps a handle on the toolbar's right text view for this activity's later use.
        rightActionView = toolbarHelper.getRightText();
        toolbarHelper.setRightText(R.string.new_act_pub, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three edit texts are read at tap time and handed to the presenter before
                // refreshLabels runs, so that call sees the current input.
                hideKeyboard2();
                presenter.loadDistricts(telEditText.getText().toString());
                presenter.setKeyword(actPerEditText.getText().toString());
                presenter.setArea(ownerEditText.getText().toString());
                presenter.refreshLabels();
            }
        });
        toolbarHelper.show();
    }

    /**
     * Writes into typeText; onActivityResult also calls this directly to show the chosen type,
     * optionally joined with its label.
     */
    @Override
    public void showCity(String city) {
        typeText.setText(city);
    }

    @Override
    public void showDistrict(String district) {
        themeText.setText(district);
    }

    @Override
    public void showFilterResult(final HashMap<String, String> params, final int level, final List<AreaInfo.Data> areas) {
        // A null params map drops the whole result, even if areas is non-null.
        if (params == null) {
            return;
        }
        // Views may only be changed on the UI thread; runOnUiThread runs the block at once if
        // already there, otherwise posts it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (level) {
                    // Level 5001 comes from the city_frame tap: it fills the province column and
                    // reveals the overlay. Level 5002 comes from onProvinceSelected and only fills
                    // the cities. In both cases a null list leaves the overlay unchanged.
                    case 5001:
                        if (areas != null) {
                            areaView.setProvinceData(areas);
                            areaView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 5002:
                        if (areas != null) {
                            areaView.setCityData(areas);
                        }
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void showLoading() {
        finish();
    }

    @Override
    public void showActivityType(String introduction) {
        introductionText.setText(introduction);
    }

    @Override
    public void showAreaTitle(String areaTitle) {
        shortIntroductionText.setText(areaTitle);
    }

    @Override
    public void showLabel(String label) {
        signText.setText(label);
    }

    @Override
    protected INewBBSActivityPresenterImpl createPresenter() {
        return new INewBBSActivityPresenterImpl(this);
    }

    @Override
    public void showMessage(String message) {
        locationText.setText(message);
    }

    @Override
    public void showLabelName(String time) {
        timeText.setText(time);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code, so the form keeps its
        // previous values.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:// 图片选择结果
                    ArrayList<LocalMedia> selectedTmp = PictureSelector.obtainSelectorList(data);
                    // The stored list is emptied before the new selection is added, so it holds
                    // only the latest pick.
                    if (selectedMedia == null) {
                        selectedMedia = new ArrayList<>();
                    } else {
                        selectedMedia.clear();
                    }
                    selectedMedia.addAll(selectedTmp);
                    break;
                case REQUEST_ACTIVITY_TYPE: {// 活动分类
                    // The "type" extra is cast without a check, so the result must carry it. With
                    // a label, the display is "<class> - <label>", for example "Sports - Outdoor".
                    ActivityType.Data.Type type = (ActivityType.Data.Type) data.getSerializableExtra("type");
                    presenter.selectActivityType(type);
                    if (data.hasExtra("label")) {
                        ActivityTypeLabel.Data.Label label = (ActivityTypeLabel.Data.Label) data.getSerializableExtra("label");
                        presenter.selectLabel(label);
                        showCity(type.getClassName() + " - " + label.getLabelName());
                    } else {
                        showCity(type.getClassName());
                    }
                    break;
                }
                case REQUEST_TIME: {
                    // Branches that read getExtras guard against an intent with no extras, and
                    // then pass the whole bundle on to the presenter.
                    if (data.getExtras() != null) {
                        presenter.onRequestSuccess(data.getExtras());
                    }
                    break;//时间
                }
                case REQUEST_INTRODUCTION: {
                    if (data.getExtras() != null) {
                        Serializable intro = data.getExtras().getSerializable("intro");
                        if (intro != null) {
                            presenter.setIntroduction(intro);
                        }
                    }
                    break;//详情
                }
                case REQUEST_LOCATION: {
                    if (data.getExtras() != null) {
                        presenter.onRequestFailed(data.getExtras());
                    }
                    break;//位置
                }
                // Here only the "data" string extra is read, and the guard is on the intent itself
                // rather than on its extras.
                case REQUEST_THEME: {
                    if (data != null) {
                        String city = data.getStringExtra("data");
                        presenter.setCity(city);
                    }
                    break;//主题
                }
                case REQUEST_SHORT_INTRODUCTION: {
                    if (data != null) {
                        String district = data.getStringExtra("data");
                        presenter.loadCities(district);
                    }
                    break;//简介
                }
                case REQUEST_SIGN: {
                    if (data.getExtras() != null) {
                        presenter.onSubmitSuccess(data.getExtras());
                    }
                    break;
                }
                case REQUEST_COVER: {//封面
                    // Without extras the method returns at once, so neither the preview nor the
                    // presenter is updated.
                    if (data.getExtras() == null) {
                        return;
                    }
                    // Only the first selected image is used. Glide loads its real path without
                    // animation, sized by override to the cover tip's current width, and places it
                    // into coverImage.
                    List<LocalMedia> selectedImages = PictureSelector.obtainSelectorList(data);
                    ((RequestBuilder) ((RequestBuilder) Glide.with(this)
                            .load(selectedImages.get(0).getRealPath())
                            .dontAnimate())
                            .override(coverTipView.getWidth()))
                            .into(coverImage);
                    // The same first image is then passed to the presenter so it is kept alongside
                    // the preview.
                    presenter.showError(selectedImages.get(0));
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // An empty parameter map with level 5001 requests the top-level list, which
            // showFilterResult puts into the province column.
            case R.id.city_frame:
                HashMap<String, String> param1 = new HashMap<>();
                presenter.submitFilter(param1, 5001);
                break;
            case R.id.type_frame:
                presenter.loadAreas();
                break;
            case R.id.time_frame:
                presenter.loadLabels();
                break;
            case R.id.location_frame:
                startActivityForResult(LocationSelectActivity.class, null, REQUEST_LOCATION);
                break;
            case R.id.introduction_short_frame: {
                // The current text goes under the key "data", the same key read back from this
                // request's result.
                Bundle b = new Bundle();
                b.putString("data", shortIntroductionText.getText().toString());
                startActivityForResult(ActDesSetActivity.class, b, REQUEST_SHORT_INTRODUCTION);
                break;
            }
            case R.id.sign_frame:
                presenter.resetFilter();
                break;
            case R.id.theme_frame: {
                // Same handoff as the short introduction: the theme text goes out under "data" and
                // comes back through REQUEST_THEME.
                Bundle b = new Bundle();
                b.putString("data", themeText.getText().toString());
                startActivityForResult(ActThemeSetActivity.class, b, REQUEST_THEME);
                break;
            }
            case R.id.cover_tip:
            case R.id.cover_res:
                // Opens the media-type chooser with REQUEST_COVER, so its result arrives in the
                // cover branch of onActivityResult.
                SelectMediaTypeDialogActivity.startSelectForResult(this, REQUEST_COVER, 102, true, 1, null);
                break;
            case R.id.introduction_frame:
                presenter.loadActivityTypes();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindowStyle();
        this.setContentView(R.layout.activity_bbs_activity_new_pub);

        initTitleBar();
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideKeyboard2();
        // Re-evaluated on every resume, including the return from each sub-screen, so the publish
        // action follows the presenter's current state.
        toolbarHelper.setRightEnabled(presenter.isFilterEmpty());
    }

    /**
     * Sends a plain class-based start through the UI thread; null extras simply add nothing to the
     * intent, and the result comes back to onActivityResult under requestCode.
     */
    @Override
    public void startActivityForResult(final Class target, final Bundle extras, final int requestCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent();
                i.setClass(NewBBSActivityPublish.this, target);
                if (extras != null) {
                    i.putExtras(extras);
                }
                NewBBSActivityPublish.this.startActivityForResult(i, requestCode);
            }
        });
    }
}
