package com.zalvolio.sitech.fragment;

import cn.talririx.library.common.view.CommonDialog;

import com.zalvolio.sitech.module.base.BaseActivity;

/**
 * Tip shown on the message list when the customer-service chat could not be opened.
 */
public class ImTipDialog extends CommonDialog {

    public ImTipDialog(BaseActivity activity) {
        super(activity);
        hideTitle();
        setContentText("客服暂时无法接入，请稍后再试");
        setSingleButton("知道了", v -> dismissIfShowing());
    }
}
