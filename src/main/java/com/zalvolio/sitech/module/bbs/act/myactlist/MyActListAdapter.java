/*
 * Binds BBSActBean rows for one of the two lists on the "my activities" screen, chosen by the
 * listType passed in at construction (MyActListActivity.TYPE_SIGN or TYPE_PUBLISH). For each row,
 * bindItem fills the cover, title, status label and operator button, then sets click handlers
 * whose choice mirrors the operator state. Tapping an active operator opens a confirmation dialog.
 * Confirming calls ActivityApi to delete the activity or cancel the sign-up. On a 200 reply it
 * posts a BBSActEvent on the default EventBus and does not change the adapter's data. Any other
 * code shows the server's "message" as a toast.
 */
package com.zalvolio.sitech.module.bbs.act.myactlist;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.BaseListAdapter;
import app.api.ActivityApi;
import app.http.HttpResult;
import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.common.view.ToastUtils;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.fragment.act.BBSActEvent;
import com.zalvolio.sitech.model.bean.act.actbean.ActBeanOperator;
import com.zalvolio.sitech.model.bean.act.actbean.BBSActBean;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.bbs.act.actdetail.BBSActActivity;
import com.zalvolio.sitech.util.TimeUtils;
import com.zalvolio.sitech.util.chat.ChatUtils;
import common.ResultCallback;

import org.greenrobot.eventbus.EventBus;

public class MyActListAdapter extends BaseListAdapter<MyActListAdapter.MyActViewHolder, BBSActBean> {

    /**
     * Color.parseColor reads eight-digit strings as #AARRGGBB, so constants of that length carry
     * an alpha value in their first pair.
     */
    private static final String COLOR_GREY_TRANSPARENT = "#cc9299a2";
    private static final String COLOR_GRAY = "#676D77";
    private static final String COLOR_BLUE = "#4A90E2";
    private static final String COLOR_RED = "#E24A4A";
    private static final String COLOR_LIGHT_GRAY = "#F1F1F1";

    private static final String COLOR_BLUE_TRANSPARENT = "#144a90e2";
    private static final String COLOR_RED_TRANSPARENT = "#14e24a4a";

    /**
     * Compared with MyActListActivity's type constants through equals on this field, so it must
     * not be null. Any value other than TYPE_PUBLISH is treated as the sign list by bindOperator
     * and bindStatus.
     */
    private String listType;
    private BaseActivity activity;

    MyActListAdapter(BaseActivity activity, String type) {
        this.activity = activity;
        this.listType = type;
    }

    /**
     * Footer rows reuse the item holder. findViewById returns null for any id missing from the
     * footer layout, so those fields may be null there.
     */
    @Override
    public MyActViewHolder newFooterHolder(View v) {
        return new MyActViewHolder(v);
    }

    /**
     * Each bind call overwrites what a recycled holder showed for its previous item, including
     * listeners. bindClickListeners repeats the branch conditions of bindOperator and bindStatus,
     * so a change to one must be matched in the others.
     */
    @Override
    protected void bindItem(MyActViewHolder viewHolder, BBSActBean data, int position) {
        //封面
        bindCover(viewHolder, data);
        //标题
        bindTitle(viewHolder, data);
        //状态
        bindStatus(viewHolder, data);
        //操作框
        bindOperator(viewHolder, data);
        //点击事件
        bindClickListeners(viewHolder, data);
    }

    private void bindClickListeners(MyActViewHolder viewHolder, BBSActBean data) {
        viewHolder.itemView.setOnClickListener(v -> onItemClick(data, v));
        // Matches bindOperator: published rows whose audit status is not 1 show the "删除" button,
        // and here they get the delete action.
        if (listType.equals(MyActListActivity.TYPE_PUBLISH) && (data.getAuditStatus() != 1)) {
            viewHolder.operator.setOnClickListener(v -> onDeleteClick(viewHolder, data, v));
        } else if (listType.equals(MyActListActivity.TYPE_SIGN) && ActBeanOperator.getActStatus(data) == 4) {
            viewHolder.operator.setOnClickListener(v -> onCancelSignClick(viewHolder, data, v));
        } else {
            // Needed because holders are recycled. setOnClickListener marks a view clickable, and
            // passing null does not undo that, so clickability is cleared explicitly.
            viewHolder.operator.setOnClickListener(null);
            viewHolder.operator.setClickable(false);
        }
    }

