/*
 * Backs a grid of picked media for a post. Each LocalMedia shows its file through Glide with a
 * delete badge, and videos also get a play button that opens BBSVideoActivity. An extra camera
 * cell follows the media when the list holds images and has fewer than nine. Delete taps go to the
 * callback set by setDelCallback with the cell position, and the adapter does not change the list
 * itself.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.bbs.NewPublish;
import com.zalvolio.sitech.module.shortvideo.BBSVideoActivity;

import java.io.File;
import java.util.List;

import common.PicUtils;

public class ImageGridAdapter extends BaseAdapter {
    private Context context;
    private List<LocalMedia> mediaList;
    private NewPublish.DelCallback delCallback;  // 删除的回调

    public ImageGridAdapter(Context context,  List<LocalMedia> mediaList) {
        super();
        this.context = context;
        this.mediaList = mediaList;
    }

    @Override
    public int getCount() {
        // An empty or null list gives one cell, the camera cell at position 0.
        int reletValue = 1;
        if (null != mediaList && mediaList.size() > 0) {
            LocalMedia media = mediaList.get(0);
            if (PictureMimeType.isHasImage(media.getMimeType())) {
                // For image lists, 3 items give 4 cells, the last being the camera cell at index
                // 3, and 9 items give 9 cells with no camera cell.
                if (mediaList.size() == 9) {
                    reletValue = 9;
                } else {
                    reletValue = mediaList.size() + 1;
                }
            } else {
                // When the first item is not an image the count stays 1, so only mediaList.get(0)
                // is shown.
                PictureMimeType.isHasVideo(media.getMimeType());
            }
        }
        return reletValue;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    public void setDelCallback(NewPublish.DelCallback delCallBack) {
        this.delCallback = delCallBack;
    }


    /**
     * Passes the real file path under the key url; context must be a BaseActivity or the cast
     * fails.
     */
    private void openVideo(int i, View view) {
        Bundle mBundle = new Bundle();
        mBundle.putString("url", mediaList.get(i).getRealPath());

        ((BaseActivity) context).launchActivity(BBSVideoActivity.class, mBundle);
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ImageViewHolder imageHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_single_imageview, null);

            imageHolder = new ImageViewHolder(view);
            view.setTag(imageHolder);
        } else {
            imageHolder = (ImageViewHolder) view.getTag();
        }
        // The position equal to the list size is the camera cell, reachable only when getCount
        // added it.
        if (mediaList.size() == i) {
            imageHolder.deleteView.setVisibility(View.GONE);
            Glide.with(context).load(R.drawable.ic_camera1)
                    .dontAnimate().into(imageHolder.image);
            imageHolder.playIcon.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(new File(mediaList.get(i).getRealPath()))
                    .placeholder(R.drawable.default_img).centerCrop().dontAnimate().into(imageHolder.image);
            imageHolder.deleteView.setVisibility(View.VISIBLE);

            // Video detection looks at the file path, not the stored mime type.
            if (PicUtils.isVideo(mediaList.get(i).getRealPath())) {
                imageHolder.playIcon.setVisibility(View.VISIBLE);
                imageHolder.playIcon.setOnClickListener(view1 -> {
                    openVideo(i, view1);
                });
            } else {
                // Recycled views may carry a play icon from a video cell, so it is hidden
                // explicitly.
                imageHolder.playIcon.setVisibility(View.GONE);
            }
        }
        imageHolder.image.setVisibility(View.VISIBLE);

        // Set on every bind so the listener captures the current position i; on the camera cell
        // the badge is GONE, so it gets no taps.
        imageHolder.deleteView.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        if (delCallback != null)
                            delCallback.onItemRemove(i);
                    }
                });

        return view;
    }


    class ImageViewHolder {
        private ImageView image;
        private View deleteView;
        private View container;
        private AppCompatImageView playIcon;

        public ImageViewHolder(View view) {
            container = view;
            image = view.findViewById(R.id.pic);
            deleteView = view.findViewById(R.id.del);
            playIcon = view.findViewById(R.id.id_iv_play);
        }
    }

}
