// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk.nos.util;

import com.netease.nimlib.sdk.nos.model.NosThumbParam;

public class NosThumbImageUtil {
    /** The image url with the file store's thumbnail query, e.g. a 120 crop: ?thumbnail=120y120&imageView. */
    public static String makeImageThumbUrl(String url, NosThumbParam.ThumbType type, int width, int height) {
        return url + (url.contains("?") ? "&" : "?") + "thumbnail=" + width + "y" + height + "&imageView";
    }
}
