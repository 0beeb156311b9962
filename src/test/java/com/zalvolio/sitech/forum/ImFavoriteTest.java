package com.zalvolio.sitech.forum;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.NIMStandIn;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.im.ImTest;
import com.zalvolio.sitech.module.bbs.MyIMFavoriteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.api.ForumApi2;

/** Collected chat messages (MyIMFavoriteActivity, opened from a chat): one is forwarded to that chat. */
public class ImFavoriteTest extends ImTest {

    @Test
    public void collectedMessageIsForwardedToTheChat() throws Exception {
        String bob = friend("bob1", "Bob");
        String eve = friend("eve1", "Eve");
        IMMessage message = MessageBuilder.createTextMessage(me, SessionTypeEnum.P2P, "明天一起去洗车");
        NIMStandIn.deliver(message, bob);
        call(cb -> ForumApi2.addMessageCollect(message.getUuid(), SessionTypeEnum.P2P.getValue(), bob, message.getTime(), cb));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyIMFavoriteActivity.class)
                .putExtra("id", eve).putExtra("type", SessionTypeEnum.P2P.getValue());
        MyIMFavoriteActivity screen = shown(Robolectric.buildActivity(MyIMFavoriteActivity.class, intent).create().start().postCreate(null).resume().get());
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains("明天一起去洗车"));
        RecyclerView rows = list(screen.findViewById(R.id.recycler_view));
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_dialog_ok).performClick();
        waitFor(() -> NIMStandIn.session(eve, SessionTypeEnum.P2P).stream().anyMatch(m -> "明天一起去洗车".equals(m.getContent())));
    }
}
