package com.zalvolio.sitech.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Text styling and small text helpers: sized value/unit texts, search keyword highlighting,
 * promotion tags, and the cleaning of names, numbers and lists.
 */
public class TextHighlighter {
    /** Colour of a matched search keyword. */
    private static final int KEYWORD_COLOR = Color.parseColor("#4a90e2");
    /** Promotion tag colours: type 7 orange, any other type red. */
    private static final int TAG_COLOR = Color.parseColor("#f5432c");
    private static final int TAG_COLOR_7 = Color.parseColor("#ff8a00");

    /**
     * The text with its last tailLength characters (the unit, e.g. " Kpa" or "%") at smallSp and
     * the rest at bigSp.
     */
    public static SpannableString highlight(Context context, String text, int tailLength, int bigSp, int smallSp) {
        SpannableString spannable = new SpannableString(text);
        int split = Math.max(0, Math.min(text.length(), text.length() - tailLength));
        spannable.setSpan(new AbsoluteSizeSpan(bigSp, true), 0, split, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(smallSp, true), split, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Shows the text with every occurrence of the keyword (ignoring case) coloured.
     */
    public static void highlight(Context context, TextView view, String text, String keyword) {
        if (text == null) {
            view.setText("");
            return;
        }
        SpannableString spannable = new SpannableString(text);
        if (!TextUtils.isEmpty(keyword)) {
            java.util.regex.Matcher matcher = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(text);
            while (matcher.find()) {
                spannable.setSpan(new ForegroundColorSpan(KEYWORD_COLOR), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(spannable);
    }

    /**
     * Shows a promotion tag: its text on a rounded background coloured by the promotion type.
     */
    public static void highlight(Context context, TextView view, String tag, int type) {
        view.setText(tag);
        view.setTextColor(Color.WHITE);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(4 * context.getResources().getDisplayMetrics().density);
        background.setColor(type == 7 ? TAG_COLOR_7 : TAG_COLOR);
        view.setBackground(background);
    }

    public static void applyPromotionTag(Context context, TextView view, String tag, int type) {
        highlight(context, view, tag, type);
    }

    public static void showTag(Context context, TextView view, String tag, int type) {
        highlight(context, view, tag, type);
    }

    /**
     * A phone number shown in privacy form, "138****1234".
     */
    public static String highlight(String mobile) {
        return DateUtils.maskMobile(mobile);
    }

    /**
     * A phone number picked from the contacts as plain digits: separators and the "+86" prefix go.
     */
    public static String formatPhone(String phone) {
        if (phone == null) {
            return "";
        }
        String digits = phone.replaceAll("[^0-9]", "");
        return digits.length() == 13 && digits.startsWith("86") ? digits.substring(2) : digits;
    }

    /**
     * The text for use as a literal in a regular expression.
     */
    public static String escapeRegex(String text) {
        return Pattern.quote(text == null ? "" : text);
    }

    public static String getText(TextView view) {
        return view.getText() == null ? "" : view.getText().toString().trim();
    }

    /**
     * A name for display: trimmed, and "" for null.
     */
    public static String format(String text) {
        return text == null ? "" : text.trim();
    }

    public static String formatTitle(String text) {
        return format(text);
    }

    /**
     * The items joined with commas, e.g. the uploaded picture paths of a feedback.
     */
    public static String listToString(List<String> items) {
        return items == null ? "" : TextUtils.join(",", items);
    }
}
