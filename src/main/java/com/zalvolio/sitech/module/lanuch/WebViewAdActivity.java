/*
 * Shows an ad web page in a JsBridge WebView and, when the user goes back, moves on to the login
 * or main screen. onCreate reads the title and URL extras, builds the toolbar and progress bar,
 * configures the WebView, puts the stored access token in a cookie and loads the URL with extra
 * headers. After each page finishes, a bridge handler is registered through which the page sends
 * share title, text and image; the toolbar's right icon then opens a share panel for the intent
 * URL using those values. The toolbar back button and the hardware back key both leave through
 * jumpToNext, which finishes this activity rather than stepping back through WebView history.
 */
package com.zalvolio.sitech.module.lanuch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.util.DialogUtils;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.BundleUtils;
import com.zalvolio.sitech.util.JsonUtils;
import com.zalvolio.sitech.util.MapUtils;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import cn.talririx.library.common.view.ToastUtils;
import common.StringUtils;
import app.util2.Logger2;
import app.session.UserInfoStore;

public class WebViewAdActivity extends BaseActivity {
    public static final String URL_EXTRA = "url";
    public static final String TITLE_EXTRA = "title";
    public static final String WEB_VIEW_AD_EXTRA = "webViewAd";
    private BridgeWebView webView;
    private ProgressBar progressBar = null;
    private Context context;
    /**
     * Passed as the height in pixels to addView, with -1 (MATCH_PARENT) as the width.
     */
    private int progressBarHeight = 8;

    /**
     * Every progress update compares progressMode with this public static field; reassigning it
     * after the activity starts makes the comparison fail, and the bar is then neither attached
     * nor advanced.
     */
    public static int defaultProgressMode = 2;
    private int progressMode = defaultProgressMode;
    /**
     * True while the bar is attached, so it is added once per load and removed at 100.
     */
    private boolean progressShown = false;

    private String shareContent;
    private String shareImage;
    /**
     * Starts as the intent title and is overwritten by the page's shareTitle through the bridge
     * handler.
     */
    private String title;
    /**
     * Set once from the intent; later page navigation does not update it, so sharing always uses
     * the starting URL.
     */
    private String url;

    /**
     * Image, title and content must all be non-empty; otherwise a toast is shown and no panel
     * opens. Image and content come only from the bridge handler, so sharing is refused until the
     * page has sent them.
     */
    private void share(String url) {
        if (StringUtils.isEmpty(shareImage) || StringUtils.isEmpty(title) || StringUtils.isEmpty(shareContent)) {
            ToastUtils.showText(this, "参数有误");
            return;
        }
        UMWeb web = new UMWeb(url);
        web.setThumb(new UMImage(this, shareImage));
        web.setTitle(title);
        web.setDescription(shareContent);
        new ShareAction(this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .setCallback(new UMShareListener() {
                    //分享开始的回调
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        // Only warns when the target app's package is missing; it does not stop
                        // the share.
                        if (platform.equals(SHARE_MEDIA.WEIXIN) || platform.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                            if (!MapUtils.isPackageInstalled(WebViewAdActivity.this, "com.tencent.mm")) {
                                ToastUtils.showText(WebViewAdActivity.this, "请先安装微信");
                            }
                        } else if (platform.equals(SHARE_MEDIA.SINA)) {
                            if (!MapUtils.isPackageInstalled(WebViewAdActivity.this, "com.sina.weibo")) {
                                ToastUtils.showText(WebViewAdActivity.this, "请先安装新浪微博");
                            }
                        }

                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        // Errors for the three platforms in isWeixinPlatform show no toast; others
                        // show the share_fail string followed by the exception message.
                        if (!isWeixinPlatform(platform)) {
                            ToastUtils.showText(WebViewAdActivity.this, getString(R.string.share_fail) + t.getMessage());
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {

                    }
                }).open();

    }

    private String getAccessToken() {
        return UserInfoStore.getInstance().getAccessToken();
    }

    /**
     * The app name is a placeholder title; onReceivedTitle replaces it with the page title.
     */
    private void initTitleBar() {
        this.toolbarHelper.setTitle(getString(R.string.app_name));
        this.toolbarHelper.setLeftClickListener(this::onBackClicked);
        toolbarHelper.setBackgroundRes(R.color.colorMainBlueBg);
        this.toolbarHelper.setRightIcon(R.drawable.post_info_more, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(url);
            }
        });
    }


