package com.zalvolio.sitech.forum;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.bbs.FollowOrFansActivity;
import com.zalvolio.sitech.module.bbs.MyFavoriteActivity;
import com.zalvolio.sitech.module.bbs.MyPublishListActivity;
import com.zalvolio.sitech.module.bbs.TaPostActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.api.ForumApi;

import static org.junit.Assert.assertFalse;

/** The lists of one user: follows and fans, favourites, own posts, another user's posts. */
public class MyListsTest extends SignedInTest {

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return shown(Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get());
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    private static String screenText(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    @Test
    public void followsAndFansAreListed() throws Exception {
        signIn("13800000111");
        String star = signIn("13800000112");
        signIn("13800000111");
        call(cb -> ForumApi.followUser(star, cb));

        FollowOrFansActivity follows = open(FollowOrFansActivity.class, intent(FollowOrFansActivity.class).putExtra("type", "type_person_list_follow"));
        waitFor(() -> screenText(follows).contains("user0112"));
        signIn("13800000112");
        FollowOrFansActivity fans = open(FollowOrFansActivity.class, intent(FollowOrFansActivity.class).putExtra("type", "type_person_list_fans"));
        waitFor(() -> screenText(fans).contains("user0111"));
    }

    @Test
    public void postsFavouritesAndRemovingAFavourite() throws Exception {
        String author = signIn("13800000113");
        String id = data(call(cb -> ForumApi.publishPost("洗车小技巧分享", null, null, null, null, null, null, cb))).optString("messageId");
        MyPublishListActivity mine = open(MyPublishListActivity.class, intent(MyPublishListActivity.class));
        waitFor(() -> screenText(mine).contains("洗车小技巧分享"));

        signIn("13800000114");
        TaPostActivity theirs = open(TaPostActivity.class, intent(TaPostActivity.class).putExtra("userId", author));
        waitFor(() -> screenText(theirs).contains("洗车小技巧分享"));

        call(cb -> ForumApi.addOrCancelFavorite(id, false, cb));
        MyFavoriteActivity favourites = open(MyFavoriteActivity.class, intent(MyFavoriteActivity.class));
        waitFor(() -> screenText(favourites).contains("洗车小技巧分享"));
        RecyclerView list = list(favourites.findViewById(R.id.recycler_view));
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove).performClick();
        waitFor(() -> !screenText(favourites).contains("洗车小技巧分享"));
        assertFalse(call(cb -> ForumApi.getUserFavoriteList(1, 10, cb)).getResponseText().contains("洗车小技巧分享"));
    }
}
