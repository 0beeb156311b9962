/*
 * A popup window that shows one white text button per map entry; a tap runs that entry's listener
 * and then dismisses the popup. The constructor fixes the window width from the measured content
 * and records the inner layout's size, which showAtAnchor uses to centre the popup above the
 * anchor. Calling showAtAnchor while the popup is showing dismisses it instead.
 */
package com.zalvolio.sitech.view.chat.messagelist;

import android.app.ActionBar;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.util.ScreenUtils;

import java.util.HashMap;

class MultiButtonPopup extends PopupWindow {

    private int width;
    private int height;

    MultiButtonPopup(Activity activity, HashMap<String, View.OnClickListener> buttonModels) {
        View layoutView = activity.getLayoutInflater().inflate(R.layout.dialog_multi_button, null);
        LinearLayout layout = layoutView.findViewById(R.id.layout_multi_button);
        for (String key : buttonModels.keySet()) {
            TextView textView = new TextView(activity);
            textView.setText(key);
            textView.setTextSize(15);
            textView.setTextColor(activity.getResources().getColor(com.zalvolio.sitech.R.color.white));
            textView.setPadding(ScreenUtils.dp2px(activity, 5), 0,
                    ScreenUtils.dp2px(activity, 5), 0);
            // The entry's listener receives the button's TextView, and the popup closes after it
            // runs.
            textView.setOnClickListener(view -> onButtonClick(buttonModels, key, textView, view));
            layout.addView(textView);
        }
        // Measuring with unspecified specs gives the content's natural width, which becomes the
        // fixed window width.
        layoutView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        this.setWidth(layoutView.getMeasuredWidth());
        this.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.PopViewAnimFade);
        this.setContentView(layoutView);
        this.setOutsideTouchable(true);
        this.update();
        layout.measure(0, 0);
        height = layout.getMeasuredHeight();
        width = layout.getMeasuredWidth();
    }

    private void onButtonClick(HashMap<String, View.OnClickListener> buttonModels, String key, TextView textView, View view) {
        buttonModels.get(key).onClick(textView);
        this.dismiss();
    }


    void showAtAnchor(View anchorView) {
        int[] anchorViewLocation = new int[2];
        anchorView.getLocationOnScreen(anchorViewLocation);
        if (!this.isShowing()) {
            this.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                    anchorViewLocation[0] + anchorView.getWidth() / 2 - width / 2, anchorViewLocation[1] - height - 50);
        } else {
            this.dismiss();
        }

    }
}
