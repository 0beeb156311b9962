/*
 * Provides a comment dialog body whose root, cancel and confirm taps go to onDismiss, onCancel and
 * onSubmit on one OnCommentListener. Taps are ignored while no listener is set. It wraps a
 * CustomInputCommentView that reports content changes, and each change recolors the confirm button
 * depending on whether the text is empty. It inflates custom_comment_view, whose root is a
 * LinearLayout.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalvolio.sitech.R;
import common.StringUtils;

public class CustomCommentView extends LinearLayout implements View.OnClickListener {
    private AppCompatTextView cancelButton;
    private AppCompatTextView sureButton;
    private LinearLayout rootLayout;
    /**
     * Kept so the content listener can resolve colors; it is assigned first in initView.
     */
    private Context context;
    private CustomInputCommentView inputView;
    private OnCommentListener listener;

    public interface OnCommentListener {
        void onSubmit(String content);

        void onCancel();

        void onDismiss();
    }

    @Override
    public void onClick(View view) {
        OnCommentListener cb;
        int id = view.getId();
        // A root tap yields onDismiss, a cancel tap onCancel and a sure tap onSubmit. Other ids,
        // and any tap without a listener, do nothing.
        if (id != R.id.id_llayout_root) {
            if (id != R.id.id_tv_cancel) {
                if (id != R.id.id_tv_sure || (cb = this.listener) == null) {
                    return;
                }
                // Sends whatever the input view holds at this moment, including an empty string.
                cb.onSubmit(this.inputView.getContent());
                return;
            }
            OnCommentListener cb2 = this.listener;
            if (cb2 == null) {
                return;
            }
            cb2.onCancel();
            return;
        }
        OnCommentListener cb3 = this.listener;
        if (cb3 == null) {
            return;
        }
        cb3.onDismiss();
    }

    public CustomCommentView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.custom_comment_view, this);
        this.cancelButton = findViewById(R.id.id_tv_cancel);
        this.cancelButton.setOnClickListener(this);
        this.sureButton = findViewById(R.id.id_tv_sure);
        this.sureButton.setOnClickListener(this);
        // The root here is a LinearLayout, and the field type has to match custom_comment_view.
        this.rootLayout = findViewById(R.id.id_llayout_root);
        // Tapping the root area around the inner controls counts as a dismiss.
        this.rootLayout.setOnClickListener(this);
        this.inputView = findViewById(R.id.id_input_view);
        this.inputView.setMyOnClickListener(new CustomInputCommentView.ContentListener() {
            @Override
            public void onContentChanged(String content) {
                // For example, content "ok" gives the price color and "" gives the order-text
                // color. Which content counts as empty is decided by StringUtils.isEmpty.
                if (!StringUtils.isEmpty(content)) {
                    CustomCommentView.this.sureButton.setTextColor(CustomCommentView.this.context.getResources().getColor(R.color.custom_charge_station_info_view_price));
                    return;
                }
                CustomCommentView.this.sureButton.setTextColor(CustomCommentView.this.context.getResources().getColor(R.color.fee_info_item_order_text));
            }
        });
    }

    /**
     * Exposes the input view's own EditText rather than a copy, so changes through it fire the
     * content listener.
     */
    public EditText getEditText() {
        return this.inputView.getEditText();
    }

    /**
     * The text passes through the input view, which is the one that reports content changes.
     */
    public void setEditText(String text) {
        this.inputView.setEditText(text);
    }

    /**
     * Replaces any earlier listener.
     */
    public void setMyOnClickListener(OnCommentListener onCommentListener) {
        this.listener = onCommentListener;
    }

    public CustomCommentView(Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public CustomCommentView(Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView(context);
    }

    public CustomCommentView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        initView(context);
    }
}
