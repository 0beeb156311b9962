/*
 * Renders the map's top bar, with back, search field, filter and clear controls. This view is the
 * single click handler for all four controls, and it routes each tap by view id to an
 * OnMapActionListener; taps go nowhere while no listener is set. A text watcher on the search
 * field shows the clear button only while the field holds non-empty text. Every text change
 * updates it, whether the user types, setSearchContent sets the text or the clear tap empties it.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.zalvolio.sitech.R;
import common.StringUtils;

public class CustomChargeStationMapView extends LinearLayout implements View.OnClickListener {
    private AppCompatImageView backButton;
    /**
     * Public and typed as a text view, so callers can read or set its text directly. Taps on it
     * are reported through onInputClick.
     */
    public AppCompatTextView searchInput;
    private AppCompatImageView filterButton;
    private AppCompatImageView clearButton;
    private OnMapActionListener listener;

    public CustomChargeStationMapView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_charge_station_map, this);
        this.backButton = findViewById(R.id.id_img_back);
        this.searchInput = findViewById(R.id.id_input_et);
        this.filterButton = findViewById(R.id.id_img_filter);
        this.clearButton = findViewById(R.id.id_img_close);
        this.backButton.setOnClickListener(this);
        this.searchInput.setOnClickListener(this);
        this.filterButton.setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
        this.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A null or empty text, as judged by StringUtils.isEmpty, hides the clear button.
                // For example, "" hides it and "a" shows it.
                if (editable != null) {
                    if (!StringUtils.isEmpty(editable.toString())) {
                        CustomChargeStationMapView.this.clearButton.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                CustomChargeStationMapView.this.clearButton.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids other than the four registered controls are ignored.
        int id = v.getId();
        if (id == R.id.id_img_back) {
            OnMapActionListener onMapActionListener = this.listener;
            if (onMapActionListener != null) {
                onMapActionListener.onBack();
            }
        } else if (id == R.id.id_img_close) {
            // Clearing the text first makes the watcher hide the clear button before onClose runs.
            this.searchInput.setText("");
            OnMapActionListener onMapActionListener = this.listener;
            if (onMapActionListener != null) {
                onMapActionListener.onClose();
            }
        } else if (id == R.id.id_img_filter) {
            OnMapActionListener onMapActionListener = this.listener;
            if (onMapActionListener != null) {
                onMapActionListener.onFilter();
            }
        } else if (id == R.id.id_input_et) {
            OnMapActionListener onMapActionListener = this.listener;
            if (onMapActionListener != null) {
                onMapActionListener.onInputClick();
            }
        }
    }

    /**
     * Replaces any earlier listener, and null disables all four callbacks.
     */
    public void setMyOnClickListener(OnMapActionListener onMapActionListener) {
        this.listener = onMapActionListener;
    }

    /**
     * This goes through the same watcher, so setting empty content also hides the clear button.
     */
    public void setSearchContent(String content) {
        this.searchInput.setText(content);
    }

    public CustomChargeStationMapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }

    public CustomChargeStationMapView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initView(context);
    }

    public CustomChargeStationMapView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        initView(context);
    }

    public interface OnMapActionListener {
        void onClose();

        void onInputClick();

        void onBack();

        void onFilter();
    }
}
