/*
 * Keeps a list of inserted marks and derives the rest from the editor text. Colours are reapplied
 * by searching for each mark's text, and the publish lists hold only models whose mark text still
 * appears. Deleting a mark's text drops it from those lists without touching the stored models,
 * and typing the same text by hand counts as the mark.
 */
package com.zalvolio.sitech.view.richeditor;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.zalvolio.sitech.view.LimitEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The post editor: @ users and # topics are inserted as coloured marks ("@name ", "#topic# ") and
 * listed back for publishing as long as their text is still in the post.
 */
public class RichEditor extends LimitEditText {

    /**
     * Grows with each insertion and is reset only by restoreContent. Duplicates are kept, so a
     * mark inserted twice appears twice in the returned lists.
     */
    private final List<InsertModel> insertModels = new ArrayList<>();

    public RichEditor(Context context) {
        super(context);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private static String markText(InsertModel model) {
        String rule = model.getInsertRule();
        // A topic is wrapped on both sides and a user only prefixed: rule "#" with "car" gives
        // "#car#", and rule "@" with "name" gives "@name".
        return "#".equals(rule) ? rule + model.getInsertContent() + rule : rule + model.getInsertContent();
    }

    /** Inserts the mark at the cursor; a mark character typed just before it is replaced. */
    public void insertModel(InsertModel model) {
        if (model == null) {
            return;
        }
        Editable editable = getText();
        int cursor = Math.max(getSelectionStart(), 0);
        int start = cursor;
        // If the character just before the cursor equals the rule, as with a typed "@", it is
        // replaced. For text "hi @" with the cursor at 4, range 3..4 becomes "@name ".
        if (cursor > 0 && model.getInsertRule().equals(String.valueOf(editable.charAt(cursor - 1)))) {
            start = cursor - 1;
        }
        String mark = markText(model) + " ";
        changingText = true;
        editable.replace(start, cursor, mark);
        changingText = false;
        insertModels.add(model);
        colorMarks();
        // The cursor moves to just after the mark and its trailing space, clamped to the current
        // text length.
        setSelection(Math.min(start + mark.length(), getText().length()));
    }

    /** Puts back a saved draft: its text and the marks it held. */
    public void restoreContent(List<InsertModel> models, String content) {
        insertModels.clear();
        if (models != null) {
            insertModels.addAll(models);
        }
        changingText = true;
        setText(content == null ? "" : content);
        changingText = false;
        colorMarks();
        setSelection(getText().length());
    }

    private void colorMarks() {
        Editable editable = getText();
        // All foreground colour spans are removed first, including any not set here, so the
        // colouring always matches the current text and model list.
        for (ForegroundColorSpan span : editable.getSpans(0, editable.length(), ForegroundColorSpan.class)) {
            editable.removeSpan(span);
        }
        String text = editable.toString();
        for (InsertModel model : insertModels) {
            String mark = markText(model);
            int color;
            try {
                // Any colour that Color.parseColor rejects falls back to blue.
                color = Color.parseColor(model.getInsertColor());
            } catch (Exception e) {
                color = Color.BLUE;
            }
            // The search resumes after the end of each match, so every non-overlapping occurrence
            // is coloured, not only the first.
            for (int i = text.indexOf(mark); i >= 0; i = text.indexOf(mark, i + mark.length())) {
                editable.setSpan(new ForegroundColorSpan(color), i, i + mark.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /** The marks whose text is still in the editor; rule null gives all of them. */
    private List<InsertModel> marks(String rule) {
        List<InsertModel> result = new ArrayList<>();
        String text = getText().toString();
        for (InsertModel model : insertModels) {
            if ((rule == null || rule.equals(model.getInsertRule())) && text.contains(markText(model))) {
                result.add(model);
            }
        }
        return result;
    }

    public List<InsertModel> getRichInsertList() {
        return marks(null);
    }

    public List<InsertModel> getRichInsertAtList() {
        return marks("@");
    }

    public List<InsertModel> getRichInsertTopicList() {
        return marks("#");
    }
}
