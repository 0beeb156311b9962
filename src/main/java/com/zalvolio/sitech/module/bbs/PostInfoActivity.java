/*
 * Shows one forum post in a JavaScript-bridge WebView, with a native bar of like, favorite and
 * comment counts and a comment input next to it. onCreate reads the intent extras, builds the
 * views, loads the page and asks the presenter for the post. The presenter's view callbacks store
 * the post JSON, the hot-comment JSON and the normal-comment JSON in fields, then push all three
 * into the page through callJs. Page actions arrive as JSON on one bridge handler and are
 * dispatched by their type field; most are re-posted on EventBus so list screens can update.
 * currentJsData holds the last page action and decides whether input is sent as a new comment or
 * as a reply, and which draft key is saved or cleared.
 */
package com.zalvolio.sitech.module.bbs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.common.view.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.util.DialogUtils;
import com.zalvolio.sitech.adapter.PopularCommentAdapter;
import com.zalvolio.sitech.model.bean.BBSBean;
import com.zalvolio.sitech.model.bean.CommentAdd;
import com.zalvolio.sitech.model.bean.ForumPostDetail;
import com.zalvolio.sitech.model.bean.NormalComment;
import com.zalvolio.sitech.model.bean.PostInfoComment;
import com.zalvolio.sitech.model.bean.ReplyAdd;
import com.zalvolio.sitech.model.bean.ViewImages;
import com.zalvolio.sitech.module.MessageEvent.BBSMessageEvent;
import com.zalvolio.sitech.module.MessageEvent.MessageFavoriteEvent;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.module.shortvideo.BBSVideoActivity;
import com.zalvolio.sitech.net.config.ApiConfig;
import com.zalvolio.sitech.presenter.PostDetailPresenter;
import com.zalvolio.sitech.util.BbsConstants;
import com.zalvolio.sitech.util.BundleUtils;
import com.zalvolio.sitech.util.CalendarUtil;
import com.zalvolio.sitech.util.CarUtils;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.JsonUtils;
import com.zalvolio.sitech.util.KeyboardHeightAdjuster;
import com.zalvolio.sitech.util.PostContentUtils;
import com.zalvolio.sitech.util.ScreenUtils;
import com.zalvolio.sitech.util.AnimationUtils2;
import com.zalvolio.sitech.util.AppPrefs;
import com.zalvolio.sitech.util.ShareUtil;
import com.zalvolio.sitech.util.chat.ChatUtils;
import com.zalvolio.sitech.view.CustomCommentPostInfoView;
import com.zalvolio.sitech.view.XTPtrRecyclerView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;

import app.session.UserInfoStore;
import analytics.events.TraceReporter;
import keyboard.KeyboardObserver;
import app.util2.Logger2;
import listener.TopicTabListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import common.ResultCallback;
import common.StringUtils;

/**
 * Read the view callbacks by their bodies: showError takes the post JSON, showReplyHint the hot
 * comments, showMessage the normal comments, showLoading and hideEmpty flip the like and favorite
 * state, showRetry and showEmpty set a comment's like flag, and hideRefresh and hideKeyboard close
 * the screen.
 */
public class PostInfoActivity extends BaseMvpActivity<CommentContract.CommentPresenter> implements CommentContract.CommentView, View.OnClickListener, TopicTabListener {

    /**
     * Returns this activity, so anonymous listeners and lambdas can pass it where a Context or
     * Activity is needed.
     */
    private PostInfoActivity getActivity() {
        return this;
    }

    private static final String TAG = PostInfoActivity.class.getSimpleName();

    /**
     * Post id from the "message_id" extra. It keys every presenter request and is the prefix of
     * every draft key. Reply and delete parse it with Integer.valueOf, so it must be numeric for
     * those paths.
     */
    private String messageId;
    /**
     * Null until showError parses the post. onClick, showLoading, hideEmpty, showShareBoard and
     * the page's islike branch all dereference it, so they depend on the post having loaded first.
     */
    private ForumPostDetail.Data postData;

    private BridgeWebView webView;
    /**
     * Default target only. readIntentArgs overwrites it whenever the activity has extras, and the
     * value is null if "openUrl" is absent.
     */
    private String pageUrl = "https://www.motorforum.example/";
    /**
     * Filled by syncCookies from the session store; an empty string when no token exists, so the
     * cookie is still written with an empty value.
     */
    private String accessToken = "";
    private boolean stateFlag = false;
    /**
     * Keeps the bridge callback of the most recent page action; the handler replaces it on every
     * call.
     */
    private CallBackFunction jsCallback;
    private ValueCallback<Uri> uploadCallback;
    private ValueCallback<Uri[]> uploadCallbacks;

    /**
     * 发送post数据
     */
    private String postDataJson = "";

    private boolean flagLoaded = false;
    private static final int REQUEST_ONE = 1;
    private static final int REQUEST_TWO = 2;
    private TextView textView;
    private View v;
    private int maxCacheCount = 8;

    /**
     * Serialized copies of the post and of both comment lists, pushed to the page by
     * refreshAllJsData. Every change to normalComments or popularComments re-serializes into
     * these, so a later page reload shows the current state.
     */
    private String postJson = "";
    private String popularCommentJson = "";
    private String normalCommentJson = "";
    private View bottomSubView;
    private BridgeWebView wvWebView;
    private AppCompatImageView likeFloatView;
    private LinearLayout likeLayout;
    private AppCompatImageView likeIcon;
    private AppCompatTextView likeCountView;
    private LinearLayout favoriteLayout;
    private AppCompatImageView favoriteIcon;
    private AppCompatTextView favoriteCountView;
    private RelativeLayout commentSayLayout;
    private AppCompatTextView commentCountView;
    private AppCompatTextView sayTextView;
    private boolean likeFlag = false;
    private boolean favoriteFlag = false;
    private boolean webLoadedFlag = false;
    /**
     * Raw JSON of the last page action, or "" after the native say button is tapped. The submit,
     * draft, like-result and reply-result paths all re-parse it to get type, commentId, index,
     * userid, top and left.
     */
    private String currentJsData;
    private CustomCommentPostInfoView commentInputView;
    private Context context;
    private XTPtrRecyclerView pullRecyclerView;
    private PopularCommentAdapter commentAdapter;
    private RecyclerView recyclerView;
    /**
     * Parsed normal comment list. showMessage fills it page by page; local comments, replies and
     * EventBus updates change it in place before it is re-serialized.
     */
    private NormalComment normalComments;
    /**
     * Parsed hot comment list from showReplyHint; replies and like updates are mirrored into it
     * just like into normalComments.
     */
    private NormalComment popularComments;

    /**
     * Fixed first page, used for the initial comment load in showError.
     */
    private int commentPage = 1;
    /**
     * Public and static, so every instance shares the same value; it seeds pageCount when each
     * instance is created.
     */
    public static int initialPage = 2;
    /**
     * Current comment page. getNextPageComments from the page increments it before asking the
     * presenter, and showMessage uses it to choose between replacing the list (page 1) and
     * appending to it.
     */
    private int commentPageIndex = commentPage;
    private int pageSize = 10;

    private ArrayList<BBSBean> bbsList = new ArrayList<>();
    private Object serializedObj = null;
    private Bundle intentExtras;
    private int pageCount = initialPage;
    private int itemPosition = -1;

    @Override
    public void onTypeChanged(String type) {

    }

    @Override
    public void navigateTo(Class activity) {

    }

