package com.zalvolio.sitech.util;

import android.content.Context;
import android.text.TextUtils;

import com.luck.picture.lib.config.e_2;
import com.luck.picture.lib.entity.LocalMedia;

import engine.MediaPathEngine;
import listener.IndexCallback;
import media.MediaPathUtils;

public class MediaPathProcessor implements MediaPathEngine {
    @Override
    public void resolveMediaPath(Context context, boolean isOriginalImage, int position, LocalMedia item, IndexCallback<LocalMedia> callback) {
        // Both branches compute the same path from item.w() and item.s(). When the original image
        // is requested, i0 gets false if that path is empty. The callback always fires with the
        // given position, even if neither branch ran.
        if (e_2.c(item.b())) {
            String pathUri = MediaPathUtils.transformPath(context, item.w(), item.s());
            item.o0(pathUri);
        }
        if (isOriginalImage) {
            String pathUri = MediaPathUtils.transformPath(context, item.w(), item.s());
            item.j0(pathUri);
            item.i0(!TextUtils.isEmpty(pathUri));
        }
        callback.onResult(item, position);
    }
}
