/*
 * Feeds a RecyclerView that shows one forum comment at position 0, followed by the replies to it,
 * with each row inflated from item_comment_reply. setForumComment stores the GetReply response and
 * puts a null placeholder at the front of the shared reply list. Position 0 then binds from the
 * response's ForumComment, and every later position binds the Reply at that index. Tapping the
 * header's like count calls ForumApi; on success the count and liked flag in the stored response
 * are updated, a BBSMessageEvent is posted on EventBus and all rows rebind. Avatar taps open
 * PersonalHomepageActivity with that user's id, and row taps reach the ItemClickListener with the
 * position stored as the row's tag.
 */
package com.zalvolio.sitech.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.BBSBean;
import com.zalvolio.sitech.model.bean.GetReply;
import com.zalvolio.sitech.module.MessageEvent.BBSMessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.bbs.PersonalHomepageActivity;
import com.zalvolio.sitech.util.TextHighlighter;
import com.zalvolio.sitech.util.JsonUtils;
import com.zalvolio.sitech.util.BbsConstants;
import com.zalvolio.sitech.view.CustomHeadView;
import cn.talririx.library.common.view.ToastUtils;
import app.api.ForumApi;
import app.http.HttpResult;
import common.ResultCallback;

import java.util.List;

/**
 * 帖子回复详情列表的适配器
 */
public class CommentReplyAdapter extends UltimateViewAdapter<CommentReplyAdapter.ReplyViewHolder> {

    /**
     * Cast from the constructor's Context and used for inflating, Glide loads and UI-thread
     * callbacks; the profile and like paths further cast it to BaseActivity.
     */
    private Activity activity;

    private String commentType;

    private List<GetReply.Reply> replies;

    private GetReply replyData;

    private RequestOptions requestOptions = RequestOptions.circleCropTransform();

    /**
     * Header comment cached each time position 0 binds; the like and avatar handlers read this
     * field, so they act on the comment bound last.
     */
    private GetReply.ForumComment forumComment = null;

    private int imageWidth = 0;

    private ItemClickListener itemClickListener = null;

    /**
     * The Context must be an Activity or the cast throws ClassCastException; the list is kept by
     * reference, so setForumComment's placeholder insert changes the caller's list too.
     */
    public CommentReplyAdapter(Context activity, String commentType, List<GetReply.Reply> replies, GetReply replyData) {
        this.activity = (Activity) activity;
        this.replies = replies;
        this.commentType = commentType;
        this.replyData = replyData;
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // With stable ids turned on, each id is simply the position, so ids follow positions
        // rather than the data in the rows.
        return i;
    }

    @Override
    public int getAdapterItemCount() {
        // Counts the null placeholder once it is inserted: two replies plus the placeholder give 3
        // rows.
        return replies.size();
    }

