/*
 * Checks the cart screen against cart lines added at the backend. Each test adds SKUs, builds the
 * cart and waits for the total price before acting, because the total is set only once the lines
 * have loaded. row() then binds each adapter position to find a line's row by its goods name.
 * awaitTotal compares the total text with the app's own price format, and changes made through the
 * screen are also read from the backend's list of lines.
 */
package com.zalvolio.sitech.mall;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.mall.shoppingcart.ShoppingCartActivity;
import com.zalvolio.sitech.module.web.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import app.session.UserInfoStore;
import server.BackendServer;
import server.MallRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShoppingCartTest extends MallAppTest {

    /**
     * Set by each test before row() or awaitTotal() is called, since both read views from it.
     */
    private ShoppingCartActivity cart;

    /** The cart row showing this goods name, as the list's own adapter binds it. */
    @SuppressWarnings("unchecked")
    private View row(String name) {
        RecyclerView recycler = cart.findViewById(R.id.recycler);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = recycler.getAdapter();
        // Collects the texts of every row searched, so that a failure message shows what the cart
        // did display.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (findText(holder.itemView, name) != null) {
                return holder.itemView;
            }
            shown.append(texts(holder.itemView));
        }
        // A missing row fails at once instead of returning null, so callers wait for the total
        // before asking for a row.
        throw new AssertionError(name + " not shown in " + shown);
    }

    /**
     * Flattens a view tree into its texts, each ended by ';', and wraps a group's children as
     * Name[...]; for example, a LinearLayout holding TextViews a and b gives LinearLayout[a;b;].
     */
    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + ";";
        }
        StringBuilder sb = new StringBuilder(v.getClass().getSimpleName() + "[");
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return sb.append("]").toString();
    }

    private void awaitTotal(double total) throws InterruptedException {
        TextView text = cart.findViewById(R.id.tv_total_price);
        // The expected total is formatted with the app's rmb_X string, so the check matches
        // whatever currency text and decimals that resource uses.
        String expected = cart.getString(R.string.rmb_X, total);
        idleUntil("total not " + expected + " but " + text.getText(), () -> expected.equals(text.getText().toString()));
    }

    @Test
    public void cartShowsStandInLinesAndItsActionsChangeThem() throws Exception {
        MallRoutes mall = BackendServer.area(MallRoutes.class);
        addToCart("P100-W", 1);
        addToCart("P300-S", 2);
        addToCart("P400-1", 1);
        // Taking P400-1 off the shelf makes its line invalid: it shows an invalid reason and adds
        // nothing to the total.
        mall.setOnShelf("P400-1", false);
        List<MallRoutes.Line> lines = mall.cart(userId());

        cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // The test expects unit prices of 199 and 299, and the off-shelf line adds nothing: 199 +
        // 2 × 299 = 797.
        awaitTotal(199 + 2 * 299);
        TextView reason = row("旧款挂件").findViewById(R.id.invalid_reason);
        assertEquals(cart.getString(R.string.goods_Invalid), reason.getText().toString());

        // tv_add raises the count from 2 to 3, so the total becomes 199 + 3 × 299 = 1096 and the
        // backend line at index 1 records 3.
        row("全包围脚垫 S").findViewById(R.id.tv_add).performClick();
        awaitTotal(199 + 3 * 299);
        assertEquals(3, lines.get(1).count);

        row("车载空气净化器 白色").performLongClick();
        // A long click opens a list dialog, and item 1, the second entry, is expected to delete
        // the line.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        // Without the 199 line the total is 3 × 299 = 897, and the backend keeps only the two
        // other lines.
        awaitTotal(3 * 299);
        assertEquals(2, lines.size());
        assertFalse(lines.stream().anyMatch(line -> line.skuNo.equals("P100-W")));

        // The test expects the select-all box to start checked, so a click deselects every line:
        // the total drops to 0 and the backend line is unselected.
        cart.findViewById(R.id.checkbox_all).performClick();
        awaitTotal(0);
        assertFalse(lines.get(0).selected);
    }

    @Test
    public void checkoutOpensTheCheckoutPageSignedIn() throws Exception {
        addToCart("P300-S", 1);
        cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        awaitTotal(299);
        cart.findViewById(R.id.btn_go_to_pay).performClick();
        Intent page = shadowOf(cart).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // Only the path is checked; the query after '?' is left open.
        assertTrue(page.getStringExtra("openUrl").contains("/orders/checkout?"));
        // The web page receives the session's access token, so it opens signed in.
        assertEquals(UserInfoStore.getInstance().getAccessToken(), page.getStringExtra("token"));
    }
}
