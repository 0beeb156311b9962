/*
 * Tests the emoney screens in the mall: exchanging a card for points, listing balance records, and
 * buying points through the pay dialog. Screens are built with Robolectric from the Intent the
 * previous screen started. idleUntil polls until the expected text, toast or finish appears. Each
 * exchange test uses its own card number, since a card is refused the second time.
 */
package com.zalvolio.sitech.mall;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.emoney.EmoneyBuyActivity;
import com.zalvolio.sitech.module.emoney.EmoneyExchangeActivity;
import com.zalvolio.sitech.module.emoney.EmoneyInfoActivity;
import com.zalvolio.sitech.module.emoney.MyEmoneyActivity;
import com.zalvolio.sitech.module.web.CMBWebActivity;
import com.zalvolio.sitech.view.CustomPayView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import pay.PayParams;
import server.MallRoutes;

import static com.zalvolio.sitech.UserTap.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EmoneyTest extends MallAppTest {

    /**
     * Opens MyEmoneyActivity, taps exchange, builds EmoneyExchangeActivity from the started
     * Intent, fills card number and password, and taps sure without waiting. Callers wait on the
     * returned screen.
     */
    private static EmoneyExchangeActivity exchange(String number, String password) throws Exception {
        MyEmoneyActivity mine = Robolectric.buildActivity(MyEmoneyActivity.class).setup().get();
        tap(mine.findViewById(R.id.id_tv_exchange));
        Intent open = shadowOf(mine).getNextStartedActivity();
        EmoneyExchangeActivity screen = Robolectric.buildActivity(EmoneyExchangeActivity.class, open).setup().get();
        ((EditText) screen.findViewById(R.id.id_et_number)).setText(number);
        ((EditText) screen.findViewById(R.id.id_et_pw)).setText(password);
        tap(screen.findViewById(R.id.id_tv_sure));
        return screen;
    }

    @Test
    public void exchangedCardRaisesBalanceAndIsRefusedTheSecondTime() throws Exception {
        EmoneyExchangeActivity first = exchange("8800001", "123456");
        // A successful exchange finishes the screen, while a refused one leaves it open.
        idleUntil("exchange did not finish", first::isFinishing);

        TextView balance = Robolectric.buildActivity(MyEmoneyActivity.class).setup().get().findViewById(R.id.id_tv_balance);
        // A freshly built MyEmoneyActivity reads the balance, expected as 100.0点 after this card.
        idleUntil("balance not shown", () -> "100.0点".equals(balance.getText().toString()));

        // Sending the same card and password again must bring the refusal toast and leave the
        // screen open.
        EmoneyExchangeActivity again = exchange("8800001", "123456");
        idleUntil("no refusal shown", () -> toastShows("该卡已使用"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void detailsListTheBalanceRecords() throws Exception {
        // For card 8800002 the list must show an exchange row, its order number and +50.
        EmoneyExchangeActivity exchange = exchange("8800002", "654321");
        idleUntil("exchange did not finish", exchange::isFinishing);

        MyEmoneyActivity mine = Robolectric.buildActivity(MyEmoneyActivity.class).setup().get();
        tap(mine.findViewById(R.id.id_tv_emoney_info));
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(EmoneyInfoActivity.class.getName(), next.getComponent().getClassName());
        EmoneyInfoActivity info = Robolectric.buildActivity(EmoneyInfoActivity.class, next).setup().get();
        RecyclerView list = ((UltimateRecyclerView) info.findViewById(R.id.recycler_view)).mRecyclerView;
        idleUntil("record not listed", () -> findText(list, "电卡兑换") != null);
        assertNotNull(findText(list, "订单号：8800002"));
        assertNotNull(findText(list, "+50"));
    }

    @Test
    public void detailsWithoutRecordsShowTheEmptyView() throws Exception {
        // No exchange is made first, so the details have no records.
        MyEmoneyActivity mine = Robolectric.buildActivity(MyEmoneyActivity.class).setup().get();
        tap(mine.findViewById(R.id.id_tv_emoney_info));
        EmoneyInfoActivity info = Robolectric.buildActivity(EmoneyInfoActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();
        View empty = info.findViewById(R.id.id_ll_no_data);
        idleUntil("no empty view", () -> empty.getVisibility() == View.VISIBLE);
        // The list is hidden while the empty view shows.
        assertEquals(View.GONE, info.findViewById(R.id.recycler_view).getVisibility());
    }

    /** The buy screen once it shows the stand-in's amounts. */
    private static ActivityController<EmoneyBuyActivity> openBuy() throws Exception {
        // Returned as a controller so the test can destroy the screen when done. The method
        // returns only once both the 50- and 100-point amounts are listed.
        ActivityController<EmoneyBuyActivity> controller = Robolectric.buildActivity(EmoneyBuyActivity.class).setup();
        RecyclerView amounts = controller.get().findViewById(R.id.recycler_view);
        idleUntil("amounts not shown", () -> findText(amounts, "50点电卡") != null && findText(amounts, "100点电卡") != null);
        return controller;
    }

    /** Chooses the amount and buys: the pay dialog opens. */
    private static CustomPayView choose(EmoneyBuyActivity buy, String name) {
        RecyclerView amounts = buy.findViewById(R.id.recycler_view);
        // The tap goes to the row view that holds the amount's text, not to the text view itself.
        tap(amounts.findContainingItemView(findText(amounts, name)));
        tap(buy.findViewById(R.id.id_tv_buy));
        CustomPayView pay = buy.findViewById(R.id.id_custom_pay_view);
        // The pay view must be visible after buy. It is returned so the test can pick a pay
        // method.
        assertEquals(View.VISIBLE, pay.getVisibility());
        return pay;
    }

    @Test
    public void cashierPayClosesTheScreenOnlyOnceTheOrderIsPaid() throws Exception {
        ActivityController<EmoneyBuyActivity> controller = openBuy();
        EmoneyBuyActivity buy = controller.get();
        CustomPayView pay = choose(buy, "100点电卡");
        tap(pay.findViewById(R.id.id_rl_onepay));
        tap(pay.findViewById(R.id.id_tv_buy));

        // no bank app: the cashier's CMB page opens in the app's own web screen
        Intent bank = waitForNextActivity(buy, 10000);
        assertNotNull("no pay page", bank);
        assertEquals(CMBWebActivity.class.getName(), bank.getComponent().getClassName());
        // PayParams holds this purchase's order id. The page body must carry it prefixed with PAY.
        String orderId = PayParams.getInstance().getOrderId();
        assertTrue(bank.getStringExtra("body").contains("PAY" + orderId));

        // back from the bank page: the stand-in answers unpaid, so the screen keeps waiting
        controller.pause().resume();
        // Idles until 1.5 s of wall time have passed, giving the unpaid answer time to arrive,
        // then requires the screen to be still open.
        long until = System.currentTimeMillis() + 1500;
        idleUntil("clock", () -> System.currentTimeMillis() > until);
        assertFalse(buy.isFinishing());
        // markPaid must return true for this order id, and only after that may the screen close.
        assertTrue(MallRoutes.markPaid(orderId));
        // the app asks again 5 s after each unpaid answer, so the screen closes on the next answer
        long asked = System.currentTimeMillis() + 5000;
        // Waits until the screen finishes or 5 s pass, covering one re-ask interval. The next
        // idleUntil then requires the finish.
        idleUntil("clock", () -> buy.isFinishing() || System.currentTimeMillis() > asked);
        idleUntil("paid order did not close the screen", buy::isFinishing);
        // Destroys the screen before the test ends.
        controller.destroy();
    }

    @Test
    public void buyNeedsAnAmountAndWeChatPayNeedsWeChat() throws Exception {
        ActivityController<EmoneyBuyActivity> controller = openBuy();
        EmoneyBuyActivity buy = controller.get();
        // Buying with no amount chosen must show the no-item toast.
        tap(buy.findViewById(R.id.id_tv_buy));
        idleUntil("no amount accepted", () -> toastShows("您还未选择商品"));

        CustomPayView pay = choose(buy, "50点电卡");
        tap(pay.findViewById(R.id.id_rl_wxpay));
        // With the WeChat option picked, buying must show the toast asking for another payment
        // method.
        tap(pay.findViewById(R.id.id_tv_buy));
        idleUntil("missing WeChat not told", () -> toastShows("您没有安装微信，请选择其余支付方式"));
        controller.destroy();
    }
}
