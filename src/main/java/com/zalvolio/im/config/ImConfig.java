package com.zalvolio.im.config;

import android.app.Activity;
import android.content.Context;

/**
 * The app's settings for the IM kit: the screen a notification opens and the notification icon.
 * onInit runs when the kit is initialised.
 */
public abstract class ImConfig {
    public Class<? extends Activity> entranceActivity;
    public int iconResId;

    public abstract void onInit(Context context);
}
