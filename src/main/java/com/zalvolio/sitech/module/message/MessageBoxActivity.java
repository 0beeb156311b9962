/*
 * Shows the message centre, a vertical list of message categories, first filled from the
 * MessageBoxBean passed in by start and later replaced by fresh server data. onCreate sets up the
 * title bar, builds the list from the intent extra and registers on the default EventBus until
 * onDestroy. The "全部已读" title action calls MessageRequest.markRead and then reloads through
 * MessageRequest.loadMessageBox. A "type_refresh_message_box" event also triggers that reload, and
 * SystemMessageListActivity posts that event after marking a category read. Tapping a category
 * opens SystemMessageListActivity for it.
 */
package com.zalvolio.sitech.module.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.MessageBoxAdapter;
import com.zalvolio.sitech.model.bean.BaseBean;
import com.zalvolio.sitech.model.bean.MessageBean;
import com.zalvolio.sitech.module.MessageEvent.MessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.util.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @description: 消息中心主列表
 */
public class MessageBoxActivity extends BaseActivity implements MessageBoxAdapter.OnMessageClickListener {
    /////////////////////////////////////////////////////////////////////////////////////
    /////////                        private                     ////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////
    private UltimateRecyclerView recyclerView;
    /**
     * Category entries taken from the launch extra, or null if the extra is missing; later reloads
     * go straight to the adapter through refreshList, so this field keeps the first list.
     */
    List<MessageBean.MessageBoxBean.DetailsBean> details;
    private MessageBoxAdapter adapter;

    /**
     * 初始化列表
     */
    private void initRecyclerView() {

        // The "messageBox" key must match the one written by start; a missing extra skips the
        // assignment and hands the adapter a null list.
        MessageBean.MessageBoxBean messageBox = (MessageBean.MessageBoxBean) getIntent().getSerializableExtra("messageBox");
        if (messageBox != null) {
            details = messageBox.details;
        }
        adapter = new MessageBoxAdapter(this, details);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter.setOnMessageClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        recyclerView = findViewById(R.id.lv_message_list);

        titleBar.setTitle("消息中心");
        titleBar.setRightText("全部已读");
        // The right text and the left icon both report to onClick, which tells them apart by view
        // id.
        titleBar.setRightClickListener(this);
        titleBar.setLeftIconClick(R.drawable.ico_back, this);
        titleBar.setBackgroundRes(R.color.colorMainBlueBg);

    }

    private void refreshList(List<MessageBean.MessageBoxBean.DetailsBean> detailsBeanList) {
        // A reply that arrives while no adapter exists is dropped instead of throwing.
        if (adapter != null) {
            adapter.setMessages(detailsBeanList);
        }

    }

    /////////////////////////////////////////////////////////////////////////////////////
    /////////                        request                      ////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////

    /**
     * 全部已读
     */
    private void markAllRead() {
        // Passes 0 as the type, whereas SystemMessageListActivity passes one category's msgType;
        // the list is reloaded even when the returned bean is null and no toast is shown.
        MessageRequest.markRead(0, new MessageRequest.ResultCallback<BaseBean>() {

            @Override
            public void onSuccess(BaseBean data) {
                if (data != null) {
                    ToastUtils.showToastMessage(MessageBoxActivity.this, data.getMessage());
                }
                //更新列表
                loadMessages();
            }

            // On failure nothing is shown and the list is not reloaded.
            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * 刷新消息列表
     */
    private void loadMessages() {
        MessageRequest.loadMessageBox(new MessageRequest.ResultCallback<MessageBean.MessageBoxBean>() {
            @Override
            public void onSuccess(MessageBean.MessageBoxBean data) {
                // The reply's details replace the adapter contents, and showMessages moves that
                // work onto the main thread whatever thread delivers this callback.
                showMessages(data.details);
            }

            @Override
            public void onFailure() {

            }
        });
    }


    /////////////////////////////////////////////////////////////////////////////////////
    /////////                        UI                          ////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////

    /**
     * 展示列表
     *
     * @param messages
     */
    private void showMessages(List<MessageBean.MessageBoxBean.DetailsBean> messages) {
        runOnUiThread(() -> refreshList(messages));
    }

    /////////////////////////////////////////////////////////////////////////////////////
    /////////                        public                     ////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////

    public static void start(Context context, MessageBean.MessageBoxBean messages) {
        Intent intent = new Intent(context, MessageBoxActivity.class);
        intent.putExtra("messageBox", messages);
        context.startActivity(intent);
    }

    /////////////////////////////////////////////////////////////////////////////////////
    /////////                        override                    ////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View v) {
        // Base handling runs first; then the left icon closes the screen, the right text marks
        // everything read, and any other id does nothing here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_img_left:
                finish();
                break;
            case R.id.id_text_right:
                markAllRead();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // Registering before the list is built means refresh events are received for the whole
        // life of the screen.
        EventBus.getDefault().register(this);

        initViews();
        initRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because of ThreadMode.MAIN; only the "type_refresh_message_box" tag
     * triggers a reload, and null events or other tags are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event != null) {
            if ("type_refresh_message_box".equals(event.getTag())) {
                loadMessages();
            }
        }
    }

    @Override
    public void onMessageClick(MessageBean.MessageBoxBean.DetailsBean data) {
        // The tapped category travels as the "message" extra that SystemMessageListActivity reads
        // in onCreate.
        SystemMessageListActivity.start(MessageBoxActivity.this, data);
    }
}
