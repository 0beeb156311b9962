/*
 * Runs the launch screen: it may show update notes, then gates start-up on a privacy-consent
 * dialog, checks permissions, starts the shared LaunchPresenter and, after the onLoginSuccess
 * callback, plays a splash ad before opening the next screen. Ad data returns through
 * LaunchAdListener callbacks; onAdReady picks an image, animated image or video view on the main
 * thread. Image ads end on a countdown, video ads on playback completion, and errors or taps on
 * the timer go straight home. The splashLoader field is shared by all these paths: any of them may
 * create it lazily, and startMainAndFinish clears it before finishing.
 */
package com.zalvolio.sitech.module.lanuch;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import cn.talririx.library.common.view.CommonDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.annotations.NotNull;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.UpdateMsgAdapter;
import com.zalvolio.sitech.app.AppApplication;
import com.zalvolio.sitech.model.bean.adv_recommend.AdvBeanV2;
import com.zalvolio.sitech.model.bean.adv_recommend.AdvV2;
import com.zalvolio.sitech.module.MessageEvent.MessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.net.config.ApiConfig;
import com.zalvolio.sitech.util.CountdownTimer;
import com.zalvolio.sitech.util.DialogUtils;
import com.zalvolio.sitech.util.MapUtils;
import com.zalvolio.sitech.util.DateUtils;
import com.zalvolio.sitech.util.AppPrefs;
import com.zalvolio.sitech.util.UserInfoUtils;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.view.CustomADImageView;
import com.zalvolio.sitech.view.CustomVideoView;

import login.ILoginView;

import java.io.File;
import java.util.List;

import app.util2.Logger2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permission.PermissionUtil;

import common.StringUtils;
import common.ThreadUtils;

/**
 * 启动页
 */

public class SplashActivity extends BaseActivity implements ILoginView, View.OnClickListener, LaunchAdListener {

    private final String tag = SplashActivity.class.getSimpleName();
    /**
     * Location and phone-state permissions; the list that is actually requested comes from the
     * presenter's denied-permission check.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE};
    /**
     * Shared presenter, created lazily by whichever path needs it first; some paths use the
     * no-argument constructor, others pass this activity as all three listeners.
     */
    private LaunchPresenter splashLoader = null;
    /**
     * Permissions still denied at the last check; onRequestPermissionsResult only acts when the
     * result count equals this list's size.
     */
    private List<String> pendingPermissions = null;

    private ImageView logoView;
    private View sloganView;
    private RelativeLayout rootLayout;
    private ViewPager updateViewPager;
    /**
     * Ad data saved by onAdReady before the ad is drawn, so a tap on the ad can read its link.
     */
    private AdvBeanV2 adBean;
    /**
     * How long an image or animated ad stays on screen before the countdown moves on, in
     * milliseconds.
     */
    private final long adDurationMillis = 5000;
    private AppCompatTextView adTimerView;
    private final String defaultVideoUrl = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";
    private final String jpgSuffix = ".jpg";
    private final String gifSuffix = ".gif";
    private final String mp4Suffix = ".mp4";
    private long adStartTime;
    /**
     * Kept so that video completion and onDestroy can cancel it, which stops onFinish from calling
     * jumpToHome late.
     */
    private CountdownTimer adCountDownTimer;
    /**
     * Set by onAdRequestFailed; onDestroy reads it to decide whether to clear the cached ad.
     */
    private boolean needClearCache = false;

