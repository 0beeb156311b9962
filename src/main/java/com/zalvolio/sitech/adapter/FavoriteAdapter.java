/*
 * Shows the user's favorited forum messages in an UltimateRecyclerView list. Each row has an
 * optional first picture, a title (or the message text when the title is empty), a time and a
 * swipe-to-reveal layout. The swipe delegate bound in onBindViewHolder keeps openLayouts to one
 * open row, tagged with its position, which getOpenPosition and hasOpenLayouts report. Tapping a
 * row's remove view sends a request through ForumApi.addOrCancelFavorite: on a 200 reply the UI
 * thread closes open rows, drops the matching message from the list and redraws, and otherwise it
 * shows a toast. Other taps reach the optional OnFavoriteClickListener with the row position read
 * from the tapped view's tag.
 */
package com.zalvolio.sitech.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ForumApi;
import app.http.HttpResult;
import cn.talririx.library.common.base.XTBaseApplication;
import cn.talririx.library.common.view.ToastUtils;

import com.bumptech.glide.Glide;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.UserFavorite;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.view.SwipeItemLayout;

import java.util.ArrayList;
import java.util.List;

import common.ResultCallback;
import common.StringUtils;

public class FavoriteAdapter extends UltimateViewAdapter<FavoriteAdapter.FavoriteViewHolder> {

    private Activity activity;
    private List<UserFavorite.Message> favorites;
    /**
     * Swipe rows that are currently open. onOpened closes the rest before adding, so through the
     * delegate this holds at most one entry at a time.
     */
    private List<SwipeItemLayout> openLayouts = new ArrayList<SwipeItemLayout>();
    private OnFavoriteClickListener clickListener = null;

    /**
     * The context must be an Activity, and setFavorite further needs it to be a BaseActivity. The
     * list must not be null, since getAdapterItemCount() reads its size.
     */
    public FavoriteAdapter(Context context, List<UserFavorite.Message> listData) {
        this.activity = (Activity) context;
        this.favorites = listData;
        // Ids equal positions (see getItemId), so after a removal each later item takes a new id.
        setHasStableIds(true);
    }

    private void onRemoveClick(UserFavorite.Message favorite, View view) {
        // The clicked view is not used; the message id and true go straight to setFavorite.
        setFavorite(favorite.getMessageId(), true);
    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent) {
        View layoutView = LayoutInflater.from(activity).inflate(R.layout.item_my_favorite, parent, false);
        return new FavoriteItemViewHolder(this, layoutView);
    }

    @Override
    public FavoriteViewHolder newHeaderHolder(View view) {
        // This adapter creates no header or footer holders; each of these factories returns null.
        return null;
    }

