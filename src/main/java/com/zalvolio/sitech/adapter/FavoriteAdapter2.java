/*
 * Shows the user's favorited messages as a list of swipeable rows, each with a cover image, a
 * title and a remove button. Tapping remove asks ForumApi to cancel the favorite. When the server
 * returns code 200, the UI-thread handler closes any open swipe row, drops the first entry with
 * that message id from the list and redraws everything. The openLayouts list is shared between the
 * adapter and each row's swipe delegate, and the delegate keeps at most one swiped-open row in it.
 * Row clicks reach the external listener with the position stored as a view tag during binding.
 */
package com.zalvolio.sitech.adapter;

import android.annotation.SuppressLint;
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

import cn.talririx.library.common.base.XTBaseApplication;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.UserFavorite;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.view.SwipeItemLayout;

import java.util.ArrayList;
import java.util.List;

import app.api.ForumApi;
import app.http.HttpResult;
import cn.talririx.library.common.view.ToastUtils;
import common.ResultCallback;

public class FavoriteAdapter2 extends UltimateViewAdapter<FavoriteAdapter2.FavoriteViewHolder> {

    /**
     * This is the caller's list object, not a copy, so a successful removal in
     * handleFavoriteResult also shrinks the list the caller holds.
     */
    private List<UserFavorite.Message> favoriteList;
    /**
     * The context must be an Activity here, and the network callbacks later cast it to
     * BaseActivity, so any other context type fails with a ClassCastException.
     */
    private Activity activity;
    /**
     * These are the swipe rows currently slid open; the swipe delegate adds and removes them, and
     * the close/reset methods empty the list.
     */
    private List<SwipeItemLayout> openLayouts = new ArrayList<>();

    public FavoriteAdapter2(Context context, List<UserFavorite.Message> listData) {
        activity = (Activity) context;
        this.favoriteList = listData;
        // Stable ids are just positions (see getItemId), so after a removal every row below it
        // takes on a different id.
        setHasStableIds(true);
    }

    private FavoriteItemClickListener itemClickListener = null;

