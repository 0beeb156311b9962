/*
 * Builds a settings list by inflating rows into this LinearLayout: switch rows with a title and an
 * on/off image, and text rows with a title and a value. Each add method returns the inflated row.
 * The later setters take that row back and find their child views by id inside it, so callers keep
 * the returned rows as handles. The switch state lives only in which image is shown, so callers
 * track it and redraw with setSwitchState.
 */
package com.zalvolio.sitech.view.chat.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalvolio.sitech.R;

/**
 * 包含开关、文字的布局，前者用于设置开关，后者用于显示相关文字信息（作为按钮使用），
 * 或者显示跳转字样，可以变为功能按钮。
 */
public class SettingLayout extends LinearLayout {
    public SettingLayout(Context context) {
        super(context);
    }

    public LinearLayout addSwitchItem(String text, boolean state, boolean isLineShown) {
        // Inflated with no parent, so the root's layout_ attributes in the item XML are ignored
        // and addView applies default LinearLayout params.
        LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_setting_open_and_close, null);
        TextView tvTitle = itemLayout.findViewById(R.id.tv_setting_layout_title);
        ImageView imageView = itemLayout.findViewById(R.id.iv_setting_layout_switch);
        View view = itemLayout.findViewById(R.id.view_setting_line);
        // The separator is only ever made visible here; passing false leaves the visibility set in
        // the item layout.
        if (isLineShown) {
            view.setVisibility(VISIBLE);
        }

        if (state) {
            imageView.setBackgroundResource(R.mipmap.png_chat_switch_open);
        } else {
            imageView.setBackgroundResource(R.mipmap.png_chat_switch_close);
        }

        tvTitle.setText(text);

        addView(itemLayout);

        return itemLayout;
    }

    public LinearLayout addTextItem(String titleText, String valueText, boolean isLineShown) {
        LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_setting_text, null);
        TextView tvTitle = itemLayout.findViewById(R.id.tv_setting_layout_title);
        TextView tvValue = itemLayout.findViewById(R.id.tv_setting_layout_value);
        View view = itemLayout.findViewById(R.id.view_setting_line);
        if (isLineShown) {
            view.setVisibility(VISIBLE);
        }
        tvTitle.setText(titleText);
        tvValue.setText(valueText);

        addView(itemLayout);

        return itemLayout;
    }

    public void setItemClickListener(LinearLayout linearLayout, OnClickListener listener) {
        // Made clickable and focusable explicitly so the whole row reacts to taps.
        linearLayout.setClickable(true);
        linearLayout.setFocusable(true);
        linearLayout.setOnClickListener(listener);
    }

    public void setSwitchState(LinearLayout linearLayout, boolean state) {
        ImageView imageView = linearLayout.findViewById(R.id.iv_setting_layout_switch);
        if (state) {
            imageView.setBackgroundResource(R.mipmap.png_chat_switch_open);
        } else {
            imageView.setBackgroundResource(R.mipmap.png_chat_switch_close);
        }
    }

    public void setSwitchClickListener(LinearLayout linearLayout, OnClickListener listener) {
        // The listener sits on the switch image only, so taps elsewhere on the row need
        // setItemClickListener.
        ImageView imageView = linearLayout.findViewById(R.id.iv_setting_layout_switch);
        imageView.setClickable(true);
        imageView.setFocusable(true);
        imageView.setOnClickListener(listener);
    }

    public void setItemValue(LinearLayout linearLayout, String value) {
        // Looks up the value view that rows from addTextItem carry.
        TextView textView = linearLayout.findViewById(R.id.tv_setting_layout_value);
        textView.setText(value);
    }

    public SettingLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
