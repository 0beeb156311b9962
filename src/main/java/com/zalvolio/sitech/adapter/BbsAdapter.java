/*
 * Binds forum posts from a list into RecyclerView rows for UltimateRecyclerView, and adds a
 * load-more footer after the posts. onBindViewHolder fills each row from its BBSBean. It lays
 * pictures out in a one-, two- or three-image grid sized from picWidth, or in a thumbnail strip in
 * topic and recommend modes. It also wires the like, follow, delete, avatar and item taps. Those
 * taps call ForumApi with a ResultCallback, and the results are handled on the UI thread. There
 * the bean is changed in place and a BBSMessageEvent is posted on EventBus. The constructor keeps
 * the caller's list reference, so a successful delete removes the post from the caller's list too.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.common.view.ToastUtils;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.fragment.BbsListFragment;
import com.zalvolio.sitech.model.bean.BBSBean;
import com.zalvolio.sitech.model.bean.GetTopicInfo;
import com.zalvolio.sitech.module.MessageEvent.BBSMessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.bbs.PersonalHomepageActivity;
import com.zalvolio.sitech.module.bbs.TopicActivity;
import com.zalvolio.sitech.util.AnimationUtils2;
import com.zalvolio.sitech.util.BbsConstants;
import com.zalvolio.sitech.util.BundleUtils;
import com.zalvolio.sitech.util.JsonUtils;
import com.zalvolio.sitech.view.ClickableLinkMovementMethod;
import com.zalvolio.sitech.view.CustomHeadView;

import app.api.ForumApi;
import app.http.HttpResult;
import app.session.UserInfoStore;
import analytics.events.TraceReporter;
import span.MentionSpanHelper;
import common.PicUtils;
import common.ResultCallback;
import common.StringUtils;
import com.bumptech.glide.request.target.Target;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The context must be an Activity that is also a BaseActivity, because loading, navigation and the
 * result handlers cast activity to BaseActivity.
 */
