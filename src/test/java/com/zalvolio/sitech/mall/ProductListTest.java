/*
 * Checks the two product list screens. The keyword screen is opened with show() rather than
 * setup(), so its pull-to-refresh animation is driven frame by frame. It is then searched three
 * times: with a keyword that matches, with one that has no matches, and with an empty one. The
 * category screen is built with a title and a category id, and its list must hold only goods of
 * that category.
 */
package com.zalvolio.sitech.mall;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.mall.ProductForKeyActivity;
import com.zalvolio.sitech.module.mall.ProductMoreActivity;
import com.zalvolio.sitech.view.XTPtrRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.zalvolio.sitech.UserTap.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ProductListTest extends MallAppTest {

    @Test
    public void keywordListsMatchesElseHotProductsAndEmptyKeywordIsRefused() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductForKeyActivity.class).putExtra("key", "充电器");
        ProductForKeyActivity screen = show(ProductForKeyActivity.class, intent);
        // looked up before the result rows, which hold views of the same id
        RecyclerView hot = screen.findViewById(R.id.rv);
        XTPtrRecyclerView list = screen.findViewById(R.id.recycler_view);
        // a user searches again once the refresh header has closed: while it closes, a new refresh is ignored
        idleUntil("no match listed", () -> findText(list.mRecyclerView, "车载充电器") != null && !list.mPtrFrameLayout.isAutoRefresh());
        // A product of another category must not be among the matches.
        assertNull(findText(list.mRecyclerView, "全包围脚垫"));

        EditText box = screen.findViewById(R.id.id_et_search);
        box.setText("轮胎");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With no matches the screen shows the hot products list instead, and the next line checks
        // that the result list is gone.
        idleUntil("hot products not shown", () -> hot.getVisibility() == View.VISIBLE && findText(hot, "车载空气净化器") != null);
        assertEquals(View.GONE, list.getVisibility());

        // An empty keyword must be refused with a toast rather than searched.
        box.setText("");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The app's toasts carry their own view, so toastShows searches that view for the text.
        idleUntil("empty keyword not refused", () -> toastShows("请输入你要搜索的商品"));
        tap(screen.findViewById(R.id.id_tv_cancel));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void moreProductsListTheirCategory() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductMoreActivity.class)
                .putExtra("title", "汽车配件").putExtra("categoryIds", "2");
        ProductMoreActivity screen = Robolectric.buildActivity(ProductMoreActivity.class, intent).setup().get();
        UltimateRecyclerView list = screen.findViewById(R.id.recycler_view);
        idleUntil("category not listed", () -> findText(list.mRecyclerView, "全包围脚垫") != null);
        // The charger found by keyword in the other test is outside this category, so it must not
        // appear here.
        assertNull(findText(list.mRecyclerView, "车载充电器"));
    }
}
