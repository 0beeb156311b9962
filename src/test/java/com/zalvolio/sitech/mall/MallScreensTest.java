package com.zalvolio.sitech.mall;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;

import cn.talririx.library.common.view.CommonDialog;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.RealTabHost;
import com.zalvolio.sitech.module.main.MainActivity;
import com.zalvolio.sitech.module.mall.MallSearchActivity;
import com.zalvolio.sitech.module.mall.ProductClassifyActivity;
import com.zalvolio.sitech.module.mall.shoppingcart.ShoppingCartActivity;
import com.zalvolio.sitech.module.mall.shoppingcart.sku.ProductSaleDialog;
import com.zalvolio.sitech.module.web.WebActivity;
import com.zalvolio.sitech.view.XTPtrRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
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
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class MallScreensTest extends MallAppTest {

    @Test
    public void cartLineTakesAPromotionChosenInItsDialog() throws Exception {
        addToCart("P100-W", 1);
        List<MallRoutes.Line> lines = BackendServer.area(MallRoutes.class).cart(userId());
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        RecyclerView list = cart.findViewById(R.id.recycler);
        idleUntil("cart not loaded", () -> list.getAdapter().getItemCount() > 0);
        // the row as the cart's adapter makes it: the cart screen's own list is laid out elsewhere
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter) list.getAdapter();
        View row = null;
        for (int i = 0; row == null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            row = findText(holder.itemView, "车载空气净化器 白色") != null ? holder.itemView : null;
        }
        row.findViewById(R.id.goods_activity).performClick();

        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProductSaleDialog).findFirst().get();
        tap(findText(dialog.findViewById(R.id.rg_sale), "满100减10"));
        tap(dialog.findViewById(R.id.btn_submit));
        idleUntil("promotion not taken", () -> "PR6".equals(lines.get(0).promotionId));
    }

    @Test
    public void thirdNewArrivalOpensItsProductPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(((FragmentTabHost) main.findViewById(R.id.fth)).getTabWidget().getChildTabViewAt(4));
        idleUntil("mall tab not shown", () -> main.findViewById(R.id.recycler_view) instanceof XTPtrRecyclerView);
        RecyclerView floors = ((XTPtrRecyclerView) main.findViewById(R.id.recycler_view)).mRecyclerView;
        idleUntil("new arrivals not shown", () -> findText(floors, "新特专区") != null);
        // the app drops a web page opened within a second of the one before
        Thread.sleep(1000);
        tap(floors.findContainingItemView(findText(floors, "新特专区")).findViewById(R.id.iv2));
        Intent product = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(String.format(ProductClassifyActivity.PRODUCT_VIEW_URL, "P300", "P300-S"), product.getStringExtra("openUrl"));
    }

    @Test
    public void searchHistoryIsClearedAndTheSearchCancelled() throws Exception {
        MallSearchActivity search = Robolectric.buildActivity(MallSearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.id_et_search);
        box.setText("充电器");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        MallSearchActivity again = Robolectric.buildActivity(MallSearchActivity.class).setup().get();
        View history = again.findViewById(R.id.id_llayout_search_history);
        idleUntil("history not shown", () -> findText(history, "充电器") != null && history.isShown());
        tap(again.findViewById(R.id.id_llayout_clear_history));
        // the screen's loading dialog may show after it: the confirmation is the last CommonDialog
        Dialog confirm = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CommonDialog).reduce((a, b) -> b).get();
        tap(confirm.findViewById(R.id.id_btn_dialog_ok));
        assertFalse(history.isShown());
        tap(again.findViewById(R.id.id_tv_cancel));
        assertTrue(again.isFinishing());
    }
}
