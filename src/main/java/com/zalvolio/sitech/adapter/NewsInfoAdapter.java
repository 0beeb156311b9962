package com.zalvolio.sitech.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.Condition;
import com.zalvolio.sitech.model.bean.SearchKeyword;
import com.zalvolio.sitech.util.TextHighlighter;

import java.util.List;

/**
 * Shows news search results, with the search keyword highlighted in each title and summary by
 * TextHighlighter and a cover image loaded by Glide. refreshData swaps both the list and the
 * keyword, since highlighting depends on the pair. Each holder registers itself as its row's click
 * handler and forwards taps to the listener with the row's layout position. The adapter keeps the
 * passed list itself, so insertItem only notifies and the caller must add the element first.
 */
public class NewsInfoAdapter extends RecyclerView.Adapter<NewsInfoAdapter.NewsViewHolder> {

    private List<SearchKeyword.NewsInfo> newsList;

    private Context context;

    private OnItemClickListener listener;

    private LayoutInflater inflater;
    private String keyword;

    public NewsInfoAdapter(Context context, List<SearchKeyword.NewsInfo> list, String keyword) {
        this.context = context;
        this.newsList = list;
        this.inflater = LayoutInflater.from(context);
        this.keyword = keyword;
    }

    public void applyCondition(Condition.Content content, int type) {

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void refreshData(List<SearchKeyword.NewsInfo> datas, String keyword) {
        this.newsList = datas;
        this.keyword = keyword;
        this.notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return newsList == null ? 0 : newsList.size();
    }

    public void insertItem(int pos) {
        notifyItemInserted(pos);
    }

    /**
     * Removes from the shared list, so it must be mutable and pos in range.
     */
    public void removeItem(int pos) {
        this.newsList.remove(pos);
        notifyItemRemoved(pos);
    }

    /**
     * Null only when the list is null; the caller must cast the result to SearchKeyword.NewsInfo.
     */
    public Object getItem(int pos) {
        return newsList == null ? null : this.newsList.get(pos);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        final SearchKeyword.NewsInfo item = newsList.get(position);
        if (item == null) {
            return;
        }
        // The divider is hidden on the last row: with 5 items, position 4 hides it. Both branches
        // set visibility because rows are recycled.
        if ((position + 1) == newsList.size()) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        // The same keyword is applied to title and instruction, so both texts mark matches alike.
        TextHighlighter.highlight(context, holder.title, item.getContentTitle(), keyword);
        TextHighlighter.highlight(context, holder.content, item.getInstruction(), keyword);
        Glide.with(context)
                .load(item.getCoverUrl()).centerCrop().dontAnimate().into(holder.cover);
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_information, parent, false);
        return new NewsViewHolder(view, this.listener);
    }

    class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatTextView title;
        AppCompatTextView content;
        AppCompatImageView cover;
        View bottomLine;

        /**
         * Receives the adapter's own listener from onCreateViewHolder, so the write-back leaves
         * the field unchanged. A later setOnItemClickListener still takes effect because onClick
         * reads the field at tap time.
         */
        public NewsViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            title = itemView.findViewById(R.id.id_tv_title);
            content = itemView.findViewById(R.id.id_tv_content);
            cover = itemView.findViewById(R.id.id_iv_img);
            bottomLine = itemView.findViewById(R.id.id_view_bottom_line);
            NewsInfoAdapter.this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (NewsInfoAdapter.this.listener != null) {
                NewsInfoAdapter.this.listener.onItemClick(v, getLayoutPosition());
            }
        }
    }
}
