/*
 * Provides a comment entry panel with cancel and confirm buttons around a CustomInputCommentView.
 * Taps on the root, the cancel button and the confirm button all reach onClick, which maps them to
 * onDismiss, onCancel and onSubmit on one OnCommentPostListener, and does nothing while none is
 * set. The input view reports each content change, and the confirm button's text color follows
 * whether that content is empty.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalvolio.sitech.R;
import common.StringUtils;

public class CustomCommentPostInfoView extends LinearLayout implements View.OnClickListener {
    private AppCompatTextView cancelButton;
    private AppCompatTextView sureButton;
    private RelativeLayout rootLayout;
    /**
     * Stored before inflation so that the content listener can look up colors.
     */
    private Context context;
    private CustomInputCommentView inputView;
    private OnCommentPostListener listener;

    public interface OnCommentPostListener {
        void onSubmit(String content);

        void onCancel();

        void onDismiss();
    }

    @Override
    public void onClick(View view) {
        OnCommentPostListener cb;
        int id = view.getId();
        // The checks are negated: the root id goes to onDismiss, the cancel id to onCancel and the
        // sure id to onSubmit. Any other id, or a sure tap with no listener, returns silently.
        if (id != R.id.id_llayout_root) {
            if (id != R.id.id_tv_cancel) {
                if (id != R.id.id_tv_sure || (cb = this.listener) == null) {
                    return;
                }
                // The content is read from the input view at tap time. It is submitted even when
                // empty, because the color change is the only hint.
                cb.onSubmit(this.inputView.getContent());
                return;
            }
            OnCommentPostListener cb2 = this.listener;
            if (cb2 == null) {
                return;
            }
            cb2.onCancel();
            return;
        }
        OnCommentPostListener cb3 = this.listener;
        if (cb3 == null) {
            return;
        }
        cb3.onDismiss();
    }

    public CustomCommentPostInfoView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.custom_comment_post_info_view, this);
        this.cancelButton = findViewById(R.id.id_tv_cancel);
        this.cancelButton.setOnClickListener(this);
        this.sureButton = findViewById(R.id.id_tv_sure);
        this.sureButton.setOnClickListener(this);
        // The field type must match this layout's root, which is a RelativeLayout here.
        this.rootLayout = findViewById(R.id.id_llayout_root);
        // A tap on the root, outside any child that handles its own clicks, is reported as a
        // dismiss.
        this.rootLayout.setOnClickListener(this);
        this.inputView = findViewById(R.id.id_input_view);
        this.inputView.setMyOnClickListener(new CustomInputCommentView.ContentListener() {
            @Override
            public void onContentChanged(String content) {
                // Non-empty content colors the confirm text with the price color, and empty
                // content with the order-text color. For example, typing one character and then
                // deleting it switches the color there and back.
                if (!StringUtils.isEmpty(content)) {
                    CustomCommentPostInfoView.this.sureButton.setTextColor(CustomCommentPostInfoView.this.context.getResources().getColor(R.color.custom_charge_station_info_view_price));
                    return;
                }
                CustomCommentPostInfoView.this.sureButton.setTextColor(CustomCommentPostInfoView.this.context.getResources().getColor(R.color.fee_info_item_order_text));
            }
        });
    }

    /**
     * Delegates to the input view, so callers can focus the field or control the keyboard through
     * the same EditText it uses.
     */
    public EditText getEditText() {
        return this.inputView.getEditText();
    }

    public void setEditText(String text) {
        this.inputView.setEditText(text);
    }

    /**
     * Replaces any earlier listener.
     */
    public void setMyOnClickListener(OnCommentPostListener onCommentPostListener) {
        this.listener = onCommentPostListener;
    }

    public CustomCommentPostInfoView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public CustomCommentPostInfoView(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView(context);
    }

    public CustomCommentPostInfoView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        initView(context);
    }
}
