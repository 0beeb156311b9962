/*
 * Classifies media from a file path, URL or mime type string, ignoring case and any query string
 * after '?'.
 */
package common;

import java.util.Locale;

public class PicUtils {

    private static final String[] VIDEO_SUFFIXES = {".mp4", ".3gp", ".mov", ".avi", ".mkv", ".flv", ".wmv", ".m4v"};

    public static boolean isGif(String path) {
        // The mime check compares the whole string, so only image/gif, in any case, matches that
        // way.
        return path != null && (cleanPath(path).endsWith(".gif") || path.toLowerCase(Locale.ROOT).equals("image/gif"));
    }

    /**
     * Accepts a path, a URL or a mime type such as "video/mp4".
     */
    public static boolean isVideo(String path) {
        return path != null && (path.toLowerCase(Locale.ROOT).startsWith("video") || isVideoUrl(path));
    }

    public static boolean isVideoUrl(String url) {
        if (url == null) {
            return false;
        }
        String clean = cleanPath(url);
        for (String suffix : VIDEO_SUFFIXES) {
            // Matches on suffix only after cleanPath, e.g. CLIP.MP4?t=5 becomes clip.mp4 and
            // matches .mp4.
            if (clean.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    private static String cleanPath(String path) {
        // Cuts at the first '?' and lower-cases with the root locale, so the result does not
        // depend on the device language.
        int query = path.indexOf('?');
        return (query >= 0 ? path.substring(0, query) : path).toLowerCase(Locale.ROOT);
    }
}
