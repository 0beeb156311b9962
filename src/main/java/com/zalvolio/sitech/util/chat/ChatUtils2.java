package com.zalvolio.sitech.util.chat;

import android.app.Activity;
import android.view.ViewGroup;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.view.CommonImageDetailLayout;
import com.zalvolio.sitech.view.chat.messagelist.itemdetaillayout.TIMImageDetailLayout;

import java.util.List;

/**
 * Full-screen picture viewers laid over the current screen; a tap on a picture closes them.
 */
public class ChatUtils2 {

    /**
     * Shows the pictures of a post, starting at index (-1 for the first).
     */
    public static void openImageViewer(Activity activity, List<String> images, int index, boolean isLocal) {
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
        ViewGroup root = activity.findViewById(android.R.id.content);
        TIMImageDetailLayout layout = new TIMImageDetailLayout(activity);
        root.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setOnItemClickListener(v -> root.removeView(layout));
        layout.showImages(activity, messages, position);
    }
}
