/*
 * Drives mall screens through their own views: cart rows are found by goods name, dialogs among
 * those shown, and widgets by their visible text. Cart tests first add a SKU at the backend and
 * keep the backend's list of cart lines. A change made in a dialog is then checked by polling that
 * list rather than the screen. Other tests open the mall tab's new-arrivals floor and the search
 * screen's history, where a second search screen reads the history written by the first.
 */
package com.zalvolio.sitech.mall;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;

import cn.talririx.library.common.view.CommonDialog;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.main.MainActivity;
import com.zalvolio.sitech.module.mall.MallSearchActivity;
import com.zalvolio.sitech.module.mall.ProductClassifyActivity;
import com.zalvolio.sitech.module.mall.shoppingcart.ShoppingCartActivity;
import com.zalvolio.sitech.module.mall.shoppingcart.sku.ProductSaleDialog;
import com.zalvolio.sitech.module.mall.shoppingcart.sku.ProductSkuDialog;
import com.zalvolio.sitech.module.web.WebActivity;
import com.zalvolio.sitech.view.XTPtrRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.BackendServer;
import server.MallRoutes;

import static com.zalvolio.sitech.UserTap.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mall screens used as a user does: their buttons and rows tapped on the screen by their words. */
public class MallScreensTest extends MallAppTest {

    /**
     * The cart's row of this goods as the cart's adapter makes and binds it, once the cart has
     * loaded (the cart screen's own list is another layout's; its recommendations may come first).
     */
    private static View cartRow(ShoppingCartActivity cart, String name) throws InterruptedException {
        RecyclerView list = cart.findViewById(R.id.recycler);
        // A one-element array lets the lambda below hand back the row it found, since a lambda can
        // only capture effectively final locals.
        View[] row = new View[1];
        idleUntil(name + " not in the cart", () -> (row[0] = boundRow(list, name)) != null);
        return row[0];
    }

    /**
     * Binds each adapter position into a fresh holder instead of reading the list's children, so
     * rows not laid out yet are searched too. A click on the returned view reaches whatever
     * listeners the adapter's binding set.
     */
    private static View boundRow(RecyclerView list, String name) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (findText(holder.itemView, name) != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    private static Dialog shown(Class<? extends Dialog> type) throws InterruptedException {
        // Waits until a dialog of this type, or of a subclass, is among the dialogs shown so far.
        idleUntil(type.getSimpleName() + " not shown", () -> ShadowDialog.getShownDialogs().stream().anyMatch(type::isInstance));
        // Several matching dialogs may have been shown; reduce keeps the last one in the list.
        return ShadowDialog.getShownDialogs().stream().filter(type::isInstance).reduce((first, last) -> last).get();
    }

    @Test
    public void cartLineTakesAPromotionChosenInItsDialog() throws Exception {
        addToCart("P100-W", 1);
        // This list is kept and polled by the final wait, which relies on it reflecting the app's
        // later change to the line.
        List<MallRoutes.Line> lines = BackendServer.area(MallRoutes.class).cart(userId());
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        // The click on the row's goods_activity view is expected to open the sale dialog awaited
        // on the next line.
        cartRow(cart, "车载空气净化器 白色").findViewById(R.id.goods_activity).performClick();
        Dialog dialog = shown(ProductSaleDialog.class);
        // The option is picked inside the radio group by its label text, as a user would pick it.
        tap(findText(dialog.findViewById(R.id.rg_sale), "满100减10"));
        tap(dialog.findViewById(R.id.btn_submit));
        // Success is judged at the backend: the first line's promotion id must become PR6.
        idleUntil("promotion not taken", () -> "PR6".equals(lines.get(0).promotionId));
    }

    @Test
    public void cartLineChangesItsColourInTheSkuDialog() throws Exception {
        addToCart("P100-W", 1);
        List<MallRoutes.Line> lines = BackendServer.area(MallRoutes.class).cart(userId());
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        cartRow(cart, "车载空气净化器 白色").findViewById(R.id.goods_msg).performClick();
        Dialog dialog = shown(ProductSkuDialog.class);
        tap(findText(dialog.findViewById(R.id.prop_list), "黑色"));
        // Looked up once, so the same view's text can be polled below.
        TextView stock = dialog.findViewById(R.id.tv_sku_quantity);
        // the colour is taken once its stock check answers, which closes the loading dialog over the screen
        idleUntil("stock of the black one not shown", () -> "库存30件".equals(stock.getText().toString())
                && ShadowDialog.getShownDialogs().stream().noneMatch(shown -> shown instanceof ProgressDialog && shown.isShowing()));
        tap(dialog.findViewById(R.id.btn_submit));
        // The backend line must now hold the other SKU.
        idleUntil("colour not changed", () -> "P100-B".equals(lines.get(0).skuNo));
    }

    @Test
    public void thirdNewArrivalOpensItsProductPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(((FragmentTabHost) main.findViewById(R.id.fth)).getTabWidget().getChildTabViewAt(4));
        // The instanceof test is also false while findViewById still returns null, before the
        // tab's views exist.
        idleUntil("mall tab not shown", () -> main.findViewById(R.id.recycler_view) instanceof XTPtrRecyclerView);
        // mRecyclerView is the inner list of the pull-to-refresh wrapper, and the floors are its
        // items.
        RecyclerView floors = ((XTPtrRecyclerView) main.findViewById(R.id.recycler_view)).mRecyclerView;
        idleUntil("new arrivals not shown", () -> findText(floors, "新特专区") != null);
        // the app drops a web page opened within a second of the one before
        Thread.sleep(1000);
        // findContainingItemView climbs from the floor's title text up to its item view, and that
        // view's iv2 image is tapped.
        tap(floors.findContainingItemView(findText(floors, "新特专区")).findViewById(R.id.iv2));
        Intent product = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), product.getComponent().getClassName());
        // The expected address is PRODUCT_VIEW_URL filled with the two codes, in that order.
        assertEquals(String.format(ProductClassifyActivity.PRODUCT_VIEW_URL, "P300", "P300-S"), product.getStringExtra("openUrl"));
    }

    @Test
    public void searchHistoryIsClearedAndTheSearchCancelled() throws Exception {
        MallSearchActivity search = Robolectric.buildActivity(MallSearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.id_et_search);
        box.setText("充电器");
        // Sending the search action is what records the keyword in the history.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // A new screen reads the history when it is created, so it shows the keyword the first
        // screen saved.
        MallSearchActivity again = Robolectric.buildActivity(MallSearchActivity.class).setup().get();
        View history = again.findViewById(R.id.id_llayout_search_history);
        // isShown also requires the history block and its ancestors to be visible, not only that
        // it holds the text.
        idleUntil("history not shown", () -> findText(history, "充电器") != null && history.isShown());
        tap(again.findViewById(R.id.id_llayout_clear_history));
        // Clearing is confirmed in the common dialog's OK button, found among the shown dialogs.
        tap(shown(CommonDialog.class).findViewById(R.id.id_btn_dialog_ok));
        // Checked right after the tap with no wait, so the OK handler must hide the history
        // synchronously.
        assertFalse(history.isShown());
        tap(again.findViewById(R.id.id_tv_cancel));
        assertTrue(again.isFinishing());
    }
}
