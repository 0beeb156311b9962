/*
 * Builds a SpannableString over a post text in which every occurrence of each "@nick" and
 * "#topic#" taken from the given lists gets the colour. When clickable, each occurrence also gets
 * a span that passes the matching list entry to the listener. The public builders all hand their
 * arguments unchanged to buildMentionText, which walks the mention list and then the topic list
 * and calls markAll once per entry.
 */
package span;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.zalvolio.sitech.model.bean.BBSBean;

import java.util.List;

/**
 * Colours the "@nick" mentions and "#topic#" tags in a post text and makes them clickable.
 */
public class MentionSpanHelper {

    /**
     * Receives the BBSBean.At or BBSBean.TopicInfo entry whose text was tapped.
     */
    public interface MentionClickListener<T> {
        void onMentionClick(T data);
    }

    /**
     * @param clickable when false the mentions are only coloured
     */
    public static SpannableString buildMentionText(int color, String text, boolean clickable,
                                                   MentionClickListener<Object> listener,
                                                   List<BBSBean.At> atList, List<BBSBean.TopicInfo> topicList) {
        SpannableString spannable = new SpannableString(text);
        // Null lists, null entries and entries without a name are skipped, so the text comes back
        // unstyled for them.
        if (atList != null) {
            for (BBSBean.At at : atList) {
                if (at != null && at.getAtUserNickName() != null) {
                    // A name listed twice adds a second span over the same ranges.
                    markAll(spannable, text, "@" + at.getAtUserNickName(), at, color, clickable, listener);
                }
            }
        }
        if (topicList != null) {
            for (BBSBean.TopicInfo topic : topicList) {
                if (topic != null && topic.getTopicName() != null) {
                    markAll(spannable, text, "#" + topic.getTopicName() + "#", topic, color, clickable, listener);
                }
            }
        }
        return spannable;
    }

    public static SpannableString highlight(int color, String text, boolean clickable, MentionClickListener<Object> listener,
                                            List<BBSBean.At> atList, List<BBSBean.TopicInfo> topicList) {
        return buildMentionText(color, text, clickable, listener, atList, topicList);
    }

    public static SpannableString buildSpannable(int color, String text, boolean clickable, MentionClickListener<Object> listener,
                                                 List<BBSBean.At> atList, List<BBSBean.TopicInfo> topicList) {
        return buildMentionText(color, text, clickable, listener, atList, topicList);
    }

    public static SpannableString buildClickableText(int color, String text, boolean clickable, MentionClickListener<Object> listener,
                                                     List<BBSBean.At> atList, List<BBSBean.TopicInfo> topicList) {
        return buildMentionText(color, text, clickable, listener, atList, topicList);
    }

    public static SpannableString buildLinkText(int color, String text, boolean clickable, MentionClickListener<Object> listener,
                                                List<BBSBean.At> atList, List<BBSBean.TopicInfo> topicList) {
        return buildMentionText(color, text, clickable, listener, atList, topicList);
    }

    private static void markAll(SpannableString spannable, String text, String target, final Object data, final int color,
                                boolean clickable, final MentionClickListener<Object> listener) {
        // Scans left to right and restarts each search at the end of the last match, so matches
        // never overlap. For "@Li hi @Li" with target "@Li" it marks 0 to 3 and 7 to 10.
        int start = text.indexOf(target);
        while (start >= 0) {
            int end = start + target.length();
            if (clickable) {
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // With no listener a click does nothing, though the text still looks
                        // clickable.
                        if (listener != null) {
                            listener.onMentionClick(data);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(color);
                        ds.setUnderlineText(false);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Without clickable, the range only gets the colour and reacts to no tap.
                spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            start = text.indexOf(target, end);
        }
    }
}
