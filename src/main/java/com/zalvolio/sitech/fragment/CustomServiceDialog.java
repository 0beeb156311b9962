package com.zalvolio.sitech.fragment;

import android.content.Context;

import cn.talririx.library.common.view.CommonDialog;

import com.zalvolio.sitech.R;

/**
 * Shown when no customer service account could be found: says the service is not reachable now,
 * with one button that closes the dialog.
 */
public class CustomServiceDialog extends CommonDialog {

    public CustomServiceDialog(Context context) {
        super(context);
        setContentResource(R.string.im_message_service_error);
        setSingleButton(null, v -> dismissIfShowing());
    }
}
