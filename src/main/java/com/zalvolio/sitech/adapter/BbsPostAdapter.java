/*
 * Binds forum posts (BBSBean) into rows of an UltimateRecyclerView list, each showing the post
 * text, like and comment counts, up to three images, a location and a like button. Rows are
 * recycled, so onBindViewHolder first resets the image areas and the play icon, then shows only
 * the ones a post needs. Tapping the like button calls ForumApi through toggleLike. On a 200
 * reply, toggleLike updates the bean's count and flag, refreshes the list, posts a BBSMessageEvent
 * and plays playLikeAnimation. Mentions and topics in the text become clickable spans that open
 * profile or topic screens, and row taps go to the PostClickListener.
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

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.BBSBean;
import com.zalvolio.sitech.module.MessageEvent.BBSMessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.bbs.PersonalHomepageActivity;
import com.zalvolio.sitech.module.bbs.TopicActivity;
import com.zalvolio.sitech.util.BbsConstants;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import app.api.ForumApi;
import cn.talririx.library.common.view.ToastUtils;
import common.PicUtils;
import common.ResultCallback;
import common.StringUtils;
import app.http.HttpResult;
import span.MentionSpanHelper;

public class BbsPostAdapter extends UltimateViewAdapter<BbsPostAdapter.PostViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private int imageWidth = 0;
    private List<BBSBean> dataList;
    private PostClickListener clickListener;

    @Override
    public int getAdapterItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public void onBindViewHolder(final PostViewHolder holder, final int position) {
        // Rows of view type 2 skip normal binding and go to onBindSpecialViewHolder, which does
        // nothing here.
        if (holder.getItemViewType() == 2) {
            onBindSpecialViewHolder(holder, position);
            return;
        }

        final BBSBean data = dataList.get(position);
        // The title wins over the body text: the body is shown only when the title is empty, and
        // the text view is hidden when both are empty.
        String content = TextUtils.isEmpty(data.getMessageTitle()) ? data.getMessageInfo() : data.getMessageTitle();
        if (TextUtils.isEmpty(content)) {
            holder.infoText.setVisibility(View.GONE);
        } else {
            holder.infoText.setVisibility(View.VISIBLE);
            holder.infoText.setText(content);
        }

        holder.likeCountText.setText(BbsConstants.formatCount(data.getLikesNumStr()));
        holder.commentCountText.setText(BbsConstants.formatCount(data.getReadNumStr()));

        // 隐藏所有图片区域
        hideAllImages(holder);

        // 隐藏播放图标
        holder.playIcon.setVisibility(View.GONE);

        // All image areas were hidden just above because the holder may still show images from a
        // post bound earlier; this block shows only as many as the post has. One image also gets
        // overlay1 and, for a GIF, the play icon; two images get overlay2; three or more show just
        // the first three.
        if (data.getMessagePicList() != null && data.getMessagePicList().length > 0) {
            if (data.getMessagePicList().length == 1) {
                // 单张图片
                if (PicUtils.isGif(data.getMessagePicList()[0])) {
                    holder.playIcon.setVisibility(View.VISIBLE);
                }
                loadImage(data.getMessagePicList()[0], holder.imageLayout1, holder.image1);
                holder.overlay1.setVisibility(View.VISIBLE);
            } else if (data.getMessagePicList().length == 2) {
                // 两张图片
                loadImage(data.getMessagePicList()[0], holder.imageLayout1, holder.image1);
                loadImage(data.getMessagePicList()[1], holder.imageLayout2, holder.image2);
                holder.overlay2.setVisibility(View.VISIBLE);
            } else {
                // 三张或更多图片，显示前三张
                loadImage(data.getMessagePicList()[0], holder.imageLayout1, holder.image1);
                loadImage(data.getMessagePicList()[1], holder.imageLayout2, holder.image2);
                loadImage(data.getMessagePicList()[2], holder.imageLayout3, holder.image3);
            }
        } else {
            // 没有图片时隐藏所有图片区域
            hideAllImages(holder);
        }

        // 设置点赞按钮状态
        holder.likeIcon.setSelected(data.isLike());

        // 设置点赞按钮点击事件
        holder.likeContainer.setOnClickListener(v -> {
            onLikeClicked(data, holder, v);
        });

        // This must run after infoText has its text set, because it rebuilds the spans from the
        // view's current text.
        highlightAtAndTopics(data.getAtList(), data.getTopicList(), holder.infoText);
        if (StringUtils.isEmpty(data.getPublishPlace())) {
            holder.locationContainer.setVisibility(View.GONE);
        } else {
            holder.locationContainer.setVisibility(View.VISIBLE);
            holder.locationText.setText(data.getPublishPlace());
        }
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent) {
        // Every row uses the item_personal_homepage layout, and the listener is passed so the
        // holder can report taps.
        View view = inflater.inflate(R.layout.item_personal_homepage, parent, false);
        return new PostViewHolder(view, clickListener);
    }

    //define interface
    public interface PostClickListener {
        void onItemClick(View view, int postion);
    }

    public void setClickListener(PostClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
        // Only a non-zero width triggers a full rebind; setting zero just stores it.
        if (this.imageWidth != 0) {
            notifyDataSetChanged();
        }
    }

    public void setDataList(List<BBSBean> datas) {
        this.dataList = datas;
        // Replaces the list reference with the given list and redraws all rows.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    public BbsPostAdapter(Context context, List<BBSBean> list) {
        this.context = context;
        dataList = list;
        this.inflater = LayoutInflater.from(context);
        // Stable ids come from getItemId, which lets RecyclerView keep rows matched to posts
        // across notifyDataSetChanged calls, such as the one made after a like.
        setHasStableIds(true);
    }


    /**
     * Only notifies; the caller must already have added the post to dataList at pos so that the
     * count and the items agree.
     */
    public void insertItem(int pos) {
        notifyItemInserted(pos);
    }

    public void removeItem(int pos) {
        // The item is removed from the list before notifying, so getAdapterItemCount already
        // reflects the removal when RecyclerView asks.
        dataList.remove(pos);
        notifyItemRemoved(pos);
    }

    @Override
    public PostViewHolder newFooterHolder(View view) {
        // The footer holder wraps the base adapter's custom load-more view returned by
        // getCustomLoadMoreView.
        return new PostViewHolder(getCustomLoadMoreView(), clickListener);
    }


    protected void onBindSpecialViewHolder(RecyclerView.ViewHolder holder, final int position) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public long getItemId(int position) {
        if (dataList != null && position >= 0 && position < dataList.size()) {
            // The id is the hash of the message id's decimal string. For example, id 42 gives
            // "42".hashCode() = 52*31+50 = 1662. Positions outside the list get NO_ID.
            return String.valueOf(dataList.get(position).getMessageId()).hashCode();
        }
        return RecyclerView.NO_ID;
    }

    @Override
    public long generateHeaderId(int position) {
        return 0;
    }

    @Override
    public PostViewHolder newHeaderHolder(View v) {
        return null;
    }

    /**
     * Plays a 750 ms like effect on the given view. Each property has six evenly spaced keyframes
     * (fractions 0, 0.2, ..., 1.0), so the 15-degree tilt peaks at 0.2, the 1.3x swell and 8 px
     * lift peak at 0.4, and a 0.95x dip comes at 0.8 before everything settles back.
     */
    private void playLikeAnimation(View view) {
        // 缩放动画
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 1.0f, 1.3f, 1.0f, 0.95f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 1.0f, 1.3f, 1.0f, 0.95f, 1.0f);

        // 上下震动动画（抖动）
        ObjectAnimator translateYAnimator = ObjectAnimator.ofFloat(view, "translationY",
                0f, 0f, -8f, 0f, 0f, 0f);

        // 旋转动画
        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(view, "rotation",
                0f, 15f, 0f, 0f, 0f, 0f);

        // 组合动画
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setTarget(view);
        // The set's interpolator and duration are applied to every child animator, so all four
        // share the same eased timeline.
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator, rotationAnimator, translateYAnimator);
        animatorSet.setDuration(750);
        animatorSet.start();
    }

    private void loadImage(String imageUrl, RelativeLayout layout, AppCompatImageView imageView) {
        // The container is made visible here, undoing hideAllImages for exactly the slots that get
        // an image.
        layout.setVisibility(View.VISIBLE);
        Glide.with(context)
                .load(imageUrl)
                .placeholder(R.drawable.default_img)
                .centerCrop()
                .dontAnimate()
                .into(imageView);
    }
    private void highlightAtAndTopics(List<BBSBean.At> atList, List<BBSBean.TopicInfo> topicList, TextView textView) {
        try {
            StringBuilder newText = new StringBuilder(textView.getText().toString());
            @ColorInt int color = Color.parseColor("#ff4a90e2");
            textView.setText(MentionSpanHelper.buildMentionText(color, newText.toString(), true, new MentionSpanHelper.MentionClickListener<Object>() {
                @Override
                public void onMentionClick(Object data) {
                    //如果是艾特
                    if (data == null) {
                        return;
                    }
                    // Mention taps open the user's homepage with its userId, and topic taps open
                    // the topic screen with the id as a string. Both cast context to BaseActivity,
                    // so the adapter must be created with such an activity.
                    if (data instanceof BBSBean.At) {
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", ((BBSBean.At) data).getAtUserId());
                        ((BaseActivity) context).launchActivity(PersonalHomepageActivity.class, bundle);
                    } else if (data instanceof BBSBean.TopicInfo) {
                        //话题界面
                        Bundle bundle = new Bundle();
                        bundle.putString("topicId", data!= null ? ((BBSBean.TopicInfo) data).getTopicId() + "" : "");
                        ((BaseActivity) context).launchActivity(TopicActivity.class, bundle);
                    }

                }
            }, atList, topicList));
            // Without LinkMovementMethod, the clickable spans would not receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideAllImages(PostViewHolder holder) {
        holder.imageLayout1.setVisibility(View.GONE);
        holder.imageLayout2.setVisibility(View.GONE);
        holder.imageLayout3.setVisibility(View.GONE);
        holder.overlay1.setVisibility(View.GONE);
        holder.overlay2.setVisibility(View.GONE);
    }

    // 切换喜欢
    private void toggleLike(BBSBean data, View likeView) {
        // The current like flag is sent with the request, and the bean is changed only after a
        // successful reply, so the row does not show a like the server has not confirmed.
        ForumApi.addOrCancelLike(String.valueOf(data.getMessageId()), data.isLike(), new ResultCallback() {
            // Result handling is posted to the activity's UI thread because it changes views and
            // calls notifyDataSetChanged.
            @Override
            public void onSuccess(Object o) {
                ((BaseActivity)context).runOnUiThread(() -> {
                    if (o instanceof HttpResult) {
                        HttpResult result = (HttpResult) o;
                        if (result.getCode() == 200) {
                            // The count is stored as a string, so it is parsed, adjusted by one
                            // and stored back along with the flipped flag. For example, "12" while
                            // not liked becomes "13" and liked.
                            int state = Integer.valueOf(data.getLikesNumStr());
                            if (!data.isLike()) {
                                data.setLikesNumStr(String.valueOf(state + 1));
                                data.setLike(true);
                            } else {
                                data.setLikesNumStr(String.valueOf(state - 1));
                                data.setLike(false);
                            }
                            // Refreshes the rows, then posts a BBSMessageEvent of type islike on
                            // the default EventBus, carrying the updated bean for any subscriber.
                            notifyDataSetChanged();
                            BBSMessageEvent msgEvent = new BBSMessageEvent();
                            msgEvent.setBbsBean(data);
                            msgEvent.setType("islike");
                            EventBus.getDefault().post(msgEvent);
                            // The animation plays only when the post has just become liked, not on
                            // unlike.
                            if (data.isLike()) {
                                playLikeAnimation(likeView);
                            }
                        } else {
                            // Non-200 replies show the server's message field and leave the bean
                            // unchanged.
                            ToastUtils.showText(context, result.optString("message"));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Object e) {
                // After the base callback's handling, a network-error toast is shown on the UI
                // thread.
                super.onFailure(e);
                ((BaseActivity)context).runOnUiThread(() -> {
                    showError();
                });
            }

            private void showError() {
                ToastUtils.showText(context, context.getString(R.string.network_error));
            }
        });
    }

    private void onLikeClicked(BBSBean data, PostViewHolder holder, View v) {
        // The like container, not the tapped view, is handed on as the animation target.
        toggleLike(data, holder.likeContainer);
    }

    public class PostViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {
        AppCompatTextView infoText;
        AppCompatTextView likeCountText;
        AppCompatTextView commentCountText;
        AppCompatImageView image1;
        AppCompatImageView image2;
        AppCompatImageView image3;
        RelativeLayout imageLayout1;
        RelativeLayout imageLayout2;
        RelativeLayout imageLayout3;
        View overlay1, overlay2;
        AppCompatImageView likeIcon;
        LinearLayout likeContainer;
        TextView locationText;
        LinearLayout locationContainer;
        AppCompatImageView playIcon;

        public PostViewHolder(View itemView, PostClickListener listener) {
            super(itemView);

            infoText = itemView.findViewById(R.id.id_tv_info);
            likeCountText = itemView.findViewById(R.id.id_tv_like_count);
            commentCountText = itemView.findViewById(R.id.id_tv_comment_count);

            image1 = itemView.findViewById(R.id.id_iv_img1);
            image2 = itemView.findViewById(R.id.id_iv_img2);
            image3 = itemView.findViewById(R.id.id_iv_img3);

            imageLayout1 = itemView.findViewById(R.id.id_rl_img1);
            imageLayout2 = itemView.findViewById(R.id.id_rl_img2);
            imageLayout3 = itemView.findViewById(R.id.id_rl_img3);

            overlay1 = itemView.findViewById(R.id.id_view_img1);
            overlay2 = itemView.findViewById(R.id.id_view_img2);

            likeIcon = itemView.findViewById(R.id.id_iv_like);
            likeContainer = itemView.findViewById(R.id.id_llayout_like);

            locationText = itemView.findViewById(R.id.id_tv_location);
            locationContainer = itemView.findViewById(R.id.id_llayout_location);

            playIcon = itemView.findViewById(R.id.id_iv_play);

            // This assigns the listener to the adapter's own clickListener field, so each new
            // holder overwrites it, and onClick reads that shared field.
            clickListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getLayoutPosition gives the row's position as of the last layout pass.
                clickListener.onItemClick(v, getLayoutPosition());
            }
        }
    }
}
