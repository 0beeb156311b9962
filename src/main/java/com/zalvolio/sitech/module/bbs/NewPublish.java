/*
 * Runs the compose screen for a new forum post: text with inline @mentions and #topics, attached
 * images or a video, and an optional location. On start, onCreate restores any draft that
 * showSaveDraftDialog saved to preferences under keys suffixed with the user id, and each key is
 * removed as soon as it is read. The mention and topic pickers send their choice back through
 * EventBus to onMessageEvent, and the media and location pickers return through onActivityResult.
 * The publish button goes to uploadMediaAndPublish, or for a video first to uploadVideoAndPublish,
 * which swaps in the cover image saved at coverPath. The uploaded URLs then reach publishPost.
 * mediaList, coverPath, uploadVideo and the location fields are shared across these steps.
 */
package com.zalvolio.sitech.module.bbs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.api.ForumApi;
import app.http.HttpResult;
import app.session.UserInfoStore;
import analytics.events.TraceReporter;

import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.common.view.ToastUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.ImageGridAdapter;
import com.zalvolio.sitech.model.bean.GetTopic;
import com.zalvolio.sitech.model.bean.PostContentLocal;
import com.zalvolio.sitech.model.bean.UploadVideo;
import com.zalvolio.sitech.model.bean.act.actbean.BBSActBean;
import com.zalvolio.sitech.module.MessageEvent.BBSFriendMessageEvent;
import com.zalvolio.sitech.module.MessageEvent.BBSMessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.media.SelectMediaTypeDialogActivity;
import com.zalvolio.sitech.util.BbsConstants;
import com.zalvolio.sitech.util.DateUtils;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.ImageUtils;
import com.zalvolio.sitech.util.KeyboardHeightAdjuster;
import com.zalvolio.sitech.util.VideoUtils;
import com.zalvolio.sitech.view.LimitEditText;
import com.zalvolio.sitech.view.richeditor.InsertModel;
import com.zalvolio.sitech.view.richeditor.RichEditor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.Logger2;
import common.PreferenceHelper;
import common.ResultCallback;
import common.StringUtils;

/**
 * 发布主题
 */
