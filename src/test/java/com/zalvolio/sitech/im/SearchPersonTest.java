/*
 * A Robolectric test that signs in two accounts, types a search key into the person search page,
 * fires the keyboard's search action and expects the found user's homepage to start with that
 * user's id.
 */
package com.zalvolio.sitech.im;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.bbs.PersonalHomepageActivity;
import com.zalvolio.sitech.module.chat.SearchPersonActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class SearchPersonTest extends ImTest {

    @Test
    public void searchOpensFoundUsersHomepage() throws Exception {
        String ann = signIn("13900000002");
        signIn("13900000001");
        SearchPersonActivity search = Robolectric.buildActivity(SearchPersonActivity.class).setup().get();
        EditText key = search.findViewById(R.id.search_text);
        key.setText("user0002");
        // onEditorAction starts the search the way the keyboard's search key would, with no
        // separate button.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Intent next = waitForNextActivity(search, 10000);
        assertEquals(PersonalHomepageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ann, next.getStringExtra("userId"));
    }
}
