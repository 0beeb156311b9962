/*
 * Shows a small drop-down menu of four entries, each of which starts a different activity from the
 * owning activity and then closes the menu. The constructor wires the four frames, fixes the
 * window width to the layout's natural width, and makes the window focusable and outside-touchable
 * so that a tap elsewhere or the back key closes it. toggle anchors the menu below a view, aligned
 * to the view's end edge, or dismisses it if it is already shown.
 */
package com.zalvolio.sitech.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.chat.AddFriendActivity;
import com.zalvolio.sitech.module.im.PersonListActivity;
import com.zalvolio.sitech.module.im.face2face.Face2faceCreateGroup;
import com.zalvolio.sitech.module.nearby.NearbyActivity;

public class ImFunsPopupWindow extends PopupWindow {
    private Activity activity = null;

    public ImFunsPopupWindow(Activity activity) {
        super();
        this.activity = activity;
        View window = activity.getLayoutInflater().inflate(R.layout.custom_im_funs_view, null);
        window.findViewById(R.id.frame1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ImFunsPopupWindow.this.activity, AddFriendActivity.class);
                ImFunsPopupWindow.this.activity.startActivity(intent);
                // Each entry dismisses the menu after starting its activity, so the menu is closed
                // when the user comes back.
                dismiss();
            }
        });
        window.findViewById(R.id.frame2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ImFunsPopupWindow.this.activity, PersonListActivity.class);
                Bundle bundle = new Bundle();
                // The second entry opens PersonListActivity in group-creation mode with the
                // face2face flag set, while the fourth entry opens Face2faceCreateGroup directly.
                bundle.putString("type", "type_create_group");
                bundle.putBoolean("face2face", true);
                intent.putExtras(bundle);
                ImFunsPopupWindow.this.activity.startActivity(intent);
                dismiss();
            }
        });
        window.findViewById(R.id.frame3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ImFunsPopupWindow.this.activity, NearbyActivity.class);
                ImFunsPopupWindow.this.activity.startActivity(intent);
                dismiss();
            }
        });
        window.findViewById(R.id.frame4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ImFunsPopupWindow.this.activity, Face2faceCreateGroup.class);
                ImFunsPopupWindow.this.activity.startActivity(intent);
                dismiss();
            }
        });
        // measure(0, 0) passes an UNSPECIFIED spec of size 0, so the layout reports its natural
        // width, and the window width is then fixed to that measured value.
        window.measure(0, 0);
        setWidth(window.getMeasuredWidth());
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.PopViewAnimFade);
        setContentView(window);
        setOutsideTouchable(true);
        setFocusable(true);
        update();
    }


    public void toggle(View view) {
        if (!this.isShowing()) {
            // Gravity.END lines up the popup's end edge with the anchor's end edge, so the menu
            // opens under the anchor and extends toward the start side.
            this.showAsDropDown(view, 0, 0, Gravity.END);
        } else {
            this.dismiss();
        }
    }
}
