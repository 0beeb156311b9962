/*
 * Shows one selectable item as an icon with an optional text label, inflated into this
 * LinearLayout from a layout resource. An integer type picks the look: 0 uses circle backgrounds
 * for both states, any other value a square selected background and a transparent unselected one,
 * and only type 1 makes the label visible. Only the type constructor inflates the layout and finds
 * icon and text, so the show and set methods need a view built that way.
 */
package com.zalvolio.im.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalvolio.im.R;

public class EffectAndFilterItemView extends LinearLayout {

    private int itemType;

    private ImageView icon;

    private TextView text;

    /**
     * Leaves itemType at 0 and does not inflate, so icon and text stay null.
     */
    public EffectAndFilterItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EffectAndFilterItemView(Context context, int type) {
        super(context);
        itemType = type;
        initView(context);
    }

    private void initView(Context context) {

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(layoutParams);

        // attachToRoot is true, so the returned view is this LinearLayout and the lookups search
        // its new children.
        View view = LayoutInflater.from(context).inflate(R.layout.effect_and_filter_item_view, this, true);
        icon = view.findViewById(R.id.item_icon);
        text = view.findViewById(R.id.item_text);
        if (itemType == 1) {
            text.setVisibility(View.VISIBLE);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showSelected() {
        if (itemType == 0) {
            icon.setBackground(getResources().getDrawable(R.drawable.effect_item_circle_selected));
        } else {
            icon.setBackground(getResources().getDrawable(R.drawable.effect_item_square_selected));
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void showUnselected() {
        if (itemType == 0) {
            icon.setBackground(getResources().getDrawable(R.drawable.effect_item_circle_unselected));
        } else {
            icon.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    public void setItemIcon(int res) {
        icon.setImageDrawable(getResources().getDrawable(res));
    }

    public void setItemText(String str) {
        text.setText(str);
    }
}
