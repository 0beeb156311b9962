/*
 * Renders activity content items as either text or an image, both inside one shared item layout.
 * getItemViewType returns each item's own type. onCreateViewHolder shows only the text view for
 * type 1 and only the image view for type 2, and bindItem then fills whichever view is showing.
 * Image size comes from imageWidth, which is 0 until setImageWidth supplies a nonzero width; that
 * call rebinds every row so images are loaded again at the new size.
 */
package com.zalvolio.sitech.module.bbs.act.actdetail.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.act.ActContentBean;
import com.zalvolio.sitech.util.ImageUtils;
import com.zalvolio.sitech.view.chat.common.BaseListAdapter;

public class ActContentAdapter extends BaseListAdapter<ActContentAdapter.ActContentViewHolder, ActContentBean> {
    private Context context;
    /**
     * Target pixel width for images, passed as the override width. It stays 0 until the parent
     * layout has measured itself and calls setImageWidth.
     */
    private int imageWidth = 0;

    public ActContentAdapter(Context context) {
        this.context = context;
    }

    /**
     * 按内容宽度加载图片（图片类型 3）
     * @param holder
     * @param actContentBean
     */
    private void loadGifImage(ActContentViewHolder holder,ActContentBean actContentBean) {
        // Forces animated GIF decoding. The override height comes from ImageUtils.scaledWidth
        // applied to the content string and imageWidth, truncated to int. The placeholder shows
        // while loading, and dontAnimate skips the transition into the loaded image.
        Glide.with(context)
                .asGif()
                .load(actContentBean.getContent())
                .placeholder(R.drawable.default_img)
                .dontAnimate()
                .override(imageWidth,(int) ImageUtils.scaledWidth(actContentBean.getContent(),imageWidth))
                .into(holder.imageView);
    }

    /**
     * 按内容宽度加载图片（图片类型 1）
     * @param holder
     * @param actContentBean
     */
    private void loadImage(ActContentViewHolder holder,ActContentBean actContentBean) {
        // Same placeholder and sizing as loadGifImage but without asGif, so Glide loads its
        // default drawable type.
        Glide.with(context)
                .load(actContentBean.getContent())
                .placeholder(R.drawable.default_img)
                .dontAnimate()
                .override(imageWidth,(int) ImageUtils.scaledWidth(actContentBean.getContent(),imageWidth))
                .into(holder.imageView);
    }
    /**
     * 设置文字内容
     * @param holder
     * @param actContentBean
     */
    private void setTextContent(ActContentViewHolder holder,ActContentBean actContentBean) {
        // For text items the content string is the text itself; for image items the same field is
        // the image source.
        holder.textView.setText(actContentBean.getContent());
    }

    @Override
    protected void bindItem(ActContentViewHolder holder, ActContentBean actContentBean, int position) {
        // Text for type 1 and images for type 2. Among images, subtype 1 uses loadImage and
        // subtype 3 uses loadGifImage; any other subtype clears the image and any other type
        // binds nothing.
        int type = actContentBean.getType();
        switch (type) {
            case 1:
                setTextContent(holder, actContentBean);
                break;
            case 2:
                int imageType = actContentBean.getImageType();
                switch (imageType) {
                    case 1:
                        loadImage(holder, actContentBean);
                        break;
                    case 3:
                        loadGifImage(holder, actContentBean);
                        break;
                    default:
                        // Clearing cancels any pending load on a recycled holder and removes the
                        // picture left by its previous item, so a stale image cannot stay on
                        // screen.
                        Glide.with(context).clear(holder.imageView);
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public ActContentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Visibility is fixed here per view type, so bindItem never toggles it. RecyclerView
        // reuses a holder only for items of the same view type, so a text holder never receives
        // image content.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_act_images, viewGroup, false);
        ActContentViewHolder holder = new ActContentViewHolder(itemView);

        switch (viewType) {
            case 1:
                holder.textView.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);
                break;
            case 2:
                holder.textView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                break;
            // For types other than 1 and 2, both views keep the visibility set in the layout
            // resource.
            default:
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type is used directly as the view type, so the values in onCreateViewHolder
        // and bindItem must match these types.
        ActContentBean actContentBean = getItems().get(position);
        return actContentBean.getType();
    }

    /**
     * Zero is stored without a refresh. Any nonzero value, including one equal to the current
     * width, rebinds all rows.
     */
    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
        if (imageWidth != 0) {
            notifyDataSetChanged();
        }
    }

    class ActContentViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView textView;

        ActContentViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_item_act_content);
            textView = itemView.findViewById(R.id.tv_item_act_content);
        }
    }
}
