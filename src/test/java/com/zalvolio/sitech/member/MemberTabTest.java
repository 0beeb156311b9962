/*
 * Checks the member tab's post, fan and follow counts, its name and its daily check-in, and the
 * points page and points list, against a running backend server. Data is set up through API calls,
 * switching accounts by signing in again, and then viewed as the first account. Two tests stop the
 * server while a points screen first loads, restart it, and expect a later pull to fill the list.
 * Two others recreate a screen after earning points and expect the daily sign-in entry to come
 * back.
 */
package com.zalvolio.sitech.member;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.forum.SignedInTest;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.main.MainActivity;
import com.zalvolio.sitech.module.member.integral.MemberIntegralActivity;
import com.zalvolio.sitech.module.member.integral.MemberIntegralListFragment;
import com.zalvolio.sitech.view.XTRecycView2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import app.api.ForumApi;
import app.api.MainApi;
import server.BackendServer;

import static com.zalvolio.sitech.UserTap.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MemberTabTest extends SignedInTest {

    @Test
    public void memberTabShowsNameAndCounts() throws Exception {
        // The returned id is the one the second account follows, so this account ends with two
        // posts, one fan and no follows.
        String me = signIn("13800000091");
        call(cb -> ForumApi.publishPost("第一次保养完成", null, null, null, null, null, null, cb));
        call(cb -> ForumApi.publishPost("新装了行车记录仪", null, null, null, null, null, null, cb));
        signIn("13800000092");
        call(cb -> ForumApi.followUser(me, cb));
        // Signing back in as the first account makes the main screen load that account's counts
        // rather than the follower's.
        signIn("13800000091");

        MainActivity main = openMainScreen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        FragmentTabHost tabs = main.findViewById(R.id.fth);
        tabs.getTabWidget().getChildTabViewAt(5).performClick();
        // Two published posts, one follower and nobody followed give the awaited 2, 1 and 0.
        waitFor(() -> "2".equals(text(main, R.id.pub_num)) && "1".equals(text(main, R.id.funs_num)) && "0".equals(text(main, R.id.follow_num)));
        // The expected default name matches the number's last four digits, as user0091 does for
        // 13800000091.
        waitFor(() -> "user0091".equals(text(main, R.id.id_tv_member_name)));
    }

    @Test
    public void signingInEarnsPointsShownOnThePointsPage() throws Exception {
        signIn("13800000093");
        MainActivity main = openMainScreen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((FragmentTabHost) main.findViewById(R.id.fth)).getTabWidget().getChildTabViewAt(5).performClick();
        // The check-in view reads 签到 before the tap; after a first check-in it shows the current
        // total, here 5.
        waitFor(() -> "签到".equals(text(main, R.id.checkin)));
        tap(main.findViewById(R.id.checkin));
        waitFor(() -> "当前5积分".equals(text(main, R.id.checkin)));

        // The check-in also starts the points screen with isTodayFirst set, and that intent builds
        // the points activity so it shows the day's gain of 5.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertTrue(opened.getBooleanExtra("isTodayFirst", false));
        MemberIntegralActivity points = Robolectric.buildActivity(MemberIntegralActivity.class, opened).setup().get();
        assertEquals("+5", text(points, R.id.id_tv_integral_number));
        assertEquals("5", text(points, R.id.id_tv_integral_text));
        // After earning 5 today, the page promises 6 for tomorrow's check-in.
        assertEquals("明日签到可获得6积分", text(points, R.id.id_integral_tomorrow));
        waitFor(() -> texts(points.getWindow().getDecorView()).contains("每日签到"));

        // a second sign-in the same day earns nothing
        assertEquals(0, data(call(MainApi::signIn)).optInt("integral"));
    }

    @Test
    public void pointsPageThatCouldNotLoadLoadsOnTheNextPull() throws Exception {
        // Each variant returns a supplier rather than a view, so the helper looks the view up
        // afresh each time it polls.
        loadsOnPullAfterFailedLoad("13800000094", () -> {
            MemberIntegralActivity points = Robolectric.buildActivity(MemberIntegralActivity.class).setup().get();
            return () -> points.getSupportFragmentManager().getFragments().get(0).getView();
        });
    }

    @Test
    public void pointsListThatCouldNotLoadLoadsOnTheNextPull() throws Exception {
        loadsOnPullAfterFailedLoad("13800000095", () -> {
            // Drives the lifecycle by hand instead of setup(); commitNow then adds the fragment
            // synchronously, so its view exists before the supplier is used.
            BaseActivity host = shown(Robolectric.buildActivity(BaseActivity.class).create().start().postCreate(null).resume().get());
            Fragment list = new MemberIntegralListFragment("integral_info");
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
            return list::getView;
        });
    }

    @Test
    public void pointsPageShowsThePointsAgainAfterItIsRecreated() throws Exception {
        signIn("13800000096");
        // Earns points first, so the list has a 每日签到 entry to show once it is rebuilt.
        call(MainApi::signIn);
        ActivityController<MemberIntegralActivity> screen = Robolectric.buildActivity(MemberIntegralActivity.class).setup();
        // recreate() tears down and rebuilds the activity, so the new instance must load the list
        // on its own.
        MemberIntegralActivity points = screen.recreate().get();
        // Looks only inside the view pager's first child, which holds the list.
        waitFor(() -> texts(((ViewGroup) points.findViewById(R.id.id_integral_viewpager)).getChildAt(0)).contains("每日签到"));
    }

    @Test
    public void pointsListShowsThePointsAgainAfterItIsRecreated() throws Exception {
        signIn("13800000097");
        call(MainApi::signIn);
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MemberIntegralListFragment("integral_info")).commitNow();
        // The recreated host restores the fragment, so getFragments().get(0) is the restored list
        // and not the one added above.
        BaseActivity host = screen.recreate().get();
        waitFor(() -> texts(host.getSupportFragmentManager().getFragments().get(0).getView()).contains("每日签到"));
    }

    /** Opens the points list while the server is down, then pulls it again once the server is back. */
    private static void loadsOnPullAfterFailedLoad(String mobile, Callable<Supplier<View>> open) throws Exception {
        signIn(mobile);
        Supplier<View> page;
        // Stopping the server before the screen opens makes its first load fail; the finally
        // restarts the server even when a wait throws.
        BackendServer.stop();
        try {
            page = open.call();
            step(16);
            waitForAnswers();
            // Waiting for the refresh indicator to stop ensures the failed load has been handled
            // before the pull below.
            waitFor(() -> !((SwipeRefreshLayout) page.get().findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        } finally {
            BackendServer.start();
        }
        // Signs in again after the restart and earns points, so the pulled list has a 每日签到 entry.
        signIn(mobile);
        call(MainApi::signIn);
        ((XTRecycView2) page.get().findViewById(R.id.id_integral_recycle)).autoRefresh();
        waitFor(() -> texts(page.get()).contains("每日签到"));
    }

    /**
     * Returns null while the view is missing, so waitFor conditions can poll before the tab's
     * views exist.
     */
    private static String text(android.app.Activity main, int id) {
        TextView view = main.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
