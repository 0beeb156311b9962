/*
 * Binds a list of forum posts into RecyclerView cards through the UltimateViewAdapter base.
 * onCreateViewHolder inflates item_bbs into a PostCardViewHolder, and onBindViewHolder sends each
 * row that is not view type 2 to bindPostCard. bindPostCard fills in the author, time, tagged
 * text, follow button, a one-, two- or three-image grid and the location. The grid sizes come from
 * imageWidth, which setImageWidth must supply; while it is 0 the image frames are bound INVISIBLE.
 * Taps open a profile, send a follow request that updates the shared bean and posts an EventBus
 * event, or pass the row to the registered OnPostItemClickListener. Mention and topic spans open
 * their screens unless showType turns links off.
 */
package com.zalvolio.sitech.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.fragment.BbsListFragment;
import com.zalvolio.sitech.model.bean.BBSBean;
import com.zalvolio.sitech.model.bean.BBSPostAndActWarpperBean;
import com.zalvolio.sitech.model.bean.GetTopicInfo;
import com.zalvolio.sitech.module.MessageEvent.BBSMessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.bbs.PersonalHomepageActivity;
import com.zalvolio.sitech.module.bbs.TopicActivity;
import com.zalvolio.sitech.util.BbsConstants;
import com.zalvolio.sitech.util.JsonUtils;
import com.zalvolio.sitech.util.TagImageSpan;
import com.zalvolio.sitech.view.CustomHeadView;
import com.zalvolio.sitech.view.ClickableLinkMovementMethod;

import java.util.ArrayList;
import java.util.List;

import cn.talririx.library.common.view.ToastUtils;
import app.api.ForumApi;
import span.MentionSpanHelper;
import app.http.HttpResult;
import app.session.UserInfoStore;
import analytics.events.TraceReporter;
import common.PicUtils;
import common.ResultCallback;
import common.StringUtils;

import com.bumptech.glide.request.target.Target;

/**
 * bbs discover 社区adapter
 */
public class BbsPostListAdapter extends UltimateViewAdapter<BbsPostListAdapter.PostViewHolder> {
    private static final int PAGE_LIMIT = 100;
    /**
     * Backing rows, replaced by reference in setPostList; every bind and every click handler reads
     * a post from this list by position.
     */
    private List<BBSPostAndActWarpperBean> posts = new ArrayList<>();
    private RequestOptions requestOptions = RequestOptions.circleCropTransform();
    private OnPostItemClickListener itemClickListener;
    private Activity activity;
    /**
     * Feed kind; when it equals "follow", the follow button is hidden on every card.
     */
    private String type;
    private boolean showDelete = false;
    private boolean showReadNum = true;
    /**
     * Row width in pixels used to size the image grids; it stays 0 until setImageWidth is called.
     */
    private int imageWidth = 0;
    private GetTopicInfo.Data topicInfo;
    /**
     * Compared with BbsConstants.SHOW_TYPE_NO_LINK in the mention click handler; it is 0 unless
     * set through the constructor that takes an int.
     */
    private int showType;

    public BbsPostListAdapter( Context ctx,String type, List<BBSPostAndActWarpperBean> listData) {
        super();
        itemClickListener = null;
        // The context must be an Activity, because it is cast here; the click handlers later cast
        // it to BaseActivity to launch screens. Rows are supplied through setPostList, and with
        // stable ids on, getItemId returns the position as the id.
        this.activity = (Activity) ctx;
        this.type = type;
        setHasStableIds(true);
    }    public BbsPostListAdapter( Context ctx,String type, List<BBSPostAndActWarpperBean> listData,int showType) {
        super();
        itemClickListener = null;
        this.activity = (Activity) ctx;
        this.type = type;
        // Of the constructors, this is the only one that sets showType, which decides whether
        // mention and topic spans navigate when tapped.
        this.showType = showType;
        setHasStableIds(true);
    }

    /**
     * Same setup as the basic constructor, plus the showDelete flag.
     */
    public BbsPostListAdapter(Context ctx, String type, List<BBSPostAndActWarpperBean> list, boolean delete) {
        super();
        itemClickListener = null;
        this.activity = (Activity) ctx;
        this.type = type;
        setHasStableIds(true);
        showDelete = delete;
    }

    /**
     * Also sets showReadNum, which otherwise defaults to true.
     */
    public BbsPostListAdapter(Context ctx, String type, List<BBSPostAndActWarpperBean> list, boolean delete, boolean readnum) {
        super();
        itemClickListener = null;
        this.activity = (Activity) ctx;
        this.type = type;
        setHasStableIds(true);
        showDelete = delete;
        showReadNum = readnum;
    }

