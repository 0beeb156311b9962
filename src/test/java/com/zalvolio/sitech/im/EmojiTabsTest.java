/*
 * Opens a friend's chat, shows its emoji panel and checks that tapping the second bottom tab moves
 * the panel's ViewPager to page 1.
 */
package com.zalvolio.sitech.im;

import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.chat.chat.ChatActivity;

import org.junit.Test;

import static com.zalvolio.sitech.UserTap.tap;
import static org.junit.Assert.assertEquals;

/** The chat's emoji panel: its bottom tabs switch between the emoji sets. */
public class EmojiTabsTest extends ImTest {

    @Test
    public void teddyTabShowsTheTeddySet() throws Exception {
        ChatActivity chat = openChat(friend("bob1", "Bob"), SessionTypeEnum.P2P).get();
        chat.findViewById(R.id.iv_send_message_emoji).performClick();
        ViewGroup tabs = chat.findViewById(R.id.layout_main_bottom_bar);
        // The tab is tapped only once both tabs exist in the bottom bar.
        waitFor(() -> tabs.getChildCount() == 2);
        tap(tabs.getChildAt(1));
        assertEquals(1, ((ViewPager) chat.findViewById(R.id.layout_main_fragment)).getCurrentItem());
    }
}
