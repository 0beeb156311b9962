/*
 * Binds forum posts to item_personal_homepage rows: text with clickable mentions and topics, like
 * and read counts, up to three image slots and a location line. onBindViewHolder first hides every
 * optional view and then reveals only what the post needs, because holders are recycled between
 * posts. A tap on the like area goes through toggleLike to ForumApi. On a 200 reply the bean's
 * count and flag flip, the list refreshes, a BBSMessageEvent goes out on the default EventBus and
 * the like animation plays. The context must be a BaseActivity, since mention clicks and network
 * callbacks cast to it.
 */
package com.zalvolio.sitech.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.BBSBean;
import com.zalvolio.sitech.model.bean.Condition;
import com.zalvolio.sitech.module.MessageEvent.BBSMessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.bbs.PersonalHomepageActivity;
import com.zalvolio.sitech.module.bbs.TopicActivity;
import com.zalvolio.sitech.util.BbsConstants;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import app.api.ForumApi;
import app.http.HttpResult;
import cn.talririx.library.common.view.ToastUtils;
import span.MentionSpanHelper;
import common.PicUtils;
import common.ResultCallback;
import common.StringUtils;

public class PostListAdapter extends RecyclerView.Adapter<PostListAdapter.PostViewHolder> {

    private Context context;
    /**
     * Shared with every holder; each holder's click handler reads this field when clicked.
     */
    private OnPostClickListener clickListener;
    private List<BBSBean> posts;
    private LayoutInflater inflater;