    private void onDeleteClick(MyActViewHolder viewHolder, BBSActBean data, View v) {
        showDeleteDialog(viewHolder, data);
    }

    private void onCancelSignClick(MyActViewHolder viewHolder, BBSActBean data, View v) {
        showCancelSignDialog(viewHolder, data);
    }

    /**
     * "否" only dismisses the dialog. "是" starts the request and leaves the dialog open until the
     * request's onSuccess dismisses it.
     */
    private void showCancelSignDialog(MyActViewHolder viewHolder, BBSActBean data) {
        CommonDialog commonDialog = new CommonDialog(activity);
        commonDialog.setTitleText("提示");
        commonDialog.setContentText("是否取消报名？");
        commonDialog.setCancelButton("否", v -> commonDialog.dismissIfShowing());
        commonDialog.showCancelButton();
        commonDialog.setOkButton("是", v -> onConfirmCancelSign(viewHolder, data, commonDialog, v));
        commonDialog.show();

    }

    private void onConfirmCancelSign(MyActViewHolder viewHolder, BBSActBean data, CommonDialog commonDialog, View v) {
        cancelSign(viewHolder, data, commonDialog);
    }

    private void onConfirmDelete(MyActViewHolder viewHolder, BBSActBean data, CommonDialog commonDialog, View v) {
        deleteAct(viewHolder, data, commonDialog);
    }

    /**
     * Same dialog flow as showCancelSignDialog, but "是" leads to deleteAct.
     */
    private void showDeleteDialog(MyActViewHolder viewHolder, BBSActBean data) {
        CommonDialog commonDialog = new CommonDialog(activity);
        commonDialog.setTitleText("提示");
        commonDialog.setContentText("是否删除该活动？");
        commonDialog.setCancelButton("否", v -> commonDialog.dismissIfShowing());
        commonDialog.showCancelButton();
        commonDialog.setOkButton("是", v -> onConfirmDelete(viewHolder, data, commonDialog, v));
        commonDialog.show();
    }

    private void cancelSign(MyActViewHolder viewHolder, BBSActBean data, CommonDialog commonDialog) {
        // The dialog is dismissed as soon as onSuccess runs, whatever the result type. If the
        // result is not an HttpResult, nothing else happens.
        ActivityApi.cancelActivity(data.getActivityId(), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                commonDialog.dismissIfShowing();
                if (result instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) result;
                    // A code of 200 counts as success. The row is not removed here; the event
                    // carries the action string and the activity id for subscribers.
                    if (httpResult.getCode() == 200) {
                        EventBus.getDefault()
                                .post(new BBSActEvent("com.zalvolio.sitech.bbs.act.cancel.sign", data.getActivityId()));
                    } else {
                        // View.post queues the toast on the main thread's message queue through
                        // the operator view.
                        viewHolder.operator.post(() -> showErrorMessage(httpResult));
                    }
                }
            }

