/*
 * Collects one feedback report (a problem type picked from a server-supplied grid, at least ten
 * characters of text and optional images) and sends it either as a new report or as an addition to
 * an existing one. onCreate reads the launch extras: a feedbackId other than -1 turns on append
 * mode, feedbackType preselects a type and isFirst shows the history link. It then adds any
 * screenshot path and requests the type list, whose callback builds the type grid and image grid.
 * The commit button validates the input, uploads the images through ForumApi and passes the
 * returned ids to submitFeedback. On success a thanks dialog counts down five seconds and then
 * opens FeedbackListActivity. The selectedMedia list is shared by the image adapter, the picker
 * result, preview deletion and screenshot intents.
 */
package com.zalvolio.sitech.module.member;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.FeedbackApi;
import app.api.ForumApi;
import app.http.HttpResult;
import app.session.UserInfoStore;
import analytics.events.TraceReporter;

import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.common.view.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.FeedbackImageAdapter;
import com.zalvolio.sitech.adapter.FeedbackTypeAdapter;
import com.zalvolio.sitech.model.bean.FeedBackHTTPData;
import com.zalvolio.sitech.model.bean.FeedbackType;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.member.feedback.FeedbackEvent;
import com.zalvolio.sitech.module.member.feedback.FeedbackListActivity;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.util.GlideImageLoader;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.PictureCompressor;
import com.zalvolio.sitech.util.MediaPathProcessor;
import com.zalvolio.sitech.util.CountdownTimer;
import com.zalvolio.sitech.view.CustomInputFeedbackView;
import com.zalvolio.sitech.view.GridInScrollView;

import com.luck.picture.lib.interfaces.OnExternalPreviewEventListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.Logger2;
import permission.PermissionUtil;
import common.ResultCallback;
import common.StringUtils;
import common.ThreadUtils;

