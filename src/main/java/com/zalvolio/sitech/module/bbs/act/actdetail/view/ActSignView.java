/*
 * Shows a sign-up count and an overlapping row of avatars whose size follows this view's height.
 * setSignList clears all children, re-adds the count text, then adds a CustomHeadView for each
 * non-null user.
 */
package com.zalvolio.sitech.module.bbs.act.actdetail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.act.ActUserInfo;
import com.zalvolio.sitech.view.CustomHeadView;

import java.util.List;

public class ActSignView extends RelativeLayout {

    private TextView countText;

    public ActSignView(Context context) {
        super(context);
        initView();
    }

    public ActSignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ActSignView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(),R.layout.layout_act_sign_list,this);

        countText = findViewById(R.id.tv_act_sign_list_count);

    }

    /**
     * The count text shows signCount, not the list size. Each call replaces the avatars of the
     * previous one.
     */
    public void setSignList(List<ActUserInfo> userList, int signCount) {

        // removeAllViews also detaches countText, so it is re-added first and stays the first
        // child, beneath the avatars.
        removeAllViews();
        addView(countText);
        countText.setText("已有" + signCount + "人报名");
        for (int i = 0; i < userList.size(); i++) {

            // Null entries are skipped but i still advances, so each one leaves an empty slot in
            // the row.
            if (userList.get(i) != null) {

                CustomHeadView headView = new CustomHeadView(getContext());
                ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each avatar is a square the height of this view, started two-thirds of that
                // height after the previous one, so neighbours overlap by one third. At a height
                // of 90 px the start margins are 0, 60 and 120. getHeight is 0 before layout, so
                // this must run after layout for avatars to have size.
                params.setMarginStart(getHeight() * i * 2 / 3);
                params.height = getHeight();
                params.width = getHeight();
                headView.setLayoutParams(params);
                // With member info, the tag value comes from combineTypeLevel on member type and
                // level. Without it, 0 is passed in its place.
                if (userList.get(i).getMemberInfo() != null) {
                    headView.setHeadWithTag(getContext(), userList.get(i).getUserHeadImg(), headView.combineTypeLevel(userList.get(i).getMemberInfo().getMemberType(), userList.get(i).getMemberInfo().getLevel()), userList.get(i).getUserLevel());
                } else {
                    headView.setHeadWithTag(getContext(), userList.get(i).getUserHeadImg(), 0, userList.get(i).getUserLevel());
                }
                addView(headView);
            }
        }
    }
}