    /**
     * Shows the load-more tip when the first row is already fully visible, and otherwise scrolls
     * back to the top. It needs pullRecyclerView to be set and to use a LinearLayoutManager, as
     * the cast requires.
     */
    @Override
    public void onTabReselected() {
        if (((LinearLayoutManager) pullRecyclerView.getLayoutManager())
                .findFirstCompletelyVisibleItemPosition() == 0) {
            showLoadMoreTip(1);
        } else {
            pullRecyclerView.scrollVerticallyToPosition(0);
        }
    }

    @Override
    public void showFollowStatus(int status) {
        // Sends the post with the new follow status back to the page, then broadcasts an
        // "attention" event for the author read from currentJsData. A uid that is not all digits
        // is only logged, and the event is still posted with no user id.
        callJs("changePost", PostContentUtils.updateFollowStatus(postData, status));
        // 刷新列表 关注 item
        String uid = JsonUtils.getString(JSON.parseObject(currentJsData), "userid");
        BBSBean bbsBean = new BBSBean();
        if (!TextUtils.isEmpty(uid) && TextUtils.isDigitsOnly(uid)) {
            bbsBean.setUserId(uid);
        } else {
            Logger2.w(TAG, "[ERROR] get js data followSt uid = " + uid);
        }
        bbsBean.setIsFollow(status);
        BBSMessageEvent event = new BBSMessageEvent();
        event.setType("attention");
        event.setBbsBean(bbsBean);
        EventBus.getDefault().post(event);
    }

    /**
     * Shows a fixed toast and ends the pull-to-refresh state; curPage does not change the result.
     */
    private void showLoadMoreTip(int curPage) {
        ToastUtils.show(PostInfoActivity.this,
                "加载更多");
        pullRecyclerView.refreshComplete();
    }

    /**
     * Logs every history URL and returns the same list. The back-key listener calls it just before
     * deciding whether to go back in the page.
     */
    private WebBackForwardList logBackForwardHistory() {
        WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
        if (mWebBackForwardList.getSize() > 0) {
            for (int i = 0; i < mWebBackForwardList.getSize(); i++) {
                String historyUrl = mWebBackForwardList.getItemAtIndex(i).getUrl();

                Logger2.w(TAG, "historyUrl = " + historyUrl);
            }
        }

        return mWebBackForwardList;
    }

