/*
 * Holds, in static state shared across the process, the picker's chosen folder, the list of
 * selected media, and a separate preview list. The getters return the live backing lists, not
 * copies, so any change a caller makes is seen by every other user. The selected-list getter, add
 * methods and clear are synchronized on the class. The count, first-path, folder and preview
 * methods are not.
 */
package app.picture.files;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;

import java.util.ArrayList;

/**
 * 选择缓存工具类
 * 管理媒体文件的选择和预览缓存
 */
public class SelectionCache {


    private static LocalMediaFolder selectedFolder;
    private static final ArrayList<LocalMedia> selectedMedia = new ArrayList<>();
    private static final ArrayList<LocalMedia> previewMedia = new ArrayList<>();

    //获取已选择
    public static synchronized ArrayList<LocalMedia> getSelectedMedia() {
        return selectedMedia;
    }

    public static void setSelectedFolder(LocalMediaFolder folder) {
        SelectionCache.selectedFolder = folder;
    }

    public static LocalMediaFolder getSelectedFolder() {
        return selectedFolder;
    }

    public static synchronized void addAllSelected(ArrayList<LocalMedia> mediaList) {
        selectedMedia.addAll(mediaList);
    }

    public static synchronized void addSelected(LocalMedia media) {
        selectedMedia.add(media);
    }

    public static int getSelectedCount() {
        return selectedMedia.size();
    }

    /**
     * The preview list is cleared and refilled in place rather than replaced, so references
     * already returned by getPreviewMedia see the new contents.
     */
    public static void setPreview(ArrayList<LocalMedia> mediaList) {
        clearPreview();
        previewMedia.addAll(mediaList);
    }

    public static void clearPreview() {
        if (previewMedia.size() > 0) {
            previewMedia.clear();
        }
    }

    public static ArrayList<LocalMedia> getPreviewMedia() {
        return previewMedia;
    }

    public static synchronized void clearSelected() {
        if (selectedMedia.size() > 0) {
            selectedMedia.clear();
        }
    }

    /**
     * Returns an empty string when nothing is selected, otherwise the path of the earliest added
     * item.
     */
    public static String getFirstSelectedPath() {
        return selectedMedia.size() > 0 ? selectedMedia.get(0).getPath() : "";
    }

    public static final int MEDIA_TYPE_ALL = -1;
    public static final int MEDIA_TYPE_IMAGE= 0;
    public static final int MEDIA_TYPE_VIDEO = 1;

    public static final int MAX_SELECTABLE = 200;
}
