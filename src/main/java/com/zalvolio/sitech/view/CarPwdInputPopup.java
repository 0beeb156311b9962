/*
 * Shows a bottom-anchored popup for entering a numeric car-control password. The constructor
 * inflates the layout, turns its input field into a focused, number-only password entry, wires the
 * back icon to dismiss the popup, and wires the forget-password link to open
 * MessageValidateActivity. Callers attach an input listener and then call toggle with any view in
 * the activity's window to show or hide the popup; each show posts a delayed request for the soft
 * keyboard. The executeNext flag is only stored and returned for callers.
 */
package com.zalvolio.sitech.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.login.MessageValidateActivity;

import app.session.UserInfoStore;
import common.ThreadUtils;

/**
 * 车控密码输入的窗口
 */
public class CarPwdInputPopup extends PopupWindow {
    private Activity activity;
    private CustomInputView inputView;
    private View forgetPwdView;
    /**
     * A flag owned by callers that has no effect inside this class; it starts as false.
     */
    private boolean executeNext;

    public CarPwdInputPopup(Activity activity) {
        super();
        this.activity = activity;
        // The layout is inflated with a null parent, so its root layout params are not applied;
        // the popup's width and height come from the setters below.
        View mView = activity.getLayoutInflater().inflate(R.layout.custom_input_car_pwd, null);
        mView.findViewById(R.id.id_img_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.PopViewAnimBottom);
        inputView = mView.findViewById(R.id.id_civ_frame_custom_input);
        inputView.bindView(mView);
        // Focus is requested here, up front, so that the keyboard request in showKeyboard has a
        // focused field to target.
        inputView.getEditText().setFocusable(true);
        inputView.getEditText().setFocusableInTouchMode(true);
        inputView.getEditText().requestFocus();
        inputView.setInputPasswordModel(true);
        inputView.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);//设置数字键盘
        forgetPwdView = mView.findViewById(R.id.id_tv_pop_forget_pwd);
        forgetPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开车控密码重置用途的短信验证码窗口
                Intent intent = new Intent(CarPwdInputPopup.this.activity, MessageValidateActivity.class);
                Bundle bundle = new Bundle();
                // The extras carry a type string, an int stored under a key equal to that same
                // type string, the current user's mobile number and a template id.
                bundle.putString("type", "type_car_control_number_password");
                bundle.putInt("type_car_control_number_password", 1100);
                bundle.putString("mobile", UserInfoStore.getInstance().getUser().getMobile());
                bundle.putString("sms_template_id", "SID002");
                intent.putExtras(bundle);
                CarPwdInputPopup.this.activity.startActivity(intent);
                // Dismissing after startActivity closes the popup, so it is not still open when
                // the user comes back.
                dismiss();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Puts the activity window back to full opacity whenever the popup closes, whether
                // by the back icon, an outside tap, the forget-password link or toggle.
                setBackgroundAlpha(1.0f);
            }
        });
        setContentView(mView);
        // A focusable popup window is what lets the soft keyboard type into the EditText; together
        // with outside-touchable, a tap outside or the back key dismisses the popup.
        setFocusable(true);
        setOutsideTouchable(true);
        update();
    }

    /**
     * showSoftInput only opens the keyboard for the input field, so a keyboard that is already up stays up.
     */
    private void showKeyboard(){
        // The 100 ms delay gives the popup window time to attach and take focus; a keyboard
        // request made in the same pass as showAtLocation can be ignored.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) CarPwdInputPopup.this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputView.getEditText(), InputMethodManager.SHOW_IMPLICIT);
            }
        },100);
    }
    private void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
    public boolean getExecuteNext() {
        return executeNext;
    }

    /**
     * 设置是否要继续完成某个命令
     */
    public void setExecuteNext(boolean excuteNext) {
        this.executeNext = excuteNext;
    }

    public void setOnInputListener(CustomInputView.InputListener onInputListener) {
        inputView.setOnInputListener(onInputListener);
    }

    public void toggle(View view) {
        if (!this.isShowing()) {
            // The anchor only supplies the window token; with Gravity.BOTTOM and zero offsets, the
            // full-width popup sits at the bottom of the screen.
            this.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            // Runs on each show, so the 100 ms delay counts from when the popup is shown.
            showKeyboard();
        } else {
            this.dismiss();
        }
    }
}
