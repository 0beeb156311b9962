/*
 * Drives the launch screen: it loads the stored user into memory and tells the login view it may
 * move on, picks the next screen from the stored access token, and manages a single splash ad.
 * requestAdvertisement fetches ad data, saves the first floor's JSON in preferences and downloads
 * its media into the cache on a background thread. showLocalAd, on a later launch, reads that
 * saved JSON and either hands the cached file and its media type to the LaunchAdListener or
 * dismisses. The ad methods and startLaunchFlow's notification rely on init or the three-argument
 * constructor having set the listeners and activity.
 */
package com.zalvolio.sitech.module.lanuch;

import android.Manifest;
import android.app.Activity;

import cn.talririx.library.common.base.XTBaseApplication;

import com.zalvolio.sitech.model.bean.adv_recommend.AdvBeanV2;
import com.zalvolio.sitech.model.bean.adv_recommend.AdvHttpBeanV2;
import com.zalvolio.sitech.module.login.LoginNewActivity;
import com.zalvolio.sitech.module.main.MainActivity;
import com.zalvolio.sitech.util.AppPrefs;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.SdkInitializer;

import app.api.AdvApi;
import bbs.cache.BbsCacheManager;
import common.ResultCallback;
import common.StringUtils;
import common.ThreadUtils;
import app.http.HttpResult;
import app.util2.Logger2;
import login.ILoginView;
import permission.PermissionUtil;
import app.session.UserInfoStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class LaunchPresenter {
    private final String TAG = LaunchPresenter.class.getSimpleName();
    private ILoginView logicListener = null;
    private LaunchAdListener adListener = null;
    public static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Context for preferences, cache files and the ad request; stays null with the no-argument
     * constructor.
     */
    private Activity activity;

    public LaunchPresenter(ILoginView logicListener, LaunchAdListener adListener, Activity activity) {
        this.logicListener = logicListener;
        this.adListener = adListener;
        this.activity = activity;
    }

    /**
     * Leaves listeners and activity null, which is enough for getNextActivityClass, since it reads
     * only the user store.
     */
    public LaunchPresenter() {
    }

    /**
     * 通知模组可关闭当前界面
     */
    private void notifyLogicFinished() {
        if (logicListener != null) {
            logicListener.onLoginSuccess();
        }
    }

    /**
     * 处理广告数据
     *
     * @param advBean 一次请求，对应多条广告Res
     * @throws Exception
     */
    private void handleAdData(AdvBeanV2 advBean) throws Exception {
        // Only the first ad in the list is used; it is dropped when the list is empty or the
        // current epoch millis are past its getEndAt value. A null ad code makes lastIndexOf
        // throw, which requestAdvertisement's catch absorbs.
        Logger2.debug(TAG, "doAd = ");
        if (advBean == null) {
            return;
        }
        long nowTime = System.currentTimeMillis();
        if (advBean.getAdvs() == null
                || advBean.getAdvs().size() <= 0 || nowTime > advBean.getAdvs().get(0).getEndAt()) {
            //判断广告有效期，未过期可继续加载
            return;
        }
        //广告资源
        String path = advBean.getAdvs().get(0).getAdCode();
        Logger2.debug(TAG, "path = " + path);
        //获取广告资源名
        int cutRes = path.lastIndexOf("/");
        if (cutRes < 0) {
            //缺失必要参数
            return;
        }
        // The name keeps the leading slash: for a code ending in "/ad/x.mp4" it is "/x.mp4".
        // showLocalAd derives the name the same way, so both look up the same cache file.
        String fileName = path.substring(cutRes, path.length());
        File videoCache = BbsCacheManager.getCacheFile(activity, fileName);
        // The JSON is saved even while the download runs or after it fails, so showLocalAd can
        // still find the ad data; with no file it dismisses and restarts the download.
        if (!videoCache.exists()) {
            new Thread(() -> {
                loadNetworkVideo(path, videoCache);
            }).start();
        }
        //保存广告数据
        AppPrefs.saveAdJson(activity, GsonUtils.toJson(advBean));
    }

    /**
     * Copies the URL body into filePath in 1024-byte chunks, blocking the calling thread, which is
     * why callers start a new Thread. On any exception the partial file is deleted, so a later
     * exists() check does not treat a broken download as cached.
     */
    private void downloadFile(String downurl, String filePath) {

        try {
            URL url = new URL(downurl);
            try (InputStream is = url.openConnection().getInputStream();
                 FileOutputStream fos = new FileOutputStream(filePath)) {
                byte[] getData = new byte[1024];
                int len = 0;
                while ((len = is.read(getData)) != -1) {//通过len读取getData
                    fos.write(getData, 0, len);//把下载到的文件存到指定的文件夹中
                }
                Logger2.info("", "download-finish");
            }
        } catch (Exception e) {
            new File(filePath).delete();
            e.printStackTrace();
        }
    }

    // 初始化应用服务
    private void initAppServices() {
        // 已同意隐私协议时才初始化SDK
        if (AppPrefs.getAgreementStatus(XTBaseApplication.getInstance())) {
            SdkInitializer.initSdks(XTBaseApplication.getInstance());
        }
    }

    /**
     * Must run before needLogin is consulted, otherwise the token check sees an empty store.
     */
    private void saveUserInfo() {
        // 刷新本地登录信息到内存
        String savedUserJson = UserInfoStore.getInstance().loadStoredUserInfo();
        // Logs only whether a stored value exists, not its content.
        Logger2.warn("保存的用户信息", "===>" + (savedUserJson != null));
        UserInfoStore.getInstance().parseUserInfo(savedUserJson);
    }

    /**
     * Any exception, such as getUser returning null, is logged and reported as false.
     */
    private boolean isFaceInitialized() {
        try {
            return UserInfoStore.getInstance().getUser().isFaceInit();
        } catch (Exception e) {
            Logger2.error(e);
        }
        return false;
    }

    /**
     * True when there is no user, no credential or an empty access token; the || chain stops
     * early, so each getter is called only on a non-null parent.
     */
    private boolean needLogin() {
        return UserInfoStore.getInstance().getUser() == null
                || UserInfoStore.getInstance().getUser().getCredential() == null
                || StringUtils.isEmpty(UserInfoStore.getInstance()
                .getUser().getCredential().getAccessToken());
    }

    private void loadNetworkVideo(String path, File videoCache) {
        Logger2.debug(TAG, "=====网络加载视频");
        downloadFile(path, videoCache.getAbsolutePath());
    }

    private void loadNetworkVideoInBackground(String path, File cache) {
        Logger2.debug("", "=====网络加载视频");
        downloadFile(path, cache.getAbsolutePath());
    }

    private void notifyAdDismissed() {
        if (adListener != null) {
            adListener.onAdDismissed();
        }
    }

    /**
     * Failures are printed and swallowed so the caller's flow continues.
     */
    public void clearAdCache() {
        try {
            BbsCacheManager.clearAdCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reflects stored data only once saveUserInfo has loaded it into the store.
     */
    public Class getNextActivityClass() {
        return needLogin() ? LoginNewActivity.class : MainActivity.class;
    }

    public List<String> getDeniedPermissions(Activity activity) {
        return PermissionUtil.getDeniedPermissions(activity, REQUIRED_PERMISSIONS);
    }

    public void init(ILoginView logicListener, LaunchAdListener adListener, Activity activity) {
        this.logicListener = logicListener;
        this.adListener = adListener;
        this.activity = activity;
        startLaunchFlow();
    }

    /**
     * The body is parsed before the code is checked, so an unparsable body returns early even for
     * a 400 and leaves the old stored ad in place. Code 200 forwards the first floor to
     * handleAdData; 400 clears the stored JSON, so showLocalAd finds nothing next time, and
     * reports serverFail true; other codes change nothing.
     */
    public void requestAdvertisement() {

        AdvApi.fetchKaijiDonghuaPage(activity, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                if (obj instanceof HttpResult) {
                    HttpResult result = (HttpResult) obj;
                    //请求广告信息
                    AdvHttpBeanV2 appAdvs = GsonUtils.fromJson(result.getResponseText(), AdvHttpBeanV2.class);
                    Logger2.debug(TAG, "appAdvs = " + appAdvs);
                    if (appAdvs == null) {
                        //异常
                        Logger2.debug(TAG, "数据异常");
                        return;
                    }
                    switch (result.getCode()) {
                        case 200: {
                            try {
                                //有效广告
                                if (appAdvs.getData() != null
                                        && appAdvs.getData().getFloors() != null
                                        && !appAdvs.getData().getFloors().isEmpty()) {
                                    handleAdData(appAdvs.getData().getFloors().get(0));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                        case 400: {
                            //服务器无广告
                            AppPrefs.saveAdJson(activity, "");
                            if (adListener != null) {
                                adListener.onAdRequestFailed(true);
                            }
                        }
                        break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Object obj) {
                // No listener is called here, so a network failure leaves the previously stored ad
                // untouched.
                super.onFailure(obj);
            }
        });
    }


    /**
     * Order matters: SDKs first, then the stored user into memory, then onLoginSuccess, so the
     * view can call getNextActivityClass with the token already loaded.
     */
    public void startLaunchFlow() {
        initAppServices();
        saveUserInfo();
        notifyLogicFinished();
    }

    /**
     * Works only from data saved by an earlier requestAdvertisement. With no usable ad, or an ad
     * code without "/", dismissal is posted after 1500 ms so the splash stays up that long.
     */
    public void showLocalAd() throws Exception {
        AdvBeanV2 advs = GsonUtils.fromJson(AppPrefs.getAdJson(activity), AdvBeanV2.class);
        if (advs == null || advs.getAdvs() == null || advs.getAdvs().isEmpty()) {
            //无可用广告
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyAdDismissed();
                }
            }, 1500);
            return;
        }
        String path = advs.getAdvs().get(0).getAdCode();
        if (StringUtils.isEmpty(path) || !path.contains("/")) {
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyAdDismissed();
                }
            }, 1500);
            return;
        }
        String fileName = path.substring(path.lastIndexOf("/"), path.length());
        File videoCache = BbsCacheManager.getCacheFile(activity, fileName);
        if (videoCache.exists()) {
            Logger2.debug("", "=====本地加载视频");
            String videoPath = videoCache.getAbsolutePath();

            // Maps to the listener's codes: "VIDEO" or "video" gives 2, "gif" 3, "image" 1,
            // anything else 2. A null media type makes toLowerCase throw out of this method.
            String type = advs.getAdvs().get(0).getMediaType();
            int videoType;
            if (type.toLowerCase().equals("video")) {
                //视频
                videoType = 2;
            } else if (type.toLowerCase().equals("gif")) {
                //动图
                videoType = 3;
            } else if (type.toLowerCase().equals("image")) {
                //切换图片
                videoType = 1;
            } else {
                //其他类型按视频处理
                videoType = 2;
            }

            if (adListener != null) {
                adListener.onAdReady(videoType, videoPath, advs);
            }
        } else {
            // On a cache miss the download starts for a later launch and dismissal happens at
            // once, without the 1500 ms delay.
            new Thread(() -> {
                loadNetworkVideoInBackground(path, videoCache);
            }).start();
            //本地无广告资源
            notifyAdDismissed();
        }
    }
}
