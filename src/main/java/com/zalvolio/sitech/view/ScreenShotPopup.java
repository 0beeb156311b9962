/*
 * Shows a full-width banner at the top of the activity with a screenshot preview and two actions,
 * closing itself 10 seconds after it was last shown. showScreenShot stores the path, loads the
 * preview and calls show, which pops up the window or, if it is already up, restarts the timer.
 * The commit action opens FeedbackActivity with the path; the share action cancels the timer and
 * opens a share panel, closing the popup once sharing starts. The timer is dismissRunnable, posted
 * on rootView.
 */
package com.zalvolio.sitech.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.member.FeedbackActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

import common.StringUtils;

/**
 * 截屏通知窗口
 */
public class ScreenShotPopup extends PopupWindow {
    private Activity activity = null;
    private View rootView;
    private View commitView;
    private View shareView;
    private String screenShotPath;
    private ImageView screenShotView;
    /**
     * Checks isShowing, so a timer that fires after the popup has already closed does nothing.
     */
    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (ScreenShotPopup.this.isShowing()) {
                ScreenShotPopup.this.dismiss();
            }
        }
    };

    public ScreenShotPopup(Activity activity) {
        super();
        this.activity = activity;
        rootView = activity.getLayoutInflater().inflate(R.layout.custom_screen_shot_pop_window, null);
        screenShotView = rootView.findViewById(R.id.screen_shot);
        commitView = rootView.findViewById(R.id.commit);
        shareView = rootView.findViewById(R.id.share);
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the feedback screen when no path is set or the activity is finishing, but
                // dismisses the popup in every case.
                if (!StringUtils.isEmpty(screenShotPath) && !ScreenShotPopup.this.activity.isFinishing()) {
                    Intent intent = new Intent(ScreenShotPopup.this.activity, FeedbackActivity.class);
                    intent.putExtra("screen_shot_path", screenShotPath);
                    ScreenShotPopup.this.activity.startActivity(intent);
                }
                dismiss();
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ScreenShotPopup.this.isShowing()) {
                    // Cancelling the timer keeps it from closing the popup while the share panel
                    // is opening; onStart closes the popup instead.
                    rootView.removeCallbacks(dismissRunnable);
                }
                // The same string is used as a File path here and passed through Uri.parse in
                // showScreenShot, so it must work as both.
                UMImage image = new UMImage(ScreenShotPopup.this.activity, new File(screenShotPath));
                // The image serves as its own thumbnail.
                image.setThumb(image);
                image.compressStyle = UMImage.CompressStyle.SCALE;//大小压缩
                // Three share targets are offered; only onStart acts, and it closes the popup.
                new ShareAction(ScreenShotPopup.this.activity).withMedia(image).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA).setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA media) {
                        dismiss();
                    }

                    @Override
                    public void onResult(SHARE_MEDIA media) {

                    }

                    @Override
                    public void onError(SHARE_MEDIA media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA media) {

                    }
                }).open();
            }
        });
        setContentView(rootView);
        // Measuring with UNSPECIFIED specs gives the layout's natural height, which is then fixed
        // as the window height; the width stays match-parent.
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        rootView.measure(width, height);
        int measuredHeight = rootView.getMeasuredHeight();
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(measuredHeight);
        setAnimationStyle(R.style.PopViewAnimFromTop);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 显示截屏通知状态窗口
     */
    public void showScreenShot(String screenUrl) {
        this.screenShotPath = screenUrl;
        screenShotView.setImageURI(Uri.parse(screenUrl));
        show();
    }

    public void show() {
        if (!this.isShowing()) {
            // The decor view only supplies the window token; Gravity.TOP with zero offsets places
            // the banner at the top edge.
            this.showAtLocation(this.activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        } else {
            // When the popup is already showing, the pending timer is removed so the one posted
            // below replaces it; a second screenshot at 7 s keeps the banner up until 17 s instead
            // of 10 s.
            rootView.removeCallbacks(dismissRunnable);
        }
        // 10 * 1000 ms is a 10-second auto-dismiss, counted from this call.
        rootView.postDelayed(dismissRunnable, 10 * 1000);
    }

}
