/*
 * Full-screen player for a single video whose address comes from the launch intent's "url" extra.
 * init builds a VideoPlayerHelper subclass whose overrides supply the player's settings: autoplay
 * with no looping from position zero, caching under the forum cache path, a Glide thumbnail and a
 * height scaled to the screen. The activity lifecycle drives the helper through pause, resume and
 * release, and every key event is passed to it. A long press on the overlay shows the save view,
 * which copies the helper's cached file into the gallery. A plain tap on the overlay closes the
 * screen.
 */
package com.zalvolio.sitech.module.shortvideo;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.VideoInfo;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.VideoUtils;
import com.zalvolio.sitech.view.CustomSaveVideoView;
import com.zalvolio.sitech.view.video.VideoPlayerHelper;

import bbs.cache.BbsCacheManager;
import com.zalvolio.sitech.util.ScreenUtils;
import common.StringUtils;
import app.util2.Logger2;

/**
 *
 * @describe 全屏视频播放界面
 */
public class BBSVideoActivity extends BaseActivity implements
        View.OnClickListener {

    private VideoPlayerHelper videoPlayer;

    private RelativeLayout rootLayout, secondRootLayout;
    private String videoUrl;
    private CustomSaveVideoView saveVideoView;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉Activity上面的标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_bbs_video);
        // init runs before super.onCreate, so the views and player already exist when the base
        // class's onCreate runs.
        init();
        super.onCreate(savedInstanceState);
    }

    private void init() {

        try {
            // If the intent has no extras, the exception is caught and videoUrl stays null. That
            // null is then handed as is to the player and the thumbnail loader.
            videoUrl = getIntent().getExtras().getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Request code 1 is the code that onRequestPermissionsResult checks.
        ActivityCompat.requestPermissions(BBSVideoActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        rootLayout = findViewById(R.id.activity_main);

        secondRootLayout = findViewById(R.id.id_rl_root_second);
        secondRootLayout.setOnClickListener(this);
        secondRootLayout.setOnClickListener(this);
        // A long press reveals the save view. Returning true consumes the press, so the tap
        // listener does not also finish the screen.
        secondRootLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                saveVideoView.setVisibility(View.VISIBLE);
                return true;
            }
        });

        // The helper is created with rootLayout as its container, and the overrides below are the
        // settings it reads back.
        videoPlayer = new VideoPlayerHelper(this, rootLayout, videoUrl) {
            @Override
            protected boolean isLooping() {
                return false;
            }

            @Override
            protected String getVideoTitle() {
                return null;
            }

            @Override
            protected int getStartPosition() {
                return 0;
            }

            @Override
            protected boolean isCacheEnabled() {
                return true;
            }

            @Override
            protected String getCachePath() {
                return BbsCacheManager.videoCachePath;
            }

            @Override
            protected String getVideoUrl() {
                return videoUrl;
            }

            @Override
            protected Activity getActivity() {
                return BBSVideoActivity.this;
            }

            @Override
            protected void loadThumbnail(ImageView thumbImageView) {
                // Glide loads the thumbnail straight from the video address, shows a dark
                // placeholder until it arrives and caches all data on disk.
                Glide.with(BBSVideoActivity.this)
                        .load(videoUrl)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.all_darkbackground)
                        .dontAnimate()
                        .into(thumbImageView);


            }

            @Override
            protected int getPlayerHeight(VideoInfo videoInfo) {
                // With no video info or a missing dimension, the height falls back to 250.
                if(videoInfo==null||StringUtils.isEmpty(videoInfo.getWidth())||StringUtils.isEmpty(videoInfo.getHeight())) {
                    return 250;
                }

                // This variable holds the screen width; the player fills that width and keeps the
                // video's aspect ratio.
                int scrrenHeight=ScreenUtils.getScreenWidth();
                int width=0;
                int height=0;
                // Unparseable dimensions leave width or height at 0. The check below turns that
                // into the 250 fallback, and the same check prevents division by zero.
                try {
                    width=Integer.parseInt(videoInfo.getWidth());
                    height=Integer.parseInt(videoInfo.getHeight());
                }catch (Exception e) {
                    e.printStackTrace();
                }
                if(scrrenHeight==0||width==0||height==0) {
                    return 250;
                }
                // Example: a screen width of 1080 and a 1920x1080 video give 1080*1080/1920 = 607
                // after integer division.
                scrrenHeight=scrrenHeight*height/width;

                Logger2.debug("","-->scrrenHeight="+scrrenHeight);
                return scrrenHeight;
            }

            @Override
            protected boolean isAutoPlay() {
                return true;
            }
        };

        saveVideoView = findViewById(R.id.id_custom_save_video_view);
        saveVideoView.setMyOnClickListener(new CustomSaveVideoView.OnSaveVideoListener() {
            @Override
            public void onSave() {
                // Saving reads the file the helper cached, so it relies on caching being enabled
                // above.
                VideoUtils.saveVideoToGallery(BBSVideoActivity.this, videoPlayer.getCachedFilePath(), videoPlayer.getFileName());
            }
        });

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The player sees each key first, and its handling does not stop normal dispatch.
        videoPlayer.onKeyEvent(event);

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayer.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released when the screen is destroyed and is not used after this.
        videoPlayer.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && grantResults.length > 0) {
            int result = grantResults[0];
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the overlay closes the player; any other id is ignored.
            case R.id.id_rl_root_second:
                finish();
                break;
            default:
                break;
        }
    }
}
