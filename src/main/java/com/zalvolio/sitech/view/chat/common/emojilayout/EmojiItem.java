/*
 * Pairs a drawable resource id with the click handler its grid cell runs; EmojiAdapter2 reads both
 * fields on each bind.
 */
package com.zalvolio.sitech.view.chat.common.emojilayout;

import android.view.View;

public class EmojiItem {
    public int resId;
    public View.OnClickListener clickListener;

    EmojiItem(int resId, View.OnClickListener clickListener) {
        this.resId = resId;
        this.clickListener = clickListener;
    }
}
