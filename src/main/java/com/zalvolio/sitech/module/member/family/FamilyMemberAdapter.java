/*
 * Binds family account rows for both tabs of FamilyListFragment, with memberType choosing the row
 * variant. Member rows show the member name and an edit icon; owner rows show the nickname or
 * mobile and a delete icon. Edit opens EditFamilyMemberActivity, while delete shows a confirmation
 * dialog and, on confirm, sends a FamilyApi request with the row's id. The request callback moves
 * each UI step onto the UI thread, clears the loading state and, on code 200, posts a FamilyEvent
 * carrying the row on EventBus. refresh can replace memberType, activity and the rows together.
 */
package com.zalvolio.sitech.module.member.family;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.api.FamilyApi;
import app.http.HttpResult;

import cn.talririx.library.common.base.XTBaseApplication;
import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.common.view.ToastUtils;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.MyFamilyMember;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.view.CustomHeadView;
import com.zalvolio.sitech.view.chat.common.BaseListAdapter;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import common.ResultCallback;
import common.StringUtils;

public class FamilyMemberAdapter extends BaseListAdapter<FamilyMemberAdapter.MemberViewHolder, MyFamilyMember.Data> {
    /**
     * Held by reference; null means zero rows.
     */
    private List<MyFamilyMember.Data> members;
    private String memberType;
    private BaseActivity activity;

    public FamilyMemberAdapter(String memberType, BaseActivity activity, List<MyFamilyMember.Data> list) {
        this.memberType = memberType;
        this.activity = activity;
        this.members = list;
    }

    /**
     * Replaces all three fields and redraws every row; FamilyListFragment calls this each time it
     * delivers data.
     */
    public void refresh(String memberType, BaseActivity activity, List<MyFamilyMember.Data> list) {
        this.memberType = memberType;
        this.activity = activity;
        this.members = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_family_member, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FamilyMemberAdapter.MemberViewHolder holder, int position) {
        MyFamilyMember.Data member = members.get(position);
        // A null element returns early, so the recycled holder keeps whatever it showed before.
        if (member == null) {
            return;
        }
        holder.avatarView.setHeadWithTagText(activity, member.getAvatarUrl(), "");
        // Any type other than MEMBERS_TYPE is bound as the owners variant.
        if (memberType.equals(FamilyListFragment.MEMBERS_TYPE)) {
            holder.nicknameText.setText(member.getMemberName());
            holder.operatorIcon.setVisibility(View.VISIBLE);
            holder.deleteIcon.setVisibility(View.GONE);
        } else {
            holder.nicknameText.setText(getDisplayName(member));
            holder.operatorIcon.setVisibility(View.GONE);
            holder.deleteIcon.setVisibility(View.VISIBLE);
        }
        // A null mobile goes through String.valueOf(Object) and is shown as the text "null".
        holder.phoneText.setText(String.valueOf(member.getMobile()));
        // Both icons get listeners whichever one is visible. The lambdas capture this row's
        // member, so a recycled holder is rewired on every bind.
        holder.operatorIcon.setOnClickListener(v -> onEditClick(member, v));
        holder.deleteIcon.setOnClickListener(v -> onDeleteClick(member, v));
    }

    /**
     * Left empty because the binding is done in the onBindViewHolder override.
     */
    @Override
    protected void bindItem(MemberViewHolder memberViewHolder, MyFamilyMember.Data data, int viewType) {

    }

    /**
     * 我的亲情账号 -> 设置
     **/
    private void onEditClick(MyFamilyMember.Data member, View v) {
        EditFamilyMemberActivity.start(activity, member);
    }

    /**
     * 我的亲情账号 -> 删除
     **/
    private void onDeleteClick(MyFamilyMember.Data member, View v) {
        showUnbindDialog(member);
    }

    /**
     * Dismisses the dialog before starting the request; a null member leaves the dialog open.
     */
    private void confirmUnbind(MyFamilyMember.Data member, CommonDialog dialog, View v) {
        if (member != null) {
            dialog.dismiss();
            unbindOwner(member);
        }
    }

    /**
     * 解绑亲情账号确认对话框
     */
    private void showUnbindDialog(MyFamilyMember.Data member) {
        if (member == null) {
            return;
        }
        // The dialog asks the user to confirm ending the relation with the display name. Its
        // cancel button only dismisses the dialog.
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setTitleText("解除关系");
        dialog.setContentText("你确定要解除与" + getDisplayName(member) + "的亲情账号？");
        dialog.setCancelButton("再想想", v -> dialog.dismissIfShowing());
        dialog.showCancelButton();
        dialog.setOkButton("确认", v -> confirmUnbind(member, dialog, v));
        dialog.show();
    }

    /**
     * 成员账号被删除
     */
    private void unbindOwner(MyFamilyMember.Data member) {
        if (member == null) {
            return;
        }
        // Loading is shown before the request. onFailure clears it through showNetworkError and
        // onSuccess clears it through hideLoading.
        activity.setLoading(true);
        // The request is keyed by the member id as a string. Each UI step in the callbacks is
        // wrapped in runOnUiThread so it runs on the main thread.
        FamilyApi.getFamilyMemberDetail(String.valueOf(member.getId()), new ResultCallback() {
            @Override
            public void onFailure(Object o) {
                activity.runOnUiThread(() -> {
                    showNetworkError();
                });
            }

            @Override
            public void onSuccess(Object o) {
                activity.runOnUiThread(() -> {
                    hideLoading();
                });
                // A success object that is not an HttpResult only clears loading, with no toast
                // and no event.
                if (o instanceof HttpResult) {
                    if (((HttpResult) o).getCode() == 200) {
                        activity.runOnUiThread(() -> {
                            showUnbindSuccess(member);
                        });
                    } else {
                        activity.runOnUiThread(() -> {
                            showErrorMessage(o);
                        });
                    }
                }
            }

            private void hideLoading() {
                activity.setLoading(false);
            }

            private void showErrorMessage(Object o) {
                // Shows the "message" field of the response.
                ToastUtils.showText(activity, ((HttpResult) o).optString("message"));
            }

            private void showUnbindSuccess(MyFamilyMember.Data member) {
                ToastUtils.showText(activity, "亲情账号解除成功");
                // The event carries the removed row. FamilyRelationDialog posts the same action
                // string without a row.
                EventBus.getDefault().post(new FamilyEvent("com.zalvolio.sitech.family.delete.owner", member));
            }

            private void showNetworkError() {
                hideLoading();
                ToastUtils.showText(activity, XTBaseApplication.getInstance().getString(R.string.network_error1));
            }
        });
    }

    /**
     * Returns the nickname when it is non-empty, otherwise the mobile, and "" for a null member.
     */
    private String getDisplayName(MyFamilyMember.Data member) {
        if (member == null) {
            return "";
        }
        return StringUtils.isEmpty(member.getNickName()) ? member.getMobile() : member.getNickName();
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {
        private CustomHeadView avatarView;
        private TextView nameText;
        private TextView nicknameText;
        private TextView phoneText;
        private ImageView operatorIcon;
        private ImageView deleteIcon;

        MemberViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_family_member_avatar);
            nicknameText = itemView.findViewById(R.id.tv_family_member_nickname);
            nameText = itemView.findViewById(R.id.tv_family_member_name);
            phoneText = itemView.findViewById(R.id.tv_family_member_phone);
            operatorIcon = itemView.findViewById(R.id.iv_family_member_operator);
            deleteIcon = itemView.findViewById(R.id.iv_family_member_operator_delete);
        }
    }
}
