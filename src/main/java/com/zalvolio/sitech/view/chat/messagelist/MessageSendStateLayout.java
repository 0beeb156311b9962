/*
 * Shows an outgoing message's send state: a progress bar while sending, a failure icon after a
 * failed send, and nothing otherwise. Each constructor inflates the state layout into this view,
 * so setMessage works as soon as the view exists. In the failed state a click posts a resend event
 * carrying the message through EventBus, and every other state installs an empty click listener.
 */
package com.zalvolio.sitech.view.chat.messagelist;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.nim.event.NIMOtherEvent;

import org.greenrobot.eventbus.EventBus;

public class MessageSendStateLayout extends RelativeLayout {
    private ProgressBar sendingProgress;
    private ImageView failedIcon;
    private ImageView succeededIcon;
    private RelativeLayout stateContainer;

    public MessageSendStateLayout(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public MessageSendStateLayout(Context context) {
        super(context);
        initViews(context);
    }

    public MessageSendStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Inflating with this view as root attaches the state layout as a child, so the findViewById
     * calls below search that content.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.s_message_item_state, this);
        sendingProgress = findViewById(R.id.pb_send_state_sending);
        failedIcon = findViewById(R.id.iv_send_state_failed);
        succeededIcon = findViewById(R.id.iv_send_state_succeeded);
        stateContainer = findViewById(R.id.layout_item_state);
    }

    /**
     * Each branch sets all three views and the click listener, so a recycled row that was failed
     * loses its icon and resend action when it is rebound with another status. The success icon
     * stays hidden in every state.
     */
    public void setMessage(IMMessage message) {
        switch (message.getStatus()) {
            case sending:
                sendingProgress.setVisibility(VISIBLE);
                failedIcon.setVisibility(GONE);
                succeededIcon.setVisibility(GONE);
                // The colour is fully transparent ARGB, so each state clears the container
                // background.
                stateContainer.setBackgroundColor(Color.parseColor("#00000000"));
                // Setting even an empty listener makes the layout clickable, so taps are absorbed
                // here and do not reach the parent.
                setOnClickListener((view) -> {
                });
                break;
            case success:
                sendingProgress.setVisibility(GONE);
                failedIcon.setVisibility(GONE);
                succeededIcon.setVisibility(GONE);
                stateContainer.setBackgroundColor(Color.parseColor("#00000000"));
                setOnClickListener((view) -> {
                });
                break;
            case fail:
                sendingProgress.setVisibility(GONE);
                failedIcon.setVisibility(VISIBLE);
                succeededIcon.setVisibility(GONE);
                stateContainer.setBackgroundColor(Color.parseColor("#00000000"));
                setOnClickListener((view -> {
                    // Subscribers receive the failed message object itself.
                    EventBus.getDefault().post(new NIMOtherEvent("com.zalvolio.sitech.chat.click.resend", message));
                }));
                break;
            default:
                sendingProgress.setVisibility(GONE);
                failedIcon.setVisibility(GONE);
                succeededIcon.setVisibility(GONE);
                stateContainer.setBackgroundColor(Color.parseColor("#00000000"));
                setOnClickListener((view) -> {
                });
        }

    }
}
