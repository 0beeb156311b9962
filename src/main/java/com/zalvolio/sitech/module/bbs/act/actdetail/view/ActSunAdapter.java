/*
 * Binds forum posts (BBSBean) into card rows of a RecyclerView: avatar, name, owner badge, follow
 * state, a title with clickable mentions and topics, up to three image thumbnails, address, like
 * count and read count. bindItem runs one bind helper per part of the row, and the click handlers
 * route through the hosting BaseActivity to open the profile, post detail or topic screens. Follow
 * and like taps call ForumApi asynchronously; the callbacks return to the UI thread through
 * runOnUiThread and then update the bean. Image sizes are worked out from itemWidth, which the
 * caller supplies through setItemWidth.
 */
package com.zalvolio.sitech.module.bbs.act.actdetail.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.gcssloop.widget.RCRelativeLayout;
import com.google.firebase.database.annotations.NotNull;
import com.zalvolio.sitech.model.bean.BBSBean;
import com.zalvolio.sitech.module.MessageEvent.BBSMessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.bbs.PersonalHomepageActivity;
import com.zalvolio.sitech.module.bbs.PostInfoActivity;
import com.zalvolio.sitech.module.bbs.TopicActivity;
import com.zalvolio.sitech.net.config.EnvironmentConfig;
import com.zalvolio.sitech.util.BbsConstants;
import com.zalvolio.sitech.util.AnimationUtils2;
import com.zalvolio.sitech.util.BundleUtils;
import com.zalvolio.sitech.util.JsonUtils;
import com.zalvolio.sitech.view.CustomHeadView;
import com.zalvolio.sitech.view.ClickableLinkMovementMethod;
import com.zalvolio.sitech.R;

import app.adapter.BaseListAdapter;
import app.api.ForumApi;
import app.http.HttpResult;
import app.session.UserInfoStore;
import cn.talririx.library.common.view.ToastUtils;
import span.MentionSpanHelper;
import common.PicUtils;
import common.ResultCallback;
import common.StringUtils;
import com.bumptech.glide.request.target.Target;

import java.util.List;

/**
 * The holder type is ActSunViewHolder and the row data type is BBSBean; the rows come from the
 * items list inherited from BaseListAdapter.
 */
public class ActSunAdapter extends BaseListAdapter<ActSunAdapter.ActSunViewHolder, BBSBean> {
    /**
     * bindReadCount sets this back to true before testing it, so the read-icon branch is the one
     * taken.
     */
    private boolean showReadIcon = true;
    /**
     * The host screen, used for inflating rows, as the Glide lifecycle owner, for toasts and
     * string lookup, for runOnUiThread and for launchActivity.
     */
    private BaseActivity activity;

    public ActSunAdapter(BaseActivity context) {
        this.activity = context;
    }

    // 绑定车主图标
    private void bindVehicleIcon(ActSunViewHolder holder, BBSBean userInfo) {
        // Visibility is set in both branches because holders are recycled, so a badge shown for an
        // earlier row would otherwise stay visible.
        if (userInfo.isVehicleOwner()) {
            holder.devIcon.setVisibility(View.VISIBLE);
        } else {
            holder.devIcon.setVisibility(View.GONE);
        }
    }