public class NewPublish extends BaseActivity implements View.OnClickListener {
    private GridView imgGrid;
    private ImageGridAdapter imgAdapter;
    /**
     * Holds the selected media (images, a video, or the video's cover after upload). The grid
     * adapter gets this same instance, so other code clears and refills it in place instead of
     * replacing it, which keeps the grid bound to it.
     */
    private List<LocalMedia> mediaList = new ArrayList<LocalMedia>() {
    };
    private int themeStyle = R.style.picture_select_white_style;
    private ScrollView scrollView;
    private AppCompatImageView atButton;
    private AppCompatImageView topicButton;
    private RichEditor contentEditor;// 用于展示图文列表
    private BBSActBean actBean;// 此字段不为空的话，表示这个帖子是针对某个活动的。
    /**
     * Request codes that onActivityResult compares to tell the location picker's result from the
     * media picker's.
     */
    private final int locationRequestCode = 1001;
    private final int mediaRequestCode = 1002;
    /**
     * These three stay null until the location picker returns. publishPost sends them in the order
     * longitude, latitude, name.
     */
    private String locationName;
    private String longitude;
    private String latitude;
    private TextView locationView;
    private Handler handler7;
    ProgressDialog progressDialog;
    /**
     * Set only when the video upload succeeds; for image or text-only posts it stays null when
     * handed to publishPost.
     */
    private UploadVideo uploadVideo;
    /**
     * Written either by saveBitmapToFile on a background thread or by CoverLoadTask, and read by
     * uploadVideoAndPublish when building the cover entry.
     */
    private String coverPath;//封面路径

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // actBean is read before any view exists; publishPost later sends it and uses its activity
        // id in the refresh event.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // 判断是否从活动里面传递过来的数据
            actBean = (BBSActBean) bundle.getSerializable("actBean");
        }
        setupWindow();
        setContentView(R.layout.activity_bbs_new_pub);
        KeyboardHeightAdjuster.install(this);
        // Registration lets onMessageEvent receive picker selections; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        initTitleBar();
        // init must run before initTopicFromIntent, because insertTopic writes into contentEditor,
        // which init looks up.
        init();

        initTopicFromIntent();// 如果有话题数据传递过来，初始化数据
        KeyboardHeightAdjuster.install(this);
    }

    /**
     * 关闭进度条
     */
    private void dismissProgress() {
        // progressDialog is null until the first showProgress, so the check lets dismissal be
        // called from any callback.
        if (progressDialog != null) {
            progressDialog.cancel();
        }
    }

    private void init() {
        scrollView = findViewById(R.id.id_sv);
        atButton = findViewById(R.id.id_iv_at);
        topicButton = findViewById(R.id.id_iv_jing);
        atButton.setOnClickListener(this);
        topicButton.setOnClickListener(this);

        contentEditor = findViewById(R.id.bbs_edit_content);
        //还原历史数据
        String resoreImgPath = PreferenceHelper.getString(this, "_bbs_new_pub_img_draft_key" + UserInfoStore.getInstance().getUser().getUserId());
        if (StringUtils.isNotEmpty(resoreImgPath)) {
            PreferenceHelper.remove(this, "_bbs_new_pub_img_draft_key" + UserInfoStore.getInstance().getUser().getUserId());
            // For example, "/x/a.jpg#/x/b.jpg" yields two entries. Paths whose files no longer
            // exist are dropped without notice.
            if (resoreImgPath.contains("#")) {
                String[] imgPath = resoreImgPath.split("#");
                for (int i = 0; i < imgPath.length; i++) {
                    LocalMedia localMedia = new LocalMedia();
                    File f = new File(imgPath[i]);
                    if (f.exists()) {
                        localMedia.setPath(imgPath[i]);
                        localMedia.setRealPath(imgPath[i]);
                        localMedia.setMimeType(ImageUtils.getUrlMimeType(imgPath[i]));
                        mediaList.add(localMedia);
                    }
                }
            } else {
                LocalMedia localMedia = new LocalMedia();
                File f = new File(resoreImgPath);
                if (f.exists()) {
                    localMedia.setPath(resoreImgPath);
                    localMedia.setRealPath(resoreImgPath);
                    localMedia.setMimeType(ImageUtils.getFileMimeType(f));
                    mediaList.add(localMedia);
                }
            }
        }
        //历史草稿内容
        String saveContent = PreferenceHelper.getString(this, "_bbs_new_pub_draft_key" + UserInfoStore.getInstance().getUser().getUserId());
        if (StringUtils.isNotEmpty(saveContent)) {
            PreferenceHelper.remove(this, "_bbs_new_pub_draft_key" + UserInfoStore.getInstance().getUser().getUserId());
        }

        PostContentLocal context = null;
        String saveModelList = PreferenceHelper.getString(this, "_bbs_new_pub_insert_model_key" + UserInfoStore.getInstance().getUser().getUserId());
        if (!StringUtils.isEmpty(saveModelList)) {
            PreferenceHelper.remove(this, "_bbs_new_pub_insert_model_key" + UserInfoStore.getInstance().getUser().getUserId());
            context = GsonUtils.fromJson(saveModelList, PostContentLocal.class);
        }
        // The saved text is restored only when a model list was also parsed; showSaveDraftDialog
        // writes both keys together.
        if (context != null) {
            contentEditor.restoreContent(context.getInsertModelList(), saveContent);
        }
        // Typing '@' or '#' reports a flag that behaves like tapping the matching toolbar icon,
        // opening the friend or topic picker.
        contentEditor.setMyOnClickListener(new LimitEditText.OnMyClickListener() {

            @Override
            public void onMyClick(String flag) {
                if (StringUtils.isEmpty(flag))
                    return;
                if ("@".equals(flag)) {
                    atButton.performClick();
                } else if ("#".equals(flag)) {
                    topicButton.performClick();
                }
            }
        });

        contentEditor.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The publish label is shown in the stronger color only while there is text. Past
                // 1000 characters a toast repeats on every change, and text ending in "@" opens
                // the friend list.
                if (s != null && s.toString().length() > 0) {
                    toolbarHelper.getRightText().setTextColor(ContextCompat.getColor(NewPublish.this, R.color.colorPrimary_middle));
                } else {
                    toolbarHelper.getRightText().setTextColor(ContextCompat.getColor(NewPublish.this, R.color.colorPrimary_light_text90));
                }

                if (s != null && s.toString().length() >= 1000) {
                    ToastUtils.showText(NewPublish.this, "发帖字数已经达到上限，内容不能多于1000字");
                }
                if (s != null && s.toString().endsWith("@")) {
                    jumpToActivityPlain(BBSFriendListActivity.class);
                }
            }
        });

        // Deleting from the grid removes the item at the adapter's position from the shared list
        // and redraws it.
        imgAdapter = new ImageGridAdapter(this, mediaList);
        imgAdapter.setDelCallback(new DelCallback() {
            @Override
            public void onItemRemove(int pos) {
                mediaList.remove(pos);
                imgAdapter.notifyDataSetChanged();
            }
        });
        imgGrid = findViewById(R.id.imgs_gird);
        imgGrid.setAdapter(imgAdapter);
        imgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                Intent intent = new Intent(NewPublish.this, SelectMediaTypeDialogActivity.class);
                Bundle bundle = new Bundle();
                // A tap on an existing item (index below size) opens the picker with type 3 and
                // that index. A tap at index equal to size opens it with type 0. For example, with
                // two items, tapping index 2 gives type 0.
                if (mediaList != null && mediaList.size() != i) {
                    bundle.putInt("type", 3);
                    bundle.putInt("pre_index", i);
                } else {
                    bundle.putInt("type", 0);
                    // fun_type 102 is added only when the list is non-empty and its first entry
                    // passes the PictureMimeType.g check.
                    if (mediaList.size() > 0 && PictureMimeType.isHasImage(mediaList.get(0).getMimeType())) {
                        bundle.putInt("fun_type", 102);
                    }
                }

                bundle.putInt("select", 9);
                // The current selection is handed over so the picker starts from it; its result
                // comes back through onActivityResult under mediaRequestCode.
                if (mediaList != null && mediaList.size() > 0) {
                    bundle.putParcelableArrayList("img_data", (ArrayList) mediaList);
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, mediaRequestCode);
            }
        });

        locationView = findViewById(R.id.pos);
        locationView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker is opened with type 2, and its name, "la" and "lo" extras are read in
                // onActivityResult.
                Intent intent = new Intent(NewPublish.this, LocationAroundActivity.class);
                intent.putExtra("type", 2);
                startActivityForResult(intent, locationRequestCode);
            }
        });
    }

    /**
     * imgUrls is null when nothing was attached. The progress dialog is already showing here and
     * is dismissed in each callback branch.
     */
    private void publishPost(String[] imgUrls) {
        String[] locationInfo = new String[3];
        locationInfo[0] = longitude;
        locationInfo[1] = latitude;
        locationInfo[2] = locationName;
        ForumApi.publishPost(contentEditor.getText().toString(), imgUrls, actBean,
                contentEditor.getRichInsertAtList(), contentEditor.getRichInsertTopicList()
                , locationInfo, uploadVideo,
                new ResultCallback() {
                    @Override
                    public void onFailure(final Object error) {
                        // UI work from the callback is posted with runOnUiThread. The error is
                        // cast to Exception to show its message.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                ToastUtils.showText(NewPublish.this, ((Exception) error).getMessage());
                            }
                        });
                        super.onFailure(error);
                    }

                    @Override
                    public void onSuccess(final Object successObj) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                            }
                        });
                        HttpResult result = (HttpResult) successObj;
                        // An HTTP 200 alone is not success. The body's "data" must hold status 1.
                        // If data is empty, status counts as 0 and the network error text is
                        // shown.
                        if (result.getCode() == 200) {
                            String data = com.alibaba.fastjson.JSON.parseObject(result.getResponseText()).getString("data");
                            int status = TextUtils.isEmpty(data) ? 0 : com.alibaba.fastjson.JSON.parseObject(data).getIntValue("status");
                            if (!TextUtils.isEmpty(data) && status == 1) {
                                String successMsg = getString(R.string.pub_success);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgress();
                                        ToastUtils.showText(NewPublish.this, successMsg);

                                    }
                                });
                                // The refresh event carries the activity id when the post belongs
                                // to an activity, so listeners can refresh the right list.
                                // setResult comes before finish.
                                BBSMessageEvent bbsMessageEvent = new BBSMessageEvent();
                                if (actBean != null) {
                                    bbsMessageEvent.setActivityId(actBean.getActivityId());
                                }
                                bbsMessageEvent.setType("bbs_refresh_tab_new");
                                EventBus.getDefault().post(bbsMessageEvent);
                                setResult(RESULT_OK);
                                // messageId is read again through org.json from the same response
                                // and is only used for tracking.
                                String messageId = result.getResponseJson().optJSONObject("data").optString("messageId");
                                String topicsIds = "";

                                // Topic ids are joined with commas; for topics 5 and 8 the result
                                // is "5,8". Topics store their id in the insert's user-id field
                                // (see insertTopic). A non-null but empty list still takes this
                                // branch with an empty string.
                                if (contentEditor != null && contentEditor.getRichInsertTopicList() != null) {
                                    List<InsertModel> modles = contentEditor.getRichInsertTopicList();
                                    for (int i = 0; i < modles.size(); i++) {
                                        if (i == 0) {
                                            topicsIds = modles.get(i).getInsertUserId();
                                        } else {
                                            topicsIds += "," + modles.get(i).getInsertUserId();
                                        }
                                    }
                                    TraceReporter.reportClickWithParams(NewPublish.class, "forum_bbs_publish", "tipId", messageId, "topicId", topicsIds);
                                } else {
                                    TraceReporter.reportClickWithParam(NewPublish.class, "forum_bbs_publish", "tipId", messageId);
                                }
                                finish();
                            } else {

                                String errorMsg;
                                // Status 2 shows the server's own message from data. Any other
                                // status falls back to the generic network error. The dialog was
                                // already dismissed at the top of onSuccess.
                                if (status == 2) {
                                    errorMsg = com.alibaba.fastjson.JSON.parseObject(data).getString("message");
                                } else
                                    errorMsg = getString(R.string.network_error1);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        ToastUtils.showText(NewPublish.this, errorMsg);
                                    }
                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgress();
                                    ToastUtils.showText(NewPublish.this, ((HttpResult) successObj).optString("message"));

                                }
                            });

                        }
                    }
                });
    }

    /**
     * Uploads every entry in mediaList, then publishes with the returned URLs. With nothing
     * attached it publishes text only. The dialog stays up until publishPost's callbacks close it.
     */
    private void uploadMediaAndPublish() {
        showProgress();
        if (mediaList != null && mediaList.size() > 0) {
            ForumApi.uploadAndCompressImages(this, mediaList, new ResultCallback() {
                @Override
                public void onFailure(final Object error) {
                    super.onFailure(error);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            String message = "发帖失败";
                            if (error instanceof HttpResult) {
                                if (((HttpResult) error).getResponseJson().has("message")) {
                                    message = ((HttpResult) error).optString("message");
                                }
                            }
                            ToastUtils.showText(NewPublish.this, message);
                        }
                    });
                }

                @Override
                public void onSuccess(final Object successObj) {
                    final HttpResult result = (HttpResult) successObj;
                    if (result.getCode() == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getResponseText());
                            // A body such as {"data":["u1","u2"]} gives a two-element URL array.
                            // The early return skips the failure toast below.
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            if (null != jsonArray && jsonArray.length() > 0) {
                                String[] imgUrls = new String[jsonArray.length()];
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    imgUrls[i] = jsonArray.getString(i);
                                }
                                publishPost(imgUrls);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached when "data" is missing, empty or not parsable as an array.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                ToastUtils.showText(NewPublish.this, "发帖失败");
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                String message = "发帖失败";
                                if (result instanceof HttpResult) {
                                    if (result.getResponseJson().has("message")) {
                                        message = result.optString("message");
                                    }
                                }
                                ToastUtils.showText(NewPublish.this, message);
                            }
                        });
                    }
                }
            });
        } else {
            publishPost(null);
        }
    }

    /**
     * Uploads the selected video through the same upload call as images, then parses the whole
     * response as UploadVideo. It then uploads the cover image and publishes both.
     */
    private void uploadVideoAndPublish() {
        showProgress();
        if (mediaList != null && mediaList.size() > 0) {
            ForumApi.uploadAndCompressImages(this, mediaList, new ResultCallback() {
                @Override
                public void onFailure(final Object error) {
                    super.onFailure(error);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            String message = "发帖失败";
                            if (error instanceof HttpResult) {
                                if (((HttpResult) error).getResponseJson().has("message")) {
                                    message = ((HttpResult) error).optString("message");
                                }
                            }
                            ToastUtils.showText(NewPublish.this, message);
                        }
                    });
                }

                @Override
                public void onSuccess(final Object successObj) {
                    final HttpResult result = (HttpResult) successObj;
                    if (result.getCode() == 200) {
                        // Once the video is stored, the list is refilled in place with a single
                        // cover entry built from coverPath. That path comes from the frame that
                        // saveCoverAsync wrote after selection.
                        uploadVideo = GsonUtils.fromJson(result.getResponseText(), UploadVideo.class);
                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setPath(coverPath);
                        localMedia.setRealPath(coverPath);
                        localMedia.setMimeType("image/*");
                        if (mediaList == null) {
                            mediaList = new ArrayList<LocalMedia>();
                        } else {
                            mediaList.clear();
                        }
                        mediaList.add(localMedia);
                        // Goes back to the UI thread because uploadMediaAndPublish shows a dialog.
                        // showProgress closes the first dialog before opening another.
                        runOnUiThread(() -> publishMedia());
                    } else {
                        // A non-200 video upload only closes the dialog; no message is shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                            }
                        });
                    }
                }
            });
        } else {
            publishPost(null);
        }
    }

    private void publishMedia() {
        uploadMediaAndPublish();
    }

    private void initTopicFromIntent() {
        handler7 = new Handler();
        try {
            // If the intent has no extras, the call throws and the catch below logs it. If there
            // is no topicInfo, info is null and nothing is inserted.
            GetTopic.TopicInfo info = (GetTopic.TopicInfo) getIntent().getExtras().getSerializable("topicInfo");
            if (info != null) {
                final String topicName = info.getTopicName();// 话题内容应该把#topicName#包围起来
                final String topicId = info.getTopicId() + "";
                insertTopic(topicName, topicId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 插入一个话题
     *
     * @param topicName 话题名字
     * @param userId    话题id
     */
    private void insertTopic(final String topicName, final String userId) {
        // Topics use the same InsertModel as mentions, marked with "#" and the same link color.
        // The topic id goes in the user-id slot, which publishPost's topic-id join reads back.
        InsertModel insertModel = new InsertModel("#", topicName, "#4a90e2", userId);
        contentEditor.insertModel(insertModel);
    }

    private boolean isImagePath(String imagePath) {
        // Checks only the end of the lowercased path, with no dot: "A.JPG" returns true and
        // "a.webp" false. Null or empty paths return false.
        if (StringUtils.isNotEmpty(imagePath)
                && (imagePath.toLowerCase().endsWith("jpg") || imagePath.toLowerCase().endsWith("png") || imagePath.toLowerCase().endsWith("gif") || imagePath.toLowerCase().endsWith("jpeg"))
                ) {
            return true;
        }

        return false;
    }

    private void saveBitmapToFile(Bitmap bitmap) {
        // Writes to an "image" folder at the top of external storage, creating it if needed. The
        // file is named with the current time in milliseconds plus ".jpg".
        File foder = new File(Environment.getExternalStorageDirectory(),
                "image");
        if (!foder.exists()) {
            foder.mkdirs();
        }
        long dataTake = System.currentTimeMillis();
        String jpegName = dataTake + ".jpg";
        File outputImage = new File(foder, jpegName);
        try {
            FileOutputStream fos = new FileOutputStream(outputImage);
            // Quality 100 keeps the cover at full JPEG quality. A failed write is only logged, and
            // coverPath is still set to the intended file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        coverPath = outputImage.getAbsolutePath();
    }

    /**
     * Fetches a remote image through Glide's file cache at original size and records the local
     * file as the cover path.
     */
    public class CoverLoadTask extends AsyncTask<String, Void, File> {
        private final Context context;

        public CoverLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected File doInBackground(String... params) {
            String url = params[0];
            try {
                // submit().get() blocks, which is why this runs in doInBackground; any failure
                // returns null.
                return Glide.with(context).asFile()
                        .load(url)
                        .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get();
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(File result) {
            // A null result leaves coverPath unchanged. Otherwise the final value is the file's
            // getPath.
            if (result == null) {
                return;
            }

            coverPath = result.getAbsolutePath();
            coverPath = result.getPath();
            Logger2.debug("videoCoverLocalPath", coverPath);
            FileProvider.getUriForFile(context, context.getPackageName(), result);
            Logger2.info("", "");
        }
    }

    /**
     * Shared by the toolbar back button and the hardware back key. It asks about a draft only when
     * there is non-blank text or any media.
     */
    private void handleExit() {
        if (!TextUtils.isEmpty(contentEditor.getText().toString().trim())
                || (mediaList != null && mediaList.size() > 0)) {
            showSaveDraftDialog();
        } else {
            finish();
        }
    }

    /**
     * Null context or bitmap does nothing. The JPEG is compressed on a plain thread so the UI is
     * not blocked, and coverPath is set only when that finishes.
     */
    private void saveCoverAsync(Context context, Bitmap bm) {
        if (context == null || bm == null) {
            return;
        }

        new Thread(() -> saveBitmapToFile(bm))
                .start();
    }

    private void initTitleBar() {
        toolbarHelper.setTitle(R.string.bbs_new_pub_titile);
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);
        toolbarHelper.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleExit();
            }
        });
        // A post needs at least one media item or at least 2 characters after trimming. For
        // example, "a " with no media shows the minimum-length toast. Network availability is
        // checked before any upload starts.
        toolbarHelper.setRightButton(R.string.new_pub, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 发帖逻辑处理
                if ((mediaList != null && mediaList.size() > 0)
                        || (contentEditor.getText().toString().trim().length()) >= 2) {
                    if (!DateUtils.isNetworkAvailable(NewPublish.this)) {
                        ToastUtils.showText(NewPublish.this, getString(R.string.network_error1));
                        return;
                    }
                    // A video as the first entry routes the post through the video upload;
                    // everything else goes straight to the image upload.
                    if (mediaList != null && mediaList.size() > 0 && mediaList.get(0) != null && PictureMimeType.isHasVideo(mediaList.get(0).getMimeType())) {
                        uploadVideoAndPublish();
                    } else {
                        uploadMediaAndPublish();
                    }
                } else {
                    ToastUtils.showText(NewPublish.this, "最少输入2个字");
                }

            }
        });
    }

    private void showProgress() {
        // Indeterminate and not cancelable, so the user cannot dismiss it while the upload runs;
        // each call closes any dialog already shown, then replaces the reference held in progressDialog.
        dismissProgress();
        progressDialog = ProgressDialog.show(this, "", getString(R.string.sending_pls_wait), true, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return another result code and change nothing.
        if (resultCode == RESULT_OK) {
            if (mediaRequestCode == requestCode) {
                ArrayList<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                // Selections replace the previous list's contents rather than add to them, and the
                // adapter is refreshed to show them.
                if (mediaList == null) mediaList = new ArrayList<LocalMedia>();
                else mediaList.clear();
                mediaList.addAll(selectList);//流程，就是修改数据，然后使用adapter的notify方法更新已有之间的item数据源

                imgAdapter.notifyDataSetChanged();

                // The PictureMimeType.h check on the first entry decides whether a frame is grabbed; the frame
                // is taken here on the main thread and written to disk on a background thread.
                if (mediaList != null && mediaList.size() > 0 && null != mediaList.get(0) && PictureMimeType.isHasVideo(mediaList.get(0).getMimeType())) {

                    // The frame is taken from the first entry's real path, which saveCoverAsync
                    // then writes out as the cover file.
                    Bitmap videoFrame = VideoUtils.getVideoFrame(mediaList.get(0).getRealPath());

                    saveCoverAsync(this, videoFrame);

                }
            } else if (requestCode == locationRequestCode) {
                // Expects the location picker to return extras "name", "la" and "lo"; all three
                // become the post's location.
                Bundle bundle = data.getExtras();
                locationName = bundle.getString("name");
                latitude = bundle.getString("la");
                longitude = bundle.getString("lo");
                locationView.setText(locationName);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both icons just open a picker; the choice comes back later as a BBSFriendMessageEvent.
        switch (v.getId()) {
            case R.id.id_iv_at:
                jumpToActivityPlain(BBSFriendListActivity.class);
                break;
            case R.id.id_iv_jing:
                jumpToActivityPlain(BBSSearchTopicActivity.class);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate so EventBus stops holding this activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so the activity closes only through handleExit or the
        // draft dialog.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            handleExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 收到了选中@某个好友/选择了某个话题 的事件回调
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BBSFriendMessageEvent event) {
        // Delivered on the main thread, so the editor can be changed directly. A mention with no
        // user info is ignored. The topic branch reads the topic info without a null check.
        if (event == null)
            return;
        if (BbsConstants.TYPE_AT_FRIEND == event.getType()) {
            if (event.getUserInfo() == null) {
                return;
            }
            InsertModel model = new InsertModel("@", event.getUserInfo().getUserNickName(),
                    "#4a90e2", event.getUserInfo().getUserId());
            contentEditor.insertModel(model);
        } else if (BbsConstants.TYPE_TOPIC == event.getType()) {
            insertTopic(event.getTopicInfo().getTopicName(), event.getTopicInfo().getTopicId() + "");
        }
    }

    /**
     * The grid adapter calls this with the position of the item to delete.
     */
    public interface DelCallback {
        void onItemRemove(int pos);
    }

    public void showSaveDraftDialog() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setTitle("提示");
        dialog.setContentText("将此次编辑保留");
        dialog.setOkButton("保留", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The paths are joined with '#', which init splits on; "/a.jpg" and "/b.jpg"
                // become "/a.jpg#/b.jpg".
                String imgListStr = "";// 我把图片列表，拼接成字符串，在接收的时候，需要执行str的split操作。
                if (mediaList != null && mediaList.size() > 0) {
                    for (int i = 0; i < mediaList.size(); i++) {
                        if (i == 0) {
                            imgListStr = mediaList.get(i).getRealPath();
                        } else {
                            imgListStr += "#" + mediaList.get(i).getRealPath();
                        }
                    }
                }

                // Text and insert models are always saved together. The image key is written only
                // when there are paths, so an empty selection leaves no image draft for init.
                PreferenceHelper.putString(NewPublish.this, "_bbs_new_pub_draft_key" + UserInfoStore.getInstance().getUser().getUserId(), contentEditor.getText().toString());
                PostContentLocal postContentLocal = new PostContentLocal();
                postContentLocal.setInsertModelList(contentEditor.getRichInsertList());
                PreferenceHelper.putString(NewPublish.this, "_bbs_new_pub_insert_model_key" + UserInfoStore.getInstance().getUser().getUserId(), GsonUtils.toJson(postContentLocal));
                if (StringUtils.isNotEmpty(imgListStr)) {
                    PreferenceHelper.putString(NewPublish.this, "_bbs_new_pub_img_draft_key" + UserInfoStore.getInstance().getUser().getUserId(), imgListStr);
                }
                dialog.dismissIfShowing();

                finish();
            }
        });
        // Discarding writes nothing. Older draft keys were already removed in init, so no previous
        // draft comes back.
        dialog.setCancelButton("不保留", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismissIfShowing();
                finish();
            }
        });
        // Dismissing the dialog without a button keeps the user on this screen with the content
        // intact.
        dialog.setCancelable(true);
        dialog.showIfHidden();
    }
}