    private void initViews() {
        // Inflated without a parent so onProgressChanged can later attach it inside the WebView;
        // context must already be set, which onCreate does first.
        progressBar = (ProgressBar) LayoutInflater.from(context).inflate(R.layout.custom_progress_horizontal, null);
        this.webView = findViewById(R.id.id_mainWebView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 关闭 safe browsing。
            webView.getSettings().setSafeBrowsingEnabled(false);
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setJavaScriptEnabled(true); // 支持js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        // Every load goes to the network instead of the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 关闭webview中缓存
        webSettings.setAllowFileAccess(true); // 设置可以访问文件
        webSettings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setTextZoom(100);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The default zoom comes from densityDpi: 240, DENSITY_XHIGH and DENSITY_TV give FAR, 120
        // gives CLOSE, and 160 or any other value, such as 480, gives MEDIUM.
        int mDensity = metrics.densityDpi;
        if (mDensity == 240) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == 160) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == 120) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_TV) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        WebViewClient client = new AdWebViewClient(webView);
        webView.setWebViewClient(client);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // A load reporting 10, 60 and then 100 attaches the bar at 0 and shows 10,
                // advances it to 60, then hides and detaches it. Resetting progressShown lets the
                // next load attach it again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    webView.removeView(progressBar);
                    progressShown = false;
                } else {

                    progressBar.setVisibility(View.VISIBLE);
                    if (!progressShown) {
                        if (progressMode == defaultProgressMode) {
                            progressBar.setMax(100);
                            progressBar.setProgress(0);
                            webView.addView(progressBar, -1, progressBarHeight);
                        }
                        progressShown = true;
                    }
                    if (progressMode == defaultProgressMode) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                }
            }


            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The parameter shadows the title field, so the page title changes only the
                // toolbar and not the share title.
                toolbarHelper.setTitle(title);
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The dialog receives the callback and settles the origin's permission; the super
                // call follows.
                DialogUtils.askGeolocation(WebViewAdActivity.this, origin, callback);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Both JavaScript dialog hooks only log the message and keep the default handling.
                Logger2.info("BridgeHandler", "onJsPrompt message= " + message);
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, JsPromptResult result) {
                Logger2.info("BridgeHandler", "onJsPrompt message= " + message);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });

        // The cookie is set before loadUrl, so the first request already carries it.
        syncCookies(url);
        webView.loadUrl(url, BundleUtils.getHeaders());
    }

    /**
     * Runs before configureWebView, which repeats some of these settings; it also sets the user
     * agent that BundleUtils builds.
     */
    private void initWebSettings() {

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUserAgentString(BundleUtils.getUserAgent(this));
        webView.requestFocus();
    }

    /**
     * 判断是否是微信平台
     */
    private boolean isWeixinPlatform(SHARE_MEDIA platform) {
        if (platform == SHARE_MEDIA.WEIXIN ||
                platform == SHARE_MEDIA.WEIXIN_CIRCLE ||
                platform == SHARE_MEDIA.WEIXIN_FAVORITE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Extends the bridge's client so the bridge's own URL handling stays in effect; each override
     * adds logging and then calls super.
     */
    class AdWebViewClient extends BridgeWebViewClient {

        public AdWebViewClient(BridgeWebView webView) {
            super(webView);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String s) {
            Logger2.info("BridgeHandler", "shouldOverrideUrlLoading webview jump URL：" + s);
            return super.shouldOverrideUrlLoading(view, s);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            Logger2.debug("BridgeHandler", "onPageFinished url = " + s);
            // Registration repeats on every finished page, so pages loaded later in the same
            // WebView can also send share data.
            registerJsHandlers();
            super.onPageFinished(webView, s);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            Logger2.info("BridgeHandler", "onPageStarted jump URL：" + s);
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError error) {
            // 证书校验失败时中止加载
            handler.cancel();
            return;
        }
    }

    /**
     * The toolbar back button and the back key both route here, and the jump is posted to the UI
     * thread.
     */
    private void onBackAction() {
        runOnUiThread(() -> jumpToNext());
    }

    private void onBackClicked(View view) {
        onBackAction();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The intent must carry extras, because a null Bundle throws at getString. Order matters:
        // context is set before initViews inflates, the WebView is found before it is configured,
        // and url is read before configureWebView loads it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        StatusBarUtils.apply(this);
        this.context = this;

        final Bundle extras = getIntent().getExtras();
        title = extras.getString(TITLE_EXTRA);
        url = extras.getString(URL_EXTRA);
        initViews();


        this.initTitleBar();

        initWebSettings();

        configureWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back press leaves the screen regardless of WebView history; returning true
        // consumes the event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            onBackAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void jumpToNext() {
        // A presenter made with the no-argument constructor only reads the user store to choose
        // between login and main. finish takes this page off the stack, so going back from the
        // next screen does not return here.
        jumpToActivityPlain(new LaunchPresenter().getNextActivityClass());
        finish();
    }


    /**
     * Only messages whose type is "appShareAction" update the three share fields; nothing is sent
     * back through the CallBackFunction. For example, a message with type "appShareAction" and
     * shareTitle "A" sets title to "A".
     */
    private void registerJsHandlers() {
        webView.registerHandler("appPushPersonalPostAction", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Logger2.info("BridgeHandler", "get js data = " + data);
                if (StringUtils.isNotEmpty(data)) {
                    if ("appShareAction".equals(JsonUtils.getString(JSON.parseObject(data), "type"))) {
                        title = JsonUtils.getString(JSON.parseObject(data), "shareTitle");
                        shareContent = JsonUtils.getString(JSON.parseObject(data), "shareContent");
                        shareImage = JsonUtils.getString(JSON.parseObject(data), "shareImage");

                    }
                }
            }
        });
    }

    /**
     * Without a token, the cookie store is left as it is. Otherwise session cookies are removed
     * and an access_token cookie with Path=/ is set for the domain string resource, then synced
     * through the older CookieSyncManager API.
     */
    private void syncCookies(String url) {
        final String accessToken = getAccessToken();
        if (StringUtils.isEmpty(accessToken)) {
            return;
        }
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookies(null);// 移除
        final String sitechDomain = this.getString(R.string.domain_sitech);
        final String value = "access_token=" + accessToken + ";" + "Domain=.vendor.example;Path=/;";
        cookieManager.setCookie(sitechDomain, value);
        CookieSyncManager.getInstance().sync();
    }
}
