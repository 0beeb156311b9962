/*
 * Lists topic search results for an UltimateViewAdapter using item_search_topic rows. Each row
 * highlights the current keyword in the topic name and shows the join count, while a topic with id
 * -1 shows the create-topic label instead of the count. Binding stores the row position in the
 * view tag, and the holder's click handler passes that position to the OnTopicClickListener.
 */
package com.zalvolio.sitech.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.GetTopic;
import com.zalvolio.sitech.util.TextHighlighter;

import java.util.List;

public class TopicSearchAdapter extends UltimateViewAdapter<TopicSearchAdapter.TopicViewHolder> {

    private List<GetTopic.TopicInfo> topics;
    private Activity activity;
    private String keyword;
    public TopicSearchAdapter(Context context, List<GetTopic.TopicInfo> listData){
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
        this.topics = listData;
        // With stable ids on, getItemId returns the position itself, so ids follow row slots
        // rather than topics.
        setHasStableIds(true);
    }

    private OnTopicClickListener clickListener = null;

    @Override
    public TopicViewHolder newFooterHolder(View view) {
        return null;
    }

    @Override
    public TopicViewHolder newHeaderHolder(View view) {
        return null;
    }

    public  class TopicViewHolder extends UltimateRecyclerviewViewHolder implements  View.OnClickListener{
        private TextView topicNameText;
        private TextView joinNumText;
        private TextView createTopicText;

        public TopicViewHolder(View itemView) {
            super(itemView);
            topicNameText = itemView.findViewById(R.id.id_tv_topic_name);
            joinNumText = itemView.findViewById(R.id.id_tv_join_num);
            createTopicText = itemView.findViewById(R.id.id_tv_create_topic);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // The tag holds the position stored by the last bind.
                clickListener.onItemClick(view, (int) view.getTag());
            }
        }
    }

    @Override
    public TopicViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_search_topic,
                parent,false);
        return new TopicHolderImpl(this, view);
    }

    @Override
    public long generateHeaderId(int position){
        return 0;
    }

    @Override
    public int getAdapterItemCount() {
        // A null list means zero rows.
        return topics == null ? 0 :topics.size();
    }

    @Override
    public void onBindViewHolder(final TopicViewHolder holder, final int position){
        // The tag is set before the null check, so a row with a null topic still reports its
        // position when tapped.
        holder.itemView.setTag(position);
        GetTopic.TopicInfo topic = topics.get(position);
        if (topic == null){
            return;
        }
        TextHighlighter.highlight(activity, holder.topicNameText, topic.getTopicName(), keyword);
        // For example, a join count string of "35" is shown as "35 人参与".
        holder.joinNumText.setText(topic.getJoinNumStr() + " 人参与");
        // A topic id of -1 swaps the join count for the create-topic label; every other id does
        // the reverse, which also resets recycled rows.
        if (-1 == topic.getTopicId()) {
            holder.createTopicText.setVisibility(View.VISIBLE);
            holder.joinNumText.setVisibility(View.GONE);
        } else {
            holder.createTopicText.setVisibility(View.GONE);
            holder.joinNumText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    public void setOnItemClickListener(OnTopicClickListener listener) {
        clickListener = listener;
    }

    public void setTopics(List<GetTopic.TopicInfo> listData, String keyword) {
        this.topics = listData;
        this.keyword = keyword;
        // Replaces the list and keyword together and redraws every row, so the highlight matches
        // the new keyword.
        notifyDataSetChanged();

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnTopicClickListener {
        void onItemClick(View view, int position);
    }

    public void setKeyword(String keyword) {
        // Does not notify, so the new keyword is used only when rows are next bound.
        this.keyword = keyword;
    }
}
