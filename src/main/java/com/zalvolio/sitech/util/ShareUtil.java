/*
 * Sharing and navigation helpers built on the Umeng share library and Android dialogs.
 * buildShareWeb fills a UMWeb with a thumbnail, title and description taken from a forum post.
 * shareToBoard opens a share board with three fixed media and an optional custom button. Before
 * each share it checks that the target app is installed, and it reports results through a
 * ResultCallback. The installation checks scan the installed package list for an exact package
 * name, and showNavigationDialog hands a coordinate to one of two map apps.
 */
package com.zalvolio.sitech.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import cn.talririx.library.common.view.ToastUtils;

import com.amap.api.maps.model.LatLng;
import com.google.firebase.database.annotations.NotNull;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.ForumPostDetail;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.List;

import common.ResultCallback;
import common.StringUtils;

public class ShareUtil {
    /**
     * Mutates and returns the same UMWeb that was passed in. Values are set in layers, with later
     * steps overwriting earlier ones: first a picture-based or default thumbnail, then the post's
     * title and summary, then, for a video file, a video-specific thumbnail, title and
     * description.
     */
    public static UMWeb buildShareWeb(@NotNull Context context,
                                      @NotNull UMWeb web, @NotNull ForumPostDetail.Data bean) {
        // Only the first entry of the file list is looked at, and only when it is non-null.
        ForumPostDetail.MessageFile messageFile = null;
        if (bean.getMessageFileList() != null
                && bean.getMessageFileList().size() > 0
                && bean.getMessageFileList().get(0) != null) {
            messageFile = bean.getMessageFileList().get(0);
        }
        // The first picture URL becomes the thumbnail; a post with no pictures falls back to the
        // launcher icon.
        if (bean.getMessagePicList() != null && bean.getMessagePicList().size() > 0) {
            UMImage image = new UMImage(context, bean.getMessagePicList().get(0));
            web.setThumb(image);
            web.setTitle(context.getString(R.string.share_pic_title));
            web.setDescription(context.getString(R.string.share_des));
        } else {
            UMImage image = new UMImage(context, R.mipmap.ic_launcher);
            web.setThumb(image);
            web.setTitle(context.getString(R.string.share_bbs_item));
            web.setDescription(context.getString(R.string.share_des));
        }
        // An empty title falls back to the message info, which is set even if it is itself empty.
        if (!TextUtils.isEmpty(bean.getMessageTitle())) {
            web.setTitle(bean.getMessageTitle());
        } else {
            web.setTitle(bean.getMessageInfo());
        }
        if (!TextUtils.isEmpty(bean.getMessageSummary())) {
            web.setDescription(bean.getMessageSummary());
        } else {
            web.setDescription(bean.getMessageInfo());
        }
        // 文件类型2为视频
        if (messageFile != null && 2 == messageFile.getFileType()) {
            // The video cover URL is used when present; otherwise the launcher icon is used.
            if (!StringUtils.isEmpty(messageFile.getVideoCover())) {
                UMImage image = new UMImage(context, messageFile.getVideoCover());
                web.setThumb(image);
            } else {
                UMImage image = new UMImage(context, R.mipmap.ic_launcher);
                web.setThumb(image);
            }
            // Each field falls back in three steps: title or summary, then message info, then a
            // resource string. For example, an empty title with info "abc" gives the title "abc".
            if (!StringUtils.isEmpty(bean.getMessageTitle())) {
                web.setTitle(bean.getMessageTitle());
            } else if (!StringUtils.isEmpty(bean.getMessageInfo())) {
                web.setTitle(bean.getMessageInfo());
            } else {
                web.setTitle(context.getString(R.string.share_video_title));
            }
            if (!StringUtils.isEmpty(bean.getMessageSummary())) {
                web.setDescription(bean.getMessageSummary());
            } else if (!StringUtils.isEmpty(bean.getMessageInfo())) {
                web.setDescription(bean.getMessageInfo());
            } else {
                web.setDescription(context.getString(R.string.share_des));
            }
        }
        return web;
    }