/**
 * @Desc:意见反馈类
 *
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Limits only screenshot additions in handleScreenshotIntent; the gallery picker in
     * openPictureSelector uses its own maximum of 9.
     */
    public static final int maxImageCount = 5;
    /**
     * -1 means nothing is preselected; a value N above 0 is a 1-based position into the fetched
     * type list, so 2 marks index 1.
     */
    private int feedbackType;
    private int pictureStyleRes;
    /**
     * Set in onCreate whenever the feedbackId extra is not -1; submitFeedback then calls
     * appendFeedback instead of submitFeedback.
     */
    private boolean isAppend;
    /**
     * Read from the "isFirst" extra; initTitleBar shows the history link only when this is true.
     */
    private boolean showHistory;
    /**
     * One list shared by imageAdapter, the picker result, preview deletion and screenshot intents;
     * each change is made in place and followed by imageAdapter.notifyDataSetChanged.
     */
    private ArrayList<LocalMedia> selectedMedia;


    private RecyclerView typeRecyclerView;
    private CustomInputFeedbackView inputView; // 意见反馈输入框
    private AppCompatTextView commitButton;
    private GridInScrollView imageGrid;

    private FeedbackTypeAdapter typeAdapter;
    private FeedbackImageAdapter imageAdapter;

    private CommonDialog thanksDialog;

    private CountdownTimer countDownTimer;

    /**
     * Grid position saved before a permission request, so onRequestPermissionsResult can reopen
     * the same cell once access is granted.
     */
    private int pendingImagePosition;


    public FeedbackActivity() {
        pictureStyleRes = R.style.picture_select_white_style;
        selectedMedia = new ArrayList<>();
        isAppend = false;
        feedbackType = -1;
    }

    public interface OnImageRemoveListener {
        void onRemove(int position);
    }




    /**
     * 打开图片选择器
     */
    private void openPictureSelector() {
        // Opens the gallery for images only in multi-select mode (2), with compression, at most 9
        // picks and no camera tile; the result returns under request code 188 to onActivityResult.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setSelectorUIStyle(buildPictureStyle())
                .setSelectionMode(2)
                .setCompressEngine(new PictureCompressor())
                .setImageEngine(GlideImageLoader.getInstance())
                .setMaxSelectNum(9)
                .isDisplayCamera(false)
                .setSandboxFileEngine(new MediaPathProcessor())
                .forResult(188);
    }

    /**
     * @Desc:  提交意见反馈
     * @Param: [list 上传后返回的图片地址]
     */
    private void submitFeedback(String[] list) {
        // Stays "" if the session lookup throws for any reason; the new-feedback request is still
        // sent with that empty id.
        String userId = "";
        try {
            userId = UserInfoStore.getInstance().getUser().getUserId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Append mode sends only the feedbackId extra, the text and the image ids. The selected
        // type and userId are not used in this branch.
        if (isAppend) {
            // 追加反馈的提交
            FeedbackApi.appendFeedback(getIntent().getLongExtra("feedbackId", -1), inputView.getContent(), list,
                    new ResultCallback() {
                        // Runs on the UI thread. In this branch the FeedbackEvent is posted
                        // earlier, from the callback thread in onSuccess.
                        private void onAppendSuccess() {
                            hideLoading2();
                            showThanksDialog();
                        }

                        // Only called from onSuccess when the code is not 200, so the cast to
                        // HttpResult matches what onSuccess received.
                        private void onSubmitError(Object result) {
                            hideLoading2();
                            ToastUtils.showText(FeedbackActivity.this, ((HttpResult) result).optString("message"));
                        }

                        @Override
                        public void onFailure(Object failObj) {
                            // Hides loading and leaves error handling to the base ResultCallback;
                            // no dialog or toast is shown here.
                            runOnUiThread(() -> hideLoading2());

                            super.onFailure(failObj);
                        }

                        @Override
                        public void onSuccess(Object successObj) {
                            // Loading is hidden before the code is checked. On 200 the event is
                            // posted, the thanks dialog is queued on the UI thread and the click
                            // is traced. Any other code shows the server message.
                            runOnUiThread(() -> hideLoading2());
                            HttpResult response = (HttpResult) successObj;
                            if (response.getCode() == 200) {
                                EventBus.getDefault()
                                        .post(new FeedbackEvent("com.zalvolio.sitech.feedback.submit", null));
                                com.alibaba.fastjson.JSONObject obj = JSON.parseObject(response.getResponseText());
                                String msg = obj.getString("message");
                                runOnUiThread(() -> onAppendSuccess());
                                TraceReporter.reportClick(FeedbackActivity.class, "complaint_select complaint_append");
                            } else {
                                runOnUiThread(() -> onSubmitError(successObj));
                            }
                        }
                    });
        } else {
            // 新建反馈的提交
            FeedbackApi.submitFeedback(userId, getSelectedTypeId(), "2", inputView.getContent(), list,
                    new ResultCallback() {
                        // Unlike the append branch, the FeedbackEvent is posted here on the UI
                        // thread, after the thanks dialog has started.
                        private void onSubmitSuccess() {
                            hideLoading2();
                            showThanksDialog();
                            EventBus.getDefault().post(new FeedbackEvent("com.zalvolio.sitech.feedback.submit", null));
                        }

                        private void onSubmitError(Object result) {
                            hideLoading2();
                            ToastUtils.showText(FeedbackActivity.this, ((HttpResult) result).optString("message"));
                        }

                        @Override
                        public void onFailure(Object failObj) {
                            runOnUiThread(() -> hideLoading2());
                            super.onFailure(failObj);
                        }

                        @Override
                        public void onSuccess(Object successObj) {
                            // Same flow as the append branch: loading is hidden first, then 200
                            // leads to onSubmitSuccess and the trace event, and any other code
                            // leads to a server-message toast.
                            runOnUiThread(() -> hideLoading2());
                            HttpResult response = (HttpResult) successObj;
                            if (response.getCode() == 200) {
                                com.alibaba.fastjson.JSONObject obj = JSON.parseObject(response.getResponseText());
                                String msg = obj.getString("message");
                                runOnUiThread(() -> onSubmitSuccess());
                                TraceReporter.reportClick(FeedbackActivity.class, "complaint_feedback_submit");
                            } else {
                                runOnUiThread(() -> onSubmitError(successObj));
                            }
                        }
                    });
        }
    }

    /**
     * 存在图片上传，上传完成之后提交反馈
     */
    private void uploadImagesAndSubmit() {
        // Loading is shown once here. It is hidden on every way out: upload failure, a code other
        // than 200, an empty "data" array, a parse error, or later by submitFeedback's own
        // callbacks.
        showLoading2();
        if (selectedMedia != null && selectedMedia.size() > 0) {
            // The upload response's "data" array supplies the image ids, in order, that the submit
            // request carries.
            ForumApi.uploadAndCompressImages(FeedbackActivity.this, selectedMedia, new ResultCallback() {
                @Override
                public void onFailure(Object failObj) {
                    super.onFailure(failObj);
                    runOnUiThread(() -> hideLoading2());

                }

                @Override
                public void onSuccess(Object successObj) {
                    HttpResult response = (HttpResult) successObj;
                    if (response.getCode() == 200) {
                        try {
                            // 获取返回图片id
                            JSONObject jo = new JSONObject(response.getResponseText());

                            JSONArray jar = jo.optJSONArray("data");
                            // submitFeedback runs only when "data" holds at least one entry. An
                            // absent or empty array, or a JSONException, ends the flow here
                            // with hideLoading2 and an error toast.
                            if (jar != null && jar.length() > 0) {
                                // Each entry is read as a string, so a "data" of two entries gives
                                // a two-element imgIds array in the same order.
                                String[] imgIds = new String[jar.length()];
                                for (int i = 0; i < jar.length(); i++) {
                                    imgIds[i] = jar.getString(i);
                                }
                                submitFeedback(imgIds);
                            } else {
                                runOnUiThread(() -> {
                                    hideLoading2();
                                    ToastUtils.showText(FeedbackActivity.this, getString(R.string.network_error));
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(() -> {
                                hideLoading2();
                                ToastUtils.showText(FeedbackActivity.this, getString(R.string.network_error));
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showText(FeedbackActivity.this, ((HttpResult) successObj).optString("message"));
                                hideLoading2();
                            }
                        });
                    }
                }
            });
        } else {
            // With no images selected the upload is skipped and the submit request carries a null
            // image list.
            submitFeedback(null);
        }
    }



    /**
     * 获取选中type id
     */
    private String getSelectedTypeId() {
        // Returns the type of the first selected item as a string, so type 3 gives "3". It returns
        // "" when nothing is selected or the adapter has no items; onClick already rejects a
        // missing selection.
        if (typeAdapter.getItems() != null) {
            for (FeedbackType.Content model : typeAdapter.getItems()) {
                if (model != null && model.isSelected()) {
                    return model.getType() + "";
                }
            }
        }
        return "";
    }


    /**
     * 加载历史反馈
     */
    private void loadHistory() {
        // Requests the list with arguments 0 and 10. A total of 0 shows a toast and starts a fresh
        // FeedbackActivity with isFirst set. Any other total opens FeedbackListActivity with the
        // total and the returned entries.
        showLoading2();
        FeedbackApi.getFeedbackList(0, 10,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object successObj) {
                        // 确保执行在主线程
                        ThreadUtils.runOnUiThread(() -> hideLoading2());
                        // A non-HttpResult or unparsable response only hides loading; no screen is
                        // opened.
                        if (successObj instanceof HttpResult) {
                            HttpResult response = (HttpResult) successObj;
                            FeedBackHTTPData data = GsonUtils.fromJson(response.getResponseText(), FeedBackHTTPData.class);
                            if (data != null) {
                                if (data.getData().getTotal() == 0) {
                                    showToast("暂无历史反馈记录");
                                    startWithFirstFlag(FeedbackActivity.this, true);
                                } else {
                                    Logger2.debug("feedback", "tag1");
                                    FeedBackHTTPData.FeedbackData feedbackData = data.getData();
                                    FeedbackListActivity.start(FeedbackActivity.this, feedbackData.getTotal(), feedbackData.getFeedbackList());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Object failObj) {
                        super.onFailure(failObj);
                        ThreadUtils.runOnUiThread(() -> hideLoading2());

                        ThreadUtils.runOnUiThread(() -> {
                            ToastUtils.showText(FeedbackActivity.this, getString(R.string.network_error1));
                        });
                    }
                });
    }

    /**
     * The right-side history image, text and click handler are set only when showHistory is true.
     */
    private void initTitleBar() {
        // 初始化顶部标题栏
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);
        toolbarHelper.setTitle(R.string.feedback_activity_title);
        toolbarHelper.setOnLeftClickListener(this::onBackClick);
        if (showHistory) {
            toolbarHelper.getRightImage().setVisibility(View.VISIBLE);
            toolbarHelper.setRightText(R.string.feedback_history);
            toolbarHelper.setRightTextClick(this::onHistoryClick);
        }
    }

    private void initViews() {
        // 初始化其他视图
        typeRecyclerView = findViewById(R.id.id_rv_type);
        inputView = findViewById(R.id.id_input_feedback_view);
        commitButton = findViewById(R.id.id_btn_commit);
        commitButton.setOnClickListener(this);
        // 图片选择
        imageGrid = findViewById(R.id.imgs_gird);
    }

    // 标题栏事件 返回
    private void onBackClick(View view) {
        finish();
    }

    // 查看历史反馈
    private void onHistoryClick(View view) {
        loadHistory();
    }

    /**
     * Reached through the adapter's delete callback set in setupTypeList. A position at or past
     * the end of the list is ignored.
     */
    private void removeImage(int position) {
        if (selectedMedia != null && selectedMedia.size() > position && imageAdapter != null) {
            selectedMedia.remove(position);
            imageAdapter.notifyDataSetChanged();
        }
    }

    private void onImageItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 检测存储相关权限
        pendingImagePosition = position;
        // Request code 105 ties this check to the matching case in onRequestPermissionsResult.
        checkPermissionsAndOpen(position, 105, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * Closes the dialog, then opens FeedbackListActivity with an empty list and size 0 using
     * CLEAR_TOP and NEW_TASK. The countdown is cancelled so its onFinish does not repeat the
     * navigation. countDownTimer is always set here, because showThanksDialog starts it before
     * this button can be pressed.
     */
    private void onThanksDialogClose(View view) {
        thanksDialog.dismissIfShowing();
        // 关闭弹窗时,回到列表,并且设置回退栈正确的记录
        Intent intent = new Intent(FeedbackActivity.this, FeedbackListActivity.class);
        intent.putExtra("itemModels", new ArrayList<>());
        intent.putExtra("initItemSize", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        countDownTimer.cancel();
        finish();
    }

    /**
     * Called from onCreate and onNewIntent. A non-empty "screen_shot_path" is added only while
     * fewer than maxImageCount images are held, so a sixth screenshot on top of five shows the
     * limit tip instead.
     */
    private void handleScreenshotIntent(Intent intent) {
        // 屏幕截图的路径
        String imagePath = intent.getStringExtra("screen_shot_path");
        if (!StringUtils.isEmpty(imagePath)) {
            LocalMedia media = new LocalMedia();
            media.setPath(imagePath);
            if (selectedMedia != null && selectedMedia.size() < maxImageCount) {
                selectedMedia.add(media);
            } else {
                ToastUtils.showText(this, getResources().getString(R.string.feedback_img_tip));
            }
        }
        // Creating the adapter here lets the grid show a screenshot before the types arrive.
        // setupTypeList later reuses this adapter and adds the delete callback and click listener.
        if (imageAdapter == null) {
            imageAdapter = new FeedbackImageAdapter(FeedbackActivity.this, selectedMedia);
            imageGrid.setAdapter(imageAdapter);
        } else {
            imageAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 请求反馈类型列表
     */
    private void requestFeedbackTypes() {
        // Loading shown here is hidden by feedbackTypeCallback on success, and on failure through
        // showNetworkError.
        showLoading2();
        FeedbackApi.getFeedbackTypeList("2", feedbackTypeCallback);
    }

    /**
     * Initialised with the instance, before onCreate runs. Its methods post all UI work with
     * runOnUiThread.
     */
    private ResultCallback feedbackTypeCallback = new ResultCallback() {
        @Override
        public void onFailure(Object failObj) {
            super.onFailure(failObj);
            runOnUiThread(() -> showNetworkError());
        }

        @Override
        public void onSuccess(Object successObj) {
            // Loading is hidden first on every result. An unparsable body stops there, a code
            // other than 200 toasts the server message, and 200 with data builds the grids.
            runOnUiThread(this::hideLoading);
            if (successObj instanceof HttpResult) {
                HttpResult response = (HttpResult) successObj;
                FeedbackType resultModel = GsonUtils.fromJson(response.getResponseText(), FeedbackType.class);
                if (resultModel == null) {
                    return;
                }
                if (response.getCode() != 200) {
                    runOnUiThread(() -> showTypeMessage(resultModel));
                } else if (resultModel.getData() != null) {
                    runOnUiThread(() -> handleTypeSuccess(resultModel));
                }
            }
        }

        private void showNetworkError() {
            hideLoading2();
            ToastUtils.showText(FeedbackActivity.this, getString(R.string.network_error));
        }

        private void hideLoading() {
            hideLoading2();
        }

        private void handleTypeSuccess(FeedbackType resultModel) {
            if (feedbackType > 0) {
                // A preset feedbackType N marks entry N-1 as selected, so a value of 1 selects the
                // first type; the same value is also given to the adapter in setupTypeList.
                resultModel.getData().getTypeList().get(feedbackType - 1).setSelected(true);
            }
            setupTypeList(resultModel.getData().getTypeList());
        }

        private void showTypeMessage(FeedbackType resultModel) {
            ToastUtils.showText(FeedbackActivity.this, resultModel.getMessage());
        }
    };

    /**
     * 进入相册或者拍照
     */
    private void checkPermissionsAndOpen(int pos, int requestCode, String... permissions) {
        // The check needs exactly three permissions to test; with fewer the call returns without
        // doing anything.
        if (permissions.length < 3) {
            return;
        }
        // With all three granted the action runs at once. Otherwise only the denied ones are
        // requested under the same code, and onRequestPermissionsResult calls back into this
        // method.
        if (PermissionUtil.hasPermission(this, permissions[0])
                && PermissionUtil.hasPermission(this, permissions[1])
                && PermissionUtil.hasPermission(this, permissions[2])) {
            // 具有权限 直接可以去处理响应权限的事物
            switch (requestCode) {
                case 105:
                    // A position equal to the list size is the trailing add cell. With two images,
                    // position 2 opens the picker, while 0 or 1 previews that image.
                    if (selectedMedia == null || selectedMedia.size() == pos) {
                        // 点击的是添加位置，去图片选择器
                        openPictureSelector();
                    } else {
                        // 预览图片

                                PictureSelector.create(this)
                                        .openPreview()
                                        .setImageEngine(GlideImageLoader.getInstance())
                                        .setSelectorUIStyle(buildPictureStyle())
                                        .setLanguage(-1)
                                        .isHidePreviewDownload(true)
                                        .setExternalPreviewEventListener(new OnExternalPreviewEventListener() {
                                            @Override
                                            public boolean onLongPressDownload(Context context, LocalMedia media) {
                                                return false;
                                            }

                                            @Override
                                            public void onPreviewDelete(int position) {

                                                selectedMedia.remove(position);
                                                imageAdapter.notifyDataSetChanged();
                                            }

                                        }).startActivityPreview(pos,true,selectedMedia);




                    }
                    break;

                default:
                    break;
            }
        } else {
            // 请求相关权限
            PermissionUtil.requestPermissions(this, PermissionUtil.getDeniedPermissions(this, permissions), requestCode);
        }
    }

    private void setupTypeList(List<FeedbackType.Content> typeList) {
        // Builds a three-column type grid and passes feedbackType to the adapter. It then reuses
        // or creates imageAdapter, attaches the delete callback and the item click listener, and
        // runs once per successful type request.
        typeAdapter = new FeedbackTypeAdapter(this, typeList, feedbackType);
        typeRecyclerView.setAdapter(typeAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        typeRecyclerView.setLayoutManager(layoutManager);

        // image 选择的适配器
        if (imageAdapter == null) {
            imageAdapter = new FeedbackImageAdapter(this, selectedMedia);
        } else {
            imageAdapter.notifyDataSetChanged();
        }
        imageAdapter.setDeleteCallback(position -> {
                    removeImage(position);
                }
        );
        imageGrid.setAdapter(imageAdapter);

        // 为 GridView 图片 item 设置点击事件监听
        imageGrid.setOnItemClickListener((parent, view, position, id) -> onImageItemClick(parent, view, position, id));

    }


    /**
     * @Desc: 启动投诉反馈
     */
    public static void start(Activity context, long issueId, int feedbackType) {
        // Passing an issueId turns on append mode in onCreate, unless the id is -1; feedbackType
        // preselects a type by 1-based position.
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("feedbackId", issueId);
        intent.putExtra("feedbackType", feedbackType);
        context.startActivity(intent);
    }

    /**
     * Starts without a feedbackId, so the screen sends new feedback; isFirst controls the history
     * link.
     */
    public static void startWithFirstFlag(Activity context, boolean isFirst) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("isFirst", isFirst);
        context.startActivity(intent);
    }

    /**
     * 倒计时,结束后返回反馈列表
     */
    public void startCountdown() {
         // Runs for 5000 ms with a 1000 ms tick. Integer division writes whole seconds into the
         // button, so 4999 ms shows "4s". onFinish repeats the navigation in onThanksDialogClose,
         // apart from the cancel.
         countDownTimer = new CountdownTimer(5 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int timeLeft = (int) (millisUntilFinished / 1000);
                thanksDialog.setSingleButtonText("关闭 （" + timeLeft + "s）");
            }

            @Override
            public void onFinish() {
                // 结束后返回列表
                thanksDialog.dismissIfShowing();
                Intent intent = new Intent(FeedbackActivity.this, FeedbackListActivity.class);
                intent.putExtra("itemModels", new ArrayList<>());
                intent.putExtra("initItemSize", 0);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }.start();
    }


    /**
     * Builds a new style object on each call; both the gallery picker and the image preview use
     * it.
     */
    public com.luck.picture.lib.style.PictureSelectorStyle buildPictureStyle() {

        // 相册主题
        com.luck.picture.lib.style.PictureSelectorStyle mPictureParameterStyle = null;
        PictureWindowAnimationStyle mWindowAnimationStyle;
        // 底部导航栏
        BottomNavBarStyle mBottomNavBarStyle;
        // 标题样式
        SelectMainStyle mTitleBarStyle;

        mPictureParameterStyle = new com.luck.picture.lib.style.PictureSelectorStyle();

        // 动画效果
        mWindowAnimationStyle = new PictureWindowAnimationStyle();
        mWindowAnimationStyle.setActivityEnterAnimation(R.anim.ps_anim_up_in);
        mWindowAnimationStyle.setActivityExitAnimation(R.anim.ps_anim_down_out);

        mPictureParameterStyle.setWindowAnimationStyle(mWindowAnimationStyle);

        // 底部导航条
        mBottomNavBarStyle = new BottomNavBarStyle();
        mBottomNavBarStyle.setBottomNarBarBackgroundColor(ContextCompat.getColor(this, R.color.white));
        mBottomNavBarStyle.setBottomPreviewSelectTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        mBottomNavBarStyle.setBottomPreviewNormalTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        mBottomNavBarStyle.setBottomPreviewSelectTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        mBottomNavBarStyle.setCompleteCountTips(false);
        mBottomNavBarStyle.setBottomEditorTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        mBottomNavBarStyle.setBottomOriginalTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        // 标题栏样式
        mTitleBarStyle = new SelectMainStyle();
        mTitleBarStyle.setStatusBarColor(ContextCompat.getColor(this, R.color.ps_color_white));
        mTitleBarStyle.setDarkStatusBarBlack(true);
        mTitleBarStyle.setSelectNormalTextColor(ContextCompat.getColor(this, R.color.ps_color_9b));
        mTitleBarStyle.setSelectTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
        mTitleBarStyle.setPreviewSelectBackground(R.drawable.ps_demo_white_preview_selector);
        mTitleBarStyle.setSelectBackground(R.drawable.ps_checkbox_selector);
        mTitleBarStyle.setSelectText(getString(R.string.ps_done_front_num));
        mTitleBarStyle.setMainListBackgroundColor(ContextCompat.getColor(this, R.color.ps_color_white));

        mPictureParameterStyle.setSelectMainStyle(mTitleBarStyle);
        mPictureParameterStyle.setBottomBarStyle(mBottomNavBarStyle);

        return mPictureParameterStyle;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the result of openPictureSelector. The picked list replaces selectedMedia
        // instead of adding to it. imageAdapter already exists, because handleScreenshotIntent
        // creates it during onCreate.
        if (188 == requestCode && resultCode == Activity.RESULT_OK) {
            if (requestCode == 188) {
                ArrayList<LocalMedia> result = PictureSelector.obtainSelectorList(data);
                // return image list
                if (selectedMedia == null) {
                    selectedMedia = new ArrayList<>();
                } else {
                    selectedMedia.clear();
                }
                selectedMedia.addAll(result);
                imageAdapter.notifyDataSetChanged();
            }

        }



    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly, with no confirmation and no saving of the text.
        finish();
    }

    @Override
    public void onClick(View v) {
        // Before the types load typeAdapter is null, which counts as no selection. Text shorter
        // than ten characters, such as nine, is rejected. Only then does the upload and submit
        // chain start.
        super.onClick(v);
        if (v.getId() == R.id.id_btn_commit) {
            if (typeAdapter == null || !typeAdapter.hasSelection()) {
                ToastUtils.showText(this, "请选择问题类型");
                return;
            }
            if (StringUtils.isEmpty(inputView.getContent()) || inputView.getContent().length() < 10) {
                ToastUtils.showText(this, "请输入至少10个字");
                return;
            }

            uploadImagesAndSubmit();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // 设置沉浸状态栏
        StatusBarUtils.setImmersive(this);

        // -1 is the default for a missing feedbackId and means new feedback; any other value turns
        // on append mode.
        feedbackType = getIntent().getIntExtra("feedbackType", -1);
        long id = getIntent().getLongExtra("feedbackId", -1);
        showHistory = getIntent().getBooleanExtra("isFirst", false);
        if (id != -1) {
            isAppend = true;
        }
        // This order matters: the views must exist before the screenshot is added to imageGrid and
        // before the type callback fills the grids.
        initTitleBar(); // 初始化标题栏
        initViews(); // 初始化其他视图
        handleScreenshotIntent(getIntent());

        // 获取反馈类型
        requestFeedbackTypes();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops the countdown's onFinish from starting FeedbackListActivity after
        // this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent can add a screenshot to the images already selected without rebuilding the
        // screen.
        handleScreenshotIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 105: {
                // Any denied entry, or an empty grantResults from an interrupted request, keeps the
                // picker closed.
                boolean isGranted = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isGranted = false;
                        break;
                    }
                }
                if (isGranted){
                    // Goes back into the same check with the saved position, which now passes and
                    // opens the picker or the preview.
                    checkPermissionsAndOpen(pendingImagePosition, 105, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
                }
                break;
            }
        }
    }

    /**
     * Posts to the UI thread, so loadHistory's network callback can call it directly.
     */
    public  void showToast(final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showText(FeedbackActivity.this, message);
            }
        });
    }

    /**
     * 提交成功后, 显示提交成功弹窗, 返回用户问题列表
     */

    public void showThanksDialog() {
        // A new dialog is built on each success. startCountdown then assigns the countDownTimer
        // that onThanksDialogClose and onDestroy cancel.
        thanksDialog = new CommonDialog(FeedbackActivity.this);
        thanksDialog.setContentText("感谢您的宝贵意见");
        thanksDialog.setSingleButton("关闭 （5s）", this::onThanksDialogClose);
        thanksDialog.showIfHidden();
        startCountdown();
    }
}
