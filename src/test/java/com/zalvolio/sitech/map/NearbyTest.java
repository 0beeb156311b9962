/*
 * Checks the nearby-users features against the test backend: users met along a chosen trip,
 * opening a met user's homepage, the list of users around the phone's fix, that list after a
 * location grant, the empty trip view, and the distance filter. Positions and trips are seeded
 * through map() before any screen is built, and where other users sign in, signIn(MOBILE) is
 * repeated afterwards so the main user is the last to sign in. Screens with a pull-to-refresh list
 * are opened with show() rather than setup(), and results are polled with waitFor.
 */
package com.zalvolio.sitech.map;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.bbs.PersonalHomepageActivity;
import com.zalvolio.sitech.module.nearby.ChooseTripActivity;
import com.zalvolio.sitech.module.nearby.NearbyActivity;
import com.zalvolio.sitech.module.nearby.TripFriendActivity;
import com.zalvolio.sitech.util.CalendarUtils;
import com.zalvolio.sitech.view.XTPtrRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NearbyTest extends MapTest {

    /** A trip chosen from the car's trips lists the users whose phones were near its path meanwhile. */
    @Test
    public void tripFriendsOfChosenTrip() throws Exception {
        String friend = signIn("13900139001");
        signIn(MOBILE);
        bindCar(false);
        // 3600000 ms is one hour, so the trip ends an hour before today's end and, 1800000 ms
        // earlier, starts half an hour before that.
        long end = CalendarUtils.getTodayEnd() - 3600000L;
        map().addTrip(VIN, end - 1800000L, end, "国贸大厦", "北京南站", 39.908722, 116.460200, 39.865195, 116.378545);
        // The friend's fix, 600000 ms (10 minutes) before the trip ends, falls inside the trip's
        // window; u-far is several degrees of latitude away from the path, so only the friend
        // should be listed.
        map().uploadPosition(friend, 39.9031, 116.3977, end - 600000L);
        map().uploadPosition("u-far", 31.2280, 121.5250, end - 600000L);

        ChooseTripActivity choose = Robolectric.buildActivity(ChooseTripActivity.class).setup().get();
        RecyclerView trips = choose.findViewById(R.id.id_rv_trip);
        // The single seeded trip must be both in the adapter and laid out as a row, so that it can
        // be clicked.
        waitFor(() -> trips.getAdapter().getItemCount() == 1 && trips.getChildCount() == 1);
        trips.getChildAt(0).performClick();
        // The click only records the intent; TripFriendActivity is built from it below.
        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals(TripFriendActivity.class.getName(), next.getComponent().getClassName());

        // show() avoids setup()'s idle, which would not end while the list's refresh reposts
        // itself.
        TripFriendActivity activity = show(TripFriendActivity.class, next);
        RecyclerView list = ((XTPtrRecyclerView) activity.findViewById(R.id.id_rv)).mRecyclerView;
        waitFor(() -> texts(list).contains("user9001"));
        // The adapter's count includes one row beyond the users, the load-more footer, so a count
        // of 2 means exactly one user.
        assertEquals(1, list.getAdapter().getItemCount() - 1);
        assertTrue(texts(list), texts(list).contains("天安门广场"));
    }

    /** Tapping a user met on a trip, with the list's load-more footer shown, opens that user's homepage. */
    @Test
    public void tripFriendTapOpensHomepage() throws Exception {
        String friend = signIn("13900139001");
        signIn(MOBILE);
        long end = CalendarUtils.getTodayEnd() - 3600000L;
        // The main user's fix 15 minutes before the end and the friend's at 10 minutes share one
        // point, so the two met within the window.
        map().uploadPosition(userId, 39.9031, 116.3977, end - 900000L);
        map().uploadPosition(friend, 39.9031, 116.3977, end - 600000L);
        // Opens the screen directly with a half-hour window and the VIN as extras, with no trip
        // list involved.
        Intent intent = new Intent().putExtra("startTime", end - 1800000L).putExtra("endTime", end).putExtra("vin", VIN);
        TripFriendActivity activity = show(TripFriendActivity.class, intent);
        RecyclerView list = ((XTPtrRecyclerView) activity.findViewById(R.id.id_rv)).mRecyclerView;
        // The two children are the friend's row and the footer, with the friend's row at index 0.
        waitFor(() -> texts(list).contains("user9001") && list.getChildCount() == 2);
        list.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalHomepageActivity.class.getName(), next.getComponent().getClassName());
        // The homepage opens for the id returned by the friend's signIn.
        assertEquals(friend, next.getStringExtra("userId"));
    }

    /** The nearby page reports the phone's position and lists the users within 5 km of it, nearest first. */
    @Test
    public void nearbyUsersListed() throws Exception {
        String friend = signIn("13900139001");
        String other = signIn("13900139002");
        signIn(MOBILE);
        // One timestamp for every upload, so all positions count as current when the page queries.
        long now = System.currentTimeMillis();
        // Against the phone's fix (39.9087, 116.4602), other lies about 1.3 km away and friend
        // about 1.8 km, so the list starts with the second user; u-far lies far outside 5 km.
        map().uploadPosition(friend, 39.9050, 116.4400, now);
        map().uploadPosition(other, 39.9000, 116.4700, now);
        map().uploadPosition("u-far", 31.2280, 121.5250, now);
        setPhoneLocation();

        NearbyActivity activity = Robolectric.buildActivity(NearbyActivity.class).setup().get();
        RecyclerView users = activity.findViewById(R.id.id_rv_user);
        // Two laid-out rows, then an adapter count of 2, show that no third user is listed beyond
        // the visible rows.
        waitFor(() -> users.getChildCount() == 2);
        assertEquals(2, users.getAdapter().getItemCount());
        assertTrue(texts(users), texts(users).startsWith("user9002"));
        assertTrue(texts(users), texts(users).contains("user9001"));
    }

    /** On a first launch the location prompt comes up, and once the user grants it the nearby users are listed. */
    @Test
    public void nearbyUsersListedOnceLocationGranted() throws Exception {
        String friend = signIn("13900139001");
        signIn(MOBILE);
        map().uploadPosition(friend, 39.9050, 116.4400, System.currentTimeMillis());
        setPhoneLocation();
        // setPhoneLocation granted location, so it is denied again here to make the screen ask on
        // launch.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        NearbyActivity activity = Robolectric.buildActivity(NearbyActivity.class).setup().get();
        ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
        // The grant is applied to the app as well as reported in the result; an int array of zeros
        // reports every permission granted, because PERMISSION_GRANTED is 0.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(prompt.requestedPermissions);
        activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, new int[prompt.requestedPermissions.length]);
        RecyclerView users = activity.findViewById(R.id.id_rv_user);
        waitFor(() -> users.getChildCount() == 1);
        assertTrue(texts(users), texts(users).contains("user9001"));
    }

    /** A trip on which nobody was met ends its refresh with the list's empty view. */
    @Test
    public void tripWithoutFriendsShowsEmptyView() throws Exception {
        long end = CalendarUtils.getTodayEnd() - 3600000L;
        Intent intent = new Intent().putExtra("startTime", end - 1800000L).putExtra("endTime", end).putExtra("vin", VIN);
        TripFriendActivity activity = show(TripFriendActivity.class, intent);
        XTPtrRecyclerView list = activity.findViewById(R.id.id_rv);
        // The empty view starts hidden, so the VISIBLE state awaited next comes from the finished
        // refresh rather than from the first layout.
        assertEquals(View.GONE, list.getEmptyView().getVisibility());
        waitFor(() -> list.getEmptyView().getVisibility() == View.VISIBLE);
        assertEquals("空空如也", ((TextView) list.getEmptyView().findViewById(R.id.empty_tip)).getText().toString());
    }

    /** The filter's distance chips carry words, and "3 km" then sure narrows the list to the user within 3 km. */
    @Test
    public void distanceChipNarrowsNearbyList() throws Exception {
        String far = signIn("13900139001");
        String near = signIn("13900139002");
        signIn(MOBILE);
        long now = System.currentTimeMillis();
        // Both users share the phone's latitude, so only longitude counts: 0.0548° is about 4.7 km
        // for far and 0.0048° about 0.4 km for near, both inside 5 km but only near inside 3 km.
        map().uploadPosition(far, 39.9087, 116.5150, now);
        map().uploadPosition(near, 39.9087, 116.4650, now);
        setPhoneLocation();

        NearbyActivity activity = Robolectric.buildActivity(NearbyActivity.class).setup().get();
        RecyclerView users = activity.findViewById(R.id.id_rv_user);
        waitFor(() -> users.getAdapter().getItemCount() == 2);
        activity.findViewById(R.id.id_iv_filter).performClick();
        ViewGroup distances = activity.findViewById(R.id.id_llayout_distance);
        // Each distance chip must carry text, so any empty label fails here.
        for (int i = 0; i < distances.getChildCount(); i++) {
            assertTrue(((TextView) distances.getChildAt(i)).getText().length() > 0);
        }
        // Chip index 1 is the 3 km choice, which takes effect once the sure button is clicked.
        distances.getChildAt(1).performClick();
        activity.findViewById(R.id.id_tv_sure).performClick();
        waitFor(() -> users.getAdapter().getItemCount() == 1);
        assertTrue(texts(users), texts(users).contains("user9002"));
    }
}
