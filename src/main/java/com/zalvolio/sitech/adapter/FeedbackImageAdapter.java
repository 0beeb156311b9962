/*
 * Backs a grid of picked feedback images followed by an add tile, reading LocalMedia entries from
 * a list the caller owns. Each image cell loads from the media's real path and shows a delete
 * badge that reports its position to the OnImageRemoveListener. The cell just past the last image
 * shows the add icon with no badge.
 */
package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.luck.picture.lib.entity.LocalMedia;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.member.FeedbackActivity;

import java.util.List;

public class FeedbackImageAdapter extends BaseAdapter {
    private Context context;


    private List<LocalMedia> mediaList;
    private FeedbackActivity.OnImageRemoveListener deleteCallback;

    public FeedbackImageAdapter(Context context, List<LocalMedia> dataLists) {
        this.context = context;
        this.mediaList = dataLists;
    }

    public void setDeleteCallback(final FeedbackActivity.OnImageRemoveListener delCallBack) {
        this.deleteCallback = delCallBack;
    }

    @Override
    public int getCount() {
        // One extra cell is added for the add tile unless five images are present: three images
        // give 4 cells, and five images give 5 cells with no add tile.
        int num = mediaList.size();
        if (num != 5) {
            num++;
        }
        return num;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageItemHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_single_imageview_feedback, null);
            holder = new ImageItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ImageItemHolder) convertView.getTag();
        }
        // The index equal to the list size is the add tile, so its delete badge is hidden.
        if (mediaList.size() == position) {
            holder.deleteView.setVisibility(View.GONE);
            holder.imageView.setImageResource(R.drawable.icon_add_img);

        } else {
            try {
                // A path that fails to load is only logged, and the delete badge is still shown so
                // the entry can be removed.
                holder.imageView.setImageURI(Uri.parse(mediaList.get(position).getRealPath()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.deleteView.setVisibility(View.VISIBLE);
        }
        holder.imageView.setVisibility(View.VISIBLE);
        // The listener is replaced on every call so a recycled view reports its current position
        // rather than an old one.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != deleteCallback) {
                    deleteCallback.onRemove(position);
                }
            }
        });

        return convertView;
    }

    class ImageItemHolder {
        private View root;
        private ImageView imageView;
        private View deleteView;

        public ImageItemHolder(View view) {
            root = view;
            imageView = view.findViewById(R.id.pic);
            deleteView = view.findViewById(R.id.del);
        }
    }
}