    private void startAdCountdown(long millisecond) {
        adTimerView.setVisibility(View.VISIBLE);
        // Ticks every 1000 ms, but onTick does nothing, so the timer view only acts as a skip
        // button; only onFinish matters.
        adCountDownTimer = new CountdownTimer(millisecond, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                jumpToHome();
            }
        }.start();
    }

    /**
     * An empty or null denied list means every permission is held: location is reported, then the
     * presenter starts. Otherwise permissions are requested with code 103 only once privacy
     * consent is stored; without consent the presenter starts and no permission is asked for.
     */
    private void checkPermissions() {
        if (splashLoader == null) {
            splashLoader = new LaunchPresenter();
        }
        pendingPermissions = splashLoader.getDeniedPermissions(this);
        if (pendingPermissions == null || pendingPermissions.isEmpty()) {
            prepareAppData(this);
            splashLoader.init(this, this, this);
        } else {
            boolean hasShow = AppPrefs.getShowHintStatus(this);
            if (hasShow) {
                PermissionUtil.requestPermissions(this, pendingPermissions, 103);
            } else {
                splashLoader.init(this, this, this);
            }
        }
    }

    /**
     * Consent already stored skips the dialog: libraries are initialised and permissions are
     * checked at once. Both branches test the same flag value, so exactly one runs.
     */
    private void showPrivacyDialog() {
        boolean hasShow = AppPrefs.getShowHintStatus(this);
        if (hasShow) {
            AppApplication.getInstance2().initAll();
            checkPermissions();
        }
        if (!hasShow) {
            final View view = LayoutInflater.from(this).inflate(R.layout.activity_hint_layout, null);
            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            spannableString.append("      在您使用星河APP前，请您务必仔细阅读、充分理解");
            // Start of the first title. With prefix length L, the privacy title spans [L, L+6),
            // the single joining character sits at L+6, and the user-agreement title spans [L+7,
            // L+13).
            int startLength = spannableString.length();
            spannableString.append("《隐私协议》").append("和").append("《用户协议》").append("中的条款内容来了解我们对您信息的收集、使用和存储、保护的情况，并决定是否通过注册登录的方式进一步的使用我们APP内的更多功能。");

            int privacyEnd = startLength + "《隐私协议》".length();
            int privacy2Start = privacyEnd + 1;
            int privacy2End = privacy2Start + "《用户协议》".length();

            TextView textView = view.findViewById(R.id.hint_text);
            // A transparent highlight stops a tapped link from keeping a coloured background.
            textView.setHighlightColor(getResources().getColor(android.R.color.transparent));
            // Spans go on a fresh builder copied from the plain text, so both link spans and
            // colour spans refer to the same indexes.
            SpannableStringBuilder builder = new SpannableStringBuilder(spannableString.toString());
            builder.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull @NotNull View widget) {
                                    openUrl(ApiConfig.PRIVACY_POLICY_URL);
                                }

                                @Override
                                public void updateDrawState(@NonNull @NotNull TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(false);
                                }
                            }, startLength, privacyEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(@NonNull @NotNull View widget) {
                                    openUrl(ApiConfig.USER_AGREEMENT_URL);
                                }

                                @Override
                                public void updateDrawState(@NonNull @NotNull TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setUnderlineText(false);
                                }
                            }, privacy2Start, privacy2End,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.fee_info_item_price)),
                    startLength, privacyEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.fee_info_item_price)),
                    privacy2Start, privacy2End,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // ClickableSpan taps only reach onClick when the TextView uses LinkMovementMethod.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(builder);

            TextView confirmTv = view.findViewById(R.id.confirm_text);
            TextView cancelTv = view.findViewById(R.id.cancel_text);
            AlertDialog dialog = DialogUtils.createCenterDialogOptions(this, view, true, false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consumes the back key so the dialog cannot be closed without choosing an
                    // option.
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
            confirmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // initAll runs before checkPermissions, the same order as the accepted path
                    // above. The accepted flag is saved first, as checkPermissions reads it.
                    AppApplication.getInstance2().initAll();
                    AppPrefs.saveShowHintStatus(SplashActivity.this, true);
                    checkPermissions();
                    dialog.dismiss();
                }
            });

            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining consent closes the splash screen without starting anything.
                    finish();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void initViews() {
        adTimerView = findViewById(R.id.id_tv_ad_timer);
        adTimerView.setOnClickListener(this);
        logoView = findViewById(R.id.id_iv_logo);
        sloganView = findViewById(R.id.id_tv_slogn);
        rootLayout = findViewById(R.id.id_rl_root);
        updateViewPager = findViewById(R.id.viewpager_update);
    }

    /**
     * 广告点击跳转
     */
    private void openAdLink() {
        // Uses the link of the first ad entry, or an empty string when there is no ad data or no
        // entries.
        String url = adBean != null && !adBean.getAdvs().isEmpty() ? ((AdvV2) adBean.getAdvs().get(0)).getAdLink() : "";
        // With no link the tap is ignored, and the countdown or video keeps running to its normal
        // end.
        if (StringUtils.isNotEmpty(url)) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "广告");
            bundle.putString("url", url);
            launchActivity(WebViewAdActivity.class, bundle);
            finish();
        }
    }

    /**
     * The next screen is chosen by the presenter. The field is then cleared, so a later path must
     * create a fresh presenter.
     */
    private void startMainAndFinish() {
        launchActivity(splashLoader.getNextActivityClass());
        splashLoader = null;
        finish();
    }

    private void onSplashDelayElapsed() {
        jumpToHome();
    }

    /**
     * showLocalAd shows an ad already cached on the device; if it throws, the app goes home after
     * 2000 ms instead of waiting for an ad.
     */
    private void loadSplashAd() {
        if (splashLoader == null)
            splashLoader = new LaunchPresenter(this, this, this);
        try {
            splashLoader.showLocalAd();
        } catch (Exception e) {
            e.printStackTrace();
            // Delayed so that the splash stays visible briefly rather than closing at once.
            ThreadUtils.runDelayed(() -> jumpToHome(), 2000);
        }
    }

    /**
     * Any type other than 1, 2 or 3 shows nothing and starts no countdown, so the splash stays as
     * it is. Any exception while loading goes home.
     */
    private void showAdByType(int adType, String adPath) {
        try {
            Logger2.debug("", "=====本地加载视频");
            // 1-静态图,2-视频,3-动图
            if (1 == adType) {
                showLocalImageAd(adPath, false);
            } else if (3 == adType) {
                showLocalImageAd(adPath, true);
            } else if (2 == adType) {
                playLocalVideo(adPath);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            jumpToHome();
        }
    }


    private void exitApp(View v) {
        finish();
    }

    /**
     * Waits 1000 ms after closing the dialog, then checks the network again: offline shows the
     * dialog again, online restarts the permission check.
     */
    private void retryNetworkCheck(CommonDialog dialog, View v) {
        dialog.dismissIfShowing();
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!DateUtils.isNetworkConnected(SplashActivity.this)) {
                    showNetworkErrorDialog();
                } else {
                    checkPermissions();
                }
            }
        }, 1000);
    }

    /**
     * Ensures a presenter exists before posting, because startMainAndFinish asks it for the next
     * activity class.
     */
    private void jumpToHome() {
        if (splashLoader == null)
            splashLoader = new LaunchPresenter();
        runOnUiThread(this::startMainAndFinish);
    }

    /**
     * runOnUiThread runs loadSplashAd at once on the main thread, otherwise it posts it. The local
     * ad is shown while requestAdvertisement fetches new ad data on the calling thread.
     */
    private void startAdFlow() {
        runOnUiThread(this::loadSplashAd);
        if (splashLoader == null)
            splashLoader = new LaunchPresenter(this, this, this);
        splashLoader.requestAdvertisement();
    }

    private void showLocalImageAd(String adPath, boolean isGif) throws Exception {
        CustomADImageView imageView = findViewById(R.id.id_iv_ad);
        imageView.setOnClickListener(this);
        // RESOURCE disk caching stores the decoded result instead of the source file.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        if (isGif) {
            Glide.with(this)
                    .asGif()
                    .load(Uri.fromFile(new File(adPath)))
                    .apply(options)
                    .into(imageView);
        } else {
            Glide.with(this)
                    .load(Uri.fromFile(new File(adPath)))
                    .apply(options)
                    .into(imageView);
        }
        // Image ads run on the fixed countdown; the logo, slogan and black background switch
        // happens after loading is started.
        startAdCountdown(adDurationMillis);
        logoView.setVisibility(View.GONE);
        sloganView.setVisibility(View.GONE);
        rootLayout.setBackgroundColor(Color.BLACK);
        imageView.setVisibility(View.VISIBLE);
    }

    private void showNetworkErrorDialog() {
        CommonDialog dialog = new CommonDialog(this);
        dialog.setIconResource(R.drawable.ico_exit_login);
        dialog.setContentText("网络异常，请确认您的网络状况");
        dialog.setCancelButton("确认退出", v -> {
            exitApp(v);
        });
        dialog.setOkButton("重试", v -> {
            retryNetworkCheck(dialog, v);
        });
        dialog.show();
    }

    private void showUpdateMessages() {
        updateViewPager.setAdapter(new UpdateMsgAdapter(this));
        AppPrefs.saveVersionCode(this, String.valueOf(UserInfoUtils.getVersionCode(this)));
    }

    /**
     * Unlike images, no countdown starts here; the timer view is only made visible as a skip
     * button, and completion or error ends the ad.
     */
    private void playLocalVideo(String adVideoPath) throws Exception {
        final CustomVideoView videoView = findViewById(R.id.videoview);
        videoView.setOnClickListener(this);
        // The path is parsed as a URI string, whereas images go through Uri.fromFile.
        videoView.setVideoURI(Uri.parse(adVideoPath));
        videoView.start();
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // A playback error stops the video, clears the cached ad so the same file is not
                // played next launch, and goes home.
                videoView.stopPlayback();
                if (splashLoader == null) {
                    splashLoader = new LaunchPresenter();
                }
                splashLoader.clearAdCache();
                jumpToHome();
                // Returning true marks the error as handled, so MediaPlayer does not also invoke
                // the completion listener for it.
                return true;
            }
        });
        logoView.setVisibility(View.GONE);
        sloganView.setVisibility(View.GONE);
        rootLayout.setBackgroundColor(Color.BLACK);
        videoView.setVisibility(View.VISIBLE);
        adTimerView.setVisibility(View.VISIBLE);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The timer may be null for video ads, since playLocalVideo never starts one.
                if (adCountDownTimer != null) {
                    adCountDownTimer.cancel();
                }
                jumpToHome();
            }
        });
    }

    /**
     * Location reporting only happens on paths where the permission check has run, either all held
     * or after the request result.
     */
    private void prepareAppData(Context context) {
        MapUtils.locateAndReport(context);
    }

    public void onAdDelayFinished() {
        // Waits 2000 ms before moving on, the same delay used when the local ad fails.
        ThreadUtils.runDelayed(this::onSplashDelayElapsed, 2000);
    }


    @Override
    public void onAdDismissed() {
        jumpToHome();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity result, whatever its code, re-runs the permission check.
        checkPermissions();
    }


    @Override
    public void onAdRequestFailed(boolean isDelete) {
        // Only records the flag; the cached ad is cleared in onDestroy.
        needClearCache = isDelete;
    }

    @Override
    public void onLoginSuccess() {
        Logger2.debug(tag, "--time onLogicFinish>" + System.currentTimeMillis());
        // Entry point of the ad phase once the presenter reports login finished.
        startAdFlow();
    }

    @Override
    public void onClick(View view) {
        // BaseActivity gets the click first; the ids below then choose between opening the ad link
        // and skipping to home.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.id_iv_ad:
                openAdLink();
                break;
            case R.id.id_tv_ad_timer:
                jumpToHome();
                break;
            case R.id.videoview:
                openAdLink();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAdReady(int type, String fileAbsolutePath, AdvBeanV2 data) {
        Logger2.debug(tag, "--time showAd>" + System.currentTimeMillis());
        // Saved before posting, so openAdLink reads this ad's link for any tap after display.
        adBean = data;
        // Posted to the main thread because view changes must happen there and this callback's
        // thread is not fixed.
        runOnUiThread(() -> showAdByType(type, fileAbsolutePath));
    }

    public void onNoAd() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(MessageEvent event) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        StatusBarUtils.setStatusBar(this);
        // Views are looked up first, because showUpdateMessages uses the ViewPager.
        initViews();
        // A version not seen before shows its update notes; showUpdateMessages stores the version.
        if (!String.valueOf(UserInfoUtils.getVersionCode(this)).equals(AppPrefs.getVersionCode(this))) {
            showUpdateMessages();
        }
        showPrivacyDialog();
        // Registered after the dialog is set up; onDestroy unregisters only if registration
        // happened.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (needClearCache) {
            // Cleared before clearing the cache, so the flag is not acted on twice.
            needClearCache = false;
            if (splashLoader == null) {
                splashLoader = new LaunchPresenter();
            }
            splashLoader.clearAdCache();
        }
        if (adCountDownTimer != null) {
            adCountDownTimer.cancel();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses on the splash are swallowed; only the dialogs' buttons or the ad flow leave
        // this screen.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 103) {
            // A result array of a different length, for example an empty one, does nothing and
            // leaves the splash waiting.
            if (grantResults.length == pendingPermissions.size()) {
                boolean hasCancelSomePermission = false;
                // Example: three pending permissions with results granted, denied, granted set the
                // flag, so location is still reported but the presenter is not started and the app
                // goes home.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        hasCancelSomePermission = true;
                    }
                }
                prepareAppData(this);
                if (!hasCancelSomePermission) {
                    splashLoader.init(this, this, this);
                } else {
                    jumpToHome();
                }
            }
        }
    }
}
