/*
 * Checks MainActivity for a signed-in user: its six tabs and how they switch, leaving with two
 * back presses, the update dialog a newer server version brings up, and the tab chosen after
 * opening by the pageIndex extra. The tests drive the main looper by hand, idling it in steps or
 * running pending fragment transactions. They also reset the session and the offered version, so
 * one test's setup does not carry into the next.
 */
package com.zalvolio.sitech.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.core.SignedInTest;
import com.zalvolio.sitech.fragment.BbsFragment;
import com.zalvolio.sitech.module.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.account.AccountKickHelper;
import server.AppRoutes;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends SignedInTest {

    @Test
    public void signedInUserSeesTheTabsSwitchesAndLeavesWithBackTwice() throws Exception {
        // signed out first, as the app does: the car of an earlier test's session is forgotten
        AccountKickHelper.logout();
        signIn("13800004001");
        MainActivity main = openMainScreen();
        // Idles 500 ms of simulated time so the screen's posted work runs before the tabs are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        FragmentTabHost tabs = main.findViewById(R.id.fth);
        TabWidget widget = tabs.getTabWidget();
        String[] titles = {"购车", "爱车", "社区", "服务", "商城", "我的"};
        // Tab order as in this array: index 0 buy car, 1 car, 2 community, 3 service, 4 mall, 5
        // me.
        assertEquals(titles.length, widget.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            TextView title = widget.getChildTabViewAt(i).findViewById(R.id.maintab_text);
            assertEquals(titles[i], title.getText().toString());
        }
        // no car bound: the buy-car tab shows instead of the car tab
        assertEquals(View.VISIBLE, widget.getChildTabViewAt(0).getVisibility());
        assertEquals(View.GONE, widget.getChildTabViewAt(1).getVisibility());
        // buycar_tip is the current tab's tag, so tab 0 is selected as well as visible.
        assertEquals("buycar_tip", tabs.getCurrentTabTag());

        widget.getChildTabViewAt(2).performClick();
        // not idle(): the forum's pull-to-refresh lists repost their animation while the clock stands still
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals("bbs", tabs.getCurrentTabTag());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("bbs") instanceof BbsFragment);

        // The same ACTION_DOWN event is sent twice with no time between. The first press leaves
        // the screen open and the second finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerVersionOnTheServerIsOfferedInTheUpdateDialog() throws Exception {
        signIn("13800004002");
        // Offers version 9.1 with code 91 and these release notes, which the dialog must show.
        BackendServer.area(AppRoutes.class).offerVersion("9.1", 91, "新增远程空调预约", "");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Polls up to 10 s of wall time. Each round idles 100 ms of simulated time, sleeps 20 ms,
        // then checks every shown dialog for one that is showing and holds the release-notes view.
        long end = System.currentTimeMillis() + 10000;
        TextView notes = null;
        while (notes == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(R.id.cloud_hint_text) != null) {
                    notes = dialog.findViewById(R.id.cloud_hint_text);
                }
            }
        }
        // the server offers no newer version to the tests that follow
        BackendServer.area(AppRoutes.class).offerVersion(null, 0, "", "");
        assertNotNull("no update dialog", notes);
        assertEquals("新增远程空调预约", notes.getText().toString());
    }

    @Test
    public void tabChosenAfterOpeningOnAPageIndexStaysWhenTheUserComesBack() throws Exception {
        AccountKickHelper.logout();
        signIn("13800004003");
        // another screen opens a given tab this way (the points page opens the mall with 4)
        Intent toMember = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("pageIndex", 5);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, toMember).setup();
        FragmentTabHost tabs = main.get().findViewById(R.id.fth);
        assertEquals("member", tabs.getCurrentTabTag());
        tabs.getTabWidget().getChildTabViewAt(0).performClick();
        main.get().getSupportFragmentManager().executePendingTransactions();
        assertEquals("buycar_tip", tabs.getCurrentTabTag());
        // the user leaves the app and returns
        main.pause().stop().restart().start().resume();
        assertEquals("buycar_tip", tabs.getCurrentTabTag());
    }
}
