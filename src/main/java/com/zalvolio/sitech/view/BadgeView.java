package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Small text badge for unread counts; the count is set through BadgeUtils.setBadgeCount.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