    public interface FavoriteItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * The clicked view is not used; only the message id matters, sent with isCancel set to true.
     */
    private void onRemoveClick(UserFavorite.Message msg, View view) {
        updateFavorite(msg.getMessageId(), true);
    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(final ViewGroup parent) {
        final View view;
        // The row is inflated with the parent's layout params but not attached, because
        // RecyclerView attaches rows itself.
        view = LayoutInflater.from(activity).inflate(R.layout.item_my_favorite, parent, false);
        // The package-level subclass builds the inner holder against this adapter instance.
        return new FavoriteItemHolder(this, view);
    }

    @Override
    public int getAdapterItemCount() {
        return favoriteList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The id goes to the API as text, so 42 becomes "42". The callbacks may run off the main
     * thread, so every UI change is posted through runOnUiThread.
     */
    public void updateFavorite(int msgId, boolean isCancel) {
        ForumApi.addOrCancelFavorite(msgId + "", isCancel, new ResultCallback() {

            @Override
            public void onFailure(Object failObj) {
                super.onFailure(failObj);
                ((BaseActivity) activity).runOnUiThread(() -> {
                    showNetworkError();
                });
            }

            private void showNetworkError() {
                ToastUtils.showText(activity, XTBaseApplication.getInstance().getString(R.string.network_error1));
            }

            @Override
            public void onSuccess(final Object successObj) {
                // A success object that is not an HttpResult is ignored and shows no message.
                if (successObj instanceof HttpResult) {
                    final HttpResult res = (HttpResult) successObj;
                    ((BaseActivity) activity).runOnUiThread(() -> {
                        handleFavoriteResult(res, msgId);
                    });
                }
            }
        });
    }

    /**
     * Only code 200 counts as success. Open rows are closed first, because their position tags
     * would point at the wrong rows once an entry is removed. Only the first match is removed: ids
     * [5, 9, 9] with msgId 9 lose index 1 and become [5, 9]. The list is redrawn even if nothing
     * matched.
     */
    private void handleFavoriteResult(HttpResult res, int msgId) {
        if (res.getCode() == 200) {
            closeSwipeLayouts();
            if (favoriteList != null) {
                for (int i = 0; i < favoriteList.size(); i++) {
                    UserFavorite.Message msg = favoriteList.get(i);
                    if (msg != null && msg.getMessageId() == msgId) {
                        favoriteList.remove(i);
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        } else {
            // On any other code, the server's "message" field is shown as a toast.
            ToastUtils.showText(activity, res.optString("message"));
        }
    }

    public void setOnItemClickListener(FavoriteItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The list reference is replaced and fully redrawn, but openLayouts is left untouched.
     */
    public void updateList(List<UserFavorite.Message> listData) {
        this.favoriteList = listData;
        notifyDataSetChanged();
    }

    /**
     * 关闭已经打开的行
     */
    public void closeSwipeLayouts() {
        for (SwipeItemLayout layout : openLayouts) {
            layout.close();
        }
        openLayouts.clear();
    }

    /**
     * 重置已经打开的行
     */
    public void resetSwipeLayouts() {
        // These are the same steps as closeSwipeLayouts; the swipe delegate calls this before a
        // row opens.
        for (SwipeItemLayout layout : openLayouts) {
            layout.close();
        }
        openLayouts.clear();
    }

    /**
     * 获取已经打开元素的位置
     *
     * @return -100 没有已经打开的元素
     */
    public int getOpenItemPosition() {
        // The first open row's tag is the position stored in onOpened. The value -100 is also
        // returned when that tag is missing or is not an Integer.
        if (openLayouts.size() != 0 && openLayouts.get(0).getTag() != null) {
            if (openLayouts.get(0).getTag() instanceof Integer) {
                return (Integer) openLayouts.get(0).getTag();
            }
        }
        return -100;
    }

    /**
     * 是否有已经打开的layout
     *
     * @return true 有打开的layout
     */
    public boolean hasOpenLayout() {
        return openLayouts.size() > 0;
    }

    @Override
    public void onBindViewHolder(final FavoriteAdapter2.FavoriteViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final SwipeItemLayout swipeLayout = holder.swipeLayout;

        // These four views send their clicks to the holder's onClick, which reads the position
        // from these tags.
        holder.topFrame.setTag(position);
        holder.removeButton.setTag(position);
        holder.setTopButton.setTag(position);
        holder.itemView.setTag(position);

        final UserFavorite.Message msg = favoriteList.get(position);
        // A null entry stops here, after the tags are set, so clicks still report the position.
        if (msg == null) return;

        // The first picture is the cover. When the picture list is null or empty, an empty URL is
        // passed to Glide together with the placeholder.
        String url = "";
        if (msg.getMessagePicList() != null && msg.getMessagePicList().size() > 0) {
            url = msg.getMessagePicList().get(0);
        }

        com.bumptech.glide.Glide.with(activity).load(url).centerCrop().placeholder(R.drawable.default_img).dontAnimate().into(holder.coverImageView);
        // TextUtils.isEmpty treats both null and "" as empty, so in either case the message body
        // stands in for the title.
        String title = TextUtils.isEmpty(msg.getMessageTitle()) ? msg.getMessageInfo() : msg.getMessageTitle();

        holder.titleView.setText(title);

        swipeLayout.setSwipeAble(true);//是否可以滑出
        // The delegate captures this bind's position. onOpened first closes and forgets every
        // other open row, then records this one, so the list holds at most one row. onStartOpen
        // closes the others as soon as a new swipe begins.
        swipeLayout.setDelegate(new SwipeItemLayout.SwipeDelegate() {
            @Override
            public void onOpened(SwipeItemLayout swipeItemLayout) {
                // 重新设置打开的layouts
                resetSwipeLayouts();
                swipeItemLayout.setTag(position);
                openLayouts.add(swipeItemLayout);
            }

            @Override
            public void onStartOpen(SwipeItemLayout swipeItemLayout) {
                resetSwipeLayouts();
            }

            @Override
            public void onClosed(SwipeItemLayout swipeItemLayout) {
                openLayouts.remove(swipeItemLayout);
            }
        });


        // A View keeps only one click listener, so this replaces the holder's listener on the
        // remove button, and its clicks never reach itemClickListener.
        holder.removeButton.setOnClickListener(view -> onRemoveClick(msg, view));
    }

    /**
     * No header or footer holders are supplied; these hooks return null or 0.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public FavoriteViewHolder newFooterHolder(View view) {
        return null;
    }

    @Override
    public FavoriteViewHolder newHeaderHolder(View view) {
        return null;
    }

    @Override
    public long generateHeaderId(int position) {
        return 0;
    }

    /**
     * Only the views found in the constructor are wired up; the holder's fields are read directly
     * by onBindViewHolder.
     */
    public class FavoriteViewHolder extends UltimateRecyclerviewViewHolder implements View.OnClickListener {
        private AppCompatImageView coverImageView;
        private AppCompatTextView titleView;
        private View removeButton;
        private TextView setTopButton;
        private View topFrame;
        private View placeholderView;
        private SwipeItemLayout swipeLayout;

        public FavoriteViewHolder(View itemView) {
            super(itemView);
            coverImageView = itemView.findViewById(R.id.id_iv_img);
            titleView = itemView.findViewById(R.id.id_tv_message);
            removeButton = itemView.findViewById(R.id.remove);
            setTopButton = itemView.findViewById(R.id.set_top);
            topFrame = itemView.findViewById(R.id.top_frame);
            swipeLayout = itemView.findViewById(R.id.swipe_frame);

            topFrame.setOnClickListener(FavoriteViewHolder.this);
            removeButton.setOnClickListener(FavoriteViewHolder.this);
            setTopButton.setOnClickListener(FavoriteViewHolder.this);
            itemView.setOnClickListener(FavoriteViewHolder.this);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                // The tag is the Integer position set in onBindViewHolder, captured at bind time.
                itemClickListener.onItemClick(view, (Integer) view.getTag());
            }
        }
    }
}
