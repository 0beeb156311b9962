/*
 * Shows one emoji set as a grid. The "mapName" argument picks a name-to-drawable map from
 * EmojiRegistry, and each entry becomes an EmojiItem. A tap reports that entry's name to the
 * listener set from outside.
 */
package com.zalvolio.sitech.view.chat.common.emojilayout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.view.chat.common.SquaredRecyclersLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 表情Fragment
 */
public class EmojiFragment extends Fragment {

    private OnEmojiClickListener listener;

    private void onEmojiItemClick(String en, View view) {
        // Precondition: setEmojiClickListener must be called before the first tap, because
        // listener is used here without a check.
        listener.onEmojiClick(en);
    }

    public void setEmojiClickListener(OnEmojiClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View fragmentView = inflater.inflate(R.layout.layout_fragment_emoji, container, false);
        SquaredRecyclersLayout srl = fragmentView.findViewById(R.id.layout_emoji);
        List<EmojiItem> emojiModels = new ArrayList<>();
        // With no arguments or an unknown map name the list stays empty, and an empty grid is
        // still populated.
        if (getArguments() != null) {
            String mapName = getArguments().getString("mapName");
            Map<String, Integer> circleEmoji = EmojiRegistry.maps.get(mapName);
            if (circleEmoji != null) {
                Set<String> keys = circleEmoji.keySet();
                // Grid order follows the map's key iteration order. Each lambda captures its own
                // key, so a tap on the third cell reports the third key.
                for (String en : keys) {
                    int drawable = circleEmoji.get(en);
                    emojiModels.add(new EmojiItem(drawable, v -> onEmojiItemClick(en, v)));
                }
            }
        }
        // EmojiAdapter is passed as a class rather than as an instance.
        srl.populate(emojiModels, EmojiAdapter.class, 5, 2, getActivity());
        return fragmentView;
    }

    public interface OnEmojiClickListener {
        void onEmojiClick(String emoji);
    }


}
