/*
 * Checks whether a Context still belongs to a live Activity before Glide is used on it, and loads
 * avatar images through a lazily created shared instance. isContextAlive is static and is also
 * called by other image loaders, while loadHeadImage is reached through getInstance.
 */
package com.zalvolio.sitech.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalvolio.sitech.R;

public class GlideHelper {
    private GlideHelper() {
    }

    /**
     * 判断当前队Glide有效性校验
     *
     * @param context
     * @return
     */
    public static boolean isContextAlive(Context context) {
        // Activity is itself a ContextWrapper, so this branch must come first; a wrapper is
        // unwrapped only one level.
        if (context instanceof Activity) {
            return !isActivityDead((Activity) context);
        } else if (context instanceof ContextWrapper) {
            if (((ContextWrapper) context).getBaseContext() instanceof Activity) {
                return !isActivityDead((Activity)
                        ((ContextWrapper) context).getBaseContext());
            }
        }

        // Contexts with no Activity behind them, such as the application context, count as alive.
        return true;
    }

    /**
     * The holder defers creating the instance until getInstance first runs, and JVM class
     * initialization creates it once.
     */
    private static class SingletonHolder {
        private static final GlideHelper INSTANCE = new GlideHelper();
    }

    public static GlideHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static boolean isActivityDead(Activity activity) {
        if (activity == null) {
            return true;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return true;
        }
        return false;
    }

    /**
     * 加载用户头像的方法
     *
     * @param content
     * @param url
     * @param iv_head
     */
    public void loadHeadImage(Context content, String url, ImageView iv_head) {

        Glide.with(content)
                .load(url)
                .placeholder(R.drawable.defalut_head_icon)
                .dontAnimate().into(iv_head);
    }

}
