package com.zalvolio.sitech.util;

import android.content.Context;
import android.text.TextUtils;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.SandboxFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnCallbackIndexListener;
import com.luck.picture.lib.utils.SandboxTransformUtils;

public class MediaPathProcessor implements SandboxFileEngine {
    @Override
    public void onStartSandboxFileTransform(Context context, boolean isOriginalImage, int position, LocalMedia item, OnCallbackIndexListener<LocalMedia> callback) {
        // Both branches compute the same path from getPath() and getMimeType(). When the original
        // image is requested, setOriginal gets false if that path is empty. The callback always
        // fires with the given position, even if neither branch ran.
        if (PictureMimeType.isContent(item.getAvailablePath())) {
            String pathUri = SandboxTransformUtils.copyPathToSandbox(context, item.getPath(), item.getMimeType());
            item.setSandboxPath(pathUri);
        }
        if (isOriginalImage) {
            String pathUri = SandboxTransformUtils.copyPathToSandbox(context, item.getPath(), item.getMimeType());
            item.setOriginalPath(pathUri);
            item.setOriginal(!TextUtils.isEmpty(pathUri));
        }
        callback.onCall(item, position);
    }
}
