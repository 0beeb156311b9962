/*
 * Checks the search screen's hot keywords, its hint, the start of a keyword search and the history
 * it keeps. Each test searches on one screen instance and then builds a new one, because a screen
 * reads the history when it is created. Searches are sent with the IME search action on the text
 * box, the action a keyboard's search key sends.
 */
package com.zalvolio.sitech.mall;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.mall.MallSearchActivity;
import com.zalvolio.sitech.module.mall.ProductForKeyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static com.zalvolio.sitech.UserTap.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class MallSearchTest extends MallAppTest {

    @Test
    public void hotKeywordsShownAndSearchOpensResultsAndIsRemembered() throws Exception {
        MallSearchActivity search = Robolectric.buildActivity(MallSearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.id_et_search);
        // Hot keywords load from the backend, so the test waits for one of them before reading the
        // hint, which must then be 净化器.
        idleUntil("hot keywords not shown", () -> findText(search.findViewById(R.id.id_wraplayout_popular), "脚垫") != null);
        assertEquals("净化器", box.getHint().toString());
        // Before any search the history must lack the keyword, so the later check shows the search
        // added it.
        assertNull(findText(search.findViewById(R.id.id_wraplayout_history), "充电器"));

        box.setText("充电器");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent next = waitForNextActivity(search, 10000);
        assertEquals(ProductForKeyActivity.class.getName(), next.getComponent().getClassName());
        // The keyword reaches the results screen in the extra "key".
        assertEquals("充电器", next.getStringExtra("key"));

        MallSearchActivity again = Robolectric.buildActivity(MallSearchActivity.class).setup().get();
        idleUntil("history not shown", () -> findText(again.findViewById(R.id.id_wraplayout_history), "充电器") != null);
    }

    @Test
    public void eleventhSearchDropsTheOldestFromTheHistory() throws Exception {
        MallSearchActivity search = Robolectric.buildActivity(MallSearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.id_et_search);
        // Eleven searches with distinct words, 词1 to 词11, and nothing waits for a results screen
        // between them.
        for (int i = 1; i <= 11; i++) {
            box.setText("词" + i);
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        MallSearchActivity again = Robolectric.buildActivity(MallSearchActivity.class).setup().get();
        View history = again.findViewById(R.id.id_wraplayout_history);
        idleUntil("newest not shown", () -> findText(history, "词11") != null);
        assertNotNull(findText(history, "词10"));
        // After eleven searches the newest two remain and the first is gone, so the test expects a
        // size cap that drops the oldest entry first.
        assertNull(findText(history, "词1"));
    }

    @Test
    public void binIconBesideClearEmptiesTheHistory() throws Exception {
        MallSearchActivity search = Robolectric.buildActivity(MallSearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.id_et_search);
        box.setText("脚垫");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waiting for the results screen makes sure the search was handled before the history is
        // read again.
        waitForNextActivity(search, 10000);

        MallSearchActivity again = Robolectric.buildActivity(MallSearchActivity.class).setup().get();
        idleUntil("history not shown", () -> findText(again.findViewById(R.id.id_wraplayout_history), "脚垫") != null);
        // The bin icon is expected to open a confirmation dialog, which the next line waits for.
        tap(again.findViewById(R.id.id_iv_delete));
        idleUntil("no clear dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Only confirming with OK clears the history.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_dialog_ok).performClick();

        MallSearchActivity third = Robolectric.buildActivity(MallSearchActivity.class).setup().get();
        // 脚垫 is also a hot keyword, so the popular list showing it proves the new screen has
        // loaded before the history is checked for its absence.
        idleUntil("hot keywords not shown", () -> findText(third.findViewById(R.id.id_wraplayout_popular), "脚垫") != null);
        assertNull(findText(third.findViewById(R.id.id_wraplayout_history), "脚垫"));
    }
}