    public PostListAdapter(Context context, List<BBSBean> datas) {
        this.context = context;
        this.posts = datas;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Sets all three image containers and both id_view_img views to GONE, so a recycled row never
     * keeps images from the post it showed before.
     */
    private void hideOptionalViews (PostViewHolder holder) {
        holder.imageLayout1.setVisibility(View.GONE);
        holder.imageLayout2.setVisibility(View.GONE);
        holder.imageLayout3.setVisibility(View.GONE);
        holder.imageView1.setVisibility(View.GONE);
        holder.imageView2.setVisibility(View.GONE);
    }

    private void onLikeClicked (BBSBean bbsBean, PostViewHolder holder, View view) {
        // The clicked view is not used; the whole like layout is the animation target.
        toggleLike(bbsBean, holder.likeLayout);
    }

    private void loadImage(String imageUrl, RelativeLayout relativeLayout, AppCompatImageView appCompatImageView) {
        relativeLayout.setVisibility(View.VISIBLE);
        // The placeholder shows while loading, and dontAnimate sets the loaded image without
        // Glide's fade-in.
        Glide.with(context).load(imageUrl).placeholder(R.drawable.default_img).centerCrop().dontAnimate().into(appCompatImageView);
    }

    private void setupMentions(final List<BBSBean.At> atList, final List<BBSBean.TopicInfo> topicList, TextView target) {
        // Spans are built from whatever text the view already holds, so this must run after the
        // content text has been set.
        String text = target.getText().toString();
        StringBuilder builder = new StringBuilder(text);
        try {
            target.setText(
                    MentionSpanHelper.buildMentionText(
                            Color.parseColor("#ff4a90e2"),
                            builder.toString(),
                            true, new MentionSpanHelper.MentionClickListener<Object>() {
                                @Override
                                public void onMentionClick(Object object) {
                                    // An At opens that user's homepage with its userId, a
                                    // TopicInfo opens the topic page with topicId as a string, and
                                    // any other type is ignored.
                                    if (object == null) {
                                        return;
                                    }
                                    if (object instanceof BBSBean.At) {
                                        Bundle mBundle = new Bundle();
                                        mBundle.putString("userId", ((BBSBean.At) object).getAtUserId());
                                        ((BaseActivity) context).launchActivity(PersonalHomepageActivity.class, mBundle);
                                    } else if (object instanceof BBSBean.TopicInfo) {
                                        Bundle bundle = new Bundle();
                                        BBSBean.TopicInfo topicInfo = (BBSBean.TopicInfo) object;
                                        bundle.putString("topicId", topicInfo == null ? "" : topicInfo.getTopicId() + "");
                                        ((BaseActivity) context).launchActivity(TopicActivity.class, bundle);
                                    }
                                }
                            }, atList, topicList));
            // Clickable spans only receive taps when the TextView uses LinkMovementMethod.
            target.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            // If building the spans throws, setText is skipped and the view keeps its plain text.
            e.printStackTrace();
        }
    }

    /**
     * 点赞/取消点赞
     */
    private void toggleLike(BBSBean bbsBean, View likedView) {
        // Sends the bean's current like flag along with the message id; the local bean changes
        // only after the server answers with code 200.
        ForumApi.addOrCancelLike(String.valueOf(bbsBean.getMessageId()), bbsBean.isLike(), new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                // A failure posts a network-error toast through runOnUiThread, as the success path
                // does with its UI work.
                super.onFailure(failObj);
                ((BaseActivity) context).runOnUiThread(() -> ToastUtils.showText(context, context.getString(R.string.network_error)));
            }

            @Override
            public void onSuccess(final Object successObj) {
                ((BaseActivity) context).runOnUiThread(() -> {
                    if (successObj instanceof HttpResult) {
                        HttpResult result = (HttpResult) successObj;
                        if (result.getCode() == 200) {
                            // likesNumStr must hold a plain integer, or Integer.valueOf throws
                            // here. For example, a count of "12" on an unliked post becomes "13"
                            // with like set to true, and a second tap on that liked post gives
                            // "12" and false.
                            int likesCount = Integer.valueOf(bbsBean.getLikesNumStr());
                            if (!bbsBean.isLike()) {
                                bbsBean.setLikesNumStr(String.valueOf(likesCount + 1));
                                bbsBean.setLike(true);
                            } else {
                                bbsBean.setLikesNumStr(String.valueOf(likesCount - 1));
                                bbsBean.setLike(false);
                            }
                            // Rebinding every row updates the like icon state and the formatted
                            // count shown for this post.
                            notifyDataSetChanged();
                            BBSMessageEvent bbsMessageEvent = new BBSMessageEvent();
                            bbsMessageEvent.setBbsBean(bbsBean);
                            bbsMessageEvent.setType("islike");
                            // Subscribers receive the updated bean under the type islike.
                            EventBus.getDefault().post(bbsMessageEvent);
                            // The flag was already flipped above, so true here means the post has
                            // just been liked; unliking plays nothing.
                            if (bbsBean.isLike()) {
                                playLikeAnimation(likedView);
                            }
                        } else {
                            // Any other code shows the server's message field as a toast; a
                            // success object that is not an HttpResult is ignored.
                            ToastUtils.showText(context, result.optString("message"));
                        }
                    }
                });
            }
        });
    }

    /**
     * 点赞动画
     */
    private void playLikeAnimation(View likedView) {
        // Each animator has six keyframes, giving five equal 150 ms segments of the 750 ms run in
        // fraction terms before easing. Scale peaks at 1.3 around 300 ms and dips to 0.95 before
        // settling at 1, the view lifts 8 px at the same point, and it tilts 15 degrees at the end
        // of the first segment.
        ObjectAnimator animX = ObjectAnimator.ofFloat(likedView, "scaleX", 1f, 1f, 1.3f, 1f, 0.95f, 1f);
        ObjectAnimator animY = ObjectAnimator.ofFloat(likedView, "scaleY", 1f, 1f, 1.3f, 1f, 0.95f, 1f);
        ObjectAnimator animation2 = ObjectAnimator.ofFloat(likedView, "translationY", 0,
                0,-8,0,0,0);
        ObjectAnimator animation3 = ObjectAnimator.ofFloat(likedView, "rotation", 0f, 15f, 0f, 0f, 0f, 0f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.setTarget(likedView);
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.playTogether(animX, animY, animation3, animation2);
        animSet.setDuration(750);
        animSet.start();
    }


    class PostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        AppCompatTextView contentText;
        AppCompatTextView likeCountText;
        AppCompatTextView commentCountText;
        AppCompatImageView image1;
        AppCompatImageView image2;
        AppCompatImageView image3;
        RelativeLayout imageLayout1;
        RelativeLayout imageLayout2;
        RelativeLayout imageLayout3;
        View imageView1;
        View imageView2;
        AppCompatImageView likeIcon;
        LinearLayout likeLayout;
        TextView locationText;
        LinearLayout locationLayout;
        AppCompatImageView playIcon;

        public PostViewHolder(View itemView, OnPostClickListener listener) {
            super(itemView);
            contentText = itemView.findViewById(R.id.id_tv_info);
            likeCountText = itemView.findViewById(R.id.id_tv_like_count);
            commentCountText = itemView.findViewById(R.id.id_tv_comment_count);
            image1 = itemView.findViewById(R.id.id_iv_img1);
            image2 = itemView.findViewById(R.id.id_iv_img2);
            image3 = itemView.findViewById(R.id.id_iv_img3);
            imageLayout1 = itemView.findViewById(R.id.id_rl_img1);
            imageLayout2 = itemView.findViewById(R.id.id_rl_img2);
            imageLayout3 = itemView.findViewById(R.id.id_rl_img3);
            imageView1 = itemView.findViewById(R.id.id_view_img1);
            imageView2 = itemView.findViewById(R.id.id_view_img2);
            likeIcon = itemView.findViewById(R.id.id_iv_like);
            likeLayout = itemView.findViewById(R.id.id_llayout_like);
            locationText = itemView.findViewById(R.id.id_tv_location);
            locationLayout = itemView.findViewById(R.id.id_llayout_location);
            playIcon = itemView.findViewById(R.id.id_iv_play);

            // This assigns the adapter's clickListener field; onCreateViewHolder passes that same
            // field, so it keeps the value set by setOnItemClickListener.
            clickListener = listener;
            itemView.setOnClickListener(this);
            // Taps on the content text are reported the same way as taps on the row.
            contentText.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // getLayoutPosition gives the position as of the last layout pass.
                clickListener.onItemClick(view, getLayoutPosition());
            }
        }
    }

    public Object getItem(int i){
        // Returns null only when no list is set; an index outside the list still throws.
        return posts == null ? null : posts.get(i);
    }

    public void bindContent (Condition.Content bean, int pos) {

    }

    @Override
    public void onBindViewHolder(final PostViewHolder holder, int position) {
        final BBSBean bbsBean = posts.get(position);
        // The title is shown when present, otherwise the message body; if both are empty the text
        // view is hidden.
        String content = TextUtils.isEmpty(bbsBean.getMessageTitle()) ? bbsBean.getMessageInfo() : bbsBean.getMessageTitle();
        if (TextUtils.isEmpty(content)) {
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(content);
        }
        holder.likeCountText.setText(BbsConstants.formatCount(bbsBean.getLikesNumStr()));
        // The second counter shows the read count through the same formatter as likes.
        holder.commentCountText.setText(BbsConstants.formatCount(bbsBean.getReadNumStr()));

        hideOptionalViews(holder);
        holder.playIcon.setVisibility(View.GONE);
        // One file fills the first slot and shows the play icon if it is a video, and two files
        // fill the first two slots. Three or more files fill all three slots and any further files
        // are not shown, so five files show only the first three.
        if (bbsBean.getMessagePicList() != null && bbsBean.getMessagePicList().length > 0) {
            if (bbsBean.getMessagePicList().length == 1) {
                // 如果是视频
                if (PicUtils.isVideo(bbsBean.getMessagePicList()[0])) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                }
                loadImage(bbsBean.getMessagePicList()[0], holder.imageLayout1, holder.image1);
                // imageView1 appears only for a single file and imageView2 only for two; three or
                // more files leave both hidden.
                holder.imageView1.setVisibility(View.VISIBLE);
            } else if (bbsBean.getMessagePicList().length == 2) {
                loadImage(bbsBean.getMessagePicList()[0], holder.imageLayout1, holder.image1);
                loadImage(bbsBean.getMessagePicList()[1], holder.imageLayout2, holder.image2);
                holder.imageView2.setVisibility(View.VISIBLE);
            } else {
                loadImage(bbsBean.getMessagePicList()[0], holder.imageLayout1, holder.image1);
                loadImage(bbsBean.getMessagePicList()[1], holder.imageLayout2, holder.image2);
                loadImage(bbsBean.getMessagePicList()[2], holder.imageLayout3, holder.image3);
            }
        } else {
            hideOptionalViews(holder);
        }
        // The like icon's selected state must be set on every bind so recycled rows do not keep
        // another post's state.
        holder.likeIcon.setSelected(bbsBean.isLike());
        // A new listener is set on every bind, so the like tap acts on the post this holder
        // currently shows.
        holder.likeLayout.setOnClickListener(view -> onLikeClicked(bbsBean, holder, view));

        setupMentions(bbsBean.getAtList(), bbsBean.getTopicList(), holder.contentText);

        // The location line is shown only when the publish place is non-empty.
        if (StringUtils.isEmpty(bbsBean.getPublishPlace())) {
            holder.locationLayout.setVisibility(View.GONE);
        } else {
            holder.locationLayout.setVisibility(View.VISIBLE);
            holder.locationText.setText(bbsBean.getPublishPlace());
        }

    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_personal_homepage, parent, false);
        return new PostViewHolder(view, clickListener);
    }

    public void setOnItemClickListener(OnPostClickListener listener) {
        clickListener = listener;
    }

    public void setPosts(List<BBSBean> datas) {
        posts = datas;
        notifyDataSetChanged();
    }

    public interface OnPostClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        return posts == null ? 0 : posts.size();
    }

    public void insertItem(int pos) {
        // Only notifies; the caller must already have added the post to the same list at pos.
        notifyItemInserted(pos);
    }

    public void removeItem(int pos) {
        // The post is removed before notifying, so getItemCount already reflects the removal.
        posts.remove(pos);
        notifyItemRemoved(pos);
    }
}
