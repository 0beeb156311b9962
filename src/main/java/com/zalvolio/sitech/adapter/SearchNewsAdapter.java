/*
 * Shows search results as news rows: the search keyword is highlighted in each title and summary,
 * and a cover image is loaded with Glide. Each bind tags the row view with its position, and the
 * holder's click handler reads that tag back to tell the NewsClickListener which row was tapped.
 * updateNews swaps in a new list and keyword but leaves the redraw to the caller.
 */
package com.zalvolio.sitech.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.SearchKeyword.NewsInfo;
import com.zalvolio.sitech.util.TextHighlighter;

import java.util.List;

public class SearchNewsAdapter extends UltimateViewAdapter<SearchNewsAdapter.NewsViewHolder> {

    private Activity activity;
    private List<NewsInfo> newsList;
    private String keyword;

    //设置监听器
    private NewsClickListener itemClickListener = null;

    public SearchNewsAdapter(Context context, List<NewsInfo> newsList) {
        // The context must be an Activity because of this cast. It is then used for inflation,
        // highlighting and Glide.
        activity = (Activity) context;
        this.newsList = newsList;
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so with stable ids on, an item's id changes whenever rows before it
        // are inserted or removed.
        return position;
    }

    @Override
    public NewsViewHolder newFooterHolder(View v) {
        // No header or footer holders are built; these factories return null.
        return null;
    }

    @Override
    public NewsViewHolder newHeaderHolder(View v) {
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int i) {

    }

    @Override
    public int getAdapterItemCount() {
        // The size is read directly, so newsList must not be null.
        return newsList.size();
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_news_all, viewGroup, false);
        return new NewsHolder(view);
    }

    @Override
    public long generateHeaderId(int i) {
        return 0;
    }

    public void setItemClickListener(NewsClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(final NewsViewHolder holder, final int position) {
        // NewsViewHolder.onClick casts this tag back to an int, which is why it is set before the
        // null check can return.
        holder.itemView.setTag(position);
        NewsInfo newsInfo = newsList.get(position);
        if (newsInfo == null) {
            return;
        }

        // keyword stays null until updateNews is first called, and both texts are highlighted with
        // the same keyword.
        TextHighlighter.highlight(activity, holder.titleView, newsInfo.getContentTitle(), keyword);
        TextHighlighter.highlight(activity, holder.contentView, newsInfo.getInstruction(), keyword);

        // The placeholder shows until the cover loads, the image is centre-cropped to fill the
        // view, and dontAnimate skips the fade-in.
        Glide.with(activity)
                .load(newsInfo.getCoverUrl())
                .centerCrop()
                .placeholder(R.drawable.default_img)
                .dontAnimate()
                .into(holder.coverView);
    }

    /**
     * No redraw is triggered here, so the caller must notify the adapter for rows to show the new
     * list and highlighting.
     */
    public void updateNews(List<NewsInfo> newsList, String keyword) {
        this.newsList = newsList;
        this.keyword = keyword;
    }

    public class  NewsViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {
        private AppCompatTextView titleView;
        private AppCompatTextView contentView;
        private AppCompatImageView coverView;

        public NewsViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.id_tv_title);
            contentView = itemView.findViewById(R.id.id_tv_content);
            coverView = itemView.findViewById(R.id.id_iv_img);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The position comes from the tag set in the last bind of this row.
                itemClickListener.onItemClick(v, (int) (v.getTag()));
            }
        }
    }

    public class NewsHolder extends NewsViewHolder {

        public NewsHolder(View itemView) {
            super(itemView);
        }
    }

    public interface NewsClickListener {
        void onItemClick(View v, int pos);
    }

}
