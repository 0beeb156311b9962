/*
 * Extends the Umeng notification-click activity and logs at error level on creation and on each
 * message, in both cases after the base class has handled it.
 */
package com.zalvolio.sitech.module.push;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.umeng.message.UmengNotifyClickActivity;

public class  APPUmengNotifyClickActivity extends UmengNotifyClickActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.e("TAG", "---onCreate---push---APPUmengNotifyClickActivity----");
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);

        Log.e("TAG", "--onMessage----push---APPUmengNotifyClickActivity----");
    }

}
