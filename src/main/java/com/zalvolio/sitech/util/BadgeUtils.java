package com.zalvolio.sitech.util;

import android.view.View;
import android.widget.TextView;

/**
 * Shows an unread count on a badge.
 */
public class BadgeUtils {

    /**
     * A count above 99 shows as "99+"; 0 or less hides the badge.
     */
    public static void setBadgeCount(TextView badge, int count) {
        if (count <= 0) {
            badge.setVisibility(View.GONE);
            return;
        }
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
        badge.setVisibility(View.VISIBLE);
    }
}
