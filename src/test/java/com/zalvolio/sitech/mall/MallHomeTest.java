/*
 * Checks the mall tab of the main screen and the category screen, each starting from the login
 * that the base class performs. The first test switches to the fifth tab and waits for the hot
 * keyword to load. It then taps the category, search and cart entries in turn, reading each
 * started intent from the application's record of started activities. The second test builds the
 * category screen and checks that it forwards to the web page with the access token and finishes
 * itself.
 */
package com.zalvolio.sitech.mall;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.main.MainActivity;
import com.zalvolio.sitech.module.mall.MallSearchActivity;
import com.zalvolio.sitech.module.mall.ProductClassifyActivity;
import com.zalvolio.sitech.module.mall.shoppingcart.ShoppingCartActivity;
import com.zalvolio.sitech.module.web.WebActivity;
import com.zalvolio.sitech.net.config.EnvironmentConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.session.UserInfoStore;

import static com.zalvolio.sitech.UserTap.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mall tab's top bar and the category screen (the mall's web category page). */
public class MallHomeTest extends MallAppTest {

    /**
     * Takes the oldest unread intent from the application's record of started activities, so each
     * call after one tap returns the screen that tap started. Calls must follow taps in the same
     * order, and a tap that starts nothing leaves nothing to read for the next assertion.
     */
    private static Intent opened() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void mallTabShowsTheHotKeywordAndOpensCategoriesSearchAndCart() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.fth)).getTabWidget().getChildTabViewAt(4).performClick();
        // The mall views exist only after the tab switch is processed, so the keyword view is
        // looked up only once this wait has passed.
        idleUntil("mall tab not shown", () -> main.findViewById(R.id.id_tv_keyword) != null);
        TextView keyword = main.findViewById(R.id.id_tv_keyword);
        // The keyword text is filled in after the view appears, so it is polled rather than read
        // once.
        idleUntil("hot keyword not shown", () -> "净化器".equals(keyword.getText().toString()));

        tap(main.findViewById(R.id.id_llayout_classify));
        Intent categories = opened();
        assertEquals(WebActivity.class.getName(), categories.getComponent().getClassName());
        // The category entry opens no native screen: it hands the category page address to the web
        // screen under the extra "openUrl".
        assertEquals(EnvironmentConfig.mallCategoryUrl, categories.getStringExtra("openUrl"));
        tap(main.findViewById(R.id.id_rl_search));
        assertEquals(MallSearchActivity.class.getName(), opened().getComponent().getClassName());
        tap(main.findViewById(R.id.id_iv_search));
        assertEquals(ShoppingCartActivity.class.getName(), opened().getComponent().getClassName());
    }

    @Test
    public void categoryScreenHandsOverToTheWebCategoryPageWithTheSession() throws Exception {
        ProductClassifyActivity screen = Robolectric.buildActivity(ProductClassifyActivity.class).setup().get();
        Intent web = opened();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(EnvironmentConfig.mallCategoryUrl, web.getStringExtra("openUrl"));
        assertEquals(UserInfoStore.getInstance().getAccessToken(), web.getStringExtra("token"));
        // The category screen only forwards: it starts the web screen and finishes during setup,
        // with no user action.
        assertTrue(screen.isFinishing());
    }
}
