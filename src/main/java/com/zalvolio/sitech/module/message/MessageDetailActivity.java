/*
 * Shows one message's title, formatted time and text, taken from the serialized item that start
 * stores under "messageDetail". onCreate first sends users who are not logged in to
 * LoginNewActivity, then looks up the views and fills them. The title bar shows the message type
 * name, which SystemMessageListActivity copies onto the item from its category before opening this
 * screen.
 */
package com.zalvolio.sitech.module.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.MessageListBean;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.login.LoginNewActivity;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.util.TimeUtils;

import app.session.UserInfoStore;

import common.StringUtils;

public class MessageDetailActivity extends BaseActivity {

    TextView titleView;
    TextView timeView;
    TextView contentView;
    MessageListBean.MsgItemBean.ListBean message;

    private void fillData() {
        // Reads the extra written by start; a null msgTypeName, title or text is shown as an empty
        // string.
        message = (MessageListBean.MsgItemBean.ListBean) getIntent().getSerializableExtra("messageDetail");
        titleBar.setTitle(StringUtils.nullToEmpty(message.msgTypeName));
        titleView.setText(StringUtils.nullToEmpty(message.title));
        timeView.setText(TimeUtils.formatDateTime(message.createTime));
        contentView.setText(StringUtils.nullToEmpty(message.text));
    }

    private void initViews() {
        // Title bar clicks report to onClick, which handles only the left icon, by finishing.
        titleBar.setRightClickListener(this);
        titleBar.setLeftIconClick(R.drawable.ico_to_left, this);
        titleView = findViewById(R.id.tv_msg_detail_title);
        timeView = findViewById(R.id.tv_msg_detail_time);
        contentView = findViewById(R.id.tv_msg_detail_content);
    }

    /////////////////////////////////////////////////////////////////////////////////////
    /////////                        public                     ////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////

    public static void start(Context context, MessageListBean.MsgItemBean.ListBean messageDetail) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        intent.putExtra("messageDetail", messageDetail);
        context.startActivity(intent);
    }

    /////////////////////////////////////////////////////////////////////////////////////
    /////////                        override                    ////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_img_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        StatusBarUtils.setStatusBar(this);

        // Login counts as present only when a store instance exists, it has a user, and isLoggedIn
        // is true; otherwise the login screen is launched and this one finishes.
        if (UserInfoStore.getInstance() == null || UserInfoStore.getInstance().getUser() == null || !UserInfoStore.getInstance().isLoggedIn()) {
            launchActivity(LoginNewActivity.class);
            finish();
        }
        // initViews must run before fillData, which writes into the three TextViews that initViews
        // looks up.
        initViews();
        fillData();
    }
}
