/*
 * Hosts an emoji panel with two tabs inside a DefaultPagerContainer. The constructors only keep
 * the context; the content appears when initEmojiPages inflates the layout and adds the tabs, so
 * that call must come before the pages are used. The first tab's fragment gets the input field,
 * and the second reports taps to the given listener. Visibility changes trigger a resize of the
 * tabs.
 */
package com.zalvolio.sitech.view.chat.common.emojilayout;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.view.chat.common.defaultfragmentpagercontainer.DefaultPagerContainer;

public class EmojiFragmentsLayout extends LinearLayout {
    private Context context;
    private DefaultPagerContainer emojiContainer;

    private void addEmojiTabs(AppCompatActivity activity, EditText inputEditText, EmojiFragment.OnEmojiClickListener listener) {
        EmojiRegistry.maps.get("circleEmoji");
        EmojiFragment2 circleFragment = new EmojiFragment2();
        Bundle circleArgs = new Bundle();
        circleArgs.putString("mapName", "circleEmoji");
        circleFragment.setArguments(circleArgs);
        circleFragment.setInputEditText(inputEditText);
        // The selected and unselected ids are the same image, so selection shows only through the
        // tab background that the container sets. The tag is "emojiFragment:" followed by the map
        // name, and it can be passed to selectTabByTag.
        emojiContainer.addIconTab(activity, circleFragment, R.mipmap.png_chat_emoji_weixiao, R.mipmap.png_chat_emoji_weixiao, "emojiFragment:circleEmoji");
        EmojiFragment teddyFragment = new EmojiFragment();
        Bundle teddyArgs = new Bundle();
        teddyArgs.putString("mapName", "tdEmoji");
        teddyFragment.setArguments(teddyArgs);
        teddyFragment.setEmojiClickListener(listener);
        // Added second, so this tab has position 1 and shows page 1.
        emojiContainer.addIconTab(activity, teddyFragment, R.mipmap.png_emoji_teddy_menu, R.mipmap.png_emoji_teddy_menu, "emojiFragment:tdEmoji");
    }

    public EmojiFragmentsLayout(Context context) {
        super(context);
        this.context = context;
    }

    public void initEmojiPages(AppCompatActivity activity, EditText inputEditText, EmojiFragment.OnEmojiClickListener listener) {
        // Inflated into this view; emojiContainer stays null until this point.
        View v = inflate(context, R.layout.layout_emoji_fragments, this);
        emojiContainer = v.findViewById(R.id.container_emoji);
        addEmojiTabs(activity, inputEditText, listener);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The null check covers visibility changes that arrive before initEmojiPages. After that,
        // the tabs are re-squared against the bar's newly measured height.
        if (emojiContainer != null) {
            emojiContainer.requestRelayout();
        }
    }


    public EmojiFragmentsLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public EmojiFragmentsLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
}
