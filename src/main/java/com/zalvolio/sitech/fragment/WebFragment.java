/*
 * Hosts a page in a bridge-enabled WebView inside a fragment and links the page to native screens,
 * sharing and list updates. onCreateView inflates the layout once and reads the arguments with
 * parseBundle. It then builds the views, applies the settings and starts the load, which is either
 * a POST of the "post_data" body or a GET with the shared headers after an access-token cookie is
 * set. Page scripts reach native code in two ways: the "android" JavascriptInterface (map popup,
 * toolbar colour) and bridge handlers registered after each page finishes (cart, feedback,
 * like/follow/comment). Those scripts post EventBus events so other screens can update.
 */
package com.zalvolio.sitech.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.talririx.library.common.view.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.util.DialogUtils;
import com.zalvolio.sitech.model.bean.BBSBean;
import com.zalvolio.sitech.model.bean.ForumPostDetail;
import com.zalvolio.sitech.model.bean.LocationInfo;
import com.zalvolio.sitech.module.MessageEvent.BBSMessageEvent;
import com.zalvolio.sitech.module.MessageEvent.MessageEvent;
import com.zalvolio.sitech.module.mall.shoppingcart.ShoppingCartActivity;
import com.zalvolio.sitech.module.member.FeedbackActivity;
import com.zalvolio.sitech.net.config.ApiConfig;
import com.zalvolio.sitech.util.BundleUtils;
import com.zalvolio.sitech.util.DateUtils;
import com.zalvolio.sitech.util.JsonUtils;
import com.zalvolio.sitech.util.PopupWindowUtil;
import com.zalvolio.sitech.util.ShareUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import app.api.ShareApi;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.List;

import app.account.AccountKickHelper;

import common.ResultCallback;
import common.StringUtils;

import app.util2.Logger2;

import org.greenrobot.eventbus.EventBus;

public class WebFragment extends BaseCarFragment {

    private static final String TAG = WebFragment.class.getSimpleName();
    /**
     * Request codes for the two file-chooser paths: 1 for the single-Uri callback and 2 for the
     * Uri-array callback.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    private static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;

    /**
     * Progress style constant; onProgressChanged adds and draws the bar only when progressStyle
     * equals this value.
     */
    public static int Horizontal = 2;
    private ProgressBar progressBar = null;
    private BridgeWebView webClientView;
    private View bottom_subview;
    private View root;
    private RelativeLayout rootToolbar;
    private String titleText;
    private TextView titleView;
    /**
     * True while progressBar is attached as a child of the WebView, so each page load adds it once
     * and removes it at 100%.
     */
    private boolean isAdd = false;
    /**
     * Height in pixels passed to addView for the bar; width is -1, which matches the parent.
     */
    private int barHeight = 8; // 默认进度条高度8.
    // 进度条样式 默认Horizontal
    private int progressStyle = Horizontal;
    private Context context;

    /**
     * Pending callbacks from a page's file chooser; each is cleared after one result so a later
     * chooser starts fresh.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;
    // 要打开的网页链接
    private String openWebUrl = new String("https://www.vehiclehub.example/");
    private String token = "";
    private String data = "";
    private boolean needFinishBtn = false;
    // 是否可以分享
    private boolean canShare = false;
    /**
     * Set at the end of initWebViewClient; onResume checks it to avoid configuring and loading the
     * page a second time.
     */
    private boolean hasInit = false;

