/*
 * Names keying EmojiRegistry's emoji sets; a panel's mapName argument must match one.
 */
package com.zalvolio.sitech.view.chat.common.emojilayout;

/**
 * 表情集合的key
 */
public class EmojiKeys {

    public static final String CIRCLE_EMOJI_KEY = "circleEmoji";
    public static final String TD_EMOJI_KEY = "tdEmoji";

}
