package com.zalvolio.sitech.view.chat.sendmessagelayout.extendmodule;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;

import java.util.List;

public class ExtendLayout extends LinearLayout {

    public ExtendLayout(Context context) {
        super(context);
    }

    public ExtendLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Inflates the extend grid into this layout if not yet present and binds the given items to a new adapter. The
     * grid has four columns, so eight items fill two rows.
     */
    public void setItems(List<ExtendItem> itemModels) {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        if (recyclerView == null) {
            inflate(getContext(), R.layout.layout_chat_extend, this);
            recyclerView = findViewById(R.id.recycler_view);
        }
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        ExtendAdapter extendAdapter = new ExtendAdapter();
        extendAdapter.setItems(itemModels);
        recyclerView.setAdapter(extendAdapter);
        extendAdapter.notifyDataSetChanged();
    }
}