    @Override
    public long generateHeaderId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    protected void G0(RecyclerView.ViewHolder holder, final int pos) {

    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public CommentReplyAdapter.ReplyViewHolder newFooterHolder(View view) {
        // Ignores the passed view and wraps the library's custom load-more view instead.
        return new CommentReplyAdapter.ReplyViewHolder(getCustomLoadMoreView());
    }

    @Override
    public CommentReplyAdapter.ReplyViewHolder newHeaderHolder(View view) {
        return null;
    }

    @Override
    public ReplyViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_comment_reply, parent, false);
        return new ReplyItemViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(final ReplyViewHolder holder, final int position) {
        // Holders of view type 2 go to G0 and skip all the row binding below.
        if (holder.getItemViewType() == 2) {
            G0(holder, position);
            return;
        }
        // 最后一项（非头部评论）显示底部视图
        if (replies != null && position != 0 && position == replies.size() - 1) {
            // Example: with [null, a, b] only position 2 shows the bottom view; with just [null]
            // nothing does, because position 0 is excluded.
            holder.bottomSubview.setVisibility(View.VISIBLE);
        } else {
            holder.bottomSubview.setVisibility(View.GONE);
        }
        // Read back as an Integer in ReplyViewHolder.onClick, so it is set on every bind because
        // holders are recycled across positions.
        holder.itemView.setTag(position);
        if (position == 0) {
            // 第一项显示被回复的评论
            if (replyData != null && replyData.getData() != null) {
                // Re-read from replyData on each bind so a response passed to setForumComment
                // shows up; if the response has no data, the previously cached comment is kept.
                forumComment = replyData.getData().getForumComment();
            }
            if (forumComment == null) {
                // With no comment available, the header row keeps only the bottom-view setting
                // made above.
                return;
            }
            holder.userNameView.setText(forumComment.getUserNickName());
            holder.dateView.setText(forumComment.getCreateTimeStr());
            holder.contentView.setText(forumComment.getCommentInfo());
            holder.likeNumView.setText(BbsConstants.formatCount(forumComment.getLikesNumStr()));
            // A value of 1 means the current user has liked the comment; the like view's selected
            // state mirrors it.
            boolean isLiked = 1 == forumComment.getIsLikes();
            holder.likeNumView.setVisibility(View.VISIBLE);
            holder.likeNumView.setSelected(isLiked);
            holder.topLineView.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.GONE);
            // onLikeClicked picks the API call from the liked flag at tap time, not from the value
            // seen at bind time.
            holder.likeNumView.setOnClickListener(view -> onLikeClicked(holder, view));
            holder.headIconView.setHeadWithTagText(activity, forumComment.getUserHeadImg(), forumComment.getUserLevel());
            holder.headIconView.setOnClickListener(view -> openCommentAuthorProfile(view));
        } else {
            // Position 0 is the placeholder slot, so from position 1 on the index maps straight to
            // a real reply.
            GetReply.Reply reply = replies.get(position);
            holder.userNameView.setText(reply.getUserNickName());
            holder.dateView.setText(reply.getCreateTimeStr());
            holder.likeNumView.setVisibility(View.GONE);
            holder.topLineView.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.VISIBLE);
            // Builds "回复" + nickname + "：" + text, so for nickname "abc" and text "ok" the row
            // reads "回复abc：ok"; the nickname is passed to TextHighlighter along with the full
            // text.
            String content = "回复" + reply.getReplyUserNickName() + "：" + reply.getReplyInfo();
            TextHighlighter.highlight(activity, holder.contentView, content, reply.getReplyUserNickName());
            holder.headIconView.setHeadWithTagText(activity, reply.getUserHeadImg(), reply.getUserLevel());
            // The lambda captures this row's reply, so the profile opened matches what the row
            // showed when it was bound.
            holder.headIconView.setOnClickListener(view -> openReplyAuthorProfile(reply, view));
        }
    }

    /**
     * 设置头部评论数据
     */
    public void setForumComment(GetReply replyData) {
        this.replyData = replyData;
        if (replyData != null
                && replyData.getData() != null
                && replyData.getData().getForumComment() != null) {
            try {
                // A null list throws here and the exception is swallowed, so no
                // placeholder is inserted.
                Object replyItem = replies.isEmpty() ? null : replies.get(0);
                // Inserts only when the list is empty or starts with a real reply; a leading null
                // means the placeholder is already there. Example: [a, b] becomes [null, a, b],
                // and a second call sees null at 0 and leaves the list alone.
                if (replies.isEmpty() || replyItem != null) {
                    replies.add(0, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs whether or not a placeholder was inserted, so the header row rebinds from the new
        // response.
        notifyDataSetChanged();
    }

    public void setReplies(List<GetReply.Reply> replies) {
        // The new list is used as given; only setForumComment adds the placeholder, and position 0
        // always binds as the header.
        this.replies = replies;

        notifyDataSetChanged();
    }

    private void onItemImageClicked(String imgUrl, int position) {
    }

    private void openCommentAuthorProfile(View view) {
        Bundle bundle = new Bundle();
        // Uses the cached header comment from the last bind of position 0.
        bundle.putString("userId", forumComment.getUserId());
        ((BaseActivity) activity).launchActivity(PersonalHomepageActivity.class, bundle);
    }

    private void openReplyAuthorProfile(GetReply.Reply reply, View view) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", reply.getUserId());
        ((BaseActivity) activity).launchActivity(PersonalHomepageActivity.class, bundle);
    }

    private void loadImage(String imgUrl, ImageView imageView, int width) {
        // Passes the width for both dimensions, giving a square request.
        loadImageSized(imgUrl, imageView, width, width);
    }

    private void loadImageSized(String imgUrl, ImageView imageView, int width, int height) {
        // The suffix check decides whether Glide decodes the image as an animated GIF; both paths
        // show default_img while loading and turn off the crossfade.
        if (isGifUrl(imgUrl)) {
            com.bumptech.glide.Glide.with(activity)
                    .asGif()
                    .load(imgUrl)
                    .placeholder(R.drawable.default_img)
                    .dontAnimate()
                    .override(width, width)
                    .into(imageView);
        } else {
            com.bumptech.glide.Glide.with(activity)
                    .load(imgUrl)
                    .placeholder(R.drawable.default_img)
                    .dontAnimate()
                    .override(width, width)
                    .into(imageView);
        }
    }

    private void setViewSize(View view, int width, int height) {
        // Only LinearLayout and FrameLayout parents are handled, and any other parent leaves the
        // view unchanged; the cast assumes the view's params match its parent's type.
        if (view.getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        } else if (view.getParent() instanceof FrameLayout) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    private void setViewWeight(View view, float weight) {
        // Fresh params replace the old ones, so existing margins and gravity are dropped; the
        // weight only takes effect inside a LinearLayout parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = weight;
        view.setLayoutParams(params);
    }

    /**
     * 取消喜欢评论
     */
    private void likeComment(final GetReply.ForumComment bean, final View view) {
        // Calls cancelCommentLike; a 200 reply lowers the stored count by one and clears the liked
        // flag.
        ForumApi.cancelCommentLike(bean.getCommentId(), new ResultCallback() {
            @Override
            public void onSuccess(final Object object) {
                activity.runOnUiThread(() -> {
                    if (object instanceof HttpResult) {
                        HttpResult result = (HttpResult) object;
                        if (result.getCode() == 200) {
                            // Parses the stored count string, so "12" becomes "11"; a non-numeric
                            // string throws NumberFormatException on the UI thread.
                            int likesNum = Integer.valueOf(replyData.getData().getForumComment().getLikesNumStr());
                            replyData.getData().getForumComment().setLikesNumStr(String.valueOf(likesNum - 1));
                            replyData.getData().getForumComment().setIsLikes(0);
                            BBSBean bbsBean = new BBSBean();
                            bbsBean.setMessageId(replyData.getData().getForumComment().getCommentId());
                            bbsBean.setLike(false);
                            bbsBean.setLikesNumStr(replyData.getData().getForumComment().getLikesNumStr());
                            BBSMessageEvent messageEvent = new BBSMessageEvent();
                            messageEvent.setBbsBean(bbsBean);
                            // The event carries the comment id, its new liked state and its count,
                            // letting subscribers elsewhere update the same comment.
                            messageEvent.setType("islike_comment");
                            org.greenrobot.eventbus.EventBus.getDefault().post(messageEvent);
                            ((BaseActivity) activity).runOnUiThread(() -> {
                                notifyDataSetChanged();
                            });
                        } else {
                            ((BaseActivity) activity).runOnUiThread(() -> {
                                // Any code other than 200 shows the server's message and leaves
                                // the stored state untouched.
                                ToastUtils.showText(activity, result.optString("message"));
                            });
                        }
                    }
                });
            }

            @Override
            public void onFailure(Object object) {
                // A failed request only shows the generic network error; the count and flag stay
                // as they were.
                super.onFailure(object);
                activity.runOnUiThread(() -> {
                    ToastUtils.showText(activity, activity.getString(R.string.network_error));
                });
            }
        });
    }

    /**
     * 喜欢评论
     */
    private void unlikeComment(final GetReply.ForumComment bean, final View likeView) {
        // Calls ForumApi.likeComment; a 200 reply raises the stored count by one, sets the flag to
        // 1, posts the event, then animates and rebinds.
        ForumApi.likeComment(bean.getCommentId(), new ResultCallback() {
            @Override
            public void onSuccess(final Object object) {
                activity.runOnUiThread(() -> {
                    if (object instanceof HttpResult) {
                        HttpResult result = (HttpResult) object;
                        if (result.getCode() == 200) {
                            int likesNum = Integer.valueOf(replyData.getData().getForumComment().getLikesNumStr());
                            replyData.getData().getForumComment().setLikesNumStr(String.valueOf(likesNum + 1));
                            replyData.getData().getForumComment().setIsLikes(1);
                            BBSBean bbsBean = new BBSBean();
                            bbsBean.setMessageId(replyData.getData().getForumComment().getCommentId());
                            bbsBean.setLike(true);
                            bbsBean.setLikesNumStr(replyData.getData().getForumComment().getLikesNumStr());
                            BBSMessageEvent messageEvent = new BBSMessageEvent();
                            messageEvent.setBbsBean(bbsBean);
                            messageEvent.setType("islike_comment");
                            org.greenrobot.eventbus.EventBus.getDefault().post(messageEvent);
                            ((BaseActivity) activity).runOnUiThread(() -> {
                                // The flag was set to 1 just above, so the animation plays before
                                // the rebind.
                                if (1 == replyData.getData().getForumComment().getIsLikes()) {
                                    playLikeAnimation(likeView);
                                }
                                notifyDataSetChanged();
                            });
                        } else {
                            ((BaseActivity) activity).runOnUiThread(() -> {
                                ToastUtils.showText(activity, result.optString("message"));
                            });
                        }
                    }
                });
            }

            @Override
            public void onFailure(Object object) {
                super.onFailure(object);
                activity.runOnUiThread(() -> {
                    ToastUtils.showText(activity, activity.getString(R.string.network_error));
                });
            }
        });
    }

    /**
     * 关注用户
     */
    private void followUser(final BBSBean bbsBean) {
        // On a 200 reply with non-empty data, the JSON's "status" key, read through
        // JsonUtils.getValue, sets the bean's follow state and an "attention" event is posted;
        // empty data changes nothing.
        ForumApi.followUser(bbsBean.getUserId(), new ResultCallback() {
            @Override
            public void onSuccess(final Object object) {
                activity.runOnUiThread(() -> {
                    if (object instanceof HttpResult) {
                        HttpResult result = (HttpResult) object;
                        if (result.getCode() == 200) {
                            String data = result.optString("data");
                            if (!TextUtils.isEmpty(data)) {
                                bbsBean.setIsFollow(JsonUtils.getValue(com.alibaba.fastjson.JSON.parseObject(data), "status", 3));
                                BBSMessageEvent messageEvent = new BBSMessageEvent();
                                messageEvent.setBbsBean(bbsBean);
                                messageEvent.setType("attention");
                                org.greenrobot.eventbus.EventBus.getDefault().post(messageEvent);
                            }
                        } else {
                            ToastUtils.showText(activity, result.optString("message"));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Object object) {
                super.onFailure(object);
                activity.runOnUiThread(() -> {
                    ToastUtils.showText(activity, activity.getString(R.string.network_error));
                });
            }
        });
    }

    /**
     * 喜欢视图的动画
     */
    private void playLikeAnimation(View view) {
        // Each animator has six values spread evenly over 750 ms, so each step spans 150 ms before
        // easing: the scale peaks at 1.3 at 300 ms, dips to 0.95 at 600 ms and ends at 1.0.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1f, 1.3f, 1f, 0.95f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1f, 1.3f, 1f, 0.95f, 1.0f);
        //先上移 再下移
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "translationY", 0,
                0, -8, 0, 0, 0);
        //左右晃动
        ObjectAnimator rotation = ObjectAnimator.ofFloat(view, "rotation", 0f, 15f, 0f, 0f, 0f, 0f);
        AnimatorSet asGood = new AnimatorSet();
        asGood.setTarget(view);
        asGood.setInterpolator(new AccelerateDecelerateInterpolator());
        asGood.playTogether(scaleX, scaleY, rotation, translationY);
        asGood.setDuration(750);
        asGood.start();
    }

    private void openUrl(String url, Bundle data) {
        ((BaseActivity) activity).openUrlWithBundle(url, data);
    }

    private boolean isGifUrl(String url) {
        // Matches only an all-lowercase or all-uppercase extension, so "a.Gif" takes the static
        // path; a null url throws.
        return url.endsWith(".gif") || url.endsWith(".GIF");
    }

    private void onLikeClicked(ReplyViewHolder holder, View likeView) {
        // A flag of 1 goes to likeComment, which cancels the like; any other value goes to
        // unlikeComment, which sends a like. Both receive the row's like view for the animation.
        if (1 == forumComment.getIsLikes()) {
            likeComment(forumComment, holder.likeNumView);
        } else {
            unlikeComment(forumComment, holder.likeNumView);
        }
    }

    /**
     * 设置列表item点击事件
     *
     * @param itemClickListener
     */

    public void setItemClickListener(final ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 设置图片展示大小
     */

    public void setImageWidth(int width) {
        imageWidth = width;
        // A width of 0 is stored without triggering a rebind.
        if (0 != imageWidth) {
            notifyDataSetChanged();
        }
    }

    /**
     * Non-static so that onClick can read the enclosing adapter's itemClickListener.
     */
    public class ReplyViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {
        /**
         * 用户名
         */
        private TextView userNameView;

        /**
         * 用户头像
         */
        private CustomHeadView headIconView;

        /**
         * 评论日期
         */
        private TextView dateView;

        /**
         * 喜欢数量
         */
        private TextView likeNumView;

        /**
         * 评论内容
         */
        private TextView contentView;

        /**
         * Shown only on the last reply row, never on the header row.
         */
        private View bottomSubview;

        /**
         * 顶部divider
         */
        private View topLineView;

        /**
         * 列表divider
         */
        private View dividerView;


        public ReplyViewHolder(View itemView) {
            super(itemView);
            userNameView = itemView.findViewById(R.id.bbs_username);
            headIconView = itemView.findViewById(R.id.bbs_headicon);
            dateView = itemView.findViewById(R.id.bbs_date);
            likeNumView = itemView.findViewById(R.id.bbs_likeNum);
            contentView = itemView.findViewById(R.id.bbs_content);
            bottomSubview = itemView.findViewById(R.id.bottom_subview);
            topLineView = itemView.findViewById(R.id.id_top_line_view);
            dividerView = itemView.findViewById(R.id.bbs_list_divider);
            // The whole row is the click target; the position comes from the tag set during
            // binding.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, (Integer) view.getTag());
            }
        }
    }

    /**
     * recycleView子项点击监听
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
