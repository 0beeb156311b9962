package com.zalvolio.sitech.member;

import android.Manifest;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.forum.SignedInTest;
import com.zalvolio.sitech.module.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;

import app.api.ForumApi;

import static org.robolectric.Shadows.shadowOf;

@Config(shadows = {MemberTabTest.RealTabHost.class, MemberTabTest.RealTabSpec.class})
public class MemberTabTest extends SignedInTest {

    /** Robolectric's own TabHost shadows keep tabs outside the TabWidget; these let the framework's code run. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Test
    public void memberTabShowsNameAndCounts() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String me = signIn("13800000091");
        call(cb -> ForumApi.publishPost("第一次保养完成", null, null, null, null, null, null, cb));
        call(cb -> ForumApi.publishPost("新装了行车记录仪", null, null, null, null, null, null, cb));
        signIn("13800000092");
        call(cb -> ForumApi.followUser(me, cb));
        signIn("13800000091");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        FragmentTabHost tabs = main.findViewById(R.id.fth);
        tabs.getTabWidget().getChildTabViewAt(5).performClick();
        waitFor(() -> "2".equals(text(main, R.id.pub_num)) && "1".equals(text(main, R.id.funs_num)) && "0".equals(text(main, R.id.follow_num)));
        waitFor(() -> "user0091".equals(text(main, R.id.id_tv_member_name)));
    }

    private static String text(MainActivity main, int id) {
        TextView view = main.findViewById(id);
        return view == null ? null : view.getText().toString();
    }
}
