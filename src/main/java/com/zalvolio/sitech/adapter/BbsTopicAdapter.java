/*
 * Binds a list of forum posts (BBSBean) into RecyclerView rows. Each row shows the author, publish
 * time, text with clickable mentions and topics, read and like counts, follow state, an optional
 * delete button and a one-, two- or three-picture grid. Picture sizes come from imageAreaWidth,
 * which stays 0 until setImageAreaWidth is called; until then the picture frame is kept invisible.
 * Like, follow and delete taps call ForumApi, and each callback moves back to the UI thread,
 * updates the shared BBSBean or dataList, and posts a BBSMessageEvent of type delete_post,
 * attention or islike on the default EventBus. The Context passed in must be an Activity, and
 * navigation and loading calls further cast it to BaseActivity.
 */
package com.zalvolio.sitech.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ForumApi;
import common.ResultCallback;
import app.http.HttpResult;
import span.MentionSpanHelper;
import app.session.UserInfoStore;
import com.bumptech.glide.request.target.Target;

import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.common.view.ToastUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.BBSBean;
import com.zalvolio.sitech.module.MessageEvent.BBSMessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.bbs.PersonalHomepageActivity;
import com.zalvolio.sitech.module.shortvideo.BBSVideoActivity;
import com.zalvolio.sitech.util.AnimationUtils2;
import com.zalvolio.sitech.util.BbsConstants;
import com.zalvolio.sitech.util.BundleUtils;
import com.zalvolio.sitech.util.JsonUtils;
import com.zalvolio.sitech.view.CustomHeadView;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class BbsTopicAdapter extends UltimateViewAdapter<BbsTopicAdapter.ItemViewHolder> {
    private RequestOptions requestOptions = RequestOptions.circleCropTransform();
    private Activity activity;
    private List<BBSBean> dataList;
    /**
     * List kind; when it equals "follow", the follow badge is hidden on every row.
     */
    private String type;
    /**
     * Whether rows show the delete icon; only the four-argument and five-argument constructors can
     * set it.
     */
    private boolean showDelete = false;
    private boolean showReadNum = true;
    /**
     * Width in pixels available for the picture grid; 0 means it is not yet known, and binding
     * then keeps the grid invisible.
     */
    private int imageAreaWidth = 0;

    @Override
    public ItemViewHolder newHeaderHolder(View v) {
        // This adapter creates no header rows.
        return null;
    }

    @Override
    public ItemViewHolder newFooterHolder(View v) {
        // The footer row reuses the load-more view supplied by UltimateViewAdapter, wrapped in a
        // plain ItemViewHolder.
        return new ItemViewHolder(getCustomLoadMoreView());
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Receiver for taps on a row's root view; while it is null, those taps are ignored.
     */
    private OnItemClickListener itemClickListener = null;

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflates with the activity's inflater and without attaching, since RecyclerView attaches
        // the row itself.
        View v = LayoutInflater.from(activity).inflate(R.layout.item_bbs_topic, parent, false);
        // Returns the BbsTopicViewHolder subclass, which also keeps a reference to this adapter.
        return new BbsTopicViewHolder(this, v);
    }

    /**
     * Binding for rows of view type 2; onBindViewHolder hands those rows here and returns, and
     * this class draws nothing for them.
     */
    protected void bindSpecialViewHolder(RecyclerView.ViewHolder parent, int pos) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder headerViewHolder_,
                  int position) {

    }

    @Override
    public long generateHeaderId(int position) {
        return 0;
    }

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException. Stable
     * ids are turned on, and getItemId supplies them.
     */
    public BbsTopicAdapter(Context context, String listType, List<BBSBean> data) {
        activity = (Activity) context;
        dataList = data;
        type = listType;
        this.setHasStableIds(true);
    }

    /**
     * Same as the three-argument form, but it also sets whether the delete icon shows.
     */
    public BbsTopicAdapter(Context context, String listType, List<BBSBean> data, boolean showDeleteBtuton) {
        activity = (Activity) context;
        dataList = data;
        type = listType;
        this.setHasStableIds(true);
        showDelete = showDeleteBtuton;
    }


    public BbsTopicAdapter(Context context, String listType, List<BBSBean> data, boolean showDeleteBtuton, boolean isShowReadNum) {
        activity = (Activity) context;
        dataList = data;
        type = listType;
        this.setHasStableIds(true);
        showDelete = showDeleteBtuton;
        this.showReadNum = isShowReadNum;
    }

    @Override
    public int getAdapterItemCount() {
        // Counts post rows only and reads dataList live, so removing from the list and then
        // notifying is enough to shrink the list.
        return dataList.size();
    }

    /**
     * Holds every view of a post row. Views are looked up once and reused when the row is
     * recycled, so each bind must reset every view it may have changed.
     */
    public class ItemViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {
        private RelativeLayout rootLayout;
        private TextView userNameText;
        private CustomHeadView headIcon;
        private TextView dateText;
        private TextView likeNumText;
        private TextView commentNumText;
        private ImageView img1;
        private ImageView img2;
        private View imgFrame;
        private View imgRightFrame;
        private TextView imgTipText;
        private ImageView img3;
        private View img3Frame;
        private TextView contentText;
        private TextView followStatusText;
        private View topFrame;
        private View listDivider;
        private View bottomSubview;
        private AppCompatImageView deleteIcon;
        private AppCompatImageView devIcon;


        public ItemViewHolder(View v) {
            super(v);
            userNameText = v.findViewById(R.id.bbs_username);
            headIcon = v.findViewById(R.id.bbs_headicon);
            dateText = v.findViewById(R.id.bbs_date);
            likeNumText = v.findViewById(R.id.bbs_likeNum);
            commentNumText = v.findViewById(R.id.bbs_commentNum);
            img1 = v.findViewById(R.id.bbs_img1);
            img2 = v.findViewById(R.id.bbs_img2);
            img3 = v.findViewById(R.id.bbs_img3);
            imgFrame = v.findViewById(R.id.img_frame);
            imgRightFrame = v.findViewById(R.id.img_right_frame);
            imgTipText = v.findViewById(R.id.img_tip);
            img3Frame = v.findViewById(R.id.img3_frame);
            contentText = v.findViewById(R.id.bbs_content);
            followStatusText = v.findViewById(R.id.follow_status);
            topFrame = v.findViewById(R.id.top_frame);
            listDivider = v.findViewById(R.id.bbs_list_divider);
            bottomSubview = v.findViewById(R.id.bottom_subview);
            deleteIcon = v.findViewById(R.id.id_iv_delete);
            devIcon = v.findViewById(R.id.id_iv_dev1);
            // The root layout gets its own click listener in onBindViewHolder, separate from the
            // item-view listener set on the next line.
            rootLayout = v.findViewById(R.id.activity_main);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null && v.getTag() instanceof Integer) {
                // The tag is the Integer position written in onBindViewHolder; a view with no tag
                // is ignored here.
                itemClickListener.onItemClick(v, (int) v.getTag());
            }
        }
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // view type 2 is a special (non-post) item
        if (holder.getItemViewType() == 2) {
            bindSpecialViewHolder(holder, position);
            return;
        }

        // The bottom subview shows only on the last post, and never when that post is at position
        // 0. For example, with 5 posts only position 4 gets it, and a single-post list gets none.
        if (dataList != null && position != 0 && (position == dataList.size() - 1)) {
            holder.bottomSubview.setVisibility(View.VISIBLE);
        } else {
            holder.bottomSubview.setVisibility(View.GONE);
        }

        final BBSBean bbsBean = dataList.get(position);
        // Stores the position so ItemViewHolder.onClick can report it.
        holder.itemView.setTag(position);
        holder.userNameText.setText(bbsBean.getUserNickName());
        if (bbsBean.isVehicleOwner()) {
            holder.devIcon.setVisibility(View.VISIBLE);
        } else {
            holder.devIcon.setVisibility(View.GONE);
        }
        String date = BbsConstants.formatPublishTime(bbsBean.getPublishTime());
        // When formatPublishTime returns "*", the server's own publish-time string is shown
        // instead.
        holder.dateText.setText("*".equals(date) ? bbsBean.getPublishTimeStr() : date);
        String content;

        // A non-empty title wins over the message body; if both are empty, the text view is
        // hidden.
        if (TextUtils.isEmpty(bbsBean.getMessageTitle())) {
            content = bbsBean.getMessageInfo();
        } else {
            content = bbsBean.getMessageTitle();
        }
        if (TextUtils.isEmpty(content)) {
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(content);
            // Must run after setText, because setTextWithLinks reads the text back from the view
            // to build the linked version.
            setTextWithLinks(bbsBean.getAtList(), bbsBean.getTopicList(), holder.contentText);
        }

        showReadNum = true;
        // This view shows the read count, formatted by formatCount, with the read icon on its
        // left.
        holder.commentNumText.setText(BbsConstants.formatCount(bbsBean.getReadNumStr()));
        Drawable topDrawable = activity.getResources().getDrawable(R.drawable.read_icon);
        // setCompoundDrawables draws each drawable at its own bounds, so the bounds are set to the
        // drawable's minimum size first; with empty bounds nothing would show.
        topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
        holder.commentNumText.setCompoundDrawables(topDrawable, null, null, null);

        holder.likeNumText.setText(BbsConstants.formatCount(bbsBean.getLikesNumStr()));
        // The selected state mirrors whether the current user liked the post.
        holder.likeNumText.setSelected(bbsBean.isLike());
        // Listeners are set again on every bind, which replaces the ones left from the holder's
        // previous post.
        holder.likeNumText.setOnClickListener((v) -> {
            onLikeClicked(bbsBean, holder, v);
        });
        holder.headIcon.setHeadWithTagText(activity, bbsBean.getUserHeadImg(), bbsBean.getUserLevel());
        holder.headIcon.setOnClickListener((v) -> {
            openUserHomepage(bbsBean, v);
        });
        if (showDelete) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
        }
        // The lambda captures the bind-time position; notifyDataSetChanged after a delete rebinds
        // the rows, so these captured positions are refreshed.
        holder.deleteIcon.setOnClickListener((v) -> {
            showDeleteDialog(position, v);
        });
        // The follow badge is hidden on the "follow" list and on the current user's own posts;
        // getUser() and its getUserId() must be non-null here.
        if (!"follow".equals(type) && !(UserInfoStore.getInstance().getUser().getUserId().equals(bbsBean.getUserId()))) {
            holder.followStatusText.setVisibility(View.VISIBLE);
            holder.followStatusText.setCompoundDrawablePadding(3);
            // isFollow 2 shows the follow_each label with a check icon, and 1 shows text_followed.
            // Both clear the click listener, because a recycled holder may still carry one from an
            // unfollowed post. Any other value shows a clickable follow button.
            if (bbsBean.getIsFollow() == 2) {
                holder.followStatusText.setSelected(true);
                holder.followStatusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_check_etch, 0, 0, 0);
                holder.followStatusText.setOnClickListener(null);
                holder.followStatusText.setText(R.string.follow_each);
                holder.followStatusText.setClickable(false);
            } else if (bbsBean.getIsFollow() == 1) {
                holder.followStatusText.setSelected(true);
                holder.followStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.followStatusText.setOnClickListener(null);
                holder.followStatusText.setText(R.string.text_followed);
                holder.followStatusText.setClickable(false);
            } else {
                holder.followStatusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_uncheck, 0, 0, 0);
                holder.followStatusText.setText(R.string.text_follow);
                holder.followStatusText.setSelected(false);
                holder.followStatusText.setClickable(true);
                holder.followStatusText.setOnClickListener((v) -> {
                    onFollowClicked(bbsBean, v);
                });
            }
        } else {
            holder.followStatusText.setVisibility(View.GONE);
        }

        // A null or empty picture list hides the whole grid.
        if (bbsBean.getMessagePicList() != null && bbsBean.getMessagePicList().length > 0) {
            if (imageAreaWidth == 0) {
                // INVISIBLE rather than GONE keeps the frame in the layout until setImageAreaWidth
                // supplies a width and rebinds.
                holder.imgFrame.setVisibility(View.INVISIBLE);
            } else {
                holder.imgFrame.setVisibility(View.VISIBLE);
            }

            // Side padding is taken off both edges; for example, imageAreaWidth 1000 with left
            // padding 30 gives 940.
            int imgFrameWidth = imageAreaWidth - holder.itemView.getPaddingLeft() * 2;
            // Both extra frames start hidden and are reopened only by the two- and three-picture
            // branches, so a recycled row never keeps another post's layout.
            holder.imgRightFrame.setVisibility(View.GONE);
            holder.img3Frame.setVisibility(View.GONE);
            // One picture fills a square of the full width, 940 by 940 in the example.
            if (bbsBean.getMessagePicList().length == 1) {
                setViewSize(holder.img1, imgFrameWidth, imgFrameWidth);
                setViewSize(holder.imgFrame, imgFrameWidth, imgFrameWidth);
                Glide
                        .with(activity)
                        .load(bbsBean.getMessagePicList()[0])
                        .placeholder(R.drawable.default_img)
                        .dontAnimate()
                        .override(imgFrameWidth, imgFrameWidth)
                        .into(holder.img1);
            } else if (bbsBean.getMessagePicList().length == 2) {
                // Two pictures sit side by side: with 940 the frame is 940 by 470 and each image
                // is 470 square.
                holder.imgRightFrame.setVisibility(View.VISIBLE);
                setViewSize(holder.imgFrame, imgFrameWidth, imgFrameWidth / 2);
                setViewSize(holder.img1, imgFrameWidth / 2, imgFrameWidth / 2);
                setViewSize(holder.imgRightFrame, imgFrameWidth / 2, imgFrameWidth / 2);
                setViewSize(holder.img2, imgFrameWidth / 2, imgFrameWidth / 2);

                Glide
                        .with(activity)
                        .load(bbsBean.getMessagePicList()[0])
                        .placeholder(R.drawable.default_img)
                        .dontAnimate()
                        .override(imgFrameWidth / 2)
                        .into(holder.img1);

                Glide
                        .with(activity)
                        .load(bbsBean.getMessagePicList()[1])
                        .placeholder(R.drawable.default_img)
                        .dontAnimate()
                        .override(imgFrameWidth / 2)
                        .into(holder.img2);
            } else if (bbsBean.getMessagePicList().length >= 3) {
                // Three or more pictures: a large left image two thirds wide and a right column of
                // two stacked thirds. Integer division runs first, so 940 gives 313 and 626: the
                // frame is 940 by 626, the left image 626 square, the column 313 by 626, and each
                // small image 313 square. Only the first three pictures are loaded.
                holder.imgRightFrame.setVisibility(View.VISIBLE);
                holder.img3Frame.setVisibility(View.VISIBLE);
                setViewSize(holder.imgFrame, imgFrameWidth, imgFrameWidth / 3 * 2);
                setViewSize(holder.img1, imgFrameWidth / 3 * 2, imgFrameWidth / 3 * 2);
                setViewSize(holder.imgRightFrame, imgFrameWidth / 3, imgFrameWidth / 3 * 2);
                setViewSize(holder.img2, imgFrameWidth / 3, imgFrameWidth / 3);
                setViewSize(holder.img3Frame, imgFrameWidth / 3, imgFrameWidth / 3);
                setViewSize(holder.img3, imgFrameWidth / 3, imgFrameWidth / 3);

                Glide
                        .with(activity)
                        .load(bbsBean.getMessagePicList()[0])
                        .placeholder(R.drawable.default_img)
                        .dontAnimate()
                        .override(imgFrameWidth / 3 * 2)
                        .into(holder.img1);

                Glide
                        .with(activity)
                        .load(bbsBean.getMessagePicList()[1])
                        .placeholder(R.drawable.default_img)
                        .dontAnimate()
                        .override(imgFrameWidth / 3)
                        .into(holder.img2);

                // The third load also drives the "+N" tip, which is set once that image arrives.
                Glide
                        .with(activity)
                        .load(bbsBean.getMessagePicList()[2])
                        .placeholder(R.drawable.default_img)
                        .dontAnimate()
                        .override(imgFrameWidth / 3)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // A failed load hides the tip; returning false lets Glide still
                                // pass the failure on to the target.
                                holder.imgTipText.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // More than three pictures shows how many are left over, for
                                // example 5 pictures give "+2"; exactly three hides the tip.
                                if (bbsBean.getMessagePicList().length > 3) {
                                    holder.imgTipText.setVisibility(View.VISIBLE);
                                    holder.imgTipText.setText("+" + (bbsBean.getMessagePicList().length - 3));
                                } else {
                                    holder.imgTipText.setVisibility(View.GONE);
                                }

                                // Returning false lets Glide go on to set the drawable into img3.
                                return false;
                            }
                        })
                        .into(holder.img3);
            } else {
                holder.imgFrame.setVisibility(View.GONE);
            }
        } else {
            holder.imgFrame.setVisibility(View.GONE);
        }

        // Tapping the root layout opens BBSVideoActivity for every post, and no post data is
        // passed.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) activity).launchActivity(BBSVideoActivity.class);

            }
        });
    }

    private void onLikeClicked(BBSBean bbsBean, ItemViewHolder holder, View v) {
        // The like count view is passed on so the like animation can play on it.
        likePost(bbsBean, holder.likeNumText);
    }

    private void onFollowClicked(BBSBean bbsBean, View v) {
        followUser(bbsBean);
    }

    /**
     * Opens the author's homepage, passing the author's id under "userId".
     */
    private void openUserHomepage(BBSBean bbsBean, View v) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", bbsBean.getUserId());
        ((BaseActivity) activity).launchActivity(PersonalHomepageActivity.class, bundle);
    }


    /**
     * 删除帖子
     */
    private void showDeleteDialog(final int position, View v) {
        // The dialog is shown first and filled afterwards; OK looks the post up by position only
        // when it is tapped.
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.showIfHidden();
        dialog.setContentResource(R.string.delete_post_content);
        dialog.setCancelButton(activity.getResources().getString(R.string.delete_post_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismissIfShowing();
            }
        });

        dialog.setOkButton(activity.getResources().getString(R.string.delete_post_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads dataList at tap time, so the position must still be valid for the current
                // list.
                BBSBean bbsBean = dataList.get(position);
                BbsTopicAdapter.this.deletePost(bbsBean, position);
                dialog.dismissIfShowing();
            }
        });

    }

    /**
     * Square load: width and height are both imageSize.
     */
    private void loadImage(String imageUrl, ImageView imageView, int imageSize) {
        loadImageWithSize(imageUrl, imageView, imageSize, imageSize);
    }

    private void loadImageWithSize(String imageUrl, ImageView imageView, int imageWidth, int imageHeight) {
        // URLs ending in .gif or .GIF are requested through asGif, and everything else as a normal
        // drawable; both use the default_img placeholder.
        if (isGifUrl(imageUrl)) {
            Glide
                    .with(activity)
                    .asGif()
                    .load(imageUrl)
                    .placeholder(R.drawable.default_img)
                    .dontAnimate()
                    .override(imageWidth, imageWidth)
                    .into(imageView);
        } else {
            Glide
                    .with(activity)
                    .load(imageUrl)
                    .placeholder(R.drawable.default_img)
                    .dontAnimate()
                    .override(imageWidth, imageWidth)
                    .into(imageView);
        }
    }

    /**
     * Rewrites the view's existing layout params in place, picking the params class from the
     * parent's type. A parent that is neither LinearLayout nor FrameLayout leaves the size
     * unchanged. Calling setLayoutParams requests a new layout pass.
     */
    private void setViewSize(View view, int width, int height) {
        if (view.getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams imgFrameLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            imgFrameLayoutParams.width = width;
            imgFrameLayoutParams.height = height;
            view.setLayoutParams(imgFrameLayoutParams);
        } else if (view.getParent() instanceof FrameLayout) {
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            frameLayoutParams.width = width;
            frameLayoutParams.height = height;
            view.setLayoutParams(frameLayoutParams);
        }
    }

    /**
     * Replaces the view's layout params with new match-parent LinearLayout params carrying weight
     * f, so any margins or gravity on the old params are lost; the parent should be a
     * LinearLayout.
     */
    private void setLayoutWeight(View v, float f) {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        param.weight = f;
        v.setLayoutParams(param);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * A non-zero width rebinds every row so the image grids get sized; setting 0 does not refresh.
     */
    public void setImageAreaWidth(int imageAreaWidth) {
        this.imageAreaWidth = imageAreaWidth;
        if (imageAreaWidth != 0) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the position itself, paired with the stable-ids flag set in the
        // constructors.
        return position;
    }

    /**
     * Replaces the view's text with a version from MentionSpanHelper in which mentions and topics,
     * matched against atList and topicInfoList, are drawn in a fixed link color and made
     * clickable.
     */
    private void setTextWithLinks(List<BBSBean.At> atList, List<BBSBean.TopicInfo> topicInfoList, TextView textView) {
        final StringBuilder sb = new StringBuilder(textView.getText().toString());

        try {
            textView.setText(MentionSpanHelper.buildLinkText(Color.parseColor("#ff4a90e2"), sb.toString(), true, new MentionSpanHelper.MentionClickListener<Object>() {
                @Override
                public void onMentionClick(Object topic) {
                    // A mention tap opens that user's homepage with the mention's user id; a topic
                    // tap only shows a toast with the topic's toString text.
                    if (topic == null) {
                        return;
                    }
                    if (topic instanceof BBSBean.At) {
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", ((BBSBean.At) topic).getAtUserId());
                        ((BaseActivity) activity).launchActivity(PersonalHomepageActivity.class, bundle);
                    } else if (topic instanceof BBSBean.TopicInfo) {
                        BBSBean.TopicInfo topicInfo = (BBSBean.TopicInfo) topic;
                        topicInfo.getTopicName();
                        Toast.makeText(activity, "话题:" + topicInfo.toString(), Toast.LENGTH_SHORT).show();
                    }


                }
            }, atList, topicInfoList));
            // LinkMovementMethod is what lets taps reach the clickable spans.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            // If building the spans throws, the plain text set earlier stays in place.
            e.printStackTrace();
        }
    }

    // 删除帖子
    private void deletePost(final BBSBean bbsBean, final int position) {
        ((BaseActivity) activity).runOnUiThread(this::showProgressDialog);
        // The loading indicator is shown on the UI thread just before this call, which sends the
        // post id as a string; each callback handles its result on the UI thread.
        ForumApi.deletePost(String.valueOf(bbsBean.getMessageId()), new ResultCallback() {
            @Override
            public void onSuccess(final Object o) {
                activity.runOnUiThread(() -> handleDeleteResponse(o, position, bbsBean));
            }

            @Override
            public void onFailure(Object o) {
                super.onFailure(o);
                // A failed request also hides the loading indicator before the network error
                // toast.
                activity.runOnUiThread(this::showNetworkError);
            }

            private void handleDeleteResponse(Object o, int position, BBSBean bbsBean) {
                ((BaseActivity) activity).hideLoading();
                // Loading is hidden before the result is checked. A 200 code removes the post at
                // the bind-time position, rebinds all rows and posts a delete_post event. Any
                // other code toasts the server message, and a result that is not an HttpResult
                // changes nothing.
                if (o instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) o;
                    if (httpResult.getCode() == 200) {
                        dataList.remove(position);
                        notifyDataSetChanged();
                        BBSMessageEvent event = new BBSMessageEvent();
                        event.setBbsBean(bbsBean);
                        event.setType("delete_post");
                        EventBus.getDefault().post(event);
                    } else {
                        ToastUtils.showText(activity, httpResult.optString("message"));
                    }
                }
            }

            private void showNetworkError() {
                ((BaseActivity) activity).hideLoading();
                ToastUtils.showText(activity, activity.getString(R.string.network_error));
            }
        });
    }


    // 关注功能
    private void followUser(final BBSBean bbsBean) {
        // No loading indicator is shown while following.
        ForumApi.followUser(bbsBean.getUserId(), new ResultCallback() {
            @Override
            public void onSuccess(final Object o) {
                activity.runOnUiThread(() -> handleFollowResponse(o, bbsBean));
            }

            @Override
            public void onFailure(Object o) {
                super.onFailure(o);
                activity.runOnUiThread(this::showNetworkError);
            }

            private void handleFollowResponse(Object o, BBSBean bbsBean) {
                if (o instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) o;
                    // On 200, the status field of the JSON in data becomes the post's isFollow
                    // value, defaulting to 3 when absent, and an attention event carries the
                    // updated post. The adapter does not rebind the row itself here, and empty
                    // data changes nothing.
                    if (httpResult.getCode() == 200) {
                        String jsonData = httpResult.optString("data");
                        if (!TextUtils.isEmpty(jsonData)) {
                            bbsBean.setIsFollow((Integer) JsonUtils.getValue(com.alibaba.fastjson.JSON.parseObject(jsonData), "status", 3));
                            BBSMessageEvent event = new BBSMessageEvent();
                            event.setBbsBean(bbsBean);
                            event.setType("attention");
                            EventBus.getDefault().post(event);
                        }
                    } else {
                        ToastUtils.showText(activity, httpResult.optString("message"));
                    }
                }
            }

            private void showNetworkError() {
                ToastUtils.showText(activity, activity.getString(R.string.network_error));
            }
        });
    }

    //点赞功能
    private void likePost(final BBSBean bbsBean, final View view) {
        // Sends the current like flag so the server adds or cancels the like. On success the flag
        // flips and the count moves by one; for example, "12" unliked becomes "13" liked.
        ForumApi.addOrCancelLike(String.valueOf(bbsBean.getMessageId()), bbsBean.isLike(), new ResultCallback() {
            @Override
            public void onSuccess(final Object o) {
                activity.runOnUiThread(() -> handleLikeResponse(o, bbsBean, view));
            }

            @Override
            public void onFailure(Object o) {
                super.onFailure(o);
                activity.runOnUiThread(this::showNetworkError);
            }

            private void handleLikeResponse(Object o, BBSBean bbsBean, View view) {
                if (o instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) o;
                    if (httpResult.getCode() == 200) {
                        // The stored count must be a plain integer string, or Integer.valueOf
                        // throws NumberFormatException.
                        int likeNum = Integer.valueOf(bbsBean.getLikesNumStr());
                        if (!bbsBean.isLike()) {
                            bbsBean.setLikesNumStr(String.valueOf(likeNum + 1));
                            bbsBean.setLike(true);
                        } else {
                            bbsBean.setLikesNumStr(String.valueOf((likeNum - 1)));
                            bbsBean.setLike(false);
                        }

                        // The animation plays only when the post has just become liked, not on
                        // unlike.
                        if (bbsBean.isLike()) {
                            AnimationUtils2.startLikeAnimation(activity, view);
                        }
                        // Neither branch rebinds the row; only the islike event carries the new
                        // state. A non-200 code is ignored without a message.
                        BBSMessageEvent event = new BBSMessageEvent();
                        event.setBbsBean(bbsBean);
                        event.setType("islike");
                        EventBus.getDefault().post(event);

                    }
                }
            }

            private void showNetworkError() {
                ToastUtils.showText(activity, activity.getString(R.string.network_error));
            }
        });
    }

    /**
     * Six keyframes over 750 ms give five steps of 150 ms before interpolation. The view tilts 15
     * degrees, then grows to 1.3 while lifting 8 pixels, settles, dips to 0.95 and returns to
     * normal.
     */
    private void playLikeAnimation(View view) {
        ObjectAnimator action1 = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1f, 1.3f, 1f, 0.95f, 1f);
        ObjectAnimator action2 = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1f, 1.3f, 1f, 0.95f, 1f);
        ObjectAnimator action3 = ObjectAnimator.ofFloat(view, "translationY", 0, 0, -8, 0, 0, 0);
        ObjectAnimator action4 = ObjectAnimator.ofFloat(view, "rotation", 0, 15, 0, 0, 0, 0);
        AnimatorSet set = new AnimatorSet();
        set.setTarget(view);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(action1, action2, action4, action3);
        set.setDuration(750);
        set.start();
    }

    /**
     * Builds the post bundle from the post at position, adds the position under the key "postion",
     * then opens url with it.
     */
    private void openPageAtPosition(String url, int position) {
        Bundle bb = BundleUtils.buildPostBundle(activity, dataList.get(position));
        bb.putInt("postion", position);
        ((BaseActivity) activity).openUrlWithBundle(url, bb);
    }

    private void openPage(String url, Bundle bb) {
        ((BaseActivity) activity).openUrlWithBundle(url, bb);
    }

    /**
     * The check covers only all-lowercase or all-uppercase suffixes; a null url throws
     * NullPointerException.
     */
    private boolean isGifUrl(String url) {
        return url.endsWith(".gif") || url.endsWith(".GIF");
    }

    private void showProgressDialog() {
        ((BaseActivity) activity).showLoading();
    }
}
