/*
 * Receives WeChat payment results. The WeChat SDK starts this activity, and onCreate or
 * onNewIntent passes the intent to the IWXAPI, which calls back onResp. A pay-type response is
 * logged, posted on the default EventBus as a PayEvent, and then the activity closes itself.
 */
package com.zalvolio.sitech.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zalvolio.eventlibrary.PayEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import app.util2.Logger2;

/**
 * 微信支付结果回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created in onCreate; onNewIntent relies on it already existing.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the latest intent after the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);

    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 5: WeChat pay response
        if (baseResp.getType() == 5) {
            Logger2.e("WXPayEntryActivity", "onPayFinish,errCode=" + baseResp.errCode);
            // The whole response, errCode included, reaches subscribers inside the event.
            EventBus.getDefault().post(new PayEvent("com.zalvolio.sitech.pay.success", baseResp));
            finish();
        }
    }
}
