/*
 * A text view styled as a solid button. Every constructor applies the same background, white text,
 * centered gravity, a fixed 116dp width and vertical padding, so values for these properties given
 * in XML are overwritten.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.util.ScreenUtils;

public class CustomEmoneySolidBtn extends AppCompatTextView {
    public CustomEmoneySolidBtn(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundResource(R.drawable.custom_emoney_btn_solid);
        setTextColor(getResources().getColor(R.color.white_all));
        setGravity(Gravity.CENTER);
        setWidth(ScreenUtils.dpToPx(context, 116));
        // Only the top and bottom get 10dp of padding, and the horizontal padding is zero. The
        // text is centered within the full fixed width.
        setPadding(0, ScreenUtils.dpToPx(context, 10), ScreenUtils.dpToPx(context, 0), ScreenUtils.dpToPx(context, 10));

    }

    public CustomEmoneySolidBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomEmoneySolidBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
