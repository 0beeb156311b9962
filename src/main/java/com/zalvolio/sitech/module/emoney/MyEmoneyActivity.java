/*
 * Shows the user's points balance and routes taps to the exchange, info and detail pages. onCreate
 * builds the views and shows a loading indicator, and each onResume asks ShopApi for the balance
 * through balanceCallback. That callback hides the indicator on both outcomes. On success it
 * parses the response into the userBalance field; a code of "200" leads to updateBalanceText on
 * the UI thread, and any other code toasts the server's message.
 */
package com.zalvolio.sitech.module.emoney;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import app.api.ShopApi;
import cn.talririx.library.common.view.ToastUtils;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.UserBalance;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.web.WebActivity;
import com.zalvolio.sitech.util.CarUtils;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.StatusBarUtils;
import common.ResultCallback;
import app.http.HttpResult;

public class MyEmoneyActivity extends BaseActivity implements View.OnClickListener {

    private AppCompatTextView buyText;
    private AppCompatTextView exchangeText;
    private AppCompatTextView emoneyInfoText;
    private TextView balanceText;
    private AppCompatTextView emoneyDetailText;

    private UserBalance userBalance;

    /**
     * Every view change in this callback is posted through runOnUiThread, so it works whichever
     * thread ShopApi calls it on.
     */
    private ResultCallback balanceCallback = new ResultCallback() {
        @Override
        public void onFailure(Object failObj) {
            super.onFailure(failObj);
            onLoadFailed();
        }

        @Override
        public void onSuccess(final Object successObj) {
            runOnUiThread(MyEmoneyActivity.this::hideLoading2);
            if (successObj instanceof HttpResult) {
                HttpResult result = (HttpResult) successObj;
                // The parsed object is kept in the field so that updateBalanceText, which runs
                // later on the UI thread, reads this response. A null parse ends here, with the
                // indicator already hidden and the balance text unchanged.
                userBalance = GsonUtils.fromJson(result.getResponseText(), UserBalance.class);
                if (userBalance == null) {
                    return;
                }
                // Codes are compared as strings, so only the exact text "200" counts as success.
                switch (userBalance.getCode()) {
                    case "200":
                        updateBalanceOnUiThread();
                        break;
                    default:
                        // Copied into a final local so the posted lambda shows this response's
                        // message even if a later response replaces userBalance first.
                        final String message = userBalance.getMessage();
                        runOnUiThread(() -> ToastUtils.showText(MyEmoneyActivity.this,
                                message));
                        break;
                }
            }
        }
    };

    /**
     * A failed request only hides the indicator; no toast is shown, and the balance keeps its
     * previous text.
     */
    private void onLoadFailed() {
        runOnUiThread(this::hideLoading2);
    }

    /**
     * 是否配置了车
     */
    private void showUnbindCarTip() {
        // Toasts the unbound-car notice only when CarUtils.hasProductionConfig() is false; with a
        // config it does nothing.
        if (!CarUtils.hasProductionConfig()) {
            final String confirmStr = getResources().getString(R.string.my_emoney_unbind_car);
            com.zalvolio.sitech.util.ToastUtils.showToastMessage(this, confirmStr);
        }
    }

    private void initTitleBar() {
        toolbarHelper.setTitleRes(R.string.my_emoney_title);
        toolbarHelper.setLeftBackListener(this::onBackClick);
    }

    private void initViews() {
        buyText = findViewById(R.id.id_tv_buy);
        exchangeText = findViewById(R.id.id_tv_exchange);
        emoneyInfoText = findViewById(R.id.id_tv_emoney_info);
        balanceText = findViewById(R.id.id_tv_balance);
        emoneyDetailText = findViewById(R.id.id_tv_emoney_detail);
        buyText.setOnClickListener(this);
        exchangeText.setOnClickListener(this);
        emoneyInfoText.setOnClickListener(this);
        emoneyDetailText.setOnClickListener(this);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void updateBalanceText() {
        // A missing response or missing data leaves the text as it was.
        if (userBalance == null || userBalance.getData() == null) {
            return;
        }
        // Zero or negative balances are shown as "0点" and positive ones with the suffix, e.g. 25
        // gives "25点" and -3 gives "0点".
        if (userBalance.getData().getBalance() <= 0) {
            balanceText.setText("0点");
        } else {
            balanceText.setText(userBalance.getData().getBalance() + "点");
        }
    }

    private void updateBalanceOnUiThread() {
        runOnUiThread(this::updateBalanceText);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_tv_buy:
                // Buying only shows a stop notice and opens no page.
                ToastUtils.showText(this, getResources().getString(R.string.my_emoney_stop_tip));
                break;
            case R.id.id_tv_exchange:
                jumpToActivityPlain(EmoneyExchangeActivity.class);
                break;
            case R.id.id_tv_emoney_info:
                jumpToActivityPlain(EmoneyInfoActivity.class);
                break;
            case R.id.id_tv_emoney_detail:
                Bundle bundle = new Bundle();
                // The web page's title is taken from the label's current text, and the address is
                // passed under the "openUrl" key for WebActivity to read.
                bundle.putString("title", emoneyDetailText.getText().toString());
                bundle.putString("openUrl", "https://www.carmaker.example/protocol/html/agreement.html?pid=005");
                jumpToActivityWithBundle(WebActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_emoney);
        StatusBarUtils.setStatusBar(this);
        initTitleBar();
        initViews();
        // The indicator shown here is hidden by balanceCallback after the request that onResume
        // sends.
        showLoading2();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request is sent on every resume, so returning from the exchange page fetches the
        // balance again through the same callback.
        ShopApi.getBalance(balanceCallback);
    }
}
