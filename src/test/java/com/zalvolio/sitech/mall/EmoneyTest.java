package com.zalvolio.sitech.mall;

import android.widget.EditText;
import android.widget.TextView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.emoney.EmoneyExchangeActivity;
import com.zalvolio.sitech.module.emoney.MyEmoneyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class EmoneyTest extends MallAppTest {

    private static EmoneyExchangeActivity exchange(String number, String password) throws Exception {
        EmoneyExchangeActivity screen = Robolectric.buildActivity(EmoneyExchangeActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.id_et_number)).setText(number);
        ((EditText) screen.findViewById(R.id.id_et_pw)).setText(password);
        screen.findViewById(R.id.id_tv_sure).performClick();
        return screen;
    }

    @Test
    public void exchangedCardRaisesBalanceAndIsRefusedTheSecondTime() throws Exception {
        EmoneyExchangeActivity first = exchange("8800001", "123456");
        idleUntil("exchange did not finish", first::isFinishing);

        TextView balance = Robolectric.buildActivity(MyEmoneyActivity.class).setup().get().findViewById(R.id.id_tv_balance);
        idleUntil("balance not shown", () -> "100.0点".equals(balance.getText().toString()));

        EmoneyExchangeActivity again = exchange("8800001", "123456");
        idleUntil("no refusal shown", () -> toastShows("该卡已使用"));
        assertFalse(again.isFinishing());
    }
}
