/*
 * Shows the confirmation dialog for ending a family account relation and, on confirm, asks
 * FamilyNetwork to delete either an owner or a member by id. In onSuccess it posts a FamilyEvent
 * naming which kind was removed and then dismisses the dialog. onSuccess is the only callback
 * overridden here, and it is the only place the dialog is dismissed after confirm.
 */
package com.zalvolio.sitech.module.member.family;

import android.content.Context;

import cn.talririx.library.common.view.CommonDialog;

import com.zalvolio.sitech.model.bean.family.FamilyBean;
import com.zalvolio.sitech.model.bean.family.FamilyNetwork;

import org.greenrobot.eventbus.EventBus;

import common.ResultCallback;

class FamilyRelationDialog {

    /**
     * 解绑亲情账号确认对话框
     */
    static void showUnbindDialog(Context context, FamilyBean.FamilyMember member, boolean isDeleteOwner) {
        CommonDialog commonDialogLogout = new CommonDialog(context);
        commonDialogLogout.setTitleText("解除关系");
        // member must be non-null. Unlike the adapter's dialog, this text uses getNickName
        // directly, with no fallback to the mobile.
        commonDialogLogout.setContentText("你确定要解除与" + member.getNickName() + "的亲情账号？");
        commonDialogLogout.setCancelButton("再想想", v -> commonDialogLogout.dismissIfShowing());
        commonDialogLogout.showCancelButton();
        // isDeleteOwner chooses both the delete call and the event action string.
        commonDialogLogout.setOkButton("确认", v -> {
            if (isDeleteOwner) {
                FamilyNetwork.deleteFamilyOwner(member.getId(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        EventBus.getDefault().post(new FamilyEvent("com.zalvolio.sitech.family.delete.owner"));
                        commonDialogLogout.dismissIfShowing();
                    }
                });
            } else {
                FamilyNetwork.deleteFamilyMember(member.getId(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        EventBus.getDefault().post(new FamilyEvent("com.zalvolio.sitech.family.delete.member"));
                        commonDialogLogout.dismissIfShowing();
                    }
                });
            }
        });
        commonDialogLogout.show();
    }
}
