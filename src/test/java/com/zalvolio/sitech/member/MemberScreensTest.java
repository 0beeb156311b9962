/*
 * Drives the member tab of the main screen and the family screen by tapping as a user would. One
 * test checks which screen each member-tab entry starts. The other checks which panel each family
 * button shows. Both sign in first, then wait for server-loaded views or text before tapping,
 * because those views are absent until the data arrives.
 */
package com.zalvolio.sitech.member;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentTabHost;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.forum.SignedInTest;
import com.zalvolio.sitech.module.bbs.FollowOrFansActivity;
import com.zalvolio.sitech.module.main.MainActivity;
import com.zalvolio.sitech.module.member.MemberUserInfoActivity;
import com.zalvolio.sitech.module.member.MyCarActivity;
import com.zalvolio.sitech.module.member.family.MyFamilyActivity;
import com.zalvolio.sitech.module.setting.SettingMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import app.api.FamilyApi;

import static com.zalvolio.sitech.UserTap.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The member tab's entries and the family screen's tabs, tapped by their words as a user does. */
public class MemberScreensTest extends SignedInTest {

    @Test
    public void memberTabEntriesOpenTheirScreens() throws Exception {
        signIn("13800000153");
        MainActivity main = openMainScreen();
        // Runs half a second of queued main-thread work, so the tab widget already has its
        // children when index 5 is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tap(((FragmentTabHost) main.findViewById(R.id.fth)).getTabWidget().getChildTabViewAt(5));
        // The fans frame only exists once the member fragment's view is built, so tapping it
        // before this wait would pass null.
        waitFor(() -> main.findViewById(R.id.funs_num_frame) != null);

        tap(main.findViewById(R.id.funs_num_frame));
        // Each tap records one started intent on the shadow, and getNextStartedActivity takes them
        // in order, so each assertion reads the intent from the tap just before it.
        Intent fans = shadowOf(main).getNextStartedActivity();
        assertEquals(FollowOrFansActivity.class.getName(), fans.getComponent().getClassName());
        assertEquals("type_person_list_fans", fans.getStringExtra("type"));
        tap(main.findViewById(R.id.id_edit_icon));
        assertEquals(MemberUserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main.findViewById(R.id.car_manager_layout));
        assertEquals(MyCarActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main.findViewById(R.id.family_layout));
        assertEquals(MyFamilyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(main.findViewById(R.id.setting_layout));
        assertEquals(SettingMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void familyScreenSwitchesToTheOwnersTab() throws Exception {
        signIn("13800000154");
        // Adds a family member through the API first, so the family screen has a named row that
        // can be awaited before tapping.
        call(cb -> FamilyApi.addFamilyMember("老爸", "13800000155", cb));
        MyFamilyActivity family = Robolectric.buildActivity(MyFamilyActivity.class).setup().get();
        waitFor(() -> texts(family.getWindow().getDecorView()).contains("老爸"));
        // The owners button shows the owners panel and hides the family panel; the members button
        // then brings the family panel back.
        tap(family.findViewById(R.id.tv_family_owners_button));
        assertEquals(View.VISIBLE, family.findViewById(R.id.id_llayout_owner).getVisibility());
        assertEquals(View.GONE, family.findViewById(R.id.id_llayout_family).getVisibility());
        tap(family.findViewById(R.id.tv_family_members_button));
        assertEquals(View.VISIBLE, family.findViewById(R.id.id_llayout_family).getVisibility());
    }
}
