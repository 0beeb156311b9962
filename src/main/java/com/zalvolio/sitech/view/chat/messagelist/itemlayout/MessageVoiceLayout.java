/*
 * Shows a voice message as a bubble with its length in whole seconds and plays the recording on
 * tap. All instances share one MediaPlayer, so starting a recording releases whichever one was
 * playing. Playback uses the local path when it is set and otherwise the URL. Preparation is
 * asynchronous: the player starts once prepared and releases itself on completion.
 */
package com.zalvolio.sitech.view.chat.messagelist.itemlayout;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.view.chat.messagelist.MessageClickListener;

import app.util2.Logger2;

/**
 * Bubble of a voice message: shows its length in seconds and plays the recording when tapped.
 */
public class MessageVoiceLayout extends RelativeLayout {
    /**
     * Static so that one player is shared by every bubble. Both play and the completion callback
     * clear it.
     */
    private static MediaPlayer player;
    private TextView textView;

    public MessageVoiceLayout(Context context) {
        super(context);
        init(context);
    }

    public MessageVoiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.s_message_item_text_content, this);
        textView = findViewById(R.id.tv_item_message_text);
    }

    public void setMessage(IMMessage message, OnLongClickListener longClickListener) {
        boolean in = message.getDirect() == MsgDirectionEnum.In;
        textView.setBackgroundResource(in ? R.drawable.shape_chat_circle_bg_white : R.drawable.shape_chat_circle_bg_own);
        textView.setTextColor(getResources().getColor(in ? R.color.C3C4350 : R.color.white));
        AudioAttachment audio = message.getAttachment() instanceof AudioAttachment ? (AudioAttachment) message.getAttachment() : null;
        // The duration is rounded to the nearest second: 1499 gives 1 and 1500 gives 2. A message
        // without an audio attachment shows 0.
        long seconds = audio == null ? 0 : (audio.getDuration() + 500) / 1000;
        textView.setText(seconds + "\"");
        setOnLongClickListener(longClickListener);
        textView.setOnLongClickListener(longClickListener);
        // The tap goes through MessageClickListener with the message. When audio is null, play
        // only stops the current player.
        textView.setOnClickListener(new MessageClickListener(message, v -> play(audio)));
    }

    /** Stops what is playing and plays the recording from its local file, or else its URL. */
    private static void play(AudioAttachment audio) {
        if (player != null) {
            player.release();
            player = null;
        }
        if (audio == null) {
            return;
        }
        String source = !TextUtils.isEmpty(audio.getPath()) ? audio.getPath() : audio.getUrl();
        if (TextUtils.isEmpty(source)) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(source);
            player.setOnPreparedListener(MediaPlayer::start);
            player.setOnCompletionListener(mp -> {
                mp.release();
                // The field is cleared only if it still holds this player, so a newer player
                // started in the meantime is not dropped.
                if (player == mp) {
                    player = null;
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            Logger2.log("chat", "voice play failed: " + e.getMessage());
        }
    }
}
