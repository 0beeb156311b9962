package com.zalvolio.sitech.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalvolio.sitech.R;

/**
 * Two-button dialog: a text, a confirm and a cancel button. Cancel dismisses the dialog; the
 * caller sets what confirm does.
 */
public class AppDialog extends Dialog {

    private final TextView titleText;
    private final View confirmView;
    private final View cancelView;

    public AppDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_app);
        titleText = findViewById(R.id.id_tv_app_dialog_title);
        confirmView = findViewById(R.id.id_btn_app_dialog_confirm);
        cancelView = findViewById(R.id.id_btn_app_dialog_cancel);
        cancelView.setOnClickListener(v -> dismiss());
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public View getConfirmView() {
        return confirmView;
    }

    public View getCancelView() {
        return cancelView;
    }
}
