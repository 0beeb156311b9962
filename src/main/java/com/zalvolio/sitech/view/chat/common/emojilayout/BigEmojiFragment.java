/*
 * Shows one named emoji set as a grid and reports the key of a tapped emoji to an
 * EmojiClickListener. onCreateView reads the set name from the mapName argument and looks it up in
 * EmojiRegistry.maps. It builds one EmojiItem per entry and hands the items to
 * SquaredRecyclersLayout with EmojiAdapter. The remaining overrides only pass lifecycle and
 * visibility changes to AutoTraceViewHelper for tracking.
 */
package com.zalvolio.sitech.view.chat.common.emojilayout;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.view.chat.common.SquaredRecyclersLayout;
import com.talririx.trace.AutoTraceViewHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BigEmojiFragment extends Fragment {
    /**
     * Must be set before any emoji is tapped, because onEmojiClicked calls it directly.
     */
    private EmojiClickListener listener;

    public void setListener(EmojiClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.layout_fragment_emoji, container, false);
        SquaredRecyclersLayout squaredRecyclersLayout = root.findViewById(R.id.layout_emoji);
        List<EmojiItem> items = new ArrayList<>();

        // With no arguments or an unknown set name, the grid is still populated, using an empty
        // list.
        if (getArguments() != null) {
            String mapName = getArguments().getString("mapName");
            Map<String, Integer> map = EmojiRegistry.maps.get(mapName);
            if (map != null) {
                // Item order follows the key iteration order of whatever Map implementation
                // EmojiRegistry stores.
                for (String key : map.keySet()) {
                    int id = map.get(key);
                    // The lambda captures this entry's key, so each item reports its own key when
                    // tapped.
                    EmojiItem item = new EmojiItem(id, v -> onEmojiClicked(key, v));
                    items.add(item);
                }
            }
        }
        squaredRecyclersLayout.populate(items, EmojiAdapter.class, 5, 2, getActivity());
        return root;
    }

    private void onEmojiClicked(String key, View view) {
        listener.onClick(key);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AutoTraceViewHelper.trackFragmentHidden(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        AutoTraceViewHelper.trackFragmentVisible(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AutoTraceViewHelper.setFragmentTag(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        AutoTraceViewHelper.trackFragmentVisibility(this, isVisibleToUser);
    }

    public interface EmojiClickListener {
        void onClick(String key);
    }
}
