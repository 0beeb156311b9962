/*
 * Helpers for chat screens. They turn call status codes into text, build a static map image URL,
 * and load images with Glide behind activity-state guards. They also delete a recent contact
 * through the NIM message service and lay full-screen picture viewers over the activity's content
 * frame.
 */
package com.zalvolio.sitech.util.chat;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.netease.nimlib.sdk.NIMSDK;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.view.CommonImageDetailLayout;
import com.zalvolio.sitech.view.chat.messagelist.itemdetaillayout.TIMImageDetailLayout;

import java.io.File;
import java.util.List;


public class ChatUtils {
    /**
     * Statuses 1 and 2 pick their text by whether the message direction is In, while 3 has a
     * single text. Every other value, including 0 and negatives, gives the last text; for example,
     * status 2 with direction Out gives the text from its else branch.
     */
    public static String getCallStatusText(int callStatus, MsgDirectionEnum direction) {
        String text;
        if (callStatus == 1) {
            if (direction == MsgDirectionEnum.In) {
                text = "对方已取消";
            } else {
                text = "未接听";
            }
        } else if (callStatus == 2) {
            if (direction == MsgDirectionEnum.In) {
                text = "已拒绝";
            } else {
                text = "对方已拒绝";
            }
        } else if (callStatus == 3) {
            text = "已取消";
        } else {
            text = "已接通";
        }
        return text;
    }

    public static String buildMapUrl(double latitude, double longitude) {
        String urlText = "";
        // Produces "latitude,longitude" from String.valueOf, for example 39.9 and 116.4 give
        // "39.9,116.4". The same string serves as both the map centre and the marker, at zoom 15
        // and size 466*230.
        String latitudeLongitude = "".concat(String.valueOf(latitude)).concat(",").concat(String.valueOf(longitude));
        urlText = "http://restapi.amap.com/v3/staticmap?key=YOUR_AMAP_KEY" +
                "&location=" + latitudeLongitude +
                "&zoom=15&size=466*230&markers=mid,,:" + latitudeLongitude;
        return urlText;
    }

    /**
     * 加载图片
     *
     * @param resId     资源id
     */
    public static void loadImageRes(Activity activity, int resId, ImageView imageView) {
        // Glide refuses to start a load for a destroyed activity, so such calls return silently,
        // as do calls for a finishing one.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        // Resource ids of zero or below are skipped without loading anything.
        if (resId <= 0) {
            return;
        }
        if (imageView == null) {
            return;
        }
        // Shows the placeholder while loading, then the image with a circle crop.
        Glide.with(activity)
                .load(resId)
                .placeholder(R.drawable.png_default_img)
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);
    }

    /**
     * 加载图片
     *
     * @param url       图片地址
     */
    public static void loadImageUrl(Activity activity, String url, ImageView imageView) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        if (url == null) {
            return;
        }
        if (imageView == null) {
            return;
        }
        Glide.with(activity)
                .load(url)
                .placeholder(R.drawable.png_default_img)
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);
    }

    /**
     * 加载图片
     *
     * @param resId     资源id
     */
    public static void loadImageResRaw(Activity activity, int resId, ImageView imageView) {
        // Unlike its siblings, this one does not check resId or imageView, so callers must pass a
        // valid id and a non-null view. listener(null) leaves no request listener on this load.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        Glide.with(activity)
                .asGif()
                .load(resId)
                .placeholder(R.drawable.png_default_img)
                .listener(null)
                .into(imageView);
    }

    /**
     * 加载图片，失败时显示默认图
     *
     * @param fileName  文件名字
     */
    public static void loadImageFile(Activity activity, String fileName, ImageView imageView) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        // new File(fileName) needs a non-null name. On failure the default image is set directly,
        // and returning true tells Glide the failure is handled. Returning false on success lets
        // Glide put the drawable into the view.
        Glide.with(activity).load(new File(fileName)).dontAnimate().listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                imageView.setImageResource(R.drawable.png_default_img);
                return true;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(imageView);
    }


    /**
     * 加载图片
     *
     * @param resId     资源id
     */
    public static void loadImageResSimple(Activity activity, int resId, ImageView imageView) {
        // Same guards as loadImageRes, without the circle crop.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        if (resId <= 0) {
            return;
        }
        if (imageView == null) {
            return;
        }
        Glide.with(activity)
                .load(resId)
                .placeholder(R.drawable.png_default_img)
                .into(imageView);
    }

    /**
     * 加载图片
     *
     * @param url       图片地址
     */
    public static void loadImageUrlSimple(Activity activity, String url, ImageView imageView) {
        // Same guards as loadImageUrl, without the circle crop.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        if (url == null) {
            return;
        }
        if (imageView == null) {
            return;
        }
        Glide.with(activity)
                .load(url)
                .placeholder(R.drawable.png_default_img)
                .into(imageView);
    }

    /**
     * 加载图片，失败时显示默认图
     *
     * @param url       图片地址
     */
    public static void loadImageUrlWithListener(Activity activity, String url, ImageView imageView) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }

        // Same failure handling as loadImageFile, but the model is the URL string, and this method
        // does not check url or imageView for null.
        Glide.with(activity)
                .load(url)
                .dontAnimate()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        imageView.setImageResource(R.drawable.png_default_img);
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(imageView);
    }

    /**
     * Deletes by contact id and session type. The result of the delete call is not read, so this
     * always returns true.
     */
    public static boolean deleteRecentContact(RecentContact recent) {
        NIMSDK.getMsgService().deleteRecentContact2(recent.getContactId(), recent.getSessionType());
        return true;
    }

    // Full-screen picture viewers laid over the current screen; a tap on a picture closes them.

    /**
     * Shows the pictures of a post, starting at index (-1 for the first).
     */
    public static void openImageViewer(Activity activity, List<String> images, int index, boolean isLocal) {
        // The viewer is added as a full-size child of the content frame after the existing
        // children, so it draws over the screen. The close listener is attached before the
        // pictures are shown.
        ViewGroup root = activity.findViewById(android.R.id.content);
        CommonImageDetailLayout layout = new CommonImageDetailLayout(activity);
        root.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setOnImageClickListener(v -> root.removeView(layout));
        layout.showImages(activity, images, index, isLocal);
    }

    /**
     * Shows the pictures of chat messages, starting at position (-1 for the first).
     */
    public static void showImages(Activity activity, List<IMMessage> messages, int position) {
        // Same overlay pattern as openImageViewer, with the pictures taken from chat messages.
        ViewGroup root = activity.findViewById(android.R.id.content);
        TIMImageDetailLayout layout = new TIMImageDetailLayout(activity);
        root.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setOnItemClickListener(v -> root.removeView(layout));
        layout.showImages(activity, messages, position);
    }
}
