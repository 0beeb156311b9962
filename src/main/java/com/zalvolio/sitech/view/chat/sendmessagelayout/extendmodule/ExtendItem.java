/*
 * Plain holder for one extension-panel entry: a package-private title and icon resource id, plus a
 * public click listener, all read by ExtendAdapter.
 */
package com.zalvolio.sitech.view.chat.sendmessagelayout.extendmodule;

import android.view.View;

public class ExtendItem {
    String title;
    int iconRes;
    public View.OnClickListener clickListener;

    public ExtendItem(String extendItemTitle, int extendItemResource
            , View.OnClickListener listener) {
        this.title = extendItemTitle;
        this.iconRes = extendItemResource;
        this.clickListener = listener;
    }
}
