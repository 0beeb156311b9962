/*
 * Lets the user pick one product SKU, choose a pay type and start an e-money payment, then reacts
 * to the payment's outcome. onCreate loads the product detail through ShopApi; the callback parses
 * it and fills the SKU grid. The buy button opens CustomPayView, whose onPay writes the pay type
 * into the shared PayParams singleton and calls startPay, which hands off to PayManager. Results
 * come back as EmoneyEvent and PayEvent objects on EventBus, so the activity registers in onCreate
 * and unregisters in onDestroy. PayParams is reset when a pay type is picked, when the pay view
 * closes and when the activity is destroyed, so one attempt's values do not carry into the next.
 */
package com.zalvolio.sitech.module.emoney;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.eventlibrary.BaseEvent;
import com.zalvolio.eventlibrary.EmoneyEvent;
import com.zalvolio.eventlibrary.PayEvent;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.EmoneyBuyAdapter;
import com.zalvolio.sitech.model.bean.EmoneyDetail;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.web.WebActivity;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.view.CustomPayView;
import com.zalvolio.sitech.view.FullyGridLayoutManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import app.api.ShopApi;
import app.account.WeChatApiHolder;
import app.http.HttpResult;
import cn.talririx.library.common.view.ToastUtils;
import pay.PayManager;
import pay.PayParams;
import app.util2.Logger2;
import permission.PermissionUtil;
import common.ResultCallback;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmoneyBuyActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private EmoneyBuyAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Null until a product detail with code "200" arrives; each item carries its own selected
     * flag, and that flag is the only record of the user's choice.
     */
    private List<EmoneyDetail.SkuList> skuList;
    private CustomPayView payView;
    private EmoneyDetail detail;
    private AppCompatTextView buyButton, protocolText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoney_buy);
        StatusBarUtils.initStatusBar(this);
        context = this;
        initTitleBar();
        initViews();
        initData();

        EventBus.getDefault().register(this);
    }

    /**
     * The loading indicator shown here is hidden by the callback on both success and failure.
     */
    private void initData() {
        showLoading2();
        ShopApi.getProductDetail("xinteDK_001", "2", callback);
    }

    private void initTitleBar() {
        toolbarHelper.setTitle(R.string.emoney_buy_title);
        toolbarHelper.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        buyButton = findViewById(R.id.id_tv_buy);
        recyclerView = findViewById(R.id.recycler_view);
        payView = findViewById(R.id.id_custom_pay_view);
        payView.setVisibility(View.GONE);
        protocolText = findViewById(R.id.id_tv_buy_protocol);
        buyButton.setOnClickListener(this);
        protocolText.setOnClickListener(this);
        adapter = new EmoneyBuyAdapter(context, skuList);
        recyclerView.setAdapter(adapter);
        FullyGridLayoutManager manager = new FullyGridLayoutManager(context, 2);
        recyclerView.setLayoutManager(manager);
        // Taps on grid items are forwarded with their adapter position, which onSkuSelected uses
        // as an index into skuList.
        adapter.setOnSkuClickListener((view, position) -> onSkuSelected(view, position));
        payView.setOnMyClickListener(new CustomPayView.PayListener() {
            @Override
            public void onPay(int payType) {
                payView.setVisibility(View.GONE);
                PayParams.getInstance().reset();
                switch (payType) {
                    case 1:
                        PayParams.getInstance().setPayType("CMB_PAY");
                        startPay();
                        return;

                    case 2:
                        PayParams.getInstance().setPayType("WX_PAY");
                        startPay();
                        return;
                    case 3:
                        // this pay type checks runtime permissions before paying
                        PayParams.getInstance().setPayType("ALI_PAY");
                        requestPermissions();
                        return;
                    default:
                        break;
                }
            }

            @Override
            public void onClose() {
                hideLoading2();
                PayParams.getInstance().reset();
                payView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Every flag is cleared first, so the check below finds the tapped item unselected and selects
     * it; at most one SKU is selected afterwards. If the list is not loaded yet or the position is
     * out of range, the exception is caught and only printed.
     */
    private void onSkuSelected(View view, int position) {
        try {
            for (int i = 0; i < skuList.size(); i++) {
                skuList.get(i).setSelected(false);
            }
            if (skuList.get(position).isSelected()) {
                skuList.get(position).setSelected(false);
            } else {
                skuList.get(position).setSelected(true);
            }
            adapter.setSkus(skuList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter is given the list from the latest parsed detail; a missing detail or data block
     * leaves the grid unchanged.
     */
    private void refreshSkuList() {
        if (detail == null || detail.getData() == null) return;
        skuList = detail.getData().getSkuList();
        adapter.setSkus(skuList);
    }

    /**
     * UI work in this callback is posted through runOnUiThread, so it does not depend on the
     * thread the result arrives on.
     */
    private ResultCallback callback = new ResultCallback() {
        @Override
        public void onSuccess(final Object obj) {
            runOnUiThread(() -> dismissLoadingOnSuccess());
            if (obj instanceof HttpResult) {
                // The parsed detail is kept in a field because showDetailMessage and
                // refreshSkuList read it later; if parsing yields null, nothing is shown beyond
                // hiding the loader.
                detail = GsonUtils.fromJson(((HttpResult) obj).getResponseText(), EmoneyDetail.class);
                if (detail == null) return;
                // Only code "200" fills the grid; any other code shows the server's message as a
                // toast.
                switch (detail.getCode()) {
                    case "200":
                        onDetailLoaded();
                        return;
                    default:
                        runOnUiThread(() -> showDetailMessage());
                        return;
                }
            }
        }

        @Override
        public void onFailure(Object obj) {
            super.onFailure(obj);
            runOnUiThread(() -> dismissLoadingOnFailure());
        }

        private void dismissLoadingOnSuccess() {
            dismissLoading();
        }

        private void dismissLoadingOnFailure() {
            dismissLoading();
        }

        private void showDetailMessage() {
            showToast(detail.getMessage());
        }
    };

    private void showToast(String msg) {
        ToastUtils.showText(this, msg);
    }

    /**
     * Posting to the UI thread lets this be called from any thread, including from code that
     * already runs there.
     */
    private void dismissLoading() {
        runOnUiThread(() -> hideLoading2());
    }

    private void showLoading(String msg) {
        showLoadingWithMessage(msg);
    }

    /**
     * Returns the first selected item, or null when the list is not loaded or nothing is selected;
     * the buy button and startPay both use it as their guard.
     */
    private EmoneyDetail.SkuList getSelectedSku() {
        if (skuList == null) return null;
        for (EmoneyDetail.SkuList sku : skuList) {
            if (sku.isSelected()) {
                return sku;
            }
        }
        return null;
    }

    private void onDetailLoaded() {
        runOnUiThread(() -> refreshSkuList());
    }

    /**
     * Pay starts at once when nothing is denied; otherwise request code 200 is used, which
     * onRequestPermissionsResult checks before it runs the same test again.
     */
    private void requestPermissions() {
        List<String> list = PermissionUtil.getDeniedPermissions(this, new String[]{});
        if (list == null || list.size() == 0) {
            startPay();
        } else {
            PermissionUtil.requestPermissions(this, list, 200);
        }
    }

    /**
     * For WX_PAY the SDK must be installed; otherwise a pay.error event is posted and this
     * activity's own subscriber hides the loader and shows the message.
     */
    private void startPay() {
        if ("WX_PAY".equals(PayParams.getInstance().getPayType())) {
            if (!WeChatApiHolder.getInstance().isWeChatInstalled()) {
                EventBus.getDefault().post(new PayEvent("com.zalvolio.sitech.pay.error", "您没有安装微信，请选择其余支付方式"));
                return;
            }
        }
        try {
            EmoneyDetail.SkuList sku = getSelectedSku();
            if (sku == null) {
                showErrorToast("");
                return;
            }
            // PayParams must be filled before startEmoneyPay, which is given only the activity's
            // simple class name; the order's result comes back later as an EmoneyEvent.
            showLoading("");
            PayParams.getInstance().setProductId(sku.getSkuNo());
            PayParams.getInstance().setPlantId("");
            PayParams.getInstance().setProductType("1");
            PayParams.getInstance().setShopId("1");
            PayManager.getInstance().startEmoneyPay(getClass().getSimpleName());
        } catch (Exception e) {
            // Any failure while preparing the order is logged and turned into a pay.error event,
            // so it follows the same path as other payment errors.
            Logger2.logException(e);
            EventBus.getDefault().post(new PayEvent("com.zalvolio.sitech.pay.error", ""));
        }
    }

    private void showErrorToast(String msg) {
        runOnUiThread(() -> showToast(msg));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.id_tv_buy:
                // The pay sheet opens only once a SKU is selected, so startPay normally finds one.
                if (getSelectedSku() == null) {
                    showErrorToast("您还未选择商品");
                    return;
                }
                payView.setVisibility(View.VISIBLE);
                break;
            case R.id.id_tv_buy_protocol:
                // WebActivity gets the page title from the protocol link's own text and a fixed
                // address under the "openUrl" key.
                Bundle bundle = new Bundle();
                bundle.putString("title", protocolText.getText().toString());
                bundle.putString("openUrl", "https://www.carmaker.example/protocol/html/agreement.html?pid=004");
                jumpToActivityWithBundle(WebActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PayParams.getInstance().reset();
        Logger2.e("PayManager", getClass().getSimpleName() + "==onStop===");
        PayManager.getInstance().cancelPendingRequest();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With BACKGROUND mode this may run off the main thread, so every UI change below goes through
     * runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventListener(BaseEvent baseEvent) {
        Logger2.e("PayManager", "onEventListener===" + baseEvent);
        if (baseEvent instanceof EmoneyEvent) {
            EmoneyEvent event = (EmoneyEvent) baseEvent;
            switch (event.getEventName()) {

                // A paid order ends the screen.
                case "com.zalvolio.sitech.emoney.order.pay.success":
                    Logger2.e("PayManager", "");
                    runOnUiThread(() -> hideLoading2());
                    runOnUiThread(() -> finish());
                    return;
                case "com.zalvolio.sitech.emoney.success":
                    Logger2.e("PayManager", "成功信息回调===");
                    return;
                // The event object is a cashier string that PayManager.startPay uses to start the
                // payment for the chosen pay type.
                case "com.zalvolio.sitech.emoney.cashier.success":
                    runOnUiThread(() -> hideLoading2());
                    String cashierInfo = (String) event.getEventObj();
                    Logger2.i("PayManager", "" + cashierInfo);
                    PayManager.getInstance().startPay(this, cashierInfo);
                    return;
                case "com.zalvolio.sitech.emoney.error":
                    runOnUiThread(() -> hideLoading2());
                    Logger2.i("PayManager", "" + (String) event.getEventObj());
                    showErrorToast((String) event.getEventObj());
                    return;
            }
            return;
        }
        // Pay results are read according to the pay type stored in PayParams, because each pay
        // type reports its result as a different object.
        if (baseEvent instanceof PayEvent) {
            PayEvent event = (PayEvent) baseEvent;
            Logger2.e("PayManager", "onEventListener===" + event.getEventName());
            switch (event.getEventName()) {
                case "com.zalvolio.sitech.pay.success":
                    Logger2.e("PayManager", "支付成功信息回调===" + event.getEventObj());
                    // Every inner branch returns, so control never falls through into the
                    // pay.error case.
                    switch (PayParams.getInstance().getPayType()) {
                        case "CMB_PAY":
                            onPayFinished("");
                            return;
                        case "WX_PAY":
                            try {
                                // A null response, a user cancel and any code other than ERR_OK
                                // each end with a toast; only ERR_OK reaches onPayFinished. A cast
                                // failure is logged and shown as an empty toast.
                                BaseResp resp = (BaseResp) event.getEventObj();
                                if (resp == null) {
                                    showErrorToast("");
                                    return;
                                }
                                if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                                    showErrorToast("");
                                    return;
                                }
                                if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
                                    showErrorToast("" + resp.errStr);
                                    return;
                                }
                            } catch (Exception e) {
                                Logger2.logException(e);
                                showErrorToast("");
                                return;
                            }
                            onPayFinished("");
                            return;
                        case "ALI_PAY":
                            try {
                                // Only a resultStatus of "9000" reaches onPayFinished; "6001"
                                // shows an empty toast, and any other status shows the map's
                                // "memo" text.
                                Map<String, Object> resp = (Map<String, Object>) event.getEventObj();
                                String resultStatus = (String) resp.get("resultStatus");
                                if ("6001".equals(resultStatus)) {
                                    showErrorToast("");
                                    return;
                                }
                                if (!"9000".equals(resultStatus)) {
                                    showErrorToast((String) resp.get("memo"));
                                    return;
                                }
                            } catch (Exception e) {
                                Logger2.logException(e);
                                showErrorToast("");
                                return;
                            }
                            onPayFinished("");
                            return;
                        default:
                            return;
                    }
                case "com.zalvolio.sitech.pay.error":
                    runOnUiThread(() -> hideLoading2());
                    Logger2.e("PayManager", "" + event.getEventObj());
                    showErrorToast((String) event.getEventObj());
                    return;
            }

        }
    }

    /**
     * Shows the loader and resets PayManager's pay state; the loader stays until an EmoneyEvent
     * such as order.pay.success or error hides it.
     */
    private void onPayFinished(String info) {
        runOnUiThread(() -> showLoading(info));
        PayManager.getInstance().resetPayState();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.i("PayManager", "onNewIntent===");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 200) {
            List<String> list = PermissionUtil.getDeniedPermissions(this, new String[]{});
            if (list == null || list.size() == 0) {
                startPay();
            } else {
                PermissionUtil.requestPermissions(this, list, 200);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PayParams.getInstance().isCmbPay()) {
            if (!TextUtils.isEmpty(PayParams.getInstance().getOrderId())) {
                onPayFinished("");
            }
        }

    }
}