    @Override
    public int getAdapterItemCount() {
        return favorites.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public FavoriteViewHolder newFooterHolder(View view) {
        return null;
    }

    public void setFavorite(final int messageId, final boolean status) { // 收藏
        // Runs asynchronously, and both callbacks hop to the UI thread before they touch views or
        // the list. The id is sent as a decimal string, so 42 becomes "42".
        ForumApi.addOrCancelFavorite(messageId + "", status, new ResultCallback() {

            private void showNetworkError() {
                ToastUtils.showText(activity, XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onFailure(Object obj) {
                // The base failure handling runs first, then a generic network-error toast is
                // shown.
                super.onFailure(obj);
                ((BaseActivity) activity).runOnUiThread(() -> showNetworkError());
            }

            @Override
            public void onSuccess(final Object obj) {

                // Replies that are not an HttpResult are ignored, with no toast and no change to
                // the list.
                if (obj instanceof HttpResult) {
                    HttpResult result = (HttpResult) obj;
                    ((BaseActivity) activity).runOnUiThread(() -> handleFavoriteResult(result, messageId));
                }

            }

            private void handleFavoriteResult(HttpResult result, int messageId) {
                if (result.getCode() == 200) { //返回成功
                    FavoriteAdapter.this.recycleSwipeLayouts();//关闭所有的已打开的项目
                    if (favorites != null) {
                        // The break ends the loop right after the removal, so only the first entry
                        // with this id is removed and any later duplicate stays.
                        for (int i = 0; i < favorites.size(); i++) {
                            UserFavorite.Message favorite = favorites.get(i);
                            if (favorite != null && favorite.getMessageId() == messageId) {//删除该项目
                                favorites.remove(i);
                                break;
                            }
                        }
                    }
                    // A full refresh, because the position and tag of every later row have
                    // changed.
                    notifyDataSetChanged();
                } else {//返回失败
                    // Shows the reply's message field as the error text.
                    ToastUtils.showText(activity, result.optString("message"));
                }
            }
        });


    }

    public void setOnFavoriteClickListener(OnFavoriteClickListener listener) {
        this.clickListener = listener;
    }

    public void setFavorites(List<UserFavorite.Message> listData) {
        this.favorites = listData;
        this.notifyDataSetChanged();
    }

    public void recycleSwipeLayouts() {
        for (SwipeItemLayout layout : openLayouts) {
            layout.close();
        }
        openLayouts.clear();
    }

    public void closeSwipeLayouts() {
        for (SwipeItemLayout layout : openLayouts) {
            layout.close();
        }
        openLayouts.clear();
    }

    /**
     * Returns the position tag of the first open row. -100 means there is no usable open row:
     * nothing is open, the row has no tag, or the tag is not an Integer. With row 3 open, it
     * returns 3, the position set in onOpened.
     */
    public int getOpenPosition() {
        if (openLayouts.size() == 0) {
            return -100;
        }
        if (openLayouts.get(0).getTag() == null) {
            return -100;
        }
        if (openLayouts.get(0).getTag() instanceof Integer) {
            return (Integer) openLayouts.get(0).getTag();
        }
        return -100;
    }

    public boolean hasOpenLayouts() {
        return openLayouts.size() > 0;
    }

    @Override
    public long generateHeaderId(int position) {
        // All rows share header id 0, and no header holder is ever created.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public void onBindViewHolder(final FavoriteViewHolder holder, final int position) {
        SwipeItemLayout layout = holder.swipeLayout;
        // Four views carry the position, so FavoriteViewHolder.onClick can read it from whichever
        // view was tapped.
        holder.topFrame.setTag(position);
        holder.removeView.setTag(position);
        holder.setTopView.setTag(position);
        holder.itemView.setTag(position);

        UserFavorite.Message message = favorites.get(position);
        if (message == null) {
            return;
        }
        String picIconUrl = "";
        // Only the first picture is shown. With no pictures, or an empty first URL, the image area
        // is hidden.
        if (message.getMessagePicList() != null && message.getMessagePicList().size() > 0) {
            picIconUrl = message.getMessagePicList().get(0);
        }
        if (StringUtils.isNotEmpty(picIconUrl)) {
            Glide.with(activity).load(picIconUrl)
                    .centerCrop()
                    .placeholder(R.drawable.default_img)
                    .dontAnimate()
                    .into(holder.tagImage);
            holder.imageLayout.setVisibility(View.VISIBLE);
        } else {
            holder.imageLayout.setVisibility(View.GONE);
        }

        String title = "";
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the message
        // text.
        if (!TextUtils.isEmpty(message.getMessageTitle())) {
            title = message.getMessageTitle();
        } else {
            title = message.getMessageInfo();
        }
        holder.messageView.setText(title);
        holder.timeView.setText(message.getPublishTimeStr());
        layout.setSwipeAble(true);

        // A new delegate is set on each bind and captures this bind's position, so a reused layout
        // reports its current row.
        layout.setDelegate(new SwipeItemLayout.SwipeDelegate() {
            @Override
            public void onOpened(SwipeItemLayout swipeItemLayout) {
                closeSwipeLayouts();
                swipeItemLayout.setTag(position);
                openLayouts.add(swipeItemLayout);
            }

            @Override
            public void onStartOpen(SwipeItemLayout swipeItemLayout) {
                // Other rows close as soon as a swipe starts, not only when it finishes.
                closeSwipeLayouts();
            }

            @Override
            public void onClosed(SwipeItemLayout swipeItemLayout) {
                openLayouts.remove(swipeItemLayout);
            }
        });
        // Replaces the holder's click listener set in the constructor, so after binding, a tap on
        // remove calls onRemoveClick and no longer reaches clickListener.
        holder.removeView.setOnClickListener(view -> onRemoveClick(message, view));
    }

    public interface OnFavoriteClickListener {
        void onItemClick(View view, int position);
    }

    public class FavoriteViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {
        private View contentView;
        private AppCompatImageView tagImage;
        private View imageLayout;
        private AppCompatTextView messageView;
        private View removeView;
        private TextView setTopView;
        private View topFrame;
        private SwipeItemLayout swipeLayout;
        private TextView timeView;

        public FavoriteViewHolder(View itemView) {
            super(itemView);
            tagImage = itemView.findViewById(R.id.id_iv_img_tag);
            imageLayout = itemView.findViewById(R.id.id_rl_img);
            messageView = itemView.findViewById(R.id.id_tv_message);
            removeView = itemView.findViewById(R.id.remove);
            setTopView = itemView.findViewById(R.id.set_top);
            topFrame = itemView.findViewById(R.id.top_frame);
            swipeLayout = itemView.findViewById(R.id.swipe_frame);
            timeView = itemView.findViewById(R.id.tip);

            topFrame.setOnClickListener(this);
            removeView.setOnClickListener(this);
            setTopView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener!=null) {
                // The cast needs the Integer tag set in onBindViewHolder. The view passed on is
                // the one tapped, such as topFrame or setTopView.
                clickListener.onItemClick(view, (int) view.getTag());
            }
        }
    }

}