public class BbsAdapter
		extends UltimateViewAdapter<BbsAdapter.BbsViewHolder> {
	private Activity activity;
	/**
	 * Held by reference, not copied, so removals done here show up in the caller's list and the
	 * caller's changes show up here.
	 */
	private List<BBSBean> dataList;
	/**
	 * Only the value "follow" is checked, and in that mode the follow button is hidden on every
	 * row.
	 */
	private String type;
	private RequestOptions requestOptions = RequestOptions.circleCropTransform();
	private boolean showDelete = false;  // 是否显示删除按钮
	private boolean showReadNum = true; // 是否显示阅读数
	/**
	 * Width in pixels that the image grid is sized from; 0 means it has not been set yet.
	 */
	private int picWidth = 0;
	/**
	 * Compared with BbsConstants.SHOW_TYPE_TOPIC and SHOW_TYPE_RECOMMEND; only the int constructor
	 * sets it, and the others leave it at 0.
	 */
	private int showType;
	/**
	 * Header data for the first row in topic mode; when it is null, the header name and join count
	 * are shown blank.
	 */
	private GetTopicInfo.Data topicInfo;
	
	/**
	 * Every constructor casts the context to Activity and turns on stable ids, which depend on
	 * getItemId returning message ids.
	 */
	public BbsAdapter(Context context, String type, List<BBSBean> listData) {
		activity = (Activity) context;
		dataList = listData;
		this.type = type;
		setHasStableIds(true);
	}
	
	/**
	 * The only constructor that sets showType, which drives the topic header and the thumbnail
	 * layout.
	 */
	public BbsAdapter(Context context, String type, List<BBSBean> listData, int showtype) {
		activity = (Activity) context;
		dataList = listData;
		this.type = type;
		this.showType = showtype;
		setHasStableIds(true);
	}
	
	public BbsAdapter(Context context, String type, List<BBSBean> listData, boolean isShowDelete) {
		activity = (Activity) context;
		dataList = listData;
		this.type = type;
		setHasStableIds(true);
		showDelete = isShowDelete;
	}
	
	/**
	 * Read-count display flag plus delete flag; the other constructors leave showReadNum at its
	 * default of true.
	 */
	public BbsAdapter(Context context, String type, List<BBSBean> listData, boolean isShowDelete, boolean isShowReadNum) {
		activity = (Activity) context;
		dataList = listData;
		this.type = type;
		setHasStableIds(true);
		showDelete = isShowDelete;
		showReadNum = isShowReadNum;
	}

	/**
	 * Receives taps on a row's root and content with the position bound at that time; while it is
	 * null, those taps do nothing.
	 */
	private OnItemClickListener listener = null;
	
	public interface OnItemClickListener {
		public void onItemClick(View v, int position);
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	/**
	 * A post's id is its own message id, so rows keep their ids when a post is removed. The
	 * load-more footer has an id of its own, beyond any int message id.
	 */
	@Override
	public long getItemId(int position) {
		// For example, with 3 posts, positions 0 to 2 return their message ids and position 3
		// returns Long.MAX_VALUE.
		return position < getAdapterItemCount() ? dataList.get(position).getMessageId() : Long.MAX_VALUE;
	}

	@Override
	public BbsViewHolder onCreateViewHolder(final ViewGroup parent) {
		View root_view;
		// Inflated with attachToRoot false, so the RecyclerView attaches the row itself and the
		// parent's layout params are applied.
		root_view = LayoutInflater.from(activity).inflate(R.layout.item_bbs, parent, false);
		// BbsItemViewHolder is a subclass built with this adapter as its outer instance.
		return new BbsItemViewHolder(this, root_view);
	}

	@Override
	public BbsViewHolder newFooterHolder(View view) {
		// The passed view is ignored and the footer wraps getCustomLoadMoreView(); holder fields
		// whose ids are not in that view stay null.
		return new BbsViewHolder(getCustomLoadMoreView());
	}
	
	@Override
	public BbsViewHolder newHeaderHolder(final View view) {
		return null;
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(final ViewGroup parent) {
		return null;
	}

	/**
	 * Hook for rows of view type 2, which onBindViewHolder sends here instead of binding a post.
	 */
	protected void bindSpecialHolder(RecyclerView.ViewHolder holder, final int p) {
	
	}
	
	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder,
							  int position) {
	}

	@Override
	public int getAdapterItemCount() {
		// A null list counts as zero posts.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public long generateHeaderId(final int position) {
		return 0;
	}
	
	/**
	 * Rebinds every row only for a nonzero width, because the grid sizes are derived from it; a
	 * width of 0 is stored but triggers no rebind.
	 */
	public void setPicWidth(int width) {
		picWidth = width;
		if(picWidth != 0) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Rebinds every row so the topic header on row 0 picks up the new name and join count.
	 */
	public void setTopicInfo(GetTopicInfo.Data topicInfo) {
		this.topicInfo = topicInfo;
		notifyDataSetChanged();
	}

	@Override
	public void onBindViewHolder(final BbsViewHolder holder, final int position) {
		// Rows of view type 2 skip post binding entirely.
		if(holder.getItemViewType() == 2) {
			bindSpecialHolder(holder, position);
			return;
		}

		if(dataList != null && position != 0 && position == dataList.size() - 1) {
			holder.bottomSubview.setVisibility(View.GONE);
		} else {
			holder.bottomSubview.setVisibility(View.GONE);
		}

		// The position indexes dataList directly, so posts start at position 0 with no header
		// offset.
		final BBSBean bbsBean = dataList.get(position);

		holder.itemView.setTag(position);
		holder.username.setText(bbsBean.getUserNickName());
		if (bbsBean.isVehicleOwner()) {
			holder.devIcon.setVisibility(View.VISIBLE);
		} else {
			holder.devIcon.setVisibility(View.GONE);
		}

		// When formatTime yields "*", the publishTimeStr string from the bean is shown instead.
		String time = BbsConstants.formatTime(bbsBean.getPublishTime());
		holder.date.setText("*".equals(time) ? bbsBean.getPublishTimeStr() : time);

		// The title is shown when it is present and the body otherwise; if both are empty, the
		// content view is hidden.
		String msgstr = TextUtils.isEmpty(bbsBean.getMessageTitle()) ? bbsBean.getMessageInfo() : bbsBean.getMessageTitle();
		if(TextUtils.isEmpty(msgstr)) {
			holder.content.setVisibility(View.GONE);
		} else {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(msgstr);
			// Must run after setText, because highlightAtAndTopics reads the text back from the
			// view.
			highlightAtAndTopics(bbsBean.getAtList(), bbsBean.getTopicList(), holder.content);
		}
		showReadNum = true;
		holder.commentNum.setText(BbsConstants.formatCount(bbsBean.getReadNumStr()));
		// setBounds is required here: setCompoundDrawables, unlike the WithIntrinsicBounds
		// variant, draws the drawable with the bounds it already has.
		Drawable draw = activity.getResources().getDrawable(R.drawable.read_icon);
		draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
		holder.commentNum.setCompoundDrawables(draw, null, null, null);
		holder.likeNum.setText(BbsConstants.formatCount(bbsBean.getLikesNumStr()));
		// The selected state mirrors whether the current user has liked the post.
		holder.likeNum.setSelected(bbsBean.isLike());
		// Listeners are set again on every bind so that they capture this row's current bean, not
		// one from a recycled row.
		holder.likeNum.setOnClickListener((v) -> onLikeClick(bbsBean, holder, v));

		if(bbsBean.getMemberInfo()!=null){
            // With member info, the head badge combines member type and level; without it, 0 is
            // passed in that place.
            holder.headIcon.setHeadWithTag(activity, bbsBean.getUserHeadImg(), holder.headIcon.combineTypeLevel(bbsBean.getMemberInfo().getMemberType(), bbsBean.getMemberInfo().getLevel()), bbsBean.getUserLevel());
        }else{
            holder.headIcon.setHeadWithTag(activity, bbsBean.getUserHeadImg(), 0, bbsBean.getUserLevel());
        }
		holder.headIcon.setOnClickListener((v) -> openUserHomepage(bbsBean, v));

		//是否显示删除
		if(showDelete) {
			holder.deleteIcon.setVisibility(View.VISIBLE);
		} else {
			holder.deleteIcon.setVisibility(View.GONE);
		}
		// Set even when the icon is hidden; the listener captures the position bound now.
		holder.deleteIcon.setOnClickListener((v) -> showDeleteDialog(position, v));

		// 是否显示关注按钮
		if(("follow".equals(type)) || StringUtils.isEmpty(UserInfoStore.getInstance().getUser().getUserId()) || UserInfoStore.getInstance().getUser().getUserId().equals(bbsBean.getUserId())) {
			holder.followStatus.setVisibility(View.GONE);
		} else {
			holder.followStatus.setVisibility(View.VISIBLE);
			holder.followStatus.setCompoundDrawablePadding(3);
			// An isFollow of 2 shows the mutual label and 1 shows the followed label; both are
			// selected and not clickable, and their click listener is cleared. Any other value
			// shows a clickable follow button.
			if(bbsBean.getIsFollow() == 2) {
				holder.followStatus.setSelected(true);
				holder.followStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_check_etch, 0, 0, 0);
				holder.followStatus.setOnClickListener(null);
				holder.followStatus.setText(R.string.follow_each);
				holder.followStatus.setClickable(false);
			} else if(bbsBean.getIsFollow() == 1) {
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
				holder.followStatus.setOnClickListener((v) -> onFollowClick(bbsBean, v));
			}
		}
		if (bbsBean.getMessagePicList() != null && bbsBean.getMessagePicList().length > 0){
			if(picWidth == 0) {
				// With no width yet the grid takes up space but stays invisible; the mode branch
				// further down may change this.
				holder.imgFrame.setVisibility(View.INVISIBLE);
			} else {
				holder.imgFrame.setVisibility(View.VISIBLE);
			}
			// The grid's edge length is the row width minus paddingLeft taken twice. For example,
			// picWidth 1080 with padding 30 gives 1020.
			int length = (picWidth - holder.contentRoot.getPaddingLeft() * 2);

			// Resets the optional parts first, so a recycled row that showed more images does not
			// keep them.
			holder.img1Play.setVisibility(View.GONE);
			holder.imgRightFrame.setVisibility(View.GONE);
			holder.img3Frame.setVisibility(View.GONE);
			// One picture is drawn as a square of side length, with a play overlay when PicUtils
			// reports a GIF.
			if(bbsBean.getMessagePicList().length == 1) {
				if(PicUtils.isGif(bbsBean.getMessagePicList()[0])){
					holder.img1Play.setVisibility(View.VISIBLE);
				}
				setViewSize(holder.img1, length , length);
				setViewSize(holder.imgFrame, length , length);
				com.bumptech.glide.Glide.with(activity).load(bbsBean.getMessagePicList()[0])
						.placeholder(R.drawable.default_img)
						.dontAnimate()
						.override(length, length)
						.into(holder.img1);
			} else if(bbsBean.getMessagePicList().length == 2) {
				// Two pictures sit side by side. For example, length 1020 gives a 1020×510 frame
				// with two 510×510 cells; override with a single argument loads square sizes.
				holder.imgRightFrame.setVisibility(View.VISIBLE);
				setViewSize(holder.imgFrame, length , length / 2);
				setViewSize(holder.img1, length / 2 , length / 2);
				setViewSize(holder.imgRightFrame, length / 2 , length / 2);
				setViewSize(holder.img2, length / 2 , length / 2);
				com.bumptech.glide.Glide.with(activity).load(bbsBean.getMessagePicList()[0])
						.placeholder(R.drawable.default_img)
						.dontAnimate()
						.override(length / 2)
						.into(holder.img1);
				com.bumptech.glide.Glide.with(activity).load(bbsBean.getMessagePicList()[1])
						.placeholder(R.drawable.default_img)
						.dontAnimate()
						.override(length / 2)
						.into(holder.img2);
			} else if(bbsBean.getMessagePicList().length >= 3) {
				// Three or more pictures: length 1020 gives a 1020×680 frame, a 680×680 left image
				// and a 340-wide right column of two 340×340 cells. Integer division means length
				// 1000 gives 333×2 = 666 and 333.
				holder.imgRightFrame.setVisibility(View.VISIBLE);
				holder.img3Frame.setVisibility(View.VISIBLE);
				// 左侧大图占三分之二宽度，右侧上下两张小图
				setViewSize(holder.imgFrame, length , length / 3 * 2);
				setViewSize(holder.img1, length / 3 * 2 , length / 3 * 2);
				setViewSize(holder.imgRightFrame, length / 3 , length / 3 * 2);
				setViewSize(holder.img2, length / 3 , length / 3);
				setViewSize(holder.img3Frame, length / 3 , length / 3);
				setViewSize(holder.img3, length / 3 , length / 3);
				com.bumptech.glide.Glide.with(activity).load(bbsBean.getMessagePicList()[0])
						.placeholder(R.drawable.default_img)
						.dontAnimate()
						.override(length / 3 * 2)
						.into(holder.img1);
				com.bumptech.glide.Glide.with(activity).load(bbsBean.getMessagePicList()[1])
						.placeholder(R.drawable.default_img)
						.dontAnimate()
						.override(length / 3)
						.into(holder.img2);
				com.bumptech.glide.Glide.with(activity).load(bbsBean.getMessagePicList()[2])
						.placeholder(R.drawable.default_img)
						.dontAnimate()
						.override(length / 3)
						.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
									  @Override
									  public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> glideTarget, boolean b) {
										  holder.imgTip.setVisibility(View.GONE);
										  return false;
									  }

									  @Override
									  public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> glideTarget, DataSource dataSource, boolean b) {
										  if(bbsBean.getMessagePicList().length > 3) {
											  holder.imgTip.setVisibility(View.VISIBLE);
	                                            holder.imgTip.setText("+" + (bbsBean.getMessagePicList().length - 3));
	                                        } else {
	                                            holder.imgTip.setVisibility(View.GONE);
	                                        }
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
		if(StringUtils.isEmpty(bbsBean.getPublishPlace())) {
			holder.locationLayout.setVisibility(View.GONE);
		} else {
			holder.locationLayout.setVisibility(View.VISIBLE);
			holder.location.setText(bbsBean.getPublishPlace());
		}
		// The topic header appears only on row 0, and only in topic mode.
		if(BbsConstants.SHOW_TYPE_TOPIC == showType && position == 0) {
			holder.topTopicView.setVisibility(View.VISIBLE);
			holder.topicName.setText(topicInfo == null ? "" : ("#" + topicInfo.getTopicName() + "#"));
			holder.joinNum.setText(topicInfo != null ? (topicInfo.getJoinNumStr() + "人参与") : "");
		} else {
			holder.topTopicView.setVisibility(View.GONE);
		}

		// Topic and recommend modes replace the big grid with a thumbnail strip, whatever the grid
		// code above did.
		if(BbsConstants.SHOW_TYPE_TOPIC == showType || BbsConstants.SHOW_TYPE_RECOMMEND == showType) {
			holder.topicImgView.setVisibility(View.VISIBLE);
			holder.imgFrame.setVisibility(View.GONE);
			// Clears every slot and overlay first, then shows only those needed for this post's
			// picture count, so recycled rows don't keep old thumbnails.
			hideImageViews(holder);
			if (bbsBean.getMessagePicList() != null && bbsBean.getMessagePicList().length > 0) {
				// viewImg1 and viewImg2 are shown for one and two pictures respectively; with
				// three or more, only the first three pictures are loaded.
				if (bbsBean.getMessagePicList().length == 1) {
					if(PicUtils.isGif(bbsBean.getMessagePicList()[0])){
						holder.playIcon.setVisibility(View.VISIBLE);
					}
					loadThumbnail(bbsBean.getMessagePicList()[0], holder.rlImg1, holder.topicImg1);
					holder.viewImg1.setVisibility(View.VISIBLE);
				} else if (bbsBean.getMessagePicList().length == 2) {
					loadThumbnail(bbsBean.getMessagePicList()[0], holder.rlImg1, holder.topicImg1);
					loadThumbnail(bbsBean.getMessagePicList()[1], holder.rlImg2, holder.topicImg2);
					holder.viewImg2.setVisibility(View.VISIBLE);
				} else {
                    loadThumbnail(bbsBean.getMessagePicList()[0], holder.rlImg1, holder.topicImg1);
                    loadThumbnail(bbsBean.getMessagePicList()[1], holder.rlImg2, holder.topicImg2);
                    loadThumbnail(bbsBean.getMessagePicList()[2], holder.rlImg3, holder.topicImg3);
                }
			} else {
				hideImageViews(holder);
			}
		} else {
			// Outside those modes, the strip is hidden and the grid is made visible whenever the
			// post has pictures.
			holder.topicImgView.setVisibility(View.GONE);

			if (bbsBean.getMessagePicList() != null && bbsBean.getMessagePicList().length > 0){
				holder.imgFrame.setVisibility(View.VISIBLE);
			}
		}

		// Root and content taps both report the position bound at this time to the listener.
		holder.rootLayout.setOnClickListener((v) -> onRootClick(position, v));
		holder.content.setOnClickListener((v) -> onContentClick(position, v));
		/* 点击话题外部空白区域，无效果 */
		holder.topTopicView.setOnClickListener((v) -> {
		});
	}

	// 点击点赞
	private void onLikeClick(BBSBean bbsBean, BbsViewHolder holder, View v) {
		// Passes likeNum, not the tapped view, so the success handler animates the like counter.
		toggleLike(bbsBean, holder.likeNum);
	}

	// 打开用户主页
	private void openUserHomepage(BBSBean bbsBean, View v) {
		// Opens the author's homepage with the author's id under "userId".
		Bundle bundle = new Bundle();
		bundle.putString("userId", bbsBean.getUserId());
		((BaseActivity)activity).launchActivity(PersonalHomepageActivity.class, bundle);
	}

	/**
	 * The dialog is shown before its text and buttons are set. OK deletes whichever post sits at
	 * the captured position in dataList when it is pressed.
	 */
	private void showDeleteDialog(final int position, View v) {
		//弹出删除提示界面
		CommonDialog dialog = new CommonDialog(activity);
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
				deletePost(dataList.get(position), position);
				dialog.dismissIfShowing();
			}
		});
	}

	private void onFollowClick(BBSBean bbsBean, View v) {
		followUser(bbsBean);
	}

	private void onRootClick(int position, final View v) {
		if(listener != null) listener.onItemClick(v, position);
	}

	private void onContentClick(int position, View v) {
		if(listener != null) listener.onItemClick(v, position);
	}

	/**
	 * Re-reads the view's text and wraps the mentions and topics from atList and topics in
	 * clickable spans colored #ff4a90e2. It then sets ClickableLinkMovementMethod so the spans
	 * receive taps. If an exception is thrown, it is printed and the text set earlier stays.
	 */
	private void highlightAtAndTopics(List<BBSBean.At> atList, List<BBSBean.TopicInfo> topics, TextView textView) {
		StringBuilder builder = new StringBuilder(textView.getText().toString());
		try {
			textView.setText(MentionSpanHelper.highlight(Color.parseColor("#ff4a90e2"), builder.toString(), true, new MentionSpanHelper.MentionClickListener<Object>() {
				@Override
				public void onMentionClick(Object t) {
					// In topic mode every span tap is ignored.
					if(BbsConstants.SHOW_TYPE_TOPIC == showType) {
						return;
					}
					if(t == null) {
						return;
					}
					// An At opens that user's homepage and a TopicInfo opens TopicActivity with
					// its id as a string; other types do nothing.
					if (t instanceof BBSBean.At) {
						Bundle bundle = new Bundle();
						bundle.putString("userId", ((BBSBean.At)t).getAtUserId());
						((BaseActivity) activity).launchActivity(PersonalHomepageActivity.class, bundle);
					} else if (t instanceof BBSBean.TopicInfo) {
						Bundle bundle = new Bundle();
						BBSBean.TopicInfo tInfo = (BBSBean.TopicInfo) t;
						bundle.putString("topicId", tInfo != null ? ("" + tInfo.getTopicId()) : "");
						((BaseActivity) activity).launchActivity(TopicActivity.class, bundle);
					}
				}
			}, atList, topics));
			textView.setMovementMethod(ClickableLinkMovementMethod.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadSquareImage(String pic, ImageView imageView, int widthAndHeight) {
		// Passes the same value as both width and height.
		loadImage(pic, imageView, widthAndHeight, widthAndHeight);
	}

	private void loadImage(String pic, ImageView imageView, int width, int height) {
		// GIF URLs load through asGif so they decode as animated images.
		if (isGifUrl(pic)) {
			com.bumptech.glide.Glide.with(activity).asGif().load(pic)
					.placeholder(R.drawable.default_img)
					.dontAnimate()
					.override(width, width)
					.into(imageView);
		} else {
			com.bumptech.glide.Glide.with(activity).load(pic)
					.placeholder(R.drawable.default_img)
					.dontAnimate()
					.override(width, width)
					.into(imageView);
		}
	}

	/**
	 * Casts to the LayoutParams type of a LinearLayout, FrameLayout or RelativeLayout parent.
	 * Under any other parent the size is left unchanged. setLayoutParams then asks for a relayout.
	 */
	private void setViewSize(View view, int width, int height) {
		if(view.getParent() instanceof LinearLayout) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)view.getLayoutParams();
			lp.width = width;
			lp.height = height;
			view.setLayoutParams(lp);
		} else if(view.getParent() instanceof FrameLayout) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)view.getLayoutParams();
			lp.width = width;
			lp.height = height;
			view.setLayoutParams(lp);
		} else if(view.getParent() instanceof RelativeLayout) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)view.getLayoutParams();
			lp.width = width;
			lp.height = height;
			view.setLayoutParams(lp);
		}
	}

	private void setWeight(View view, float weight) {
		// Replaces the view's params with new MATCH_PARENT LinearLayout params, which drops any
		// margins or gravity it had.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.weight = weight;
		view.setLayoutParams(lp);
	}

	private void loadThumbnail(String pic, RelativeLayout relativeLayout, AppCompatImageView imageView) {
		// Shows the slot container before loading; with no override, Glide sizes the request from
		// the view, and centerCrop fills the cell.
		relativeLayout.setVisibility(View.VISIBLE);
		com.bumptech.glide.Glide.with(activity).load(pic)
				.placeholder(R.drawable.default_img)
				.centerCrop()
				.dontAnimate()
				.into(imageView);
	}

	private void hideImageViews(BbsViewHolder holder) {
		holder.rlImg1.setVisibility(View.GONE);
		holder.rlImg2.setVisibility(View.GONE);
		holder.rlImg3.setVisibility(View.GONE);
		holder.viewImg1.setVisibility(View.GONE);
		holder.viewImg2.setVisibility(View.GONE);
		holder.playIcon.setVisibility(View.GONE);
	}

	private boolean isGifUrl(String pic) {
		// Matches only the exact ".gif" or ".GIF" suffix, so a mixed-case suffix or a URL ending
		// in a query string is treated as a still image.
		return pic.endsWith(".gif") || pic.endsWith(".GIF");
	}
	
	/*删除帖子*/
	private void deletePost(final BBSBean bbsBean, final int position) {
		// Shows the loading overlay, sends the message id as a string, and moves result handling
		// onto the UI thread whichever thread the callback arrives on.
		activity.runOnUiThread(()->showLoading());
		ResultCallback callback = new ResultCallback() {

			@Override
			public void onFailure(Object obj) {
				super.onFailure(obj);
				activity.runOnUiThread(()-> showNetworkError());
			}

			@Override
			public void onSuccess(final Object obj) {
				activity.runOnUiThread(()->handleDeleteResult(obj, position, bbsBean));
			}
		};
		ForumApi.deletePost(String.valueOf(bbsBean.getMessageId()), callback);
		
	}

	private void showNetworkError() {
		((BaseActivity)activity).hideLoading();
		ToastUtils.showText(activity, activity.getString(R.string.network_error));
	}

	private void handleDeleteResult(Object obj, int position, BBSBean bbsBean) {
		((BaseActivity)activity).hideLoading();
		// Only an HttpResult with code 200 deletes the post. It removes the post by object, not by
		// index, rebinds every row and posts a "delete_post" event carrying the bean. Other codes
		// show the server's message, and other result types only hide the overlay.
		if(obj instanceof HttpResult) {
			HttpResult result = (HttpResult) obj;
			if(result.getCode() == 200) {
				dataList.remove(bbsBean);
				notifyDataSetChanged();
				BBSMessageEvent messageEvent = new BBSMessageEvent();
				messageEvent.setBbsBean(bbsBean);
				messageEvent.setType("delete_post");
				EventBus.getDefault().post(messageEvent);
			} else {
				ToastUtils.showText(activity, result.optString("message"));
			}
		}
	}

	private void showLoading() {
		((BaseActivity) activity).showLoading();
	}
	
	/*用户关注*/
	private void followUser(final BBSBean bbsBean) {
		// Unlike deletePost, no loading overlay is shown; a failure only shows a network-error
		// toast.
		ResultCallback callback = new ResultCallback() {

			@Override
			public void onFailure(Object obj) {
				super.onFailure(obj);
				activity.runOnUiThread(()-> showNetworkErrorToast());
			}

			@Override
			public void onSuccess(final Object obj) {
				activity.runOnUiThread(()->handleFollowResult(obj, bbsBean));
			}
		};
		ForumApi.followUser(bbsBean.getUserId(), callback);
		
	}

	private void showNetworkErrorToast() {
		ToastUtils.showText(activity, activity.getString(R.string.network_error));
	}

	private void handleFollowResult(Object obj, BBSBean bbsBean) {
		if(obj instanceof HttpResult) {
			HttpResult result = (HttpResult) obj;
			// On code 200, an empty "data" string leaves isFollow unchanged and posts no event,
			// but the follow click is still reported to analytics.
			if(result.getCode() == 200) {
				String data = result.optString("data");
				if(!TextUtils.isEmpty(data)) {
					// Reads "status" from the parsed data, with 3 passed as the third argument to
					// JsonUtils.getValue, and casts it to Integer for isFollow.
					bbsBean.setIsFollow((Integer) JsonUtils.getValue(com.alibaba.fastjson.JSON.parseObject(data), "status", 3));
					BBSMessageEvent messageEvent = new BBSMessageEvent();
					messageEvent.setBbsBean(bbsBean);
					messageEvent.setType("attention");
					EventBus.getDefault().post(messageEvent);
					
				}
				TraceReporter.reportClickWithParam(BbsListFragment.class, "discover_follow friends", "friendId", bbsBean.getUserId());
			} else {
				ToastUtils.showText(activity, result.optString("message"));
			}
		}
	}
	
	/*是否点赞*/
	private void toggleLike(final BBSBean bbsBean, final View likeView) {
		ResultCallback callback = new ResultCallback() {

			@Override
			public void onFailure(Object obj) {
				super.onFailure(obj);
				activity.runOnUiThread(()-> showNetworkErrorToast());
			}

			@Override
			public void onSuccess(final Object obj) {
				activity.runOnUiThread(()-> handleLikeResult(obj, bbsBean, likeView));
			}
		};
		// Sends the current like state with the id, and the bean is flipped only after a 200
		// result.
		ForumApi.addOrCancelLike(String.valueOf(bbsBean.getMessageId()),bbsBean.isLike(), callback);
	}

	private void handleLikeResult(Object obj, BBSBean bbsBean, View likeView) {
		if(obj instanceof HttpResult) {
			HttpResult result = (HttpResult) obj;
			if(result.getCode() == 200) {
				// likesNumStr must parse with Integer.valueOf. For example, "12" becomes "13" on a
				// like and "11" on an unlike.
				int num = Integer.valueOf(bbsBean.getLikesNumStr());
				if(!bbsBean.isLike()) {
					bbsBean.setLikesNumStr("" + (num + 1));
					bbsBean.setLike(true);
				} else {
					bbsBean.setLikesNumStr("" + (--num));
					bbsBean.setLike(false);
				}
				// The animation and the analytics report run only when the post is now liked; the
				// "islike" event is posted both ways.
				if(bbsBean.isLike()) {
					AnimationUtils2.playAnimation(activity, likeView);
				}
				BBSMessageEvent messageEvent = new BBSMessageEvent();
				messageEvent.setBbsBean(bbsBean);
				messageEvent.setType("islike");
				EventBus.getDefault().post(messageEvent);

				if(bbsBean.isLike()) {
					TraceReporter.reportClickWithParam(BbsListFragment.class, "discover_like", "tipId", bbsBean.getMessageId());
				}
			}
		}
	}
	
	private void playLikeAnimation(View target) {
		// Six keyframes spread over 750 ms, one every 150 ms. Scale rises to 1.3 at 300 ms and
		// dips to 0.95 at 600 ms. The view tilts 15° at 150 ms and lifts 8 px at 300 ms.
		ObjectAnimator animator = ObjectAnimator.ofFloat(target, "scaleX", 1, 1, 1.3f, 1, 0.95f, 1);
		ObjectAnimator animatorY = ObjectAnimator.ofFloat(target, "scaleY", 1, 1, 1.3f, 1, 0.95f, 1);
		ObjectAnimator animatorE = ObjectAnimator.ofFloat(target, "translationY", 0, 0, -8, 0, 0, 0);
		ObjectAnimator animatorR = ObjectAnimator.ofFloat(target, "rotation", 0, 15, 0, 0, 0, 0);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setTarget(target);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		animatorSet.playTogether(animator, animatorY, animatorR, animatorE);
		animatorSet.setDuration(750);
		animatorSet.start();
	}
	
	private void openDetailPage(String url, int position) {
		// Builds the bundle from the post at the given position and adds that position under the
		// key "postion" as spelled, so receivers must read that exact key.
		Bundle bundle = BundleUtils.buildBundle(activity, dataList.get(position));
		bundle.putInt("postion", position);
		((BaseActivity) activity).openUrlWithBundle(url, bundle);
	}
	
	private void openWebPage(String url, Bundle bundle) {
		((BaseActivity) activity).openUrlWithBundle(url, bundle);
	}

	/**
	 * An inner, non-static class, so creating one needs an adapter instance. Each row view is
	 * looked up once here, so binding does no findViewById calls.
	 */
	public class BbsViewHolder
			extends com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder {
		private TextView username;
		private CustomHeadView headIcon;
		private TextView date;
		private TextView likeNum;
		private TextView commentNum;
		private ImageView img1;
		private ImageView img2;
		private ImageView img3;
		private ImageView img1Play;
		private View imgFrame;
		private View imgRightFrame;
		private View img3Frame;
		private TextView content;
		private TextView followStatus;
		private View topFrame;
		private View listDivider;

		private TextView imgTip;
		private AppCompatImageView playIcon;
		private View bottomSubview;

		private AppCompatImageView deleteIcon;
		private AppCompatImageView devIcon;

		private View topTopicView;
		private TextView topicName;
		private TextView joinNum;

		private AppCompatImageView topicImg1;
		private AppCompatImageView topicImg2;
		private AppCompatImageView topicImg3;

		private RelativeLayout rlImg1;
		private RelativeLayout rlImg2;
		private RelativeLayout rlImg3;
		private View viewImg1;
		private View viewImg2;
		private View topicImgView;

		private TextView location;
		private LinearLayout locationLayout;
		private LinearLayout rootLayout;
		private LinearLayout contentRoot;

		public BbsViewHolder(View view) {
			super(view);
			username = view.findViewById(R.id.bbs_username);
			headIcon = view.findViewById(R.id.bbs_headicon);
			date = view.findViewById(R.id.bbs_date);
			likeNum = view.findViewById(R.id.bbs_likeNum);
			commentNum = view.findViewById(R.id.bbs_commentNum);
			img1 = view.findViewById(R.id.bbs_img1);
			img2 = view.findViewById(R.id.bbs_img2);
			img3 = view.findViewById(R.id.bbs_img3);
			img1Play = view.findViewById(R.id.bbs_img1_play);
			playIcon = view.findViewById(R.id.id_iv_play);
			imgFrame = view.findViewById(R.id.img_frame);
			imgRightFrame = view.findViewById(R.id.img_right_frame);
			imgTip = view.findViewById(R.id.img_tip);
			img3Frame = view.findViewById(R.id.img3_frame);
			content = view.findViewById(R.id.bbs_content);
			followStatus = view.findViewById(R.id.follow_status);
			topFrame = view.findViewById(R.id.top_frame);
			listDivider = view.findViewById(R.id.bbs_list_divider);

			bottomSubview = view.findViewById(R.id.bottom_subview);
			deleteIcon = view.findViewById(R.id.id_iv_delete);
			devIcon = view.findViewById(R.id.id_iv_dev1);

			topTopicView = view.findViewById(R.id.id_view_topic_top);
			topicName = view.findViewById(R.id.id_tv_topic_name);
			joinNum = view.findViewById(R.id.id_tv_join_num);

			topicImg1 = view.findViewById(R.id.id_iv_img1);
			topicImg2 = view.findViewById(R.id.id_iv_img2);
			topicImg3 = view.findViewById(R.id.id_iv_img3);

			rlImg1 = view.findViewById(R.id.id_rl_img1);
			rlImg2 = view.findViewById(R.id.id_rl_img2);
			rlImg3 = view.findViewById(R.id.id_rl_img3);
			viewImg1 = view.findViewById(R.id.id_view_img1);
			viewImg2 = view.findViewById(R.id.id_view_img2);
			topicImgView = view.findViewById(R.id.id_view_topic_img);

			locationLayout = view.findViewById(R.id.id_llayout_location);
			location = view.findViewById(R.id.id_tv_location);

			contentRoot = view.findViewById(R.id.id_llayout_content_root);
			rootLayout = view.findViewById(R.id.id_llayout_root);
		}
	}

}