            private void showErrorMessage(HttpResult httpResult) {
                ToastUtils.showText(activity, httpResult.optString("message"));
            }
        });
    }

    private void deleteAct(MyActViewHolder viewHolder, BBSActBean data, CommonDialog commonDialog) {
        // Mirrors cancelSign, but calls the delete endpoint and posts a different action string in
        // the event.
        ActivityApi.deleteActivity(data.getActivityId(), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                commonDialog.dismissIfShowing();
                if (result instanceof HttpResult) {
                    HttpResult httpResult = (HttpResult) result;
                    if (httpResult.getCode() == 200) {
                        EventBus.getDefault()
                                .post(new BBSActEvent("com.zalvolio.sitech.bbs.act.delete", data.getActivityId()));
                    } else {
                        viewHolder.operator.post(() -> showErrorMessage(httpResult));
                    }
                }
            }

            private void showErrorMessage(HttpResult httpResult) {
                ToastUtils.showText(activity, httpResult.optString("message"));
            }
        });
    }


    /**
     * Published rows hide the button once the audit status is 1 and otherwise show a blue "删除".
     * Sign rows map ActBeanOperator.getActStatus codes 0 to 10 to a label. Codes 1, 4 and 5 use
     * the blue entry style and the rest use the grey finished style.
     */
    private void bindOperator(MyActViewHolder viewHolder, BBSActBean data) {
        if (listType.equals(MyActListActivity.TYPE_PUBLISH)) {
            if (data.getAuditStatus() == 1) {
                viewHolder.operator.setVisibility(View.GONE);
            } else {
                viewHolder.operator.setVisibility(View.VISIBLE);
                viewHolder.operator.setBackgroundResource(R.drawable.shape_my_act_status_entry);
                viewHolder.operator.setTextColor(Color.parseColor(COLOR_BLUE));
                viewHolder.operator.setText("删除");
            }
        } else {
            // The button is made visible again because a recycled holder may have hidden it while
            // showing a published row.
            viewHolder.operator.setVisibility(View.VISIBLE);
            switch (ActBeanOperator.getActStatus(data)) {
                //报名未开始
                case 0:
                    viewHolder.operator.setText("报名未开始");
                    viewHolder.operator.setBackgroundResource(R.drawable.shape_my_act_status_finish);
                    viewHolder.operator.setTextColor(Color.parseColor(COLOR_GREY_TRANSPARENT));
                    break;
                //立即报名
                case 1:
                    viewHolder.operator.setText("立即报名");
                    viewHolder.operator.setBackgroundResource(R.drawable.shape_my_act_status_entry);
                    viewHolder.operator.setTextColor(Color.parseColor(COLOR_BLUE));
                    break;
                //报名已满
                case 2:
                    viewHolder.operator.setText("报名已满");
                    viewHolder.operator.setBackgroundResource(R.drawable.shape_my_act_status_finish);
                    viewHolder.operator.setTextColor(Color.parseColor(COLOR_GREY_TRANSPARENT));
                    break;
                //报名结束
                case 3:
                    viewHolder.operator.setText("报名已结束");
                    viewHolder.operator.setBackgroundResource(R.drawable.shape_my_act_status_finish);
                    viewHolder.operator.setTextColor(Color.parseColor(COLOR_GREY_TRANSPARENT));
                    break;
                //取消报名
                case 4:
                    viewHolder.operator.setText("取消报名");
                    viewHolder.operator.setBackgroundResource(R.drawable.shape_my_act_status_entry);
                    viewHolder.operator.setTextColor(Color.parseColor(COLOR_BLUE));
                    break;
                //晒图
                case 5:
                    viewHolder.operator.setText("晒图");
                    viewHolder.operator.setBackgroundResource(R.drawable.shape_my_act_status_entry);
                    viewHolder.operator.setTextColor(Color.parseColor(COLOR_BLUE));
                    break;
                //已结束
                case 6:
                    viewHolder.operator.setText("已结束");
                    viewHolder.operator.setBackgroundResource(R.drawable.shape_my_act_status_finish);
                    viewHolder.operator.setTextColor(Color.parseColor(COLOR_GREY_TRANSPARENT));
                    break;
                //活动未开始
                case 7:
                    viewHolder.operator.setText("活动未开始");
                    viewHolder.operator.setBackgroundResource(R.drawable.shape_my_act_status_finish);
                    viewHolder.operator.setTextColor(Color.parseColor(COLOR_GREY_TRANSPARENT));
                    break;
                // Same text as code 5, but in the grey finished style; it also gets no click
                // action.
                case 8:
                    viewHolder.operator.setText("晒图");
                    viewHolder.operator.setBackgroundResource(R.drawable.shape_my_act_status_finish);
                    viewHolder.operator.setTextColor(Color.parseColor(COLOR_GREY_TRANSPARENT));
                    break;
                case 9:
                    viewHolder.operator.setText("审核中");
                    viewHolder.operator.setBackgroundResource(R.drawable.shape_my_act_status_finish);
                    viewHolder.operator.setTextColor(Color.parseColor(COLOR_GREY_TRANSPARENT));
                    break;
                case 10:
                    viewHolder.operator.setText("审核未通过");
                    viewHolder.operator.setBackgroundResource(R.drawable.shape_my_act_status_finish);
                    viewHolder.operator.setTextColor(Color.parseColor(COLOR_GREY_TRANSPARENT));
                    break;
                default:
                    break;
            }
        }

    }


    /**
     * Published rows show their audit state (0 in review, 1 passed, 2 rejected) in grey, blue or
     * red. Sign rows show the activity's begin time, formatted by TimeUtils, in grey.
     */
    private void bindStatus(MyActViewHolder viewHolder, BBSActBean data) {
        if (listType.equals(MyActListActivity.TYPE_PUBLISH)) {
            switch (data.getAuditStatus()) {
                //待审核
                case 0:
                    viewHolder.status.setText("状态：审核中");
                    viewHolder.status.setBackgroundResource(R.drawable.shape_bg_shade_radius_2);
                    viewHolder.status.setTextColor(Color.parseColor(COLOR_GRAY));
                    break;
                //已通过
                case 1:
                    viewHolder.status.setText("状态：审核通过");
                    viewHolder.status.setBackgroundResource(R.drawable.shape_bg_blue_radius_2);
                    viewHolder.status.setTextColor(Color.parseColor(COLOR_BLUE));
                    break;
                //未通过
                case 2:
                    viewHolder.status.setText("状态：审核未通过");
                    viewHolder.status.setBackgroundResource(R.drawable.shape_bg_red_radius_2);
                    viewHolder.status.setTextColor(Color.parseColor(COLOR_RED));
                    break;
                default:
                    break;
            }
        } else {
            viewHolder.status.setText(TimeUtils.formatDateTime(data.getActivityBeginTime()));
            viewHolder.status.setBackgroundResource(R.drawable.shape_bg_shade_radius_2);
            viewHolder.status.setTextColor(Color.parseColor(COLOR_GRAY));
        }
    }

    private void bindTitle(MyActViewHolder viewHolder, BBSActBean data) {
        viewHolder.title.setText(data.getActivityName());
    }

    /**
     * Loads the cover URL into the row image through ChatUtils using the adapter's activity as the
     * context.
     */
    private void bindCover(MyActViewHolder viewHolder, BBSActBean data) {
        ChatUtils.loadImageUrlWithListener(activity, data.getActivityCover(), viewHolder.cover);
    }

    /**
     * Opens the activity detail screen with the activity id and the publisher's user info.
     */
    private void onItemClick(BBSActBean data, View v) {
        //进入活动详情
        BBSActActivity.start(activity, data.getActivityId(), data.getUserInfo());
    }

    @Override
    public MyActViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // Inflates against the parent so layout params apply, but with false so the RecyclerView
        // attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_act_list, viewGroup, false);
        return new MyActViewHolder(v);
    }

    /**
     * The status field is bound to the time view id because that view shows either the audit label
     * or the begin time, depending on listType.
     */
    class MyActViewHolder extends UltimateRecyclerviewViewHolder {
        private ImageView cover;
        private TextView title, status;
        private TextView operator;

        MyActViewHolder(View v) {
            super(v);
            cover = v.findViewById(R.id.iv_item_my_act_cover);
            title = v.findViewById(R.id.tv_item_my_act_title);
            status = v.findViewById(R.id.tv_item_my_act_time);
            operator = v.findViewById(R.id.tv_item_my_act_operator);
        }
    }
}
