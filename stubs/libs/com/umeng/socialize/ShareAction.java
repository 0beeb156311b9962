// Plain stand-in for Umeng's ShareAction (the share service cannot be had; its SDK is not served on Maven Central): the board lists the platforms, a share is accepted.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    private final Activity activity;
    private Object media;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private ShareBoardlistener boardListener;
    private final List<SnsPlatform> board = new ArrayList<>();

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        for (SHARE_MEDIA media : platforms) {
            SnsPlatform item = new SnsPlatform();
            item.mShowWord = media.getShowWord();
            item.mKeyword = media.name();
            board.add(item);
        }
        return this;
    }

    /** A button of the app's own on the board; picking it reaches the board listener with no platform. */
    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        SnsPlatform item = new SnsPlatform();
        item.mShowWord = showWord;
        item.mKeyword = keyword;
        item.mIcon = icon;
        item.mGrayIcon = grayIcon;
        board.add(item);
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    /** Shows the share board; a pick goes to the board listener, else it is shared at once. */
    public void open() {
        String[] words = new String[board.size()];
        for (int i = 0; i < words.length; i++) words[i] = board.get(i).mShowWord;
        new AlertDialog.Builder(activity).setItems(words, (dialog, which) -> {
            SnsPlatform item = board.get(which);
            SHARE_MEDIA picked = null;
            for (SHARE_MEDIA media : SHARE_MEDIA.values()) {
                if (media.name().equals(item.mKeyword)) picked = media;
            }
            if (boardListener != null) {
                boardListener.onclick(item, picked);
            } else if (picked != null) {
                setPlatform(picked).share();
            }
        }).show();
    }

    /** The share service cannot be reached; the stand-in accepts the share. */
    public void share() {
        Log.i("ShareAction", "share " + media + " to " + platform);
        if (callback != null) {
            callback.onStart(platform);
            callback.onResult(platform);
        }
    }
}
