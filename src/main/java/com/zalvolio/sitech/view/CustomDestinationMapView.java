/*
 * Inflates a layout holding one text view, routes taps on the bar or on the text to the listener's
 * onSearchClick, and reports each change of the shown text through onContentChanged.
 * setSearchContent sets the text, which fires the text watcher, so the listener also hears text
 * set by code.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalvolio.sitech.R;

/**
 * Destination bar of the map: shows the searched place, and a tap asks the host to open the
 * search box.
 */
public class CustomDestinationMapView extends LinearLayout {
    private AppCompatTextView contentView;
    private OnDestinationListener listener;

    public CustomDestinationMapView(Context context) {
        super(context);
        initView(context);
    }

    public CustomDestinationMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomDestinationMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root attaches the layout's views directly under this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.custom_destination_map, this);
        contentView = findViewById(R.id.id_tv_destination);
        // The listener is read when the tap happens, so one set after construction still receives
        // it.
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onSearchClick();
            }
        });
        // Setting a listener makes the text view clickable, so its tap is passed on to the bar's
        // own click handler and both areas share one action.
        contentView.setOnClickListener(v -> performClick());
        contentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    // A null Editable is reported as "", so the listener never receives null.
                    listener.onContentChanged(s == null ? "" : s.toString());
                }
            }
        });
    }

    public void setSearchContent(String content) {
        // Fires afterTextChanged above, so the listener is notified of this value.
        contentView.setText(content);
    }

    public void setOnMyClickListener(OnDestinationListener listener) {
        this.listener = listener;
    }

    public interface OnDestinationListener {
        void onSearchClick();

        void onContentChanged(String value);
    }
}