    // 绑定关注按钮
    private void bindFollowButton(ActSunViewHolder holder, BBSBean userInfo) {
        // The button is hidden on the user's own posts. This expects the session store to hold a
        // user with an id.
        if (UserInfoStore.getInstance().getUser().getUserId().equals(userInfo.getUserId())) {
            holder.followText.setVisibility(View.GONE);
        } else {
            holder.followText.setVisibility(View.VISIBLE);
            holder.followText.setCompoundDrawablePadding(3);
            // isFollow 2 shows the mutual-follow text with a check icon, and 1 shows the plain
            // followed text. Both states clear the listener and clickability, so tapping does
            // nothing. Any other value, such as 0, shows the follow button.
            if (userInfo.getIsFollow() == 2) {
                holder.followText.setSelected(true);
                holder.followText
                        .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_check_etch, 0, 0, 0);
                holder.followText.setOnClickListener(null);
                holder.followText.setText(R.string.follow_each);
                holder.followText.setClickable(false);
            } else if (userInfo.getIsFollow() == 1) {
                holder.followText.setSelected(true);
                holder.followText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.followText.setOnClickListener(null);
                holder.followText.setText(R.string.text_followed);
                holder.followText.setClickable(false);
            } else {
                holder.followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_uncheck, 0, 0, 0);
                holder.followText.setText(R.string.text_follow);
                holder.followText.setSelected(false);
                holder.followText.setClickable(true);
                // Only the not-yet-followed state gets a tap handler.
                holder.followText.setOnClickListener(view -> onFollowClick(userInfo, view));
            }
        }
    }

    // 绑定点赞状态
    private void bindLikes(ActSunViewHolder holder, BBSBean bean) {
        // The count is passed to formatCount as the bean's string value, and the selected state
        // drives the liked look.
        holder.likesText.setText(BbsConstants.formatCount(bean.getLikesNumStr()));
        holder.likesText.setSelected(bean.isLike());
        // The holder is passed along so that a successful like can animate this same likesText.
        holder.likesText.setOnClickListener(view -> onLikeClick(bean, holder, view));
    }

    // 绑定用户名
    private void bindUserName(ActSunViewHolder holder, BBSBean userInfo) {
        holder.nameText.setText(userInfo.getUserNickName());
        holder.nameText.setOnClickListener(view -> onNameClick(userInfo, view));
    }

    // 绑定发布时间
    private void bindPublishTime(ActSunViewHolder holder, BBSBean bean) {
        holder.timeText.setText(bean.getPublishTimeStr());
    }

    // 绑定图片列表
    private void bindImages(ActSunViewHolder holder, BBSBean bean) {
        // A null or empty picture list makes the image block GONE.
        if (bean.getMessagePicList() != null && bean.getMessagePicList().length > 0) {
            // A zero itemWidth means the width is not yet known. INVISIBLE keeps the block's
            // space, and setItemWidth rebinds once a real width arrives.
            if (itemWidth == 0) {
                holder.imgLayout.setVisibility(View.INVISIBLE);
            } else {
                holder.imgLayout.setVisibility(View.VISIBLE);
            }
            RecyclerView.LayoutParams itemParam = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // Usable width is the item width minus the card's start padding and the item's start
            // margin, each taken on both sides. Example: 1080 - 24*2 - 30*2 = 972.
            int itemResImgWidth = itemWidth - holder.layoutCard.getPaddingStart() * 2 - itemParam.getMarginStart() * 2;
            // A single picture fills a full-width square, and the play badge appears only when
            // PicUtils judges the first entry to be a video.
            if (bean.getMessagePicList().length == 1) {
                if (PicUtils.isVideo(bean.getMessagePicList()[0])) {
                    holder.videoPlayIcon.setVisibility(View.VISIBLE);
                    holder.videoPlayIcon.setClickable(false);
                    holder.videoPlayIcon.setFocusable(false);
                } else {
                    holder.videoPlayIcon.setVisibility(View.GONE);
                }
                setImageSize(holder.firstImg, itemResImgWidth, itemResImgWidth);
                setImageSize(holder.imgLayout, itemResImgWidth, itemResImgWidth);
                com.bumptech.glide.Glide.with(activity)
                        .load(bean.getMessagePicList()[0])
                        .placeholder(R.drawable.default_img)
                        .dontAnimate()
                        .override(itemResImgWidth, itemResImgWidth)
                        .into(holder.firstImg);
            } else if (bean.getMessagePicList().length == 2) {
                // 第一张和第二张都为正方形
                holder.rightImgLayout.setVisibility(View.VISIBLE);
                // Two pictures sit side by side as squares of half the width. Example: 972 / 2 =
                // 486, so the container is 972 x 486.
                int itemImgWidth = itemResImgWidth / 2;
                setImageSize(holder.imgLayout, itemResImgWidth, itemImgWidth);
                setImageSize(holder.firstImg, itemImgWidth, itemImgWidth);
                setImageSize(holder.rightImgLayout, itemImgWidth, itemImgWidth);
                setImageSize(holder.secondImg, itemImgWidth, itemImgWidth);

                com.bumptech.glide.Glide.with(activity)
                        .load(bean.getMessagePicList()[0])
                        .placeholder(R.drawable.default_img)
                        .dontAnimate()
                        .override(itemImgWidth)
                        .into(holder.firstImg);
                com.bumptech.glide.Glide.with(activity)
                        .load(bean.getMessagePicList()[1])
                        .placeholder(R.drawable.default_img)
                        .dontAnimate()
                        .override(itemImgWidth)
                        .into(holder.secondImg);
            } else if (bean.getMessagePicList().length >= 3) {
                // 根据效果图，item宽度分为3份，2份放第一张大图片、1份放第二、三张小图
                holder.rightImgLayout.setVisibility(View.VISIBLE);
                holder.thirdImgLayout.setVisibility(View.VISIBLE);
                // Three or more pictures use thirds of the width. Example: 972 / 3 = 324, so the
                // height is 648, the first image is a 648 square, and the second and third images
                // are 324 squares in the right column. Integer division can leave the row a pixel
                // or two short.
                int itemImgMiniSize = itemResImgWidth / 3;
                // 高度是正方形高度的2/3，±1像素差误差
                int itemImgHeight = itemImgMiniSize * 2;
                setImageSize(holder.imgLayout, itemResImgWidth, itemImgHeight);
                setImageSize(holder.firstImg, itemImgHeight, itemImgHeight);
                setImageSize(holder.rightImgLayout, itemImgMiniSize, itemResImgWidth);
                setImageSize(holder.secondImg, itemImgMiniSize, itemImgMiniSize);
                setImageSize(holder.thirdImgLayout, itemImgMiniSize, itemImgMiniSize);
                setImageSize(holder.thirdImg, itemImgMiniSize, itemImgMiniSize);
                com.bumptech.glide.Glide.with(activity)
                        .load(bean.getMessagePicList()[0])
                        .placeholder(R.drawable.default_img)
                        .dontAnimate()
                        .override(itemImgHeight)
                        .into(holder.firstImg);
                com.bumptech.glide.Glide.with(activity)
                        .load(bean.getMessagePicList()[1])
                        .placeholder(R.drawable.default_img)
                        .dontAnimate()
                        .override(itemImgMiniSize)
                        .into(holder.secondImg);
                // Only the first three pictures are loaded, and the listener on the third decides
                // whether to show the count of extra pictures.
                com.bumptech.glide.Glide.with(activity)
                        .load(bean.getMessagePicList()[2])
                        .placeholder(R.drawable.default_img)
                        .dontAnimate()
                        .override(itemImgMiniSize)
                        .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // If the third picture fails to load, the extra-count label is
                                // hidden.
                                holder.imgTipText.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // The label appears only after the third picture is ready.
                                // Example: five pictures give "+2".
                                if (bean.getMessagePicList().length > 3) {
                                    holder.imgTipText.setVisibility(View.VISIBLE);
                                    holder.imgTipText.setText("+" + (bean.getMessagePicList().length - 3));
                                } else {
                                    holder.imgTipText.setVisibility(View.GONE);
                                }
                                // Returning false lets Glide go on to put the drawable into the
                                // target itself.
                                return false;
                            }
                        })
                        .into(holder.thirdImg);
            } else {
                holder.imgLayout.setVisibility(View.GONE);
            }
        } else {
            holder.imgLayout.setVisibility(View.GONE);
        }
    }

    // 绑定标题
    private void bindTitle(ActSunViewHolder holder, BBSBean bean) {
        // When the title is empty, the post body is used as the title text.
        String title = TextUtils.isEmpty(bean.getMessageTitle()) ? bean.getMessageInfo() : bean.getMessageTitle();
        holder.titleText.setText(title);
        // This call must come after setText, because setAtAndTopicText reads the text back from
        // the view to build its spans.
        setAtAndTopicText(bean.getAtList(), bean.getTopicList(), holder.titleText);
    }

    /**
     * The avatar and the name both open the poster's profile page.
     */
    private void onHeadClick(BBSBean bean, View view) {
        openPersonalHomepage(bean.getUserId());
    }

    /**
     * A tap on the whole card opens the post detail page.
     */
    private void onItemClick(BBSBean bean, View view) {
        openPostInfo(bean);
    }

    private void onFollowClick(BBSBean bean, View view) {
        followUser(bean);
    }

    private void onLikeClick(BBSBean bean, ActSunViewHolder holder, View view) {
        toggleLike(bean, holder.likesText);
    }

    private void onNameClick(BBSBean bean, View view) {
        openPersonalHomepage(bean.getUserId());
    }

    // 设置标题中的@和话题
    private void setAtAndTopicText(List<BBSBean.At> users, List<BBSBean.TopicInfo> topicList,
                                   TextView tvTestAt) {
        // 获取titleText
        StringBuilder textContentSb = new StringBuilder(tvTestAt.getText().toString());
        // The current text is rebuilt as a spannable from the @-user and topic lists, using the
        // parsed link colour. Each span reports either an At or a TopicInfo item to the listener.
        // If anything throws, the trace is printed and the plain text stays in place.
        try {
            tvTestAt.setText(MentionSpanHelper.buildSpannable(Color.parseColor("#ff4a90e2"),
                    textContentSb.toString(), true, new MentionSpanHelper.MentionClickListener<Object>() {
                        @Override
                        public void onMentionClick(Object bean) {
                            if (bean == null) {
                                return;
                            }
                            // An @-mention opens that user's profile, keyed by the mentioned
                            // user's id.
                            if (bean instanceof BBSBean.At) {
                                Bundle bundle = new Bundle();
                                bundle.putString("userId", ((BBSBean.At) bean).getAtUserId());
                                activity.launchActivity(PersonalHomepageActivity.class, bundle);
                            } else if (bean instanceof BBSBean.TopicInfo) {
                                Bundle bundle = new Bundle();
                                // The topic id is passed in string form through concatenation.
                                String topicId = bean != null ? "" + ((BBSBean.TopicInfo) bean).getTopicId() : "";
                                bundle.putString("topicId", topicId);
                                activity.launchActivity(TopicActivity.class, bundle);
                            }
                        }
                    }, users, topicList));
            // Without this movement method, the clickable spans would not receive taps.
            tvTestAt.setMovementMethod(ClickableLinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 关注用户
    private void followUser(@NotNull final BBSBean bean) {
        // The follow request is asynchronous. Both outcomes are moved onto the UI thread before
        // any toast or bean update happens.
        ForumApi.followUser(bean.getUserId(), new ResultCallback() {
            @Override
            public void onFailure(Object failObj) {
                // The base failure handling runs first, and then the network-error toast is shown.
                super.onFailure(failObj);
                activity.runOnUiThread(() -> showNetworkError());
            }

            @Override
            public void onSuccess(final Object successObj) {
                activity.runOnUiThread(() -> handleFollowResponse(successObj, bean));
            }
        });
    }

    private void showNetworkError() {
        ToastUtils.showText(activity, activity.getString(R.string.network_error));
    }

    /**
     * Only an HttpResult is handled. On code 200, the "status" field of the JSON string in "data"
     * becomes the new isFollow value and is saved through BbsConstants under the user's id. Any
     * other code shows the server's "message" text. Views are not touched here, so the new state
     * appears the next time the row is bound.
     */
    private void handleFollowResponse(Object successObj, BBSBean bean) {
        if (successObj instanceof HttpResult) {
            HttpResult httpResult = (HttpResult) successObj;
            if (httpResult.getCode() == 200) {
                String data = httpResult.optString("data");
                if (!TextUtils.isEmpty(data)) {
                    // A missing "status" defaults to 3, which bindFollowButton treats as not
                    // followed. Example: data {"status":1} sets isFollow to 1 and shows the
                    // followed text on the next bind.
                    bean.setIsFollow((Integer) JsonUtils.getValue(com.alibaba.fastjson.JSON.parseObject(data), "status", 3));
                    BbsConstants.saveFollowState(
                            bean.getUserId(), bean.getIsFollow());
                }
            } else {
                ToastUtils.showText(activity, httpResult.optString("message"));
            }
        }
    }

    // 切换点赞状态
    private void toggleLike(final BBSBean bean, final View view) {
        // The current isLike value is sent so the server either adds or cancels the like. No
        // failure handler is overridden here.
        ForumApi.addOrCancelLike(String.valueOf(bean.getMessageId()), bean.isLike(), new ResultCallback() {
            @Override
            public void onSuccess(final Object successObj) {
                activity.runOnUiThread(() -> handleLikeResponse(successObj, bean, view));
            }
        });
    }

    /**
     * The bean changes only after the server has confirmed with code 200.
     */
    private void handleLikeResponse(Object successObj, BBSBean bean, View view) {
        if (successObj instanceof HttpResult) {
            HttpResult httpResult = (HttpResult) successObj;
            if (httpResult.getCode() == 200) {
                // The string count is parsed as a decimal integer. Example: "12" becomes "13" when
                // the post was not liked, and "11" when it was.
                int tempNumOfLike = Integer.valueOf(bean.getLikesNumStr());
                if (!bean.isLike()) {
                    bean.setLikesNumStr(String.valueOf(tempNumOfLike + 1));
                    bean.setLike(true);
                } else {
                    tempNumOfLike--;
                    bean.setLikesNumStr(String.valueOf(tempNumOfLike));
                    bean.setLike(false);
                }
                // 做动画
                if (bean.isLike()) {
                    AnimationUtils2.playLikeAnimation(activity, view);
                }
                // The updated bean is posted on the default EventBus with type "islike" so that
                // subscribers can sync their own copy.
                BBSMessageEvent event = new BBSMessageEvent();
                event.setBbsBean(bean);
                event.setType("islike");
                org.greenrobot.eventbus.EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Opens the profile screen with the given id under the "userId" key.
     */
    private void openPersonalHomepage(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        activity.launchActivity(PersonalHomepageActivity.class, bundle);
    }

    private void openPostInfo(BBSBean actBean) {
        // BundleUtils builds the post bundle, and then the post view URL from EnvironmentConfig
        // and the message id are added.
        Bundle bundle = BundleUtils.createPostBundle(activity, actBean);
        bundle.putString("openUrl", EnvironmentConfig.clubPostViewUrl);
        bundle.putString("message_id", String.valueOf(actBean.getMessageId()));
        activity.launchActivity(PostInfoActivity.class, bundle);
    }

    /**
     * Looks up every row view once, when the row is inflated, so that binding can reuse the
     * references.
     */
    class ActSunViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layoutCard;
        private CustomHeadView headView;
        private TextView nameText;
        private AppCompatImageView devIcon;
        private TextView timeText;
        private TextView followText;
        private TextView titleText;
        private TextView addressText;
        private TextView commentText;
        private TextView likesText;
        private RCRelativeLayout imgLayout;
        private ImageView firstImg;
        private AppCompatImageView videoPlayIcon;
        private LinearLayout rightImgLayout;
        private ImageView secondImg;
        private FrameLayout thirdImgLayout;
        private ImageView thirdImg;
        private TextView imgTipText;

        ActSunViewHolder(View view) {
            super(view);
            layoutCard = view.findViewById(R.id.layout_item_sun_card);
            headView = view.findViewById(R.id.chv_item_sun_avatar);
            nameText = view.findViewById(R.id.tv_item_sun_name);
            devIcon = view.findViewById(R.id.iv_item_sun_dev1);
            timeText = view.findViewById(R.id.tv_item_sun_time);
            followText = view.findViewById(R.id.tv_item_sun_follow);
            titleText = view.findViewById(R.id.tv_item_sun_title);
            addressText = view.findViewById(R.id.tv_item_sun_address);
            commentText = view.findViewById(R.id.tv_item_sun_comment);
            likesText = view.findViewById(R.id.tv_item_act_likes);
            imgLayout = view.findViewById(R.id.layout_item_sun_img);
            firstImg = view.findViewById(R.id.iv_item_sun_img_first);
            videoPlayIcon = view.findViewById(R.id.iv_item_sun_video_play);
            rightImgLayout = view.findViewById(R.id.layout_item_sun_img_right);
            secondImg = view.findViewById(R.id.iv_item_sun_img_second);
            thirdImgLayout = view.findViewById(R.id.layout_item_sun_img_third);
            thirdImg = view.findViewById(R.id.iv_item_sun_img_third);
            imgTipText = view.findViewById(R.id.tv_item_sun_img_tip);

        }
    }

    /**
     * Row width in pixels. It stays 0 until setItemWidth supplies a value, and bindImages sizes
     * all thumbnails from it.
     */
    private int itemWidth;

    @Override
    protected void bindItem(ActSunViewHolder holder, BBSBean bbsBean, int position) {
        bindAvatar(holder, bbsBean);
        bindUserName(holder, bbsBean);
        bindVehicleIcon(holder, bbsBean);
        bindPublishTime(holder, bbsBean);
        bindFollowButton(holder, bbsBean);
        bindTitle(holder, bbsBean);
        bindImages(holder, bbsBean);
        bindAddress(holder, bbsBean);
        bindLikes(holder, bbsBean);
        bindReadCount(holder, bbsBean);
        bindItemClick(holder, bbsBean);


    }

    @Override
    public ActSunViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflating against the parent without attaching gives itemView RecyclerView layout
        // params, which bindImages casts to read the margins.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_bbs_act_sun, parent, false);
        return new ActSunAdapter.ActSunViewHolder(view);
    }

    /**
     * A zero width is stored without a refresh. A nonzero width rebinds every row so the images
     * get sized.
     */
    public void setItemWidth(int w) {
        itemWidth = w;
        if (itemWidth != 0)
            notifyDataSetChanged();
    }

    /**
     * One view-type value for each image-count category.
     */
    private static final int VIEW_TYPE_TEXT = 19;
    private static final int VIEW_TYPE_SINGLE = 20;
    private static final int VIEW_TYPE_DOUBLE = 21;
    private static final int VIEW_TYPE_MULTI = 22;

    @Override
    public int getItemViewType(int position) {
        // A null picture list gives the text type. Otherwise a count of 1 or 2 picks its own type,
        // and every other count, including 0, falls to the multi type.
        if (items.get(position).getMessagePicList() == null || items.get(position).getMessagePicList().length < 0) {
            return VIEW_TYPE_TEXT;
        }
        int imgCount = items.get(position).getMessagePicList().length;
        switch (imgCount) {
            case 1:
                return VIEW_TYPE_SINGLE;
            case 2:
                return VIEW_TYPE_DOUBLE;
            default:
                return VIEW_TYPE_MULTI;
        }
    }

    private int picCount;

    /**
     * Layout params are cast according to the parent type, and a view whose parent is neither a
     * LinearLayout nor a FrameLayout is left unchanged. The existing params object is changed and
     * then set again so the view is laid out anew.
     */
    private void setImageSize(View view, int w, int h) {
        if (view.getParent() instanceof LinearLayout) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.width = w;
            params.height = h;
            view.setLayoutParams(params);
        } else if (view.getParent() instanceof FrameLayout) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.width = w;
            params.height = h;
            view.setLayoutParams(params);
        }
    }

    // 绑定地址
    private void bindAddress(ActSunViewHolder holder, BBSBean bean) {
        // The address is shown only when the publish place is not empty, and it is hidden
        // otherwise so recycled rows do not keep an old address.
        if (StringUtils.isNotEmpty(bean.getPublishPlace())) {
            holder.addressText.setVisibility(View.VISIBLE);
            holder.addressText.setText(bean.getPublishPlace());
        } else {
            holder.addressText.setVisibility(View.GONE);
        }
    }

    // 绑定阅读数
    private void bindReadCount(ActSunViewHolder holder, BBSBean bean) {
        showReadIcon = true;
        if (showReadIcon) {
            holder.commentText.setText(BbsConstants.formatCount(bean.getReadNumStr()));
            Drawable readIcon = activity.getResources().getDrawable(R.drawable.read_icon);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // here to the icon's minimum size.
            readIcon.setBounds(0, 0, readIcon.getMinimumWidth(), readIcon.getMinimumHeight());
            holder.commentText.setCompoundDrawables(readIcon, null, null, null);
        } else {
            holder.commentText.setText(BbsConstants.formatCount(bean.getReadNumStr()));
            Drawable commentIcon = activity.getResources().getDrawable(R.drawable.ic_comment);
            commentIcon.setBounds(0, 0, commentIcon.getMinimumWidth(), commentIcon.getMinimumHeight());
            holder.commentText.setCompoundDrawables(commentIcon, null, null, null);
        }
    }

    // 绑定头像
    private void bindAvatar(ActSunViewHolder holder, BBSBean userInfo) {
        // When member info is present, the avatar tag combines the member type and level. Without
        // it, the tag is 0. The user level is passed in both cases.
        if (userInfo.getMemberInfo() != null) {
            holder.headView.setHeadWithTag(activity, userInfo.getUserHeadImg(),
                    holder.headView.combineTypeLevel(userInfo.getMemberInfo().getMemberType(),
                            userInfo.getMemberInfo().getLevel()), userInfo.getUserLevel());
        } else {
            holder.headView.setHeadWithTag(activity, userInfo.getUserHeadImg(), 0, userInfo.getUserLevel());
        }
        holder.headView.setOnClickListener(view -> onHeadClick(userInfo, view));
    }

    // 绑定点击
    private void bindItemClick(ActSunViewHolder holder, BBSBean bbsBean) {
        // The whole card opens the post detail. The avatar, name, follow and like views keep their
        // own handlers.
        holder.itemView.setOnClickListener(view -> onItemClick(bbsBean, view));
    }
}
