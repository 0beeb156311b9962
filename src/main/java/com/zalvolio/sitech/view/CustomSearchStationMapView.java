/*
 * Search panel for the charging-station map: typing in the search box shows or hides the clear
 * icon, reports the text through SearchListener, and on empty text clears the result list. Results
 * arrive through setStationData, which swaps them into the StationAdapter2 and scrolls back to the
 * top. The close icon empties the box, which runs the same watcher path; cancel hides the whole
 * panel and the keyboard. The listener must be set, and the view must sit in a
 * ChargeStationMapActivity, before any text change reaches the watcher.
 */
package com.zalvolio.sitech.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Outline;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.StationAdapter2;
import com.zalvolio.sitech.model.bean.Stations;
import com.zalvolio.sitech.module.map.ChargeStationMapActivity;

import common.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图页搜索框
 */
public class CustomSearchStationMapView extends LinearLayout implements View.OnClickListener {

    private RecyclerView recyclerView;
    public AppCompatEditText searchEdit;
    private AppCompatImageView closeImage;
    private AppCompatTextView cancelText;
    /**
     * Holds this view so the click handler can hide the panel itself.
     */
    private CustomSearchStationMapView self;
    public StationAdapter2 adapter;
    /**
     * Last list given to setStationData; still unassigned when the adapter is first built.
     */
    private List<Stations.Data> stationList;
    /**
     * Host activity as last passed to setStationData.
     */
    private ChargeStationMapActivity mapActivity;
    private LinearLayout rootLayout;

    private InputMethodManager inputMethodManager;
    private RelativeLayout relativeRoot;
    private SearchListener searchListener;

    public CustomSearchStationMapView(Context context) {
        super(context);
        initView(context);
    }

    public CustomSearchStationMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomSearchStationMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CustomSearchStationMapView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * All four constructors route here, so every inflation path wires the same children and
     * listeners.
     */
    private void initView(Context context) {
        self = this;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.custom_search_map, this);
        recyclerView = findViewById(R.id.recycler_view);
        searchEdit = findViewById(R.id.id_search_et);
        closeImage = findViewById(R.id.id_img_close);
        cancelText = findViewById(R.id.id_tv_cancel);
        rootLayout = findViewById(R.id.id_llayout_root);

        closeImage.setOnClickListener(this);
        cancelText.setOnClickListener(this);


        // Starts hidden because the box starts empty; the watcher toggles it from then on.
        closeImage.setVisibility(View.GONE);

        // recyclerview
        adapter = new StationAdapter2(context, stationList);
        // The adapter is created before any data exists, and setStationData fills it later.
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Defaults to an empty string so a null Editable is handled as cleared text.
                String content = "";
                if (s != null) {
                    content = s.toString();
                }
                // Empty text resets the panel: no clear icon and an empty result list.
                if (StringUtils.isEmpty(content)) {
                    // 搜索框为0重置状态
                    closeImage.setVisibility(View.GONE);
                    // 清空邻站/目的地
                    setStationData(new ArrayList<>(), (ChargeStationMapActivity) context);
                } else {
                    closeImage.setVisibility(View.VISIBLE);
                }
                // Called with no null check on every change, including the empty string, so
                // setOnMyClickListener must run first.
                searchListener.onSearchText(content);

            }
        });
    }


    /**
     * Focusable flags are restored before requestFocus because hideSoftKeyboard turns focusability
     * off, and a non-focusable view cannot take focus.
     */
    public void showSoftKeyboard(Activity activity) {
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);

        // request得到焦点，输入法弹起
        searchEdit.requestFocus();
        searchEdit.findFocus();
        inputMethodManager.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
    }

    public void hideSoftKeyboard() {
        // Turning focusability off also drops focus from the box until showSoftKeyboard restores
        // it.
        searchEdit.setFocusable(false);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    public void setStationData(List<Stations.Data> stations, ChargeStationMapActivity activity) {
        this.stationList = stations;
        this.mapActivity = activity;
        adapter.updateData(stations);
        // Scrolls to the first row so a new result set is never shown mid-list.
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_img_close:
                // Clearing the text fires afterTextChanged, which hides this icon, empties the
                // list and sends "" to the listener.
                searchEdit.setText("");
                break;
            case R.id.id_tv_cancel:
                // Cancel hides the panel but keeps the typed text.
                self.setVisibility(View.GONE);
                hideSoftKeyboard();
                break;
        }
    }

    public void setOnMyClickListener(SearchListener onMyClickListener) {
        searchListener = onMyClickListener;
    }

    public void setSearchContent(String content){
        // Setting text runs the watcher, so the listener is notified just as for typing.
        searchEdit.setText(content);
    }

    /**
     * 裁剪子布局
     */
    public class RoundRectOutline extends ViewOutlineProvider {

        @Override
        public void getOutline(View view, Outline outline) {
            // Corner radius is a tenth of the shorter side; a 400x100 view gives 10, so the
            // outline is (10, 10, 390, 100) with radius 5 and the bottom edge is not inset.
            int cornerRadius = Math.min(view.getWidth(), view.getHeight()) / 10;
            int width = view.getWidth();
            int height = view.getHeight();
            outline.setRoundRect(cornerRadius, cornerRadius, width - cornerRadius, height, cornerRadius / 2);
        }
    }

    public interface SearchListener {
        void onEvent(int event, String content);

        void onSearchText(String content);
    }
}