    /**
     * Binds the WebView and the bottom sub-view. The sub-view is made visible only when pageUrl
     * equals ApiConfig.WEB_PAGE_URL_BBS_USER, so this must run after readIntentArgs has set
     * pageUrl.
     */
    private void bindWebView() {
        webView = this.findViewById(R.id.id_mainWebView);
        bottomSubView = findViewById(R.id.bottom_subview);
        if (!StringUtils.isEmpty(pageUrl) &&
                ApiConfig.WEB_PAGE_URL_BBS_USER.equals(pageUrl)) {
            bottomSubView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Share target, rebuilt on every showShareBoard call.
     */
    private UMWeb shareWeb;

    private void initTitleBar() {
        toolbarHelper.setTitle(
                getResources().getString(
                        R.string.post_info_title));

        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);
        toolbarHelper.setLeftBackListener((v) -> onBackClick(v));

        // The right toolbar icon opens the share board, which also carries the delete action for
        // the post's author.
        toolbarHelper.setRightIcon(R.drawable.post_info_more,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showShareBoard();
                    }
                });
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Binds the native like, favorite and comment controls, and installs the input listeners that
     * send text or keep it as a draft.
     */
    private void initBottomBar() {
        likeFloatView = findViewById(R.id.id_like_temp);
        likeLayout = findViewById(R.id.id_llayout_like);
        likeLayout.setOnClickListener(this);
        commentCountView = findViewById(R.id.id_tv_comment_num);
        likeCountView = findViewById(R.id.id_tv_like_num);
        likeIcon = findViewById(R.id.id_iv_like);
        favoriteLayout = findViewById(R.id.id_llayout_favorite);
        favoriteLayout.setOnClickListener(this);
        favoriteIcon = findViewById(R.id.id_iv_favorite);
        favoriteCountView = findViewById(R.id.id_tv_favorite_num);
        commentSayLayout = findViewById(R.id.id_rl_say);
        commentSayLayout.setOnClickListener(this);

        sayTextView = findViewById(R.id.id_tv_say);
        sayTextView.setOnClickListener(this);
        commentInputView = findViewById(R.id.id_comment_view);
        commentInputView.setOnClickListener(this);
        commentInputView.setMyOnClickListener(new CustomCommentPostInfoView.OnCommentPostListener() {
            @Override
            public void onSubmit(String commentContent) {
                try {
                    // Blank input is dropped, so nothing is sent and the input stays open.
                    if (StringUtils.isEmpty(commentContent)) {
                        return;
                    }
                    // 如果不为空则回复对应 userid + commentid
                    if (!StringUtils.isEmpty(currentJsData) && "replyComment".equals(
                            JsonUtils.getString(JSON.parseObject(currentJsData), "type"))) {
                        String type = JsonUtils.getString(
                                JSON.parseObject(currentJsData), "type");

                        int commentId = Integer.parseInt(
                                JsonUtils.getString(JSON.parseObject(
                                        currentJsData), "commentId"));

                        // index points into normalComments, so it has to match the page's list
                        // order. A missing value or a value out of range throws into the catch,
                        // and nothing is sent.
                        int index = Integer.parseInt(
                                JsonUtils.getString(JSON.parseObject(
                                        currentJsData), "index"));

                        if (StringUtils.isEmpty(type)) {
                            return;
                        }
                        if ("replyComment".equals(type)) {
                            String userId = normalComments.getCommentList()
                                    .get(index).getUserId();
                            presenter.replyComment(commentId, commentContent, userId);
                        }
                    } else {
                        // With no reply action pending, including after the say button clears
                        // currentJsData, the text is posted as a new comment on the post.
                        presenter.addComment(messageId, commentContent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Closing the input hides the keyboard and the view, then saves the text as a draft,
            // so reopening the same target restores it.
            @Override
            public void onCancel() {
                ScreenUtils.hideKeyboard(commentInputView.getEditText());
                commentInputView.setVisibility(View.GONE);
                saveDraftComment();
            }

            @Override
            public void onDismiss() {
                onCancel();
            }
        });
        // When the keyboard is hidden while the input is showing, the input is hidden and saved
        // too, so dismissing the keyboard by itself also keeps the draft.
        KeyboardObserver.register(this, new KeyboardObserver.KeyboardListener() {
            @Override
            public void onKeyboardHidden(int height) {
                if (commentInputView.getVisibility() == View.VISIBLE) {
                    commentInputView.setVisibility(View.GONE);
                    saveDraftComment();
                }
            }

            @Override
            public void onKeyboardShown(int height) {

            }
        });

    }

    /**
     * Configures the WebView, installs the page and chrome clients and the back-key handling,
     * writes the auth cookie, then starts the load. It needs webView from bindWebView and pageUrl
     * and postDataJson from readIntentArgs.
     */
    private void setupWebView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }

        WebSettings setting = webView.getSettings();

        setting.setUseWideViewPort(true);
        // 设置支持页面缩放
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(true);// 设置显示缩放按钮，支持缩放
        setting.setDisplayZoomControls(true);

        setting.setJavaScriptEnabled(true);
        // No cache, so every open fetches the page fresh.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setAllowFileAccess(true);
        setting.setDomStorageEnabled(true);
        setting.setTextSize(WebSettings.TextSize.NORMAL);
        setting.setTextZoom(100);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Default zoom by screen density: 240, XHIGH (320) and TV (213) use FAR, 160 uses MEDIUM,
        // 120 uses CLOSE, and any other value, for example 480, falls back to MEDIUM.
        int density = metrics.densityDpi;
        if (density == 240) {
            setting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (density == 160) {
            setting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (density == 120) {
            setting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (density == DisplayMetrics.DENSITY_XHIGH) {
            setting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (density == DisplayMetrics.DENSITY_TV) {
            setting.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            setting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        if (Build.VERSION.SDK_INT >= 21) {
            // 5.0 后默认不允许 http 和 https 混合
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The bridge client registers the page-action handler each time a page finishes loading.
        webView.setWebViewClient(new PageWebViewClient(webView));

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                DialogUtils.askGeolocation(PostInfoActivity.this, origin, callback);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Hides the loading indicator that onCreate showed once progress reaches 100.
                if (newProgress > 99) {
                    setLoadingVisible(false);
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String titles) {
                super.onReceivedTitle(webView, titles);
            }

        });
        // 监听物理键
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View arg0, int arg1, KeyEvent event) {
                // Back is consumed only on key-down and only when the page has history to go back
                // to. Otherwise it returns false, so the activity's normal back handling closes
                // the screen.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (arg1 == KeyEvent.KEYCODE_BACK) {
                        WebBackForwardList mWebBackForwardList =
                                logBackForwardHistory();
                        if (webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        // The cookie is written before the load so that the first request already carries the
        // access token.
        syncCookies(pageUrl);
        if (!StringUtils.isEmpty(postDataJson)) {
            JSONObject jsonObject = JSON.parseObject(postDataJson);
            // A missing "charset" or "jsonRequestData" key makes toString throw, which is not
            // caught here. An unsupported charset is caught and only logged, and in that case no
            // page load starts.
            String charSet = jsonObject.get("charset").toString();
            String postData = jsonObject.get("jsonRequestData").toString();
            try {
                webView.postUrl(pageUrl,
                        postData.getBytes(charSet));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // GET path: loads pageUrl with the login headers from BundleUtils.
            webView.loadUrl(pageUrl, BundleUtils.getLoginHeaders());
        }
        // Set once the load has been issued, not when it completes.
        webLoadedFlag = true;

    }

    /**
     * Runs before setupWebView in onCreate, so the custom user agent is in place before the first
     * request.
     */
    private void configWebViewSettings() {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUserAgentString(BundleUtils.getUserAgent(getActivity()));
        webView.requestFocus();
    }

    /**
     * Sends JSON to the named page handler after JsonUtils.formatJson. The page's reply is only
     * logged. It touches the WebView directly, so it must run on the UI thread, which callJs
     * ensures.
     */
    private void callJsHandler(String methodName, String json) {
        // 调用js中的函数
        webView.callHandler(methodName, JsonUtils.formatJson(json), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                Logger2.i("", "发送数据给js指定接收" + data);
            }
        });
    }

    /**
     * True only for the three WEIXIN share targets.
     */
    private boolean isWeixinShare(SHARE_MEDIA share) {
        if (share == SHARE_MEDIA.WEIXIN
        || share == SHARE_MEDIA.WEIXIN_CIRCLE
        || share == SHARE_MEDIA.WEIXIN_FAVORITE) {
            return true;
        }
        return false;
    }

    /**
     * Bridge client for the post page. It refreshes the page data and wires up the action handler
     * on every finished load, and it refuses pages with SSL errors.
     */
    public class PageWebViewClient extends BridgeWebViewClient {

        public PageWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger2.d(TAG, "onPageFinished：" + url);
            refreshJsComments();
            // Registered under the same name on every finished load. Each call records the action
            // in jsCallback and currentJsData before dispatching, because later callbacks re-read
            // currentJsData.
            PostInfoActivity.this.webView.registerHandler("appPushPersonalPostAction", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    Logger2.w(TAG, "onPageFinished：data = " + data);
                    jsCallback = function;
                    currentJsData = data; // 记录类别 userid 等

                    Logger2.d(TAG, "get js data = " + data);
                    try {
                        // activityShare opens the share URL with token, reward and post data. The
                        // type then falls into the final else below, so it returns without posting
                        // an event.
                        if (!TextUtils.isEmpty(data) && ((JsonUtils.getString(
                                JSON.parseObject(data), "type")).equals("activityShare"))) {

                            String shareUrl = JsonUtils.getString(JSON.parseObject(data),
                                    "shareUrl");
                            String shareInfo = JsonUtils.getString(JSON.parseObject(data),
                                    "shareInfo");
                            Bundle bundle = new Bundle();
                            bundle.putString("token", UserInfoStore.getInstance().getAccessToken());
                            bundle.putBoolean("can_share", true);
                            bundle.putString("share_get_reward_para", shareInfo);
                            bundle.putBoolean("share_get_reward", true);
                            bundle.putSerializable("obj",
                                    postData);
                            openUrlWithBundle(shareUrl, bundle);
                        }
                        // Dispatch by type. Any bad JSON, non-numeric id or null postData throws
                        // into the outer catch and is only logged.
                        if (!TextUtils.isEmpty(data)) {

                            BBSMessageEvent event = new BBSMessageEvent();

                            BBSBean bbsBean = new BBSBean();
                            String type = JsonUtils.getString(JSON.parseObject(data),
                                    "type");
                            // Follow change made in the page. Only all-digit userid and
                            // attentionStatus values are copied into the bean.
                            if (type.equals("attention")) {
                                String uid = JsonUtils.getString(JSON.parseObject(data),
                                        "userid");
                                if (!TextUtils.isEmpty(uid) && TextUtils.isDigitsOnly(uid)) {
                                    bbsBean.setUserId(uid);
                                } else {
                                    Logger2.w(TAG, "[ERROR] get js data followSt uid = " + uid);
                                }
                                String followSt = JsonUtils.getString(JSON.parseObject(data),
                                        "attentionStatus");
                                if (!TextUtils.isEmpty(followSt) && TextUtils.isDigitsOnly(followSt)) {
                                    bbsBean.setIsFollow(Integer.valueOf(followSt));
                                } else {
                                    Logger2.w(TAG, "[ERROR] get js data followSt = " + followSt);
                                }
                            } else if (type.equals("islike")) {
                                // Computes the new count from postData without changing postData.
                                // Example: "12" with likeStatus "add" gives "13" and liked; any
                                // other non-empty status gives "11" and not liked.
                                int likesNum = Integer.valueOf(
                                        postData.getLikesNumStr());
                                String mesId = JsonUtils.getString(JSON.parseObject(data),
                                        "messageid");
                                if (!TextUtils.isEmpty(mesId) && TextUtils.isDigitsOnly(mesId)) {
                                    bbsBean.setMessageId(Integer.valueOf(mesId));
                                } else {
                                    Logger2.w(TAG, "[ERROR] get js data likeStatus msgId = " + mesId);
                                }
                                String likeStatus = JsonUtils.getString(JSON.parseObject(data),
                                        "likeStatus");

                                if (!TextUtils.isEmpty(likeStatus)) {
                                    // 原栏目总数+处理(add -1)
                                    if ("add".equals(likeStatus)) {
                                        likesNum++;
                                        bbsBean.setLikesNumStr(likesNum + "");
                                        bbsBean.setLike(true);
                                    } else {
                                        likesNum--;
                                        bbsBean.setLikesNumStr(likesNum + "");
                                        bbsBean.setLike(false);
                                    }
                                } else {
                                    Logger2.w(TAG, "[ERROR] get js data likeStatus = " + likeStatus);
                                }

                            } else if (type.equals("comment")) {
                                // Copies the page's messageid, if it is all digits, and commentNum
                                // as given, for list screens to show.
                                String messageID = JsonUtils.getString(
                                        JSON.parseObject(data), "messageid");

                                if (!TextUtils.isEmpty(messageID) && TextUtils.isDigitsOnly(messageID)) {
                                    bbsBean.setMessageId(Integer.valueOf(messageID));
                                } else {
                                    Logger2.w(TAG, "[ERROR] get js data commentNum msgId = " + messageID);
                                }

                                String commentNum = JsonUtils.getString(
                                        JSON.parseObject(data), "commentNum");

                                if (!TextUtils.isEmpty(commentNum)) {
                                    bbsBean.setCommentNumStr(commentNum);
                                } else {
                                    Logger2.w(TAG, "[ERROR] get js data commentNum = " + commentNum);
                                }

                            } else if ("replyComment".equals(type)) {
                                // 点击回复按钮
                                int commentId = Integer.valueOf(JsonUtils.getString(
                                        JSON.parseObject(data), "commentId"));
                                // 获取缓存
                                loadDraft(messageId + getCurrentUserId() +
                                        commentId);

                                NormalComment.Comment comment = null;

                                if (null != normalComments) {
                                    comment = PostContentUtils.findComment(commentId,
                                            normalComments.getCommentList());
                                }
                                if (null != comment) {
                                    commentInputView.getEditText().setHint("回复  " + comment.getUserNickName());
                                    ScreenUtils.showKeyboard(getActivity(), commentInputView.getEditText());
                                }

                            } else if ("commentLike".equals(type)) {
                                // Only "add" likes the comment; anything else, including a missing
                                // value, unlikes it. showRetry and showEmpty later re-read
                                // commentId from currentJsData, so this must still be the latest
                                // action when they run.
                                String likeStatus = JsonUtils.getString(JSON.parseObject(data),
                                        "isLike");
                                int commentId = Integer.valueOf(JsonUtils.getString(
                                        JSON.parseObject(data), "commentId"));

                                if (!StringUtils.isEmpty(likeStatus) && "add".equals(likeStatus)) {
                                    // 点赞
                                    presenter.likeComment(commentId);
                                } else {
                                    // 取消点赞
                                    presenter.unlikeComment(commentId);
                                }

                            } else if ("follow".equals(type)) {
                                // showFollowStatus later reads "userid" from currentJsData, so it
                                // reports on the user this action names.
                                String followId = JsonUtils.getString(JSON.parseObject(data),
                                        "userid");
                                presenter.followUser(followId);
                            } else if ("getNextPageComments".equals(type)) {//加载更多评论
                                // Incrementing first makes showMessage append. Example: after the
                                // first load the index is 1, and the first request here asks for
                                // page 2. The page callback is answered at once, before the
                                // request returns.
                                commentPageIndex++;
                                if (null != function) {
                                    function.onCallBack("加载更多");
                                }

                                presenter.loadComments(messageId, 2, commentPageIndex, pageSize);

                            } else if ("viewImages".equals(type)) {
                                // The whole payload is parsed as ViewImages for the image list and
                                // start index.
                                ViewImages images = GsonUtils
                                        .fromJson(data, ViewImages.class);

                                if (null != images) {
                                    ChatUtils.openImageViewer(
                                            PostInfoActivity.this,
                                            images.getImages(),
                                            images.getIndex(), false);
                                }
                            }else if ("viewVideo".equals(type)){
                                try {
                                    String videoUrl = JsonUtils.getString(JSON.parseObject(data),
                                            "videoUrl");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", videoUrl);

                                    jumpToActivityWithBundle(BBSVideoActivity.class,bundle);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else if ("viewComment".equals(type)) {
                                // viewComment, usercenter and topic each open a native screen with
                                // the id string from the payload, passed on unchecked.
                                String commentid = JsonUtils.getString(JSON.parseObject(data),
                                        "commentId");
                                Bundle bundle = new Bundle();
                                bundle.putString("commentId", commentid);
                                jumpToActivityWithBundle(CommentReplyActivity.class, bundle);
                            } else if ("usercenter".equals(type)){
                                String userid = JsonUtils.getString(JSON.parseObject(data),
                                        "userid");

                                Bundle bundle = new Bundle();
                                bundle.putString("userId", userid);
                                jumpToActivityWithBundle(PersonalHomepageActivity.class, bundle);
                            } else if ("topic".equals(type)){
                                String topicid = JsonUtils.getString(JSON.parseObject(data),
                                        "topicId");
                                Bundle bundle = new Bundle();
                                bundle.putString("topicId",topicid);
                                jumpToActivityWithBundle(TopicActivity.class, bundle);
                            } else {
                                // An unknown type is logged and stops here, so no event is posted.
                                Logger2.w(TAG, "[ERROR] get js data type = " + type);
                                return;
                            }

                            // Every recognized type ends here and posts its type, bean and
                            // itemPosition, even when the bean is still empty, as it is for
                            // replyComment.
                            event.setType(type);
                            event.setBbsBean(bbsBean);
                            event.setPos(itemPosition);
                            EventBus.getDefault().post(event);
                        }
                    } catch (Exception e) {
                        Logger2.w(TAG, "[ERROR] get js data error = " + e.getMessage());
                    }
                }
            });

            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Logger2.d(TAG, "webview jump URL：" + url);

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger2.d(TAG, "onPageStarted loading url："
                    + url);

            super.onPageStarted(view, url, favicon);
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes any page with a certificate error fail to load instead of being
            // shown.
            handler.cancel();
        }
    }

    /**
     * Moves to the UI thread, so callers can invoke it from any thread.
     */
    private void refreshJsComments() {
        getActivity().runOnUiThread(() -> refreshAllJsData());
    }

    private void refreshAllJsData() {
        // Sends the post, then the hot comments, then the normal comments, each from its cached
        // JSON, which may still be empty if the presenter has not answered yet.
        callJs("changePost", postJson);
        callJs("changeHotComments", popularCommentJson);
        callJs("changeNormalComments", normalCommentJson);
    }

    /**
     * Caches the hot comments in the fields and in intentExtras, then requests normal comments
     * with 2 and the current page index. intentExtras must be non-null, meaning the activity was
     * started with extras.
     */
    @Override
    public void showReplyHint(String data) {
        popularCommentJson = data;
        intentExtras.putString("data_json_popular_comment",
                data);
        popularComments = GsonUtils.fromJson(data,
                NormalComment.class);

        presenter.loadComments(messageId, 2, commentPageIndex, pageSize);
    }

    @Override
    public void showLoading() {

        // Flips the post's like state locally. Example: "5" not liked becomes "6" liked, and "6"
        // liked becomes "5" not liked. The views and the list event follow in refreshLikeState.
        int likesNum = Integer.valueOf(postData.getLikesNumStr());
        if (!postData.getIsLike()) {
            likesNum++;
            postData.setLikesNumStr(likesNum + "");
            postData.setIsLike(true);
        } else {
            likesNum--;
            postData.setLikesNumStr(likesNum + "");
            postData.setIsLike(false);
        }

        runOnUiThread(() -> refreshLikeState());
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        super.setLoadingVisible(visible);
    }

    /**
     * Shows the delete-success toast and closes the screen.
     */
    @Override
    public void hideRefresh() {
        runOnUiThread(() -> showDeleteSuccessToast());
        finish();
    }

    @Override
    public void showEmpty() {
        // Sets the like flag to 0 for the comment named by currentJsData in both lists and sends
        // each result to the page.
        int commentId = Integer.parseInt(
                JsonUtils.getString(JSON.parseObject(currentJsData),
                        "commentId"));
        callJs("changeNormalComments",
                PostContentUtils.updateCommentLike(commentId, normalComments, 0));
        callJs("changeHotComments",
                PostContentUtils.updateCommentLike(commentId, popularComments, 0));
    }

    @Override
    public void hideEmpty() {
        // Flips the favorite state locally the same way likes are flipped, then posts a
        // MessageFavoriteEvent with the post id and the new state so message lists can update.
        int favoriteNum = Integer.valueOf(postData.getFavoriteNumStr());
        if (!postData.getIsFavorite()) {
            favoriteNum++;
            postData.setFavoriteNumStr(favoriteNum + "");
            postData.setIsFavorite(true);
        } else {
            favoriteNum--;
            postData.setFavoriteNumStr(favoriteNum + "");
            postData.setIsFavorite(false);
        }

        runOnUiThread(() -> refreshFavoriteState());

        // 消息列表 刷新
        MessageFavoriteEvent favoriteEvent = new MessageFavoriteEvent("bbs_favorite",
                postData.getMessageId() + "",
                postData.getIsFavorite());
        EventBus.getDefault().post(favoriteEvent);
    }

    @Override
    public void showMessage(String data) {
        // 父评论
        if (commentPageIndex == 1) {
            normalCommentJson = data;
            normalComments = GsonUtils.fromJson(data,
                    NormalComment.class);
            intentExtras.putString("data_json_normal_comment",
                    data);
        } else {
            try {

                NormalComment subData = GsonUtils.fromJson(data,
                        NormalComment.class);

                normalComments.getCommentList().addAll(subData.getCommentList());
                normalComments.setCommentCount(
                        normalComments.getCommentCount() + subData.getCommentCount());
                normalCommentJson = GsonUtils.toJson(normalComments);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        refreshJsComments();
    }

    @Override
    public void showError(String data) {
        // Parses the post. If parsing yields null nothing else happens; otherwise the bar is
        // refreshed, the JSON is cached, and the first comment page is requested with 1.
        postJson = data;

        postData = GsonUtils.fromJson(data, ForumPostDetail.Data.class);

        if (null != postData) {
            runOnUiThread(() -> refreshPostStats());
            intentExtras.putString("data_json", data);
            presenter.loadComments(messageId, 1, commentPage, pageSize);
        }
    }

    /**
     * 刷新字段
     */
    private void refreshPostStats() {
        commentCountView.setText(
                BbsConstants.formatNumber(postData.getCommentNumStr()));
        likeCountView.setText(
                BbsConstants.formatNumber(postData.getLikesNumStr()));
        likeIcon.setSelected(postData.getIsLike());
        favoriteCountView.setText(
                BbsConstants.formatNumber(postData.getFavoriteNumStr()));
        favoriteIcon.setSelected(postData.getIsFavorite());
    }

    /**
     * 刷新字段
     */
    private void refreshLikeState() {
        // Plays the like animation only when the post is now liked, updates the bar, then posts an
        // "islike" event carrying the post's id, counts and like state.
        if (postData.getIsLike()) {

            AnimationUtils2.playLikeAnimation(getActivity(),
                    likeLayout);
        }
        likeIcon.setSelected(postData.getIsLike());
        likeCountView.setText(
                BbsConstants.formatNumber(postData.getLikesNumStr()));
        // 消息列表
        BBSBean bbsBean = new BBSBean();
        String mesId = String.valueOf(postData.getMessageId());
        if (!TextUtils.isEmpty(mesId) && TextUtils.isDigitsOnly(mesId)) {
            bbsBean.setMessageId(Integer.valueOf(mesId));
        } else {
            Logger2.w(TAG, "[ERROR] get js data likeStatus msgId = " + mesId);
        }
        bbsBean.setLikesNumStr(postData.getLikesNumStr());
        bbsBean.setLike(postData.getIsLike());
        bbsBean.setCommentNumStr(postData.getCommentNumStr());
        BBSMessageEvent event = new BBSMessageEvent();
        event.setType("islike");
        event.setBbsBean(bbsBean);
        EventBus.getDefault().post(event);
    }

    /**
     * 刷新字段
     */
    private void refreshFavoriteState() {
        // Copies the favorite flag and formatted count to the bar.
        favoriteIcon.setSelected(postData.getIsFavorite());
        favoriteCountView.setText(
                BbsConstants.formatNumber(postData.getFavoriteNumStr()));
    }

    private void showDeleteSuccessToast() {
        ToastUtils.show(PostInfoActivity.this,
                getResources().getString(R.string.delete_post_success));
    }

    private void showCommentSuccessToast() {
        ToastUtils.show(PostInfoActivity.this,
                getResources().getString(R.string.post_info_comment_success));
    }

    private void showReplySuccessToast() {
        ToastUtils.show(PostInfoActivity.this,
                getResources().getString(R.string.post_info_reply_success));
    }

    /**
     * Clears the text before hiding the input, so the next opening starts empty unless loadDraft
     * puts a draft back.
     */
    private void resetCommentInput() {
        commentInputView.setEditText("");
        commentInputView.setVisibility(View.GONE);
        ScreenUtils.hideKeyboard(commentInputView.getEditText());
    }

    private void resetReplyInput() {
        commentInputView.setEditText("");
        commentInputView.setVisibility(View.GONE);
        ScreenUtils.hideKeyboard(commentInputView.getEditText());
    }

    private void refreshCommentCount() {
        commentCountView.setText(
                BbsConstants.formatNumber(postData.getCommentNumStr()));
    }

    /**
     * Places the floating like icon where the page reported the tap. top and left come from
     * currentJsData in dp, with decimals truncated (100.7 becomes 100), are converted to px, and
     * top also gets the toolbar height added. Missing values are caught, and then no animation
     * plays.
     */
    private void animateLikeView() {
        try {
            int top = (int) (Double.parseDouble(
                    JsonUtils.getString(JSON.parseObject(currentJsData), "top")));

            int left = ScreenUtils.dp2px(PostInfoActivity.this,
                    (int) (Double.parseDouble(
                            JsonUtils.getString(JSON.parseObject(currentJsData), "left"))));

            top = ScreenUtils.dp2px(PostInfoActivity.this, top) +
                    (int) getResources().getDimension(R.dimen.tool_bar_height);

            // A 1×1 px frame only sets the icon's position; the animation plays from that point.
            likeFloatView.layout(left, top, left + 1, top + 1);
            AnimationUtils2.playLikeAnimation(getActivity(), likeFloatView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showRetry() {
        // Sets the like flag to 1 for the comment named by currentJsData in both lists, then plays
        // the floating like animation.
        int commentId = Integer.parseInt(
                JsonUtils.getString(JSON.parseObject(currentJsData),
                        "commentId"));
        callJs("changeNormalComments",
                PostContentUtils.updateCommentLike(commentId, normalComments, 1));
        callJs("changeHotComments",
                PostContentUtils.updateCommentLike(commentId, popularComments, 1));


        runOnUiThread(() -> animateLikeView());
    }

    @Override
    public void hideKeyboard() {
        finish();
    }

    @Override
    public void showToast5(String toast) {
        super.showToast5(toast);
    }

    /**
     * Public entry for pushing data to the page. It always posts to the UI thread, because WebView
     * calls must run there.
     */
    public void callJs(String key, String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callJsHandler(key, data);
            }
        });
    }

    /**
     * Stores the send listener.
     */
    public void setOnSendListener(OnSendListener listener) {
        this.sendListener = listener;
    }

    public interface OnSendListener {
        void onSend(String messageId, String commentContent);
    }

    private OnSendListener sendListener;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK so it receives the outcome of share screens
        // it started.
        UMShareAPI.get(PostInfoActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_llayout_like) {
            // Like and favorite pass the current state to the presenter; the local toggle and
            // count change follow in showLoading and hideEmpty.
            presenter.toggleLike(postData.getMessageId() + "", postData.getIsLike());
        } else if (id == R.id.id_llayout_favorite) {
            presenter.toggleFavorite(postData.getMessageId() + "", postData.getIsFavorite());
        } else if (id == R.id.id_tv_say) {
            // Clearing currentJsData makes submit, draft saving and draft clearing treat the input
            // as a new comment on the post, keyed by messageId plus getCurrentUserId.
            currentJsData = "";
            commentInputView.getEditText().setHint(context.getResources()
                    .getString(R.string.post_info_edit_hint));
            loadDraft(messageId + getCurrentUserId());
            ScreenUtils.showKeyboard(getActivity(), commentInputView.getEditText());
        }
    }

    /**
     * Creation time given to the locally inserted comment or reply.
     */
    private long lastCommentTime;

    @Override
    public void showCommentAdded(CommentAdd commentAdd) {
        runOnUiThread(() -> showCommentSuccessToast());

        {
            // 清除缓存
            try {
                // 如果不为空则回复对应 userid + commentid
                if (!StringUtils.isEmpty(currentJsData)) {
                    String type = JsonUtils.getString(
                            JSON.parseObject(currentJsData), "type");


                    int commentId = Integer.parseInt(
                            JsonUtils.getString(JSON.parseObject(
                                    currentJsData), "commentId"));
                    int index = Integer.parseInt(
                            JsonUtils.getString(JSON.parseObject(
                                    currentJsData), "index"));

                    if (StringUtils.isEmpty(type)) {
                        return;
                    }

                    if ("replyComment".equals(type)) {
                    }
                } else {
                    AppPrefs.removePostComment(this, messageId + getCurrentUserId());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The elapsed time is measured right after this, so it normally rounds to 0 and is clamped
        // to 1, giving a label of 1 with the seconds suffix.
        lastCommentTime = System.currentTimeMillis();

        runOnUiThread(() -> resetCommentInput());

        // A missing response or data still leaves the input reset, but nothing is inserted.
        if (null == commentAdd) {
            return;
        }
        CommentAdd.Data commentData = commentAdd.getData();
        if (null == commentData) {
            return;
        }

        // Builds the comment from the response and the logged-in user and puts it first in the
        // normal list.
        NormalComment.Comment comment = new NormalComment().new Comment();
        comment.setCommentId(commentData.getCommentId());
        comment.setCommentInfo(commentData.getCommentInfo());
        comment.setCreateTime(lastCommentTime);
        int timeSwitch = (int) ((System.currentTimeMillis() - lastCommentTime) / 1000);
        comment.setCreateTimeStr(
                (timeSwitch > 0 ?
                        timeSwitch : 1) + "秒前");
        try {
            comment.setUserHeadImg(UserInfoStore.getInstance().getUser().getAvatarUrl());
            comment.setUserNickName(UserInfoStore.getInstance().getUser().getNickName());
            comment.setUserId(UserInfoStore.getInstance().getUser().getUserId());
            comment.setIsVehicleOwner(CarUtils.isVehicleOwner());

            if (null == normalComments) {
                normalComments = new NormalComment();
            }
            if (null == normalComments.getCommentList()) {
                ArrayList<NormalComment.Comment> list = new ArrayList<>();
                normalComments.setCommentList(list);
            }
            normalComments.getCommentList().add(0, comment);
            // The count becomes the loaded list size. With 10 comments loaded it becomes 11
            // whatever the earlier total was, and that value is also written to the post and the
            // bar.
            normalComments.setCommentCount(
                    normalComments.getCommentList().size());

            normalCommentJson = GsonUtils.toJson(normalComments);
            callJs("changeNormalComments", normalCommentJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        postData.setCommentNumStr(
                normalComments.getCommentCount() + "");

        runOnUiThread(() -> refreshCommentCount());
        // 消息列表
        BBSBean bbsBean = new BBSBean();
        String mesId = String.valueOf(postData.getMessageId());
        if (!TextUtils.isEmpty(mesId) && TextUtils.isDigitsOnly(mesId)) {
            bbsBean.setMessageId(Integer.valueOf(mesId));
        } else {
            Logger2.w(TAG, "[ERROR] get js data likeStatus msgId = " + mesId);
        }
        bbsBean.setLikesNumStr(postData.getLikesNumStr());
        bbsBean.setLike(postData.getIsLike());
        bbsBean.setCommentNumStr(postData.getCommentNumStr());
        BBSMessageEvent event = new BBSMessageEvent();
        event.setType("comment");
        event.setBbsBean(bbsBean);
        EventBus.getDefault().post(event);
    }

    @Override
    public void showReplyAdded(ReplyAdd replyAdd) {
        // Clears the reply draft keyed by messageId, getCurrentUserId and commentId. A missing
        // index throws into the catch and skips the clear.
        runOnUiThread(() -> showReplySuccessToast());

        // 清除回复缓存
        try {
            if (!StringUtils.isEmpty(currentJsData)) {
                String type = JsonUtils.getString(
                        JSON.parseObject(currentJsData), "type");
                int commentId = Integer.parseInt(
                        JsonUtils.getString(JSON.parseObject(
                                currentJsData), "commentId"));
                Integer.parseInt(
                        JsonUtils.getString(JSON.parseObject(
                                currentJsData), "index"));

                if (StringUtils.isEmpty(type)) {
                    return;
                }

                if ("replyComment".equals(type)) {
                    AppPrefs.removePostComment(this, messageId + getCurrentUserId() + commentId);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        runOnUiThread(() -> resetReplyInput());

        if (null == replyAdd) {
            return;
        }
        ReplyAdd.Data replyData = replyAdd.getData();
        if (null == replyData) {
            return;
        }

        NormalComment.Reply reply = new NormalComment().new Reply();
        reply.setUserId(UserInfoStore.getInstance().getUser().getUserId());
        reply.setCommentId(replyData.getReplyId());
        // messageId must be numeric here, or this throws out of the method after the input has
        // been reset.
        reply.setMessageId(Integer.valueOf(messageId));
        reply.setReplyId(replyData.getReplyId());
        reply.setReplyInfo(replyData.getReplyInfo());
        reply.setUserHeadImg(UserInfoStore.getInstance().getUser().getAvatarUrl());
        reply.setUserNickName(UserInfoStore.getInstance().getUser().getNickName());
        // Parsed outside any try: a missing or non-numeric index or commentId throws out of the
        // method before the reply is inserted.
        Integer.parseInt(
                JsonUtils.getString(JSON.parseObject(currentJsData), "index"));
        int commentId = Integer.parseInt(
                JsonUtils.getString(JSON.parseObject(currentJsData), "commentId"));
        lastCommentTime = System.currentTimeMillis();
        reply.setCreateTime(lastCommentTime);
        // Replies are labeled with a month-day date rather than a relative time.
        reply.setCreateTimeStr(CalendarUtil.formatDate("MM-dd", lastCommentTime));

        // 父评论中插入回复
        if (null != normalComments) {
            if (null == normalComments.getCommentList()) {
                ArrayList<NormalComment.Comment> list = new ArrayList<>();
                normalComments.setCommentList(list);
            }
            for (int i = 0; i < normalComments.getCommentList().size(); i++) {
                if (commentId == normalComments.getCommentList().get(i).getCommentId()) {
                    NormalComment.Comment parent = normalComments.getCommentList().get(i);
                    if (null == parent) {
                        parent = new NormalComment().new Comment();
                    }
                    List<NormalComment.Reply> replyList = parent.getReplyList();
                    if (null == replyList) {
                        replyList = new ArrayList<>();
                    }
                    reply.setReplyUserNickName(parent.getUserNickName());
                    reply.setReplyUserId(parent.getUserId());
                    replyList.add(0, reply);
                    normalComments.getCommentList().get(i).setReplyList(replyList);
                    normalComments.getCommentList().get(i).setReplyNum(replyList.size());
                    break;
                }
            }
        }

        // 热门评论中插入回复
        if (null == popularComments) {
            popularComments = new NormalComment();
        }
        if (null != popularComments) {
            if (null == popularComments.getCommentList()) {
                ArrayList<NormalComment.Comment> list = new ArrayList<>();
                popularComments.setCommentList(list);
            }
            // The same reply object is added to the hot copy of the parent, so both lists show it
            // after the refresh below.
            for (int i = 0; i < popularComments.getCommentList().size(); i++) {
                if (commentId == popularComments.getCommentList().get(i).getCommentId()) {
                    NormalComment.Comment parent = popularComments.getCommentList().get(i);
                    List<NormalComment.Reply> replyList = parent.getReplyList();
                    if (null == replyList) {
                        replyList = new ArrayList<>();
                    }
                    reply.setReplyUserNickName(parent.getUserNickName());
                    reply.setReplyUserId(parent.getUserId());
                    replyList.add(0, reply);
                    popularComments.getCommentList().get(i).setReplyList(replyList);
                    popularComments.getCommentList().get(i).setReplyNum(replyList.size());
                    break;
                }
            }
        }

        // Both lists are re-serialized and pushed, so the page shows the reply wherever the parent
        // appears.
        normalCommentJson = GsonUtils.toJson(normalComments);
        callJs("changeNormalComments", normalCommentJson);
        popularCommentJson = GsonUtils.toJson(popularComments);
        callJs("changeHotComments", popularCommentJson);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        setContentView(R.layout.activity_post_info);
        setLoadingVisible(true);
        // Registers for BBSMessageEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        context = PostInfoActivity.this;
        readIntentArgs();
        KeyboardHeightAdjuster.install(this);
        initTitleBar();
        initBottomBar();
        bindWebView();
        configWebViewSettings();
        setupWebView();

        presenter.loadPostDetail(messageId);
    }

    /**
     * Reads the page URL, the post id and the optional POST body. Without extras it returns early,
     * so pageUrl keeps its default and messageId stays null.
     */
    private void readIntentArgs() {
        try {
            intentExtras = getIntent().getExtras();
            if (null == intentExtras) {
                return;
            }
            pageUrl = intentExtras
                    .getString("openUrl");
            messageId = intentExtras.getString("message_id");
            postDataJson = intentExtras
                    .getString("post_data");

            // intentExtras later also receives the data_json keys from the presenter callbacks.
            intentExtras.putBoolean("need_finish_page", true);
            serializedObj = intentExtras.getSerializable("obj");
        } catch (Exception e) {
            Logger2.e(e);
        }

        Logger2.d(TAG, "get url ：" + pageUrl);
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard, releases the share SDK, and unregisters from EventBus, which
        // balances the register in onCreate.
        super.onDestroy();

        ScreenUtils.hideKeyboard(commentInputView);
        UMShareAPI.get(PostInfoActivity.this).release();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BBSMessageEvent event) {
        if ("islike_comment".equals(event.getType())) {
            // 处理评论点赞
            try {
                for (int i = 0; i < normalComments.getCommentList().size(); i ++){
                    // The bean's messageId is matched against comment ids. Example: messageId 42
                    // with likesNumStr "3" and like true sets comment 42 to 3 likes and isLikes 1.
                    if (normalComments.getCommentList().get(i).getCommentId() == event.getBbsBean().getMessageId()){
                        normalComments.getCommentList().get(i)
                                .setLikesNumStr(event.getBbsBean().getLikesNumStr());
                        normalComments.getCommentList().get(i)
                                .setLikesNum(Integer.valueOf(event.getBbsBean().getLikesNumStr()));
                        normalComments.getCommentList().get(i)
                                .setIsLikes(event.getBbsBean().isLike() ? 1 : 0);
                        break;
                    }
                }

                normalCommentJson = GsonUtils.toJson(normalComments);
                callJs("changeNormalComments", normalCommentJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                for (int i = 0; i < popularComments.getCommentList().size(); i ++){
                    if (popularComments.getCommentList().get(i).getCommentId() == event.getBbsBean().getMessageId()){
                        popularComments.getCommentList().get(i)
                                .setLikesNumStr(event.getBbsBean().getLikesNumStr());
                        popularComments.getCommentList().get(i)
                                .setLikesNum(Integer.valueOf(event.getBbsBean().getLikesNumStr()));
                        popularComments.getCommentList().get(i)
                                .setIsLikes(event.getBbsBean().isLike() ? 1 : 0);
                        break;
                    }
                }
                popularCommentJson = GsonUtils.toJson(popularComments);
                callJs("changeHotComments", popularCommentJson);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if ("reply_comment_tag".equals(event.getType())) { // 处理回复
            // Builds a reply from the bean and puts it first in the matching parent's reply list
            // without changing replyNum. A parent whose reply list is null throws into the catch
            // for that list.
            try {
                NormalComment.Reply reply = new NormalComment().new Reply();
                reply.setReplyInfo(event.getBbsBean().getReplyInfo());
                reply.setUserNickName(event.getBbsBean().getUserNickName());
                reply.setReplyUserId(event.getBbsBean().getReplyUserId());
                reply.setUserHeadImg(event.getBbsBean().getUserHeadImg());
                reply.setUserLevel(event.getBbsBean().getUserLevel());
                reply.setReplyUserNickName(event.getBbsBean().getReplyUserNickName());
                reply.setReplyUserId(event.getBbsBean().getReplyUserId());
                reply.setReplyId(event.getBbsBean().getReplyId());

                for (int i = 0; i < normalComments.getCommentList().size(); i ++ ){
                    if (normalComments.getCommentList().get(i).getCommentId() ==
                            event.getBbsBean().getMessageId()){
                        normalComments.getCommentList().get(i).getReplyList().add(0, reply);
                        break;
                    }
                }
                // 刷新数据
                normalCommentJson = GsonUtils.toJson(
                        normalComments);
                callJs("changeNormalComments", normalCommentJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                NormalComment.Reply reply = new NormalComment().new Reply();
                reply.setReplyInfo(event.getBbsBean().getReplyInfo());
                reply.setUserNickName(event.getBbsBean().getUserNickName());
                reply.setReplyUserId(event.getBbsBean().getReplyUserId());
                reply.setUserHeadImg(event.getBbsBean().getUserHeadImg());
                reply.setUserLevel(event.getBbsBean().getUserLevel());
                reply.setReplyUserNickName(event.getBbsBean().getReplyUserNickName());
                reply.setReplyUserId(event.getBbsBean().getReplyUserId());
                reply.setReplyId(event.getBbsBean().getReplyId());

                for (int i = 0; i < popularComments.getCommentList().size(); i ++ ){
                    if (popularComments.getCommentList().get(i).getCommentId() ==
                            event.getBbsBean().getMessageId()){
                        popularComments.getCommentList().get(i).getReplyList().add(0, reply);
                        break;
                    }
                }
                // 刷新数据
                popularCommentJson = GsonUtils.toJson(
                        popularComments);
                callJs("changeHotComments", popularCommentJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the share link from messageId, then stops if the post has not loaded. The delete
     * entry is added to the board only when the logged-in user's id equals the post's author id.
     */
    private void showShareBoard() {
        String url = String.format("https://club.motorforum.example/#/post/detail-new?messageId=%s",
                messageId);
        shareWeb = new UMWeb(url);
        UMWeb web = shareWeb;


        if (null == postData) {
            return;
        }
        if (null == postData) {
            return;
        }

        shareWeb = ShareUtil.buildShareWeb(context, web, postData);
        ResultCallback shareCallback = new ResultCallback() {
            @Override
            public void onSuccess(Object success) {
                // A String result of "act_del" opens the delete dialog. A SHARE_MEDIA result
                // reports a click with tipId for WEIXIN, WEIXIN_CIRCLE and SINA only.
                if (success instanceof String) {
                    String s = (String) success;
                    switch (s) {
                        case "act_del"://删除
                            showDeleteDialog();
                            break;
                    }
                } else if (success instanceof SHARE_MEDIA) {
                    switch (((SHARE_MEDIA) success)) {
                        case WEIXIN:
                            TraceReporter.reportClickWithParam(PostInfoActivity.class, "forum_share_wx",
                                    "tipId", messageId);
                            break;
                        case WEIXIN_CIRCLE:
                            TraceReporter.reportClickWithParam(PostInfoActivity.class, "forum_share_moments",
                                    "tipId", messageId);
                            break;
                        case SINA:
                            TraceReporter.reportClickWithParam(PostInfoActivity.class, "forum_share_blog",
                                    "tipId", messageId);
                            break;
                    }
                }
            }
        };
        if (UserInfoStore.getInstance().getUser().
                getUserId().equals(postData.getUserId())) {//发帖人的id等于当前登录人的id,可删除
            SnsPlatform deleteItem = new SnsPlatform();
            deleteItem.mShowWord = "删除";
            deleteItem.mKeyword = "act_del";
            deleteItem.mGrayIcon = "post_info_delete";
            deleteItem.mIcon = "post_info_delete";
            ShareUtil.shareToBoard(getActivity(),
                    shareWeb, deleteItem, shareCallback);
        } else {
            ShareUtil.shareToBoard(getActivity(),
                    shareWeb, null, shareCallback);
        }
    }
    /**
     * Shows the input with the text saved under key. Keys are plain concatenations: messageId
     * "88", user "7" and comment 42 give "88742".
     */
    private void loadDraft(String key) {
        String loadDraft = AppPrefs.getCommentText(this, key);

        commentInputView.setEditText(loadDraft);
        commentInputView.setVisibility(View.VISIBLE);
    }

    /**
     * Confirming sends a delete request with a bean typed "delete_post". A non-numeric messageId
     * is caught. The dialog closes in either case.
     */
    private void showDeleteDialog() {
        CommonDialog dialog = new CommonDialog(context);
        dialog.showIfHidden();
        dialog.setTitleResource(R.string.delete_post_title);
        dialog.setContentResource(R.string.delete_post_content);
        dialog.setCancelButton(context.getResources()
                .getString(R.string.delete_post_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissIfShowing();
            }
        });
        dialog.setOkButton(context.getResources()
                .getString(R.string.delete_post_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    BBSBean bbsBean = new BBSBean();
                    bbsBean.setMessageId(Integer.valueOf(messageId));
                    bbsBean.setMessageType("delete_post");
                    presenter.deletePost(bbsBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismissIfShowing();
            }
        });
    }

    /**
     * 同步Cookies
     */
    private void syncCookies(String url) {
        CookieSyncManager.createInstance(getActivity().getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookies(null);
        String token = UserInfoStore.getInstance().getAccessToken();
        accessToken = TextUtils.isEmpty(token) ? "" : token;
        String spot = "access_token=" + accessToken + ";Domain=.motorforum.example;Path=/;";
        cookieManager.setCookie(getString(R.string.domain_sitech), spot);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    protected void onPause() {
        saveDraftComment();
        super.onPause();
    }

    /**
     * Chooses the draft key from currentJsData: empty means the post key, replyComment means the
     * post key plus commentId. Other actions lacking commentId or index throw into the catch, and
     * other actions that have both save nothing.
     */
    private void saveDraftComment() {
        /**
         * 缓存评论
         */
        try {
            // 如果不为空则回复对应 userid + commentid
            if (!StringUtils.isEmpty(currentJsData)) {
                String type = JsonUtils.getString(
                        JSON.parseObject(currentJsData), "type");


                int commentId = Integer.parseInt(
                        JsonUtils.getString(JSON.parseObject(
                                currentJsData), "commentId"));
                int index = Integer.parseInt(
                        JsonUtils.getString(JSON.parseObject(
                                currentJsData), "index"));

                if (StringUtils.isEmpty(type)) {
                    return;
                }

                if ("replyComment".equals(type)) {
                    saveLocalComment(messageId + getCurrentUserId()
                                    + commentId,
                            commentInputView.getEditText().getText().toString());

                }
            } else {
                saveLocalComment(messageId + getCurrentUserId(),
                        commentInputView.getEditText().getText().toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps at most 10 drafts in one JSON history. Entries with the same key are removed (i--
     * keeps the index on the next element), the new one is appended, and an eleventh entry pushes
     * out the oldest at position 0. Empty text is never stored.
     */
    private void saveLocalComment(String key, String comment) {
        if (StringUtils.isEmpty(comment)) {
            return;
        }

        String cacheJson = AppPrefs.getPostInfoCommentHistory(context);
        PostInfoComment commentHistory = null;
        if (!StringUtils.isEmpty(cacheJson)) {
            commentHistory = GsonUtils.fromJson(cacheJson,
                    PostInfoComment.class);
        }
        if (null == commentHistory) {
            commentHistory = new PostInfoComment();
        }

        List<PostInfoComment.Comment> comments = commentHistory.getCommentList();

        if (null == comments) {
            comments = new ArrayList<>();
        }

        PostInfoComment.Comment c = new PostInfoComment().new Comment();
        c.setMessageId(key);
        c.setComment(comment);

        try {
            for (int i = 0; i < comments.size(); i++) {
                if (c.getMessageId().equals(comments.get(i).getMessageId())) {
                    comments.remove(i);
                    i--;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        comments.add(c);
        // 最大个数
        if (comments.size() > 10) {
            comments.remove(0);
        }
        commentHistory.setCommentList(comments);
        String json = GsonUtils.toJson(commentHistory);
        Logger2.i("comment",
                "保存评论：" + json);
        AppPrefs.savePostInfoCommentHistory(context, json);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected CommentContract.CommentPresenter createPresenter() {
        return new PostDetailPresenter();
    }

    /**
     * Returns the loaded post's userId, or "" before the post loads. Draft keys built earlier
     * therefore lack that part and do not match keys built later.
     */
    private String getCurrentUserId() {
        return null == postData ? "" :
                postData.getUserId();
    }
}
