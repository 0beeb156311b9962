/*
 * Fills an emoji panel from one named set in EmojiRegistry and writes the chosen token into an
 * outside EditText. onCreateView reads the set name from the arguments, turns each key into an
 * EmojiItem whose click calls insertEmoji, and hands the list to the grid. setInputEditText must
 * be called before any cell is tapped, since insertEmoji works on that field.
 */
package com.zalvolio.sitech.view.chat.common.emojilayout;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.view.chat.common.SquaredRecyclersLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmojiFragment2 extends Fragment {


    private EditText inputEditText;

    /**
     * Splices the key text in at the caret, re-renders the whole field through EmojiSpanHelper
     * with this panel's set, and moves the caret past the token. For example, text "ab" with caret
     * 1 and key "[色]" becomes "a[色]b" with caret 4. Only tokens of this set get images in the
     * rebuilt text.
     */
    private void insertEmoji(String emoji, String mapName, View view) {
        int index = inputEditText.getSelectionStart();
        String oldText = inputEditText.getText().toString();
        String newText = oldText.substring(0, index) + emoji + oldText.substring(index);
        SpannableString newSpText = EmojiSpanHelper.buildEmojiSpannable(mapName, getContext(),
               (int)inputEditText.getTextSize(), newText);
        inputEditText.setText(newSpText);
        inputEditText.setSelection(index + emoji.length());
    }

    public void setInputEditText(EditText inputEditText) {
        this.inputEditText = inputEditText;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View emojiFragmentView = inflater.inflate(R.layout.layout_fragment_emoji, container, false);
        SquaredRecyclersLayout emojiLayout = emojiFragmentView.findViewById(R.id.layout_emoji);
        List<EmojiItem> emojiItemList = new ArrayList<>();
        if (null != getArguments()) {
            final String mapName = getArguments().getString("mapName");
            Map<String, Integer> emojiMap = EmojiRegistry.maps.get(mapName);
            if (null != emojiMap) {
                int size =  emojiMap.keySet().size();
                String[] emotions = new String[size];
                emojiMap.keySet().toArray(emotions);
                for (int i=0; i<size; i++) {
                    String key = emotions[i];
                    int resId = emojiMap.get(key);

                    // key and mapName are captured per lambda, so each cell inserts its own token;
                    // cells follow the map's iteration order.
                    emojiItemList.add(new EmojiItem(resId, v -> insertEmoji(key, mapName, v)));
                }
            }
        }
        // Still called with an empty list when there are no arguments or the name is not
        // registered, so the grid is always populated.
        emojiLayout.populate(emojiItemList, EmojiAdapter2.class,8, 3, getActivity());
        return emojiFragmentView;
    }
}
