/*
 * Robolectric tests for the launch screen. The first serves a launch ad from the BackendServer's
 * mall area and follows it through three starts of SplashActivity: the first fetches and stores
 * the ad and goes on to login; the second shows it full screen with its timer, and a tap opens
 * WebViewAdActivity; the third taps the timer and goes straight on. The second test checks that
 * update notes appear once after the stored version code changes. Each later start reads what the
 * earlier ones left in AppPrefs and the cache, so the order of steps within a test matters.
 */
package com.zalvolio.sitech.start;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.zalvolio.sitech.AppTest;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.UpdateMsgAdapter;
import com.zalvolio.sitech.module.lanuch.SplashActivity;
import com.zalvolio.sitech.module.lanuch.WebViewAdActivity;
import com.zalvolio.sitech.module.login.LoginNewActivity;
import com.zalvolio.sitech.util.AppPrefs;
import com.zalvolio.sitech.util.UserInfoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import bbs.cache.BbsCacheManager;
import server.BackendServer;
import server.MallRoutes;

import static com.zalvolio.sitech.UserTap.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashAdTest extends AppTest {

    @Test
    public void launchAdIsFetchedThenShownWithCountdownAndOpensOrSkips() throws Exception {
        // The permissions are granted before any activity is built, so checks SplashActivity makes
        // on them during setup already see them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppPrefs.saveShowHintStatus(RuntimeEnvironment.getApplication(), true);
        MallRoutes mall = BackendServer.area(MallRoutes.class);
        // A blank 2048-byte image. Only its length is compared with the cached file below, so its
        // content does not matter.
        byte[] image = new byte[2048];
        // The end time is now plus 3,600,000 ms (one hour), far beyond the few seconds this test
        // runs.
        mall.addLaunchAd(mall.putFile("launch.png", image), "image", "https://ad.example/spring",
                System.currentTimeMillis() + 3600_000);

        // first start: no ad cached yet, so the splash goes on while the ad is fetched and stored
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // waitForNextActivity, from AppTest, returns the intent the splash starts next and waits
        // at most 10,000 ms. With no ad cached yet, that intent is for the login screen.
        assertEquals(LoginNewActivity.class.getName(), waitForNextActivity(first, 10000).getComponent().getClassName());
        File cached = BbsCacheManager.getCacheFile(first, "/launch.png");
        // the download runs on its own thread, started before the ad is stored: wait for both
        long end = System.currentTimeMillis() + 10000;
        // Polls every 50 ms. After 10,000 ms the loop simply ends, and the length assertion below
        // reports a download that did not finish.
        while ((cached.length() < image.length || AppPrefs.getAdJson(first).isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(image.length, cached.length());

        // next start shows it with its countdown; tapping it opens the ad page
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs main-looper tasks due within the next 500 ms of Robolectric's clock, so posted work
        // that shows the ad and its timer has run before the views are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View ad = second.findViewById(R.id.id_iv_ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.id_tv_ad_timer).getVisibility());
        View screen = second.getWindow().getDecorView();
        // Compares the measured sizes with the window's decor view, so an ad laid out smaller than
        // the screen in either direction fails here.
        assertTrue("the ad does not fill the screen", ad.getWidth() == screen.getWidth() && ad.getHeight() == screen.getHeight());
        ad.performClick();
        // getNextStartedActivity takes the intent off this activity's shadow queue, so it sees
        // only what the second start launched.
        Intent opened = shadowOf(second).getNextStartedActivity();
        assertEquals(WebViewAdActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://ad.example/spring", opened.getStringExtra("url"));
        assertTrue(second.isFinishing());
        // the ad page loads the ad's address, here for a signed-out user
        WebViewAdActivity page = Robolectric.buildActivity(WebViewAdActivity.class, opened).setup().get();
        WebView web = page.findViewById(R.id.id_mainWebView);
        // The shadow records the last URL given to the WebView, so this checks that the page loads
        // the ad address exactly as sent, with nothing appended.
        assertEquals("https://ad.example/spring", shadowOf(web).getLastLoadedUrl());

        // skip goes on at once
        SplashActivity third = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The timer view also acts as the skip control. tap comes from UserTap.
        tap(third.findViewById(R.id.id_tv_ad_timer));
        // idle runs the work the tap queued on the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Each activity has its own shadow queue, so the earlier ad-page intent cannot show up
        // here.
        Intent next = shadowOf(third).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginNewActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void updateNotesShowOnceForANewVersion() {
        // Storing version code "0" makes the installed build look newer, so the first start shows
        // the notes and saves the real code.
        AppPrefs.saveVersionCode(RuntimeEnvironment.getApplication(), "0");
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewPager notes = first.findViewById(R.id.viewpager_update);
        assertTrue(notes.getAdapter() instanceof UpdateMsgAdapter);
        // The notes pager holds 2 pages in this build.
        assertEquals(2, notes.getAdapter().getCount());
        // After the first start, the stored code equals the installed one. This is why the second
        // start below leaves the pager without an adapter.
        assertEquals(String.valueOf(UserInfoUtils.getVersionCode(first)), AppPrefs.getVersionCode(first));

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(((ViewPager) again.findViewById(R.id.viewpager_update)).getAdapter());
    }
}