    // 传递数据
    private Object obj = null;
    /**
     * Row index from the "postion" argument, copied into BBSMessageEvent so the list can update
     * that row.
     */
    private int fromListPostion = -1;
    private boolean share2GetReward = false;
    private String share2GetRewardPara = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Both branches read the result as null when there is no intent or the result is not
        // RESULT_OK, and then deliver it to whichever callback matches the request code.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            Uri result = intent == null || resultCode != getActivity().RESULT_OK ? null
                    : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5) {
                return;
            }
            Uri result = intent == null || resultCode != getActivity().RESULT_OK ? null
                    : intent.getData();
            // The array callback gets an empty array on cancel or no data, while the single
            // callback gets null.
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState) {
        context = getActivity();
        // root is cached, so setup, settings and the first load run only when the view has not
        // been inflated yet.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_shop_web, null);
            rootToolbar = root.findViewById(R.id.root_toolbar);
            parseBundle();
            initConentView();

            initWebViewSettings();
            initWebViewClient();
        }
        ViewGroup parent = (ViewGroup) root.getParent();
        // A cached root can still be attached to an earlier container, and adding a view that
        // already has a parent throws, so it is detached first.
        if (parent != null) {
            parent.removeView(root); // 必须先执行该语句，再加载进Activity或ViewGroup
        }
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the load and swaps in empty HTML, then clears history and tears down the WebView
        // before destroy so the page stops running.
        if (webClientView != null) {
            webClientView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webClientView.stopLoading();
            webClientView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webClientView.clearHistory();
            webClientView.clearView();
            webClientView.setVisibility(View.GONE);
            webClientView.removeAllViews();
            webClientView.destroy();
            webClientView = null;
            System.gc();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is nulled here, so the null check in onDestroy skips its cleanup when this
        // runs first.
        if (webClientView != null) {
            webClientView.stopLoading();
            webClientView.removeAllViews();
            webClientView.destroy();
            webClientView = null;
        }
        root = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webClientView != null) {
            webClientView.onPause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView normally calls initWebViewClient first, so this branch only runs if that
        // setup never completed.
        if (!hasInit) {
            initWebViewClient();
        }
        if (webClientView != null) {
            webClientView.onResume();
        }

    }

    /**
     * 初始化界面内容
     */
    private void initConentView() {
        // Inflated detached; onProgressChanged adds it to the WebView as a child when a load
        // starts.
        progressBar = (ProgressBar) LayoutInflater.from(context).inflate(R.layout.custom_progress_horizontal,
                null);
        webClientView = root.findViewById(R.id.id_mainWebView);
        // Without a network the WebView is hidden and a toast is shown, but setup and loading
        // still go ahead.
        if (DateUtils.isNetworkAvailable(AccountKickHelper.getCurrentActivity())) {
            webClientView.setVisibility(View.VISIBLE);
        } else {
            ToastUtils.showText(AccountKickHelper.getCurrentActivity(), getResources().getString(R.string.network_error1));
            webClientView.setVisibility(View.GONE);
        }

        bottom_subview = root.findViewById(R.id.bottom_subview);
        // The bottom panel is shown only when the URL matches BOTTOM_VIEW_URL exactly; a null URL
        // leaves it hidden.
        if (!StringUtils.isEmpty(openWebUrl) && ApiConfig.BOTTOM_VIEW_URL.equals(openWebUrl)) {
            bottom_subview.setVisibility(View.VISIBLE);
        }

        this.titleView = root.findViewById(R.id.id_tv_maintitle);
        if (TextUtils.isEmpty(titleText)) {
            titleView.setText(R.string.app_name);
        } else {
            titleView.setText(titleText);
        }

        // The left image gets a click listener only when the "need_finish_page" argument is true;
        // it finishes the host activity.
        if (needFinishBtn) {
            ImageView btn = root.findViewById(R.id.id_img_left);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

        }
        //是否可以分享来显示分享按钮
        if (canShare) {
            TextView btn = root.findViewById(R.id.id_text_right);
            btn.setText(R.string.share);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showShare();
                }
            });
        }
    }

    /**
     * 初始化WebView设置
     */
    private void initWebViewSettings() {
        // Several of these settings are applied again in initWebViewClient, which runs next and
        // sets the final values.
        webClientView.setVerticalScrollBarEnabled(false); // 取消竖直滚动条
        webClientView.setHorizontalScrollBarEnabled(false);
        webClientView.getSettings().setDomStorageEnabled(true);
        webClientView.getSettings().setLoadWithOverviewMode(true);
        webClientView.getSettings().setBuiltInZoomControls(true);
        webClientView.getSettings().setUserAgentString(BundleUtils.getUserAgent(context));
        webClientView.requestFocus();
    }

    /**
     * 初始化WebViewClient
     */
    private void initWebViewClient() {
        // On API 26 and above Safe Browsing is turned off for this WebView before the other
        // settings are applied.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            webClientView.getSettings().setSafeBrowsingEnabled(false);
        }

        WebSettings webSettings = webClientView.getSettings();
        webSettings.setUseWideViewPort(true);
        // 缩放开关
        webSettings.setSupportZoom(true);
        // 设置是否可以缩放
        webSettings.setBuiltInZoomControls(true);
        // 显示webview缩放按钮
        webSettings.setDisplayZoomControls(true);
        // 支持js
        webSettings.setJavaScriptEnabled(true);
        // 支持本地文件
        webSettings.setAllowFileAccessFromFileURLs(true);
        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 允许访问文件
        webSettings.setAllowFileAccess(true);
        // DOM Storage 本地存储
        webSettings.setDomStorageEnabled(true);

        // Exposes JsInteration to page scripts as window.android, so pages can call openApp and
        // setNavBar.
        webClientView.addJavascriptInterface(new JsInteration(getActivity()),"android");

        webSettings.setTextSize(WebSettings.TextSize.NORMAL);     //initalize font size to normal
        webSettings.setTextZoom(100);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // Chooses the default zoom from the screen's dpi: 240 and 320 give FAR, 160 gives MEDIUM,
        // 120 gives CLOSE, TV density gives FAR, and any other value such as 480 gives MEDIUM.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int mDensity = metrics.densityDpi;
        if (mDensity == 240) { // hdpi
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == 160) { // mdpi
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == 120) { // ldpi
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_TV) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // 5.0以上开启混合模式加载
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // COMPATIBILITY_MODE lets an HTTPS page load some HTTP subresources that strict mode
            // would block.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webClientView.setWebViewClient(new JSBWebViewClient(webClientView));
        webClientView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin,
                    final GeolocationPermissions.Callback callback) {
                // The geolocation prompt is passed to DialogUtils with the origin and callback,
                // which answers the page's request.
                DialogUtils.askGeolocation(getActivity(), origin, callback);
                super.onGeolocationPermissionsShowPrompt(origin, callback);

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Example: the first callback at 30 adds the bar (8px high, full width) and shows
                // 30; later calls only update it; at 100 the bar is removed and isAdd resets, so
                // the next load adds it again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    webClientView.removeView(progressBar);
                    isAdd = false;
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    if (!isAdd) {
                        if (progressStyle == Horizontal) { // 水平进度条
                            progressBar.setMax(100);
                            progressBar.setProgress(0);
                            webClientView.addView(progressBar, -1, barHeight);
                        }
                        isAdd = true;
                    }
                    if (progressStyle == Horizontal) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress); // 渲染进度
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String titleStr) {
                super.onReceivedTitle(view, titleStr);
                // Titles that contain "http" are skipped so a URL reported as the title does not
                // replace the toolbar text.
                if (!titleStr.isEmpty() && !titleStr.contains("http")) {
                    titleView.setText(titleStr);
                }
            }

        });

        // 返回键优先回退网页历史
        webClientView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a back-key ACTION_DOWN is consumed, and only when there is history to go
                // back to; otherwise false lets the host handle back.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Runs before goBack, so the toolbar is set from the history list as it
                        // stands before the step back.
                        getWebViewHistory();
                        if (webClientView.canGoBack()) {
                            webClientView.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        // The token cookie must be set before the first request so the page load sends it.
        syncCookie(openWebUrl);

        // With "post_data" the page is loaded by POST. The JSON must hold "charset" and
        // "jsonRequestData", and the body is encoded in that charset. An unknown charset logs a
        // stack trace and loads nothing.
        if (!StringUtils.isEmpty(data)) {
            JSONObject json = JSON.parseObject(data);
            String charset = json.get("charset").toString();
            String requestData = json.get("jsonRequestData").toString();
            try {
                webClientView.postUrl(openWebUrl, requestData.getBytes(charset));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            webClientView.loadUrl(openWebUrl, BundleUtils.getHeaders());
        }
        hasInit = true;
    }

    /**
     * 遍历历史记录，用其中的页面标题设置标题栏
     */
    private WebBackForwardList getWebViewHistory() {
        String titleText;
        WebBackForwardList webBackForwardList = webClientView
                .copyBackForwardList();

        // Every entry is visited in order, so the title left showing is that of the last entry
        // whose title is non-null and has no "http". For entries A, B, C where C's title has
        // "http", B's title is shown.
        if (webBackForwardList.getSize() > 0) {
            for (int i = 0; i < webBackForwardList.getSize(); i++) {
                WebHistoryItem item = webBackForwardList.getItemAtIndex(i);
                titleText = item.getTitle();
                if (null != titleText && !titleText.contains("http")) {
                    titleView.setText(titleText);
                }
            }
        }
        return webBackForwardList;
    }

    private void parseBundle() {
        try {
            Bundle bundle = getArguments();
            // With no arguments every field keeps its default. With arguments, getString gives
            // null for a missing key, so openWebUrl and token become null. getInt gives 0 for a
            // missing "postion", not -1.
            if (bundle == null) {
                return;
            }
            openWebUrl = bundle.getString("openUrl");
            token = bundle.getString("token");
            titleText = bundle.getString("title");
            needFinishBtn = bundle.getBoolean("need_finish_page", false);
            canShare = bundle.getBoolean("can_share", false);
            obj = bundle.getSerializable("obj");
            fromListPostion = bundle.getInt("postion");
            data = bundle.getString("post_data");
            share2GetRewardPara = bundle.getString("share_get_reward_para");
            share2GetReward = bundle.getBoolean("share_get_reward", false);
        } catch (Exception e) {
            Logger2.printException(e);
        }
    }

    private void showShare() {
        // 下面是分享的业务
        UMWeb web = new UMWeb(openWebUrl);
        web.setThumb(new UMImage(context, R.mipmap.ic_launcher));
        String title = getString(R.string.share_url);
        web.setTitle(title);
        web.setDescription(getString(R.string.share_des));
        if (obj != null && obj instanceof ForumPostDetail.Data) {
            web = ShareUtil.buildShareWeb(getActivity(), web, (ForumPostDetail.Data) obj);
        }
        ShareUtil.shareToBoard(getActivity(), web, null, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The reward call fires only when the result is a SHARE_MEDIA value and the
                // "share_get_reward" argument was true.
                if (result instanceof SHARE_MEDIA) {
                    if (share2GetReward) {
                        ShareApi.notifyShareSuccess(share2GetRewardPara, null);
                    }
                }
            }
        });
    }

    /**
     * True for the chat, moments and favourites targets of the weixin platform; false for every
     * other SHARE_MEDIA value.
     */
    private boolean isWXCallBack(SHARE_MEDIA result) {
        if (result == SHARE_MEDIA.WEIXIN || result == SHARE_MEDIA.WEIXIN_CIRCLE || result ==
                SHARE_MEDIA.WEIXIN_FAVORITE) {
            return true;
        }
        return false;
    }

    /**
     * Reads a system property through reflection on API 19 and above. Any failure returns null, so
     * the caller falls back to the resource value.
     */
    private static String getNavBarOverride() {
        String sNavBarOverride = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
            }
        }
        return sNavBarOverride;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            // check override flag
            String sNavBarOverride = getNavBarOverride();
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else { // fallback
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    private static boolean isWeixinAvilible(Context context) {
        // Scans every installed package for an exact name match; the weixin pay branch of
        // dealWebUri uses this.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void syncCookie(String url) {
        CookieSyncManager.createInstance(getActivity()
                .getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies are cleared first, and then one access_token cookie for the app domain
        // is set from the token argument and synced.
        cookieManager.removeSessionCookies(null);
        String cookie = "access_token=" + token + ";Domain=.vehiclehub.example;Path=/;";
        cookieManager.setCookie(getString(R.string.domain_sitech), cookie);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Logs page starts, sets the toolbar title when a page finishes, registers bridge handlers,
     * and routes mailto, tel and pay links to other apps.
     */
    class JSBWebViewClient extends BridgeWebViewClient {

        public JSBWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            String title = view.getTitle();
            // The title is set unless it is empty, equals the personal index page string, or
            // contains a dot, so host names are kept out of the toolbar.
            if (!title.isEmpty() && !getString(R.string.person_index_page).equals(title.trim()) && !title.contains(".")) {
                titleView.setText(title);
            }

            Logger2.info(TAG, "onPageFinished：" + url);

            // Registered again on each page finish. The handler opens the cart for type
            // "JumpShoppingCart" and passes any JSON payload to doBBSAction. Exceptions are logged
            // rather than thrown into the bridge.
            webClientView.registerHandler("appPushPersonalPostAction", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    Logger2.info(TAG, "get js data = " + data);
                    try {
                        if (!TextUtils.isEmpty(data)) {
                            String type = JsonUtils.getString(JSON
                                    .parseObject(data), "type");
                            if ("JumpShoppingCart".equals(type)) {
                                startActivity(new Intent(context, ShoppingCartActivity.class));
                            }
                            if (StringUtils.isJson(data)) {
                                // 点赞，关注，评论处理
                                doBBSAction(data);
                            }
                        }
                    } catch (Exception e) {
                        Logger2.error(TAG, "[ERROR] get js data error = " + e.getMessage());
                    }
                }
            });

            // A page calling this handler opens the feedback screen, passing false; the data is
            // ignored.
            webClientView.registerHandler("appPutFeedbackNotification", new BridgeHandler() {
                @Override
                public void handler(String data, CallBackFunction function) {
                    FeedbackActivity.startWithFirstFlag(getActivity(), false);
                }
            });
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger2.info(TAG, "onPageStarted loading url：" + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                SslError error) {
            // Cancelling stops any load that hits a certificate error, so such pages do not
            // display.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (dealWebUri(uri)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            if (dealWebUri(uri)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, uri.toString());
        }
    }

    /**
     * Returns true when the link was handed to another app, so the WebView does not try to load
     * it; false lets normal loading go on.
     */
    private boolean dealWebUri(Uri uri) {

        if (uri.toString().startsWith("mailto:")) {
            // 处理发送email的网页
            Intent mail_intent = new Intent(Intent.ACTION_SENDTO, uri);
            startActivity(mail_intent);
            return true;

        } else if (uri.toString().startsWith("tel:")) {
            // 处理发送tel的网页
            Intent dial_intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(dial_intent);
            return true;
        } else if (uri.toString().startsWith("weixin://wap/pay")) {
            // Returns true even when the app is missing, so the WebView never tries to load the
            // pay scheme; the user sees a toast instead.
            if (isWeixinAvilible(getActivity())) {
                // wap微信支付
                Intent weixin_intent = new Intent(Intent.ACTION_VIEW,
                        uri);
                startActivity(weixin_intent);
            } else {
                ToastUtils.showText(getActivity(), "未安装微信");
            }
            return true;

        }
        return false;
    }

    /**
     * Methods exposed to page scripts as window.android. They run on a WebView thread, not the
     * main thread.
     */
    public class JsInteration {
        private Context mContext;

        public JsInteration(Context context) {
            this.mContext = context;
        }

        @JavascriptInterface
        public void openApp(String params) {
            // params must be JSON with string lat and lng fields; a non-numeric value makes
            // parseDouble throw.
            if (!TextUtils.isEmpty(params)) {
                Gson gson = new Gson();
                LocationInfo info = gson.fromJson(params, LocationInfo.class);

                PopupWindowUtil.getInstance().showMapWindows(mContext, Double.parseDouble(info.getLat())
                        , Double.parseDouble(info.getLng()), info.getLocation());
            }
        }

        @JavascriptInterface
        public void setNavBar(final String color) {
            // Touches views, so the work is posted to the UI thread from the script thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Strings under 8 chars are accepted, such as "#RRGGBB" (7). A "#AARRGGBB"
                    // value (9), null, or an unparseable string sets both backgrounds transparent.
                    if (color != null && color.length() < 8) {
                        try {
                            rootToolbar.setBackgroundColor(Color.parseColor(color));
                            root.setBackgroundColor(Color.parseColor(color));
                        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                            rootToolbar.setBackgroundColor(Color.TRANSPARENT);
                            root.setBackgroundColor(Color.TRANSPARENT);
                        }
                    } else {
                        rootToolbar.setBackgroundColor(Color.TRANSPARENT);
                        root.setBackgroundColor(Color.TRANSPARENT);
                    }
                    // The event is posted with the raw string even when it was rejected or null.
                    EventBus.getDefault().post(new MessageEvent("type_color_update", color));
                }
            });
        }
    }

    // 处理交互事件
    private void doBBSAction(String data) {
        // Only a BBSBean passed as "obj" is updated; for any other obj the call does nothing and
        // posts no event.
        if (obj instanceof BBSBean) {
            BBSMessageEvent event = new BBSMessageEvent();
            BBSBean item = (BBSBean) obj;
            String type = JsonUtils.getString(JSON.parseObject(data), "type");
            // 关注
            if ("attention".equals(type)) {
                String id = JsonUtils.getString(JSON.parseObject(data), "userid");
                if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
                    item.setUserId(id);
                } else {
                    Logger2.error(TAG, "[ERROR] get js data followSt uid = " + id);
                }
                String st = JsonUtils.getString(JSON.parseObject(data), "attentionStatus");
                if (!TextUtils.isEmpty(st) && TextUtils.isDigitsOnly(st)) {
                    item.setIsFollow(Integer.valueOf(st));
                } else {
                    Logger2.error(TAG, "[ERROR] get js data followSt = " + st);
                }
            } else if ("islike".equals(type)) { // 点赞
                // Like: the stored count is parsed first. For "5", likeStatus "add" gives "6" and
                // liked, and any other non-empty status gives "4" and not liked. A non-numeric
                // count throws, and the bridge handler's catch logs it.
                int count = Integer.valueOf(item.getLikesNumStr());
                String id = JsonUtils.getString(JSON.parseObject(data), "messageid");
                if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
                    item.setMessageId(Integer.valueOf(id));
                } else {
                    Logger2.error(TAG, "[ERROR] get js data likeStatus msgId = " + id);
                }
                String st = JsonUtils.getString(JSON.parseObject(data), "likeStatus");
                if (!TextUtils.isEmpty(st)) {
                    if ("add".equals(st)) {
                        item.setLikesNumStr(String.valueOf(count + 1));
                        item.setLike(true);
                    } else {
                        item.setLikesNumStr(String.valueOf(count - 1));
                        item.setLike(false);
                    }
                } else {
                    Logger2.error(TAG, "[ERROR] get js data likeStatus = " + st);
                }

            } else if ("comment".equals(type)) { // 评论数量
                String id = JsonUtils.getString(JSON.parseObject(data), "messageid");
                if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
                    item.setMessageId(Integer.valueOf(id));
                } else {
                    Logger2.error(TAG, "[ERROR] get js data commentNum msgId = " + id);
                }
                String count = JsonUtils.getString(JSON.parseObject(data), "commentNum");
                // The comment count is stored as the raw string from the page, without a digit
                // check.
                if (!TextUtils.isEmpty(count)) {
                    item.setCommentNumStr(count);
                } else {
                    Logger2.error(TAG, "[ERROR] get js data commentNum = " + count);
                }
            } else {
                // Unknown types return early, so no event is posted.
                Logger2.error(TAG, "[ERROR] get js data type = " + type);
                return;
            }
            event.setType(type);
            event.setBbsBean(item);
            event.setPos(fromListPostion);
            // Other screens receive the updated bean together with its list position.
            EventBus.getDefault().post(event);
        }
    }
}
