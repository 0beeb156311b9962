// Stand-in for the NIM SDK (com.netease.nimlib): calls need a camera, microphone and media server, so they are accepted without media.
package com.netease.nimlib.sdk.avchat.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.netease.nrtc.video.render.IVideoRender;

public class AVChatTextureViewRenderer extends TextureView implements IVideoRender {
    public AVChatTextureViewRenderer(Context context) {
        super(context);
    }

    public AVChatTextureViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
