/*
 * Embeds a VideoView with a thumbnail ImageView stacked over it in a new FrameLayout added to the
 * given root, and drives playback from the subclass's answers to its abstract methods. The
 * constructor does all setup in one pass: it sizes the frame, loads the thumbnail, picks a cached
 * file or the remote URL, seeks, optionally starts, and may download the file in the background.
 * Once the player is prepared, the frame is resized to the video's real size and the thumbnail is
 * hidden. pause, resume, onKeyEvent and release then act on the same VideoView, sharing only the
 * saved position.
 */
package com.zalvolio.sitech.view.video;

import android.app.Activity;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zalvolio.sitech.model.bean.VideoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Plays one video inside the given layout with a thumbnail until it starts; the screen that uses
 * it says how (looping, cache folder, size, auto play). A cached copy is kept for saving.
 */
public abstract class VideoPlayerHelper {

    private final VideoView videoView;
    private final ImageView thumbView;
    /**
     * Playback position in milliseconds, saved by pause and restored by resume; it stays 0 until
     * pause is called.
     */
    private int position;

    /**
     * The abstract methods are called from here, before a subclass constructor body runs, so their
     * answers can depend only on state that exists by then. getPlayerHeight must accept null,
     * because its first call comes before the video's size is known.
     */
    public VideoPlayerHelper(Activity activity, ViewGroup root, String url) {
        FrameLayout frame = new FrameLayout(activity);
        videoView = new VideoView(activity);
        thumbView = new ImageView(activity);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        frame.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Added second, so the thumbnail is drawn over the video until the prepared listener hides
        // it.
        frame.addView(thumbView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        root.addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPlayerHeight(null)));
        loadThumbnail(thumbView);
        videoView.setMediaController(new MediaController(activity));
        // Registered before the URI is set, so it is in place when preparation finishes; the
        // subclass's getPlayerHeight turns the reported width and height into the final frame
        // height.
        videoView.setOnPreparedListener(mp -> {
            mp.setLooping(isLooping());
            VideoInfo info = new VideoInfo();
            info.setWidth(String.valueOf(mp.getVideoWidth()));
            info.setHeight(String.valueOf(mp.getVideoHeight()));
            frame.getLayoutParams().height = getPlayerHeight(info);
            frame.requestLayout();
            thumbView.setVisibility(ImageView.GONE);
        });
        // An explicit url wins over getVideoUrl; with neither, the player stays on the thumbnail
        // and no download starts.
        String videoUrl = url != null ? url : getVideoUrl();
        if (videoUrl == null) {
            return;
        }
        // The cache key is the URL's last path segment, e.g. a URL whose path ends in /v/clip.mp4
        // is stored as clip.mp4 in the cache folder; an existing file is played from disk instead
        // of the network.
        File cached = new File(getCachedFilePath(), fileNameOf(videoUrl));
        videoView.setVideoURI(cached.exists() ? Uri.fromFile(cached) : Uri.parse(videoUrl));
        if (getStartPosition() > 0) {
            videoView.seekTo(getStartPosition());
        }
        if (isAutoPlay()) {
            videoView.start();
        }
        // The download runs only when no cached copy exists yet, on its own thread, while the
        // current playback still streams from the URL; the file is used from the next construction
        // on.
        if (isCacheEnabled() && !cached.exists()) {
            new Thread(() -> download(videoUrl, cached)).start();
        }
    }

    /**
     * Writes to a sibling file with a .part suffix and renames it only after the whole stream has
     * been copied, so the target name appears only for a finished download; on any failure the
     * partial file is deleted and the error only printed.
     */
    private static void download(String url, File target) {
        File part = new File(target.getPath() + ".part");
        try {
            target.getParentFile().mkdirs();
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, which ends the loop; with a non-empty buffer
                // it returns at least one byte otherwise.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            part.renameTo(target);
        } catch (Exception e) {
            part.delete();
            e.printStackTrace();
        }
    }

    protected abstract boolean isLooping();

    protected abstract String getVideoTitle();

    protected abstract int getStartPosition();

    protected abstract boolean isCacheEnabled();

    protected abstract String getCachePath();

    protected abstract String getVideoUrl();

    protected abstract Activity getActivity();

    protected abstract void loadThumbnail(ImageView thumbImageView);

    protected abstract int getPlayerHeight(VideoInfo videoInfo);

    protected abstract boolean isAutoPlay();

    /** The folder of the cached copy. */
    public String getCachedFilePath() {
        return getCachePath();
    }

    /** The cached copy's name: the last part of the video's path. */
    public String getFileName() {
        return fileNameOf(getVideoUrl());
    }

    /**
     * With no last path segment, e.g. a bare host, the name falls back to the decimal hashCode of
     * the whole URL; null yields an empty name.
     */
    private static String fileNameOf(String url) {
        if (url == null) {
            return "";
        }
        String path = Uri.parse(url).getLastPathSegment();
        return path == null ? String.valueOf(url.hashCode()) : path;
    }

    /** Back stops the video; other keys are left to the screen. */
    public boolean onKeyEvent(KeyEvent event) {
        // Back is consumed only while the video is playing; when nothing plays, false lets the
        // screen handle back as usual.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && videoView.isPlaying()) {
            videoView.stopPlayback();
            return true;
        }
        return false;
    }

    public void pause() {
        // The position is read before pausing, so resume can seek back to it.
        position = videoView.getCurrentPosition();
        videoView.pause();
    }

    public void resume() {
        // A saved position of 0, as before any pause, makes resume do nothing, so calling it
        // without an earlier pause past the start does not begin playback.
        if (position > 0) {
            videoView.seekTo(position);
            videoView.start();
        }
    }

    public void release() {
        videoView.stopPlayback();
    }
}