    /**
     * 判断qq是否可用
     */
    public static boolean isQqInstalled(Context context) {
        // Walks every installed package (flags 0) and returns true on the first exact package-name
        // match; a null list gives false.
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only for the WEIXIN, WEIXIN_CIRCLE and WEIXIN_FAVORITE constants; a null argument gives
     * false.
     */
    private static boolean isWeixinMedia(SHARE_MEDIA share_media) {
        if (share_media == SHARE_MEDIA.WEIXIN
                || share_media == SHARE_MEDIA.WEIXIN_CIRCLE
                || share_media == SHARE_MEDIA.WEIXIN_FAVORITE) {
            return true;
        }
        return false;
    }

    /**
     * Same scan as isQqInstalled, with a different package name.
     */
    public static boolean isWeChatInstalled(Context mContext) {
        PackageManager pm = mContext.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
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

    /**
     * Shows a two-item list. Index 0 starts navigation to the LatLng in the first map app, and any
     * other index opens the second map app with the destination name. If the chosen app's package
     * is not installed, a toast is shown instead.
     */
    public static void showNavigationDialog(final Activity activity, final String destination, final double latitude, final double longitude) {
        String[] items = {"高德地图", "百度地图"};
        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                if (MapUtils.isPackageInstalled(activity, "com.autonavi.minimap")) {
                                    MapUtils.startAmapNavigation(activity, new LatLng(latitude, longitude));
                                } else {
                                    ToastUtils.showText(activity, activity.getResources().getString(R.string.map_fragment_install_gaode_map));
                                }
                                break;
                            default:
                                if (MapUtils.isPackageInstalled(activity, "com.baidu.BaiduMap")) {
                                    MapUtils.openBaiduNavigation(activity, destination, latitude, longitude);
                                } else {
                                    ToastUtils.showText(activity, activity.getResources().getString(R.string.map_fragment_install_baidu_map));
                                }
                                break;
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Opens a board listing WEIXIN, WEIXIN_CIRCLE and SINA, plus a custom button when platform is
     * non-null; the listener below decides what happens on each click.
     */
    public static void shareToBoard(Activity activity, UMWeb umWeb, final SnsPlatform platform, final ResultCallback callback) {
        ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // A null media means the custom button was clicked. If its keyword matches
                // platform's, the callback gets the keyword string and nothing is shared.
                if (share_media == null) {
                    if (snsPlatform.mKeyword.equals(platform.mKeyword)) {
                        if (callback != null) {
                            callback.onSuccess(platform.mKeyword);
                        }
                    }
                    return;
                }
                // WEIXIN, WEIXIN_CIRCLE and SINA each need their app's package to be installed,
                // otherwise a toast is shown and the share stops; other media skip this check.
                if (share_media.equals(SHARE_MEDIA.WEIXIN)
                        || share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
                    if (!MapUtils.isPackageInstalled(activity, "com.tencent.mm")) {
                        ToastUtils.showText(activity, "请先安装微信");
                        return;
                    }
                } else if (share_media.equals(SHARE_MEDIA.SINA)) {
                    if (!MapUtils.isPackageInstalled(activity, "com.sina.weibo")) {
                        ToastUtils.showText(activity, "请先安装新浪微博");
                        return;
                    }
                }
                // Each click builds a new ShareAction for the chosen media, carrying the same
                // umWeb.
                new ShareAction(activity).setPlatform(share_media).setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                        isWeixinMedia(platform);
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        if (callback != null) {
                            if (platform == SHARE_MEDIA.WEIXIN) {
                                callback.onSuccess(SHARE_MEDIA.WEIXIN);
                            }
                            if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                                callback.onSuccess(SHARE_MEDIA.WEIXIN_CIRCLE);
                            }
                            if (platform == SHARE_MEDIA.SINA) {
                                callback.onSuccess(SHARE_MEDIA.SINA);
                            }
                            isWeixinMedia(platform);
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        // The failure toast appends the throwable's message and is suppressed for
                        // the three media that isWeixinMedia accepts.
                        if (!isWeixinMedia(platform)) {
                            ToastUtils.showText(activity, activity.getString(R.string.share_fail) + t.getMessage());
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        isWeixinMedia(platform);
                    }
                }).withMedia(umWeb).share();
            }
        };

        // The custom button takes its label, keyword and both icons from platform; the keyword is
        // what the null-media branch compares.
        if (platform != null) {
            new ShareAction(activity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                    .addButton(platform.mShowWord, platform.mKeyword,
                            platform.mIcon, platform.mGrayIcon).setShareboardclickCallback(shareBoardlistener).open();
        } else
            new ShareAction(activity).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                    .setShareboardclickCallback(shareBoardlistener).open();
    }
}
