/*
 * Carries a tag, a message id and a favorite flag, all supplied together by the only constructor,
 * so no instance exists without them. Setters allow each value to be changed after construction;
 * the class extends no base event and is not Serializable.
 */
package com.zalvolio.sitech.module.MessageEvent;

public class MessageFavoriteEvent {
    private String tag;
    private String messageId;
    private boolean favorite;

    public String getMessageId() {
        return messageId;
    }

    public String getTag() {
        return tag;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public MessageFavoriteEvent(String tag, String messageId, boolean favorite) {
        this.tag = tag;
        this.messageId = messageId;
        this.favorite = favorite;
    }
}