    /**
     * A null list is ignored and the current rows stay. The given list is held by reference, and
     * all rows are rebound.
     */
    public void setPostList(List<BBSPostAndActWarpperBean> list) {
        if (list != null) {
            posts = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getAdapterItemCount() {
        // A null list counts as zero rows.
        return posts == null ? 0 : posts.size();
    }

    /**
     * Bind hook for rows of view type 2; it does nothing here.
     */
    protected void bindOtherViewHolder(RecyclerView.ViewHolder holder, int pos) {

    }

    @Override
    public void onBindViewHolder(final PostViewHolder baseholder, final int position) {
        // A row of view type 2 skips post binding entirely.
        if (baseholder.getItemViewType() == 2) {
            bindOtherViewHolder(baseholder, position);
            return;
        }
        // A position past the last post, such as 5 when the list holds 5 posts, hides the item
        // view instead of reading past the end of the list.
        if (posts == null || position > posts.size() - 1) {
            baseholder.itemView.setVisibility(View.INVISIBLE);
            return;
        }
        // A 30-pixel top padding is set again on every bind, so recycled rows keep the same gap
        // above each card.
        baseholder.itemView.setPadding(0, 30, 0, 0);

        bindPostCard(baseholder, position);
    }

    @Override
    public PostViewHolder newHeaderHolder(View view) {
        // No header holder is built; the base adapter receives null.
        return null;
    }

    @Override
    public PostViewHolder newFooterHolder(View view) {
        // The footer holder wraps the base adapter's custom load-more view.
        return new PostViewHolder(getCustomLoadMoreView());
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup cx) {
        // Each created row inflates item_bbs and becomes a PostCardViewHolder, and bindPostCard
        // relies on that when it casts the holder.
        View v = LayoutInflater.from(activity).inflate(R.layout.item_bbs, cx, false);
        return new PostCardViewHolder(v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    /**
     * Sticky headers are not used: there is no header holder and the header id is always 0.
     */
    @Override
    public long generateHeaderId(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // With stable ids on, the id is just the slot index, so after an insertion or removal the
        // same id can refer to a different post.
        return position;
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup cx, int type) {
        // Defers to UltimateViewAdapter's own holder creation by view type.
        return super.onCreateViewHolder(cx, type);
    }

    public void setOnItemClickListener(OnPostItemClickListener listener) {
        // Replaces any earlier listener; passing null makes root and content taps do nothing.
        itemClickListener = listener;
    }

    /**
     * Opens PersonalHomepageActivity with the author id under "userId"; the cast throws unless the
     * activity is a BaseActivity.
     */
    private void onPostAvatarClick(BBSPostAndActWarpperBean item, View v) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", item.getUserId());
        ((BaseActivity) activity).launchActivity(PersonalHomepageActivity.class, bundle);
    }

    private void onPostFollowClick(BBSPostAndActWarpperBean item, View v) {
        // This handler is wired only when the post's follow status is neither 1 nor 2.
        followUser(item);
    }

    /**
     * position is the value captured at bind time, so the listener receives whatever post sits at
     * that index in the current list when the tap happens.
     */
    private void onPostRootClick(int position, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, posts.get(position));
        }
    }

    /**
     * Forwards exactly as a root tap does; the listener can tell the two apart only by the view
     * passed in.
     */
    private void onPostContentClick(int position, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, posts.get(position));
        }
    }

    /**
     * Loads a square of side r.
     */
    private void loadImage(String url, ImageView img, int r) {
        loadImageSized(url, img, r, r);
    }

    /**
     * A URL ending in ".gif" or ".GIF" is loaded with asGif so the animation is kept, and any
     * other URL loads as a plain drawable; both paths show default_img while loading. The url must
     * not be null, since isGifUrl calls endsWith on it.
     */
    private void loadImageSized(String url, ImageView img, int w, int h) {
        if (isGifUrl(url)) {
            com.bumptech.glide.Glide.with(activity).asGif().load(url)
                    .placeholder(R.drawable.default_img)
                    .dontAnimate()
                    .override(w, w)
                    .into(img);
        } else {
            com.bumptech.glide.Glide.with(activity).load(url)
                    .placeholder(R.drawable.default_img)
                    .dontAnimate()
                    .override(w, w)
                    .into(img);
        }
    }

    /**
     * @desc: 设置view宽高
     */
    private void setViewSize(View img1Frame, int w, int h) {
        // The LayoutParams cast is picked from the parent's type because each ViewGroup uses its
        // own params subclass, and a parent of any other type leaves the size unchanged. The
        // params are changed in place and set again so that a layout pass is requested.
        if (img1Frame.getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img1Frame.getLayoutParams();
            params.width = w;
            params.height = h;
            img1Frame.setLayoutParams(params);
        } else if (img1Frame.getParent() instanceof FrameLayout) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) img1Frame.getLayoutParams();
            params.width = w;
            params.height = h;
            img1Frame.setLayoutParams(params);
        } else if (img1Frame.getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img1Frame.getLayoutParams();
            params.width = w;
            params.height = h;
            img1Frame.setLayoutParams(params);
        }
    }

    private void loadImageInLayout(String url, RelativeLayout rlImg, AppCompatImageView ivImg) {
        // Shows the container first, then loads a center-cropped image with no fixed decode size.
        rlImg.setVisibility(View.VISIBLE);
        com.bumptech.glide.Glide.with(activity).load(url)
                .placeholder(R.drawable.default_img).centerCrop().dontAnimate().into(ivImg);
    }

    private void bindPostCard(final PostViewHolder baseholder, final int position) {
        // The cast holds because onCreateViewHolder(ViewGroup) builds only PostCardViewHolder
        // rows.
        final PostCardViewHolder holder = (PostCardViewHolder) baseholder;
        if (posts != null && position != 0 && position == posts.size() - 1) {
            //如果是最后一个加载更多，不显示底部分割
            holder.bottomSubview.setVisibility(View.GONE);
        } else {
            holder.bottomSubview.setVisibility(View.GONE);
        }
        final BBSPostAndActWarpperBean bean = posts.get(position);
        // The item view is tagged with its bind position.
        holder.itemView.setTag(position);
        holder.userName.setText(bean.getUserNickName());
        if (bean.isVehicleOwner()) {
            holder.devIcon.setVisibility(View.VISIBLE);
        } else {
            holder.devIcon.setVisibility(View.GONE);
        }
        // When formatPublishTime returns "*", the bean's own publish time string is shown instead.
        String date = BbsConstants.formatPublishTime(bean.getPublishTime());
        holder.date.setText("*".equals(date) ? bean.getPublishTimeStr() : date);
        String content = bean.getSourceInfo();
        // Content shows when there is text, and also for level 2 or 3 even with empty text,
        // because those levels get a recommend tag image from setTextWithTags.
        if (StringUtils.isNotEmpty(content) || bean.getLevel() == 2 || bean.getLevel() == 3) {
            holder.content.setVisibility(View.VISIBLE);
            // The raw text must be set first, because setTextWithTags reads the current text back
            // out of the TextView to build its spans.
            holder.content.setText(content);
            setTextWithTags(bean.getAtList(), bean.getTopicList(), holder.content, bean.getLevel());
        } else {
            holder.content.setVisibility(View.GONE);
        }

        // With member info, the head view gets a tag that combines member type and level; without
        // it, only the user level is shown.
        if (bean.getMemberInfo() != null) {
            holder.headIcon.setHeadWithTag(activity, bean.getUserHeadImg(), holder.headIcon.combineTypeLevel(bean.getMemberInfo().getMemberType(), bean.getMemberInfo().getLevel()), bean.getUserLevel());
        } else {
            holder.headIcon.setHeadWithTagText(activity, bean.getUserHeadImg(), bean.getUserLevel());
        }
        holder.headIcon.setOnClickListener(v -> onPostAvatarClick(bean, v));
        // 关注
        if ("follow".equals(type)
                || StringUtils.isEmpty(UserInfoStore.getInstance().getUser().getUserId())//未登录
                || UserInfoStore.getInstance().getUser().getUserId().equals(bean.getUserId())//自己的
        ) {
            // The button is hidden in the "follow" feed, for a signed-out viewer (empty user id),
            // and on the viewer's own posts.
            holder.followStatus.setVisibility(View.GONE);
        } else {
            holder.followStatus.setVisibility(View.VISIBLE);
            // A 3-pixel gap between the icon and the text.
            holder.followStatus.setCompoundDrawablePadding(3);
            // Status 2 (mutual) and 1 (followed) show a selected, unclickable label with its
            // listener cleared; any other value shows the follow action. Clearing matters because
            // a recycled holder may still carry the listener from a post that was not followed.
            if (bean.getIsFollow() == 2) {
                holder.followStatus.setSelected(true);
                holder.followStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_check_etch, 0, 0, 0);
                holder.followStatus.setOnClickListener(null);
                holder.followStatus.setText(R.string.follow_each);
                holder.followStatus.setClickable(false);
            } else if (bean.getIsFollow() == 1) {
                holder.followStatus.setSelected(true);
                holder.followStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.followStatus.setOnClickListener(null);
                holder.followStatus.setText(R.string.text_followed);
                holder.followStatus.setClickable(false);
            } else {
                holder.followStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_uncheck, 0, 0, 0);
                holder.followStatus.setText(R.string.text_follow);
                holder.followStatus.setSelected(false);
                holder.followStatus.setClickable(true);
                holder.followStatus.setOnClickListener(v -> onPostFollowClick(bean, v));
            }
        }
        // The topic image area is always hidden on post cards.
        holder.topicImgView.setVisibility(View.GONE);

        // 图片
        if (bean.getMessageFileList() != null && bean.getMessageFileList().size() > 0) {
            // INVISIBLE, unlike GONE, keeps the frame's space in the layout while no width is
            // known yet.
            if (imageWidth == 0) {
                holder.imgFrame.setVisibility(View.INVISIBLE);
            } else {
                holder.imgFrame.setVisibility(View.VISIBLE);
            }
            // 图片容器宽高
            int imgContainerWH = imageWidth - holder.contentRoot.getPaddingLeft() * 2;
            // The container side is imageWidth minus contentRoot's left padding counted twice; for
            // example, a width of 1080 with padding 40 gives 1000. The play icon is reset to
            // hidden on every bind and shown again only for a single video file.
            holder.img1PlayIcon.setVisibility(View.GONE);

            // One file: a square of the full container side, with the right column, third cell and
            // tip hidden.
            if (bean.getMessageFileList().size() == 1) {  // 一张图
                holder.imgRightFrame.setVisibility(View.GONE);
                holder.img3Frame.setVisibility(View.GONE);
                holder.imgTip.setVisibility(View.GONE);
                // Only posts with a single file are checked for video.
                if (PicUtils.isVideoUrl(bean.getMessageFileList().get(0).getFileUrl())) {
                    holder.img1PlayIcon.setVisibility(View.VISIBLE);
                }
                setViewSize(holder.img1, imgContainerWH, imgContainerWH);
                setViewSize(holder.imgFrame, imgContainerWH, imgContainerWH);
                com.bumptech.glide.Glide.with(activity).load(bean.getMessageFileList().get(0).getFileUrl())
                        .placeholder(R.drawable.default_img).dontAnimate().override(imgContainerWH, imgContainerWH).into(holder.img1);

            } else if (bean.getMessageFileList().size() == 2) {
                // Two files: two squares of half the side in a full-width row; for example, 1000
                // gives 500-pixel cells, and integer division drops any remainder.
                holder.imgRightFrame.setVisibility(View.VISIBLE);
                holder.img3Frame.setVisibility(View.GONE);
                holder.imgTip.setVisibility(View.GONE);

                int itemWidth = imgContainerWH / 2;
                setViewSize(holder.imgFrame, imgContainerWH, itemWidth);
                setViewSize(holder.img1, itemWidth, itemWidth);
                setViewSize(holder.imgRightFrame, itemWidth, itemWidth);
                setViewSize(holder.img2, itemWidth, itemWidth);

                com.bumptech.glide.Glide.with(activity).load(bean.getMessageFileList().get(0).getFileUrl())
                        .placeholder(R.drawable.default_img).dontAnimate().override(itemWidth).into(holder.img1);

                com.bumptech.glide.Glide.with(activity).load(bean.getMessageFileList().get(1).getFileUrl())
                        .placeholder(R.drawable.default_img).dontAnimate().override(itemWidth).into(holder.img2);

            } else if (bean.getMessageFileList().size() >= 3) {
                // Three or more files: a large left square two thirds of the side and a right
                // column of two one-third cells. For example, 1000 gives itemWidth 333, a 666×666
                // left image and a 333×666 column. Only the first three files are shown.
                holder.imgRightFrame.setVisibility(View.VISIBLE);
                holder.img3Frame.setVisibility(View.VISIBLE);

                int itemWidth = imgContainerWH / 3;
                setViewSize(holder.imgFrame, imgContainerWH, itemWidth * 2);
                setViewSize(holder.img1, itemWidth * 2, itemWidth * 2);
                setViewSize(holder.imgRightFrame, itemWidth, itemWidth * 2);
                setViewSize(holder.img2, itemWidth, itemWidth);
                setViewSize(holder.img3Frame, itemWidth, itemWidth);
                setViewSize(holder.img3, itemWidth, itemWidth);

                com.bumptech.glide.Glide.with(activity).load(bean.getMessageFileList().get(0).getFileUrl())
                        .placeholder(R.drawable.default_img).dontAnimate().override(itemWidth * 2).into(holder.img1);
                com.bumptech.glide.Glide.with(activity).load(bean.getMessageFileList().get(1).getFileUrl())
                        .placeholder(R.drawable.default_img).dontAnimate().override(itemWidth).into(holder.img2);
                // The "+N" overlay for extra files is set only once the third image finishes
                // loading; for example, 5 files show "+2", and a failed load hides the tip.
                // Returning false lets Glide still put the result or the error image into the
                // view.
                com.bumptech.glide.Glide.with(activity).load(bean.getMessageFileList().get(2).getFileUrl())
                        .placeholder(R.drawable.default_img).dontAnimate().override(itemWidth).listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.imgTip.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (bean.getMessageFileList().size() > 3) {
                            holder.imgTip.setVisibility(View.VISIBLE);
                            holder.imgTip.setText("+" + (bean.getMessageFileList().size() - 3));
                        } else {
                            holder.imgTip.setVisibility(View.GONE);
                        }
                        return false;
                    }
                }).into(holder.img3);
            } else {
                holder.imgFrame.setVisibility(View.GONE);
            }
        } else {
            holder.imgFrame.setVisibility(View.GONE);
        }
        //位置
        if (!StringUtils.isEmpty(bean.getPublishPlace()) && bean.getSourceType() != 2) {
            // The location row shows when a publish place exists and sourceType is not 2; in that
            // case the above divider is hidden and the bottom tip layout shown, and otherwise the
            // reverse.
            holder.aboveDivider.setVisibility(View.GONE);
            holder.bottomTipLayout.setVisibility(View.VISIBLE);
            holder.locationLayout.setVisibility(View.VISIBLE);
            holder.location.setText(bean.getPublishPlace());
        } else {
            holder.locationLayout.setVisibility(View.GONE);
            holder.bottomTipLayout.setVisibility(View.GONE);
            holder.aboveDivider.setVisibility(View.VISIBLE);
        }
        // Comment and like counts are always hidden on these cards.
        holder.commentNum.setVisibility(View.GONE);
        holder.likeNum.setVisibility(View.GONE);
        // Listeners are set again on every bind, capturing this bind's position and replacing the
        // recycled holder's old ones.
        holder.rootLayout.setOnClickListener(v -> onPostRootClick(position, v));
        holder.content.setOnClickListener(v -> onPostContentClick(position, v));
    }


    /**
     * Fills an activity card the same way as a post card, but shows at most one cover image. Its
     * text shows only when it is non-empty and level is at least 1, whereas a post card also shows
     * empty text at levels 2 and 3. It expects an ActivityCardViewHolder, whose view ids differ
     * from the post layout.
     */
    private void bindActivityCard(final PostViewHolder baseholder, final int position) {
        ActivityCardViewHolder holder = (ActivityCardViewHolder) baseholder;
        if (posts != null && position != 0 && position == posts.size() - 1) {
            //如果是最后一个加载更多，不显示底部分割
            holder.bottomSubview.setVisibility(View.GONE);
        } else {
            holder.bottomSubview.setVisibility(View.GONE);
        }
        final BBSPostAndActWarpperBean bean = posts.get(position);
        holder.itemView.setTag(position);
        holder.userName.setText(bean.getUserNickName());
        if (bean.isVehicleOwner()) {
            holder.devIcon.setVisibility(View.VISIBLE);
        } else {
            holder.devIcon.setVisibility(View.GONE);
        }
        String date = BbsConstants.formatPublishTime(bean.getPublishTime());
        holder.date.setText("*".equals(date) ? bean.getPublishTimeStr() : date);
        String content = bean.getSourceInfo();
        if (StringUtils.isNotEmpty(content) && bean.getLevel() >= 1) {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(content);
            setTextWithTags(bean.getAtList(), bean.getTopicList(), holder.content, bean.getLevel());
        } else {
            holder.content.setVisibility(View.GONE);
        }

        if (bean.getMemberInfo() != null) {
            holder.headIcon.setHeadWithTag(activity, bean.getUserHeadImg(), holder.headIcon.combineTypeLevel(bean.getMemberInfo().getMemberType(), bean.getMemberInfo().getLevel()), bean.getUserLevel());
        } else {
            holder.headIcon.setHeadWithTagText(activity, bean.getUserHeadImg(), bean.getUserLevel());
        }
        // Avatar and follow taps go through the activity handlers, which open the same profile and
        // send the same follow request as the post handlers.
        holder.headIcon.setOnClickListener(v -> onActAvatarClick(bean, v));
        // 关注
        if ("follow".equals(type)
                || StringUtils.isEmpty(UserInfoStore.getInstance().getUser().getUserId())//未登录
                || UserInfoStore.getInstance().getUser().getUserId().equals(bean.getUserId())//自己的
        ) {
            holder.followStatus.setVisibility(View.GONE);
        } else {
            holder.followStatus.setVisibility(View.VISIBLE);
            holder.followStatus.setCompoundDrawablePadding(3);
            if (bean.getIsFollow() == 2) {
                holder.followStatus.setSelected(true);
                holder.followStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_check_etch, 0, 0, 0);
                holder.followStatus.setOnClickListener(null);
                holder.followStatus.setText(R.string.follow_each);
                holder.followStatus.setClickable(false);
            } else if (bean.getIsFollow() == 1) {
                holder.followStatus.setSelected(true);
                holder.followStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.followStatus.setOnClickListener(null);
                holder.followStatus.setText(R.string.text_followed);
                holder.followStatus.setClickable(false);
            } else {
                holder.followStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_uncheck, 0, 0, 0);
                holder.followStatus.setText(R.string.text_follow);
                holder.followStatus.setSelected(false);
                holder.followStatus.setClickable(true);
                holder.followStatus.setOnClickListener(v -> onActFollowClick(bean, v));
            }
        }
        // 活动图片
        if (bean.getMessageFileList() != null && bean.getMessageFileList().size() > 0) {
            if (imageWidth == 0) {
                holder.imgFrame.setVisibility(View.INVISIBLE);
            } else {
                holder.imgFrame.setVisibility(View.VISIBLE);
            }
            // 图片容器宽高
            int imgContainerWH = imageWidth - holder.contentRoot.getPaddingLeft() * 2;
            // Only a single file yields a cover; two or more files hide the cover frame.
            if (bean.getMessageFileList().size() == 1) {  // 一张图
                setViewSize(holder.img1, imgContainerWH, imgContainerWH);
                setViewSize(holder.imgFrame, imgContainerWH, imgContainerWH);
                com.bumptech.glide.Glide.with(activity).load(bean.getMessageFileList().get(0).getFileUrl())
                        .placeholder(R.drawable.default_img).dontAnimate().override(imgContainerWH, imgContainerWH).into(holder.img1);
            } else {
                holder.imgFrame.setVisibility(View.GONE);
            }
        } else {
            holder.imgFrame.setVisibility(View.GONE);
        }
        // The bottom tip row is always hidden on activity cards.
        holder.bottomTipLayout.setVisibility(View.GONE);
        holder.rootLayout.setOnClickListener(v -> onActRootClick(position, v));
        holder.content.setOnClickListener(v -> onActContentClick(position, v));
    }

    /**
     * Sends a follow request for the bean's author. On success the result is handled on the UI
     * thread: a code of 200 with a non-empty data field is parsed with fastjson, its "status" is
     * written into the bean, and an "attention" BBSMessageEvent is posted on the EventBus. Any
     * other code shows the server's message, and a failure shows the network error toast. The
     * adapter does not rebind here.
     */
    private void followUser(final BBSBean bean) {
        ForumApi.followUser(bean.getUserId(), new ResultCallback() {
            @Override
            public void onSuccess(final Object result) {

                // Views and toasts are touched only after being posted through runOnUiThread.
                activity.runOnUiThread(() -> handleResponse(result, bean));
            }        private void handleResponse(Object result, BBSBean bean) {

                // A result that is not an HttpResult is ignored.
                if (result instanceof HttpResult) {
                    HttpResult ret = (HttpResult) result;
                    if (ret.getCode() == 200) {
                        String data = ret.optString("data");
                        if (!TextUtils.isEmpty(data)) {
                            com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSON.parseObject(data);
                            // status falls back to 3 when the key is missing; under the bind
                            // rules, any value other than 1 or 2 shows the follow button again.
                            int status = (int) JsonUtils.getValue(obj, "status", 3);
                            // The bean is an element of posts, so the new status appears the next
                            // time that row is bound.
                            bean.setIsFollow(status);

                            BBSMessageEvent messageEvent = new BBSMessageEvent();
                            messageEvent.setBbsBean(bean);
                            messageEvent.setType("attention");
                            org.greenrobot.eventbus.EventBus.getDefault().post(messageEvent);
                        }
                        // The analytics click is reported for any 200 response, even when data is
                        // empty.
                        TraceReporter.reportClickWithParam(BbsListFragment.class, "discover_follow friends", "friendId", bean.getUserId());

                    } else {
                        ToastUtils.showToast(activity, ret.optString("message"));
                    }

                }
            }        private void showNetworkError() {
                ToastUtils.showToast(activity, activity.getString(R.string.network_error));
            }        @Override
            public void onFailure(Object result) {
                super.onFailure(result);
                // super.onFailure runs first, then the toast is posted to the UI thread.
                activity.runOnUiThread(this::showNetworkError);
            }
        });
    }

    /**
     * Rebuilds tv's text with clickable mentions and topics, putting a recommend tag image in
     * front for levels 2 and 3. It reads the text already set on tv, so the caller must set the
     * raw text first. Any exception is printed, and tv keeps whatever text it already had.
     */
    private void setTextWithTags(List<BBSBean.At> atList, List<BBSBean.TopicInfo> topicList, TextView tv, int level) {

        try {
            // Starts empty, so empty text still gives a base that the tag image can be prepended
            // to.
            SpannableString ss = new SpannableString("");
            StringBuilder builder = new StringBuilder(tv.getText().toString());

            if (StringUtils.isNotEmpty(builder.toString())) {
                // Spans are drawn in #ff4a90e2, and the at and topic lists are passed along with
                // the text.
                ss = MentionSpanHelper
                        .buildClickableText(Color.parseColor("#ff4a90e2"), builder.toString(), true, new MentionSpanHelper.MentionClickListener<Object>() {
                    @Override
                    public void onMentionClick(Object object) {
                        // SHOW_TYPE_NO_LINK makes every span tap do nothing.
                        if (BbsConstants.SHOW_TYPE_NO_LINK == showType){
                            return;
                        }
                        if (object == null) {
                            return;
                        }
                        // An At opens that user's homepage; a TopicInfo opens TopicActivity with
                        // its id, as a string, under "topicId".
                        if (object instanceof BBSBean.At) {
                            // at用户
                            Bundle bundle = new Bundle();
                            bundle.putString("userId", ((BBSBean.At) object).getAtUserId());
                            ((BaseActivity) activity).launchActivity(PersonalHomepageActivity.class, bundle);
                        } else if (object instanceof BBSBean.TopicInfo) {
                            // 话题
                            Bundle bundle = new Bundle();
                            BBSBean.TopicInfo topicInfo = (BBSBean.TopicInfo) object;
                            bundle.putString("topicId", topicInfo != null ? "" + topicInfo.getTopicId() : "");
                            ((BaseActivity) activity).launchActivity(TopicActivity.class, bundle);
                        }
                    }

                }, atList, topicList);

            }

            // The first space carries the tag image span, and a second space separates it from the
            // text; for example, level 2 with "hi" gives tag image, space, then "hi".
            SpannableStringBuilder imagespan = new SpannableStringBuilder(" ");
            if (level == 2) {
                imagespan.setSpan(new TagImageSpan(activity, R.drawable.tag_recommend1), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                imagespan.append(" ");
                imagespan.append(ss);
                tv.setText(imagespan);
            } else if (level == 3) {
                imagespan.setSpan(new TagImageSpan(activity, R.drawable.tag_recommend2), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                imagespan.append(" ");
                imagespan.append(ss);
                tv.setText(imagespan);

            } else {
                tv.setText(ss);
            }
            // ClickableLinkMovementMethod is needed for the spans to receive taps.
            tv.setMovementMethod(ClickableLinkMovementMethod.getInstance());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A width of 0 is stored but triggers no rebind, so rows already bound keep their current
     * state; any other width rebinds every row to resize the image grids.
     */
    public void setImageWidth(int width) {
        this.imageWidth = width;
        if (width != 0) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * Matches only an all-lowercase or all-uppercase ".gif" ending.
     */
    private boolean isGifUrl(String url) {
        return url.endsWith(".gif") || url.endsWith(".GIF");
    }

    /**
     * The holder must be a PostCardViewHolder, since the activity holder leaves these fields null.
     */
    private void hideImageViews(PostViewHolder holder) {
        holder.img1Layout.setVisibility(View.GONE);
        holder.img2Layout.setVisibility(View.GONE);
        holder.img3Layout.setVisibility(View.GONE);
        holder.img1Container.setVisibility(View.GONE);
        holder.img2Container.setVisibility(View.GONE);
    }

    /**
     * Stores the topic info and rebinds every row.
     */
    public void setTopicInfo(GetTopicInfo.Data topicInfo) {
        this.topicInfo = topicInfo;
        notifyDataSetChanged();
    }


    /**
     * Receives the tapped view and the post at the tapped position, for both root and content
     * taps.
     */
    public interface OnPostItemClickListener {
        void onItemClick(View v, BBSPostAndActWarpperBean postBean);
    }

    /**
     * Shared field set for both card kinds; each subclass fills only the fields its layout has and
     * leaves the rest null, so the binding code must match the holder kind.
     */
    public class PostViewHolder extends com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder {
        protected View topFrame;
        protected View imgFrame, imgRightFrame, img3Frame;
        protected View divider, bottomSubview;
        protected View bottomTipLayout;
        protected CustomHeadView headIcon;
        protected View aboveDivider;
        protected LinearLayout rootLayout, contentRoot;
        protected ImageView img1, img2, img3, img1PlayIcon;
        protected TextView userName, date, likeNum, commentNum, imgTip, content, followStatus;
        protected AppCompatImageView deleteIcon, playIcon, devIcon;
        protected RelativeLayout img1Layout, img2Layout, img3Layout;
        protected LinearLayout locationLayout;
        protected View img1Container, img2Container, topicTopView, topicImgView;
        protected TextView topicName, joinNum, location, status;
        protected AppCompatImageView img1View, img2View, img3View;

        public PostViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the views of the activity card layout; fields not assigned here, such as img2 or
     * location, stay null.
     */
    public class ActivityCardViewHolder extends PostViewHolder {

        public ActivityCardViewHolder(View view) {
            super(view);
            rootLayout = view.findViewById(R.id.root);
            contentRoot = itemView.findViewById(R.id.layout_item_act_card);
            headIcon = view.findViewById(R.id.chv_item_act_originator_avatar);
            userName = view.findViewById(R.id.tv_item_act_originator_name);
            devIcon = view.findViewById(R.id.iv_item_act_originator_dev1);
            date = view.findViewById(R.id.tv_item_act_start_time);
            followStatus = view.findViewById(R.id.tv_item_act_follow);
            content = view.findViewById(R.id.tv_item_act_title);
            imgFrame = view.findViewById(R.id.layout_item_act_cover);
            img1 = view.findViewById(R.id.iv_item_act_cover);
            status = view.findViewById(R.id.tv_item_act_status);
            bottomTipLayout = itemView.findViewById(R.id.bottom_tip_layout);
            bottomSubview = view.findViewById(R.id.bottom_subview);
        }
    }

    /**
     * Looks up every view that bindPostCard uses from item_bbs.
     */
    public class PostCardViewHolder extends PostViewHolder {

        public PostCardViewHolder(View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.bbs_username);
            headIcon = itemView.findViewById(R.id.bbs_headicon);
            date = itemView.findViewById(R.id.bbs_date);
            likeNum = itemView.findViewById(R.id.bbs_likeNum);
            commentNum = itemView.findViewById(R.id.bbs_commentNum);
            img1 = itemView.findViewById(R.id.bbs_img1);
            img2 = itemView.findViewById(R.id.bbs_img2);
            img3 = itemView.findViewById(R.id.bbs_img3);
            img1PlayIcon = itemView.findViewById(R.id.bbs_img1_play);
            playIcon = itemView.findViewById(R.id.id_iv_play);
            imgFrame = itemView.findViewById(R.id.img_frame);
            imgRightFrame = itemView.findViewById(R.id.img_right_frame);
            imgTip = itemView.findViewById(R.id.img_tip);
            img3Frame = itemView.findViewById(R.id.img3_frame);
            content = itemView.findViewById(R.id.bbs_content);
            followStatus = itemView.findViewById(R.id.follow_status);
            topFrame = itemView.findViewById(R.id.top_frame);
            divider = itemView.findViewById(R.id.bbs_list_divider);
            bottomSubview = itemView.findViewById(R.id.bottom_subview);
            deleteIcon = itemView.findViewById(R.id.id_iv_delete);
            devIcon = itemView.findViewById(R.id.id_iv_dev1);
            topicTopView = itemView.findViewById(R.id.id_view_topic_top);
            topicName = itemView.findViewById(R.id.id_tv_topic_name);
            joinNum = itemView.findViewById(R.id.id_tv_join_num);
            img1View = itemView.findViewById(R.id.id_iv_img1);
            img2View = itemView.findViewById(R.id.id_iv_img2);
            img3View = itemView.findViewById(R.id.id_iv_img3);
            img1Layout = itemView.findViewById(R.id.id_rl_img1);
            img2Layout = itemView.findViewById(R.id.id_rl_img2);
            img3Layout = itemView.findViewById(R.id.id_rl_img3);
            img1Container = itemView.findViewById(R.id.id_view_img1);
            img2Container = itemView.findViewById(R.id.id_view_img2);
            topicImgView = itemView.findViewById(R.id.id_view_topic_img);
            location = itemView.findViewById(R.id.id_tv_location);
            locationLayout = itemView.findViewById(R.id.id_llayout_location);
            contentRoot = itemView.findViewById(R.id.id_llayout_content_root);
            rootLayout = itemView.findViewById(R.id.id_llayout_root);
            bottomTipLayout = itemView.findViewById(R.id.bottom_tip_layout);
            aboveDivider = itemView.findViewById(R.id.above_divider_viewsub);
        }
    }


    //活动
    private void onActAvatarClick(BBSPostAndActWarpperBean item, View v) {
        // Same profile launch as the post avatar handler, with the same BaseActivity cast.
        Bundle bundle = new Bundle();
        bundle.putString("userId", item.getUserId());
        ((BaseActivity) activity).launchActivity(PersonalHomepageActivity.class, bundle);

    }

    private void onActFollowClick(BBSPostAndActWarpperBean item, View v) {
        followUser(item);
    }

    /**
     * Root and content taps on activity cards reach the same listener as those on post cards.
     */
    private void onActRootClick(int position, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, posts.get(position));
        }
    }

    private void onActContentClick(int position, View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, posts.get(position));
        }
    }

}
