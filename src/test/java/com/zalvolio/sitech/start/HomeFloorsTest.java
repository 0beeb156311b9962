/*
 * Opens MainActivity, clicks the tab at index 4 and waits until the mall badge exists and the
 * floor adapter reports 5 floors. row() then creates and binds individual floors so their views
 * can be clicked. opened() reads the starts recorded on the application. MallRoutes.floorLinks
 * decides whether the server sends floors with their extra link info, and it is set before the
 * main screen is built.
 */
package com.zalvolio.sitech.start;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.tmall.ultraviewpager.UltraViewPager;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.HomeFloorAdapter;
import com.zalvolio.sitech.mall.MallAppTest;
import com.zalvolio.sitech.module.main.MainActivity;
import com.zalvolio.sitech.module.mall.ProductClassifyActivity;
import com.zalvolio.sitech.module.mall.ProductMoreActivity;
import com.zalvolio.sitech.module.web.WebActivity;
import com.zalvolio.sitech.view.XTPtrRecyclerView;

import server.BackendServer;
import server.MallRoutes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The mall tab's home: floors, banners and products from the stand-in, each opening its target. */
public class HomeFloorsTest extends MallAppTest {

    /** The row of this view type as the floor adapter creates and binds it. */
    private View row(RecyclerView list, int viewType) {
        // Scans positions in order and binds a holder for the first one whose view type matches.
        // For view types [LUNBO, ZHUANSHU, XINTEZHUANQU], asking for XINTEZHUANQU binds position
        // 2. A type that is never found ends in an AssertionError that names it.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == viewType) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, viewType);
                adapter.bindViewHolder(holder, i);
                return holder.itemView;
            }
        }
        throw new AssertionError("no floor of type " + viewType);
    }

    /**
     * Pops the oldest start recorded on the application and returns null when none is left. The
     * last assertion of the floor test relies on that null.
     */
    private Intent opened() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Floors that come without extra info (no "more" link) are still shown. */
    @Test
    public void floorsWithoutExtraInfoShown() throws Exception {
        // Set before the main screen exists, so the floors request it makes is answered without
        // links.
        BackendServer.area(MallRoutes.class).floorLinks = false;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.fth)).getTabWidget().getChildTabViewAt(4).performClick();
        idleUntil("mall tab not shown", () -> main.findViewById(R.id.badge_mall) != null);
        XTPtrRecyclerView floors = main.findViewById(R.id.recycler_view);
        idleUntil("no floors", () -> floors.getAdapter() instanceof HomeFloorAdapter
                && ((HomeFloorAdapter) floors.getAdapter()).getAdapterItemCount() == 5);
        View arrivals = row(floors.mRecyclerView, HomeFloorAdapter.TYPE_XINTEZHUANQU);
        assertEquals("新特专区", ((TextView) arrivals.findViewById(R.id.id_top_title)).getText().toString());
    }

    @Test
    public void mallHomeShowsTheServedFloorsAndEachOpensItsTarget() throws Exception {
        // Two of one product in the cart make the badge text "2".
        addToCart("P300-S", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost tabs = main.findViewById(R.id.fth);
        tabs.getTabWidget().getChildTabViewAt(4).performClick();
        idleUntil("mall tab not shown", () -> main.findViewById(R.id.badge_mall) != null);
        TextView badge = main.findViewById(R.id.badge_mall);
        idleUntil("cart badge", () -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));

        XTPtrRecyclerView floors = main.findViewById(R.id.recycler_view);
        idleUntil("no floors", () -> floors.getAdapter() instanceof HomeFloorAdapter
                && ((HomeFloorAdapter) floors.getAdapter()).getAdapterItemCount() == 5);
        RecyclerView list = floors.mRecyclerView;

        // banner: a link ad opens the web page, a classify ad the category screen
        PagerAdapter banner = ((UltraViewPager) row(list, HomeFloorAdapter.TYPE_LUNBO).findViewById(R.id.vp)).getAdapter();
        assertEquals(2, banner.getCount());
        // The FrameLayout is only a parent for instantiateItem, so banner pages can be created and
        // clicked without the pager laying them out.
        FrameLayout pages = new FrameLayout(main);
        ((View) banner.instantiateItem(pages, 0)).performClick();
        // The first banner page is the link ad, so its start is a WebActivity with the ad's URL.
        Intent web = opened();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://mall.example/new", web.getStringExtra("openUrl"));
        ((View) banner.instantiateItem(pages, 1)).performClick();
        assertEquals(ProductClassifyActivity.class.getName(), opened().getComponent().getClassName());

        View forYou = row(list, HomeFloorAdapter.TYPE_ZHUANSHU);
        assertEquals("为你专属", ((TextView) forYou.findViewById(R.id.id_top_title)).getText().toString());

        // new arrivals: the floor's link opens the product list, a product its page
        View arrivals = row(list, HomeFloorAdapter.TYPE_XINTEZHUANQU);
        assertEquals("新特专区", ((TextView) arrivals.findViewById(R.id.id_top_title)).getText().toString());
        arrivals.findViewById(R.id.id_top_sub_title).performClick();
        Intent more = opened();
        assertEquals(ProductMoreActivity.class.getName(), more.getComponent().getClassName());
        // The category id and title come from the floor's link info, which is the info the first
        // test turns off.
        assertEquals("1", more.getStringExtra("categoryIds"));
        assertEquals("新特专区", more.getStringExtra("title"));
        // a product opens its page once a second has passed since the banner's web page
        Thread.sleep(1000);
        arrivals.findViewById(R.id.iv0).performClick();
        Intent product = opened();
        assertEquals(WebActivity.class.getName(), product.getComponent().getClassName());
        // The expected URL is PRODUCT_VIEW_URL formatted with "P100" and "P100-W" in that order.
        assertEquals(String.format(ProductClassifyActivity.PRODUCT_VIEW_URL, "P100", "P100-W"),
                product.getStringExtra("openUrl"));
        // a second web page within a second of the first is dropped
        arrivals.findViewById(R.id.iv0).performClick();
        // The second click comes right after the first product page opened, so no start is
        // recorded and opened() returns null.
        assertNull(opened());
    }
}
