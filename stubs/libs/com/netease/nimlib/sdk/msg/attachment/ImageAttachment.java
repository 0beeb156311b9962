// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk.msg.attachment;

import android.graphics.BitmapFactory;

import java.io.File;
import java.util.Map;

public class ImageAttachment extends FileAttachment {
    private final int width;
    private final int height;

    public ImageAttachment(File file) {
        super(file);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), o);
        width = o.outWidth;
        height = o.outHeight;
    }

    public String getThumbUrl() {
        return getUrl();
    }

    @Override
    protected Map<String, Object> values(boolean send) {
        Map<String, Object> v = super.values(send);
        v.put("w", width);
        v.put("h", height);
        return v;
    }
}
