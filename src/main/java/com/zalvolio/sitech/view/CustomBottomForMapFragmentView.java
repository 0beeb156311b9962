/*
 * Inflates a bottom panel that shows one PoiItem's title, area name and distance from the map's
 * last known location, and forwards presses on its navigation button and send-to-car view to a
 * single OnMapPanelListener. Every constructor runs initView, which binds the child views and
 * wires both child callbacks. The callbacks read the listener field at press time, so
 * setOnMyClickListener may be called before or after inflation. setData stores the item for
 * getData and refreshes the three texts, while hideSendToCar and showSendToCar only toggle the
 * send-to-car view.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.amap.api.services.core.PoiItem;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.fragment.MapFragment;
import com.zalvolio.sitech.util.MapUtils;

public class CustomBottomForMapFragmentView extends LinearLayout implements View.OnClickListener {

    private CustomButton navigationButton;
    private CustomChargeStationSendToCarView sendToCarView;
    private LinearLayout rootLayout;
    private AppCompatTextView titleText;
    private AppCompatTextView addressText;
    private AppCompatTextView distanceText;
    private PoiItem data;

    public CustomBottomForMapFragmentView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Inflates with this layout as parent, so the findViewById calls below search the inflated
        // children; they must come after this call.
        LayoutInflater.from(context).inflate(R.layout.custom_bottom_for_map_fragment, this);
        navigationButton = findViewById(R.id.id_img_navigation);
        // Pressed drawable first, normal second; setResIds also shows the normal drawable right
        // away.
        navigationButton.setResIds(R.drawable.charge_station_logo_press, R.drawable.charge_station_logo);
        sendToCarView = findViewById(R.id.id_send_view);
        rootLayout = findViewById(R.id.id_llayout_root);
        titleText = findViewById(R.id.id_tv_title);
        addressText = findViewById(R.id.id_tv_address);
        distanceText = findViewById(R.id.id_tv_distance);
        rootLayout.setOnClickListener(this);
        sendToCarView.setOnMyClickListener(new CustomChargeStationSendToCarView.OnSendToCarListener() {
            @Override
            public void onSendToCar() {
                // The listener field is read when the press happens, not captured here, so a
                // listener set after construction still gets the event.
                if (listener != null) {
                    listener.onSendToCarClick();
                }
            }
        });
        navigationButton.setOnMyClickListener(new CustomButton.OnPressListener() {
            @Override
            public void onPressed() {
                if (listener != null) {
                    listener.onNavigationClick();
                }
            }
        });
    }

    public CustomBottomForMapFragmentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomBottomForMapFragmentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CustomBottomForMapFragmentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void hideSendToCar() {
        sendToCarView.setVisibility(GONE);
    }

    public void showSendToCar() {
        sendToCarView.setVisibility(VISIBLE);
    }

    public PoiItem getData() {
        return data;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
    }

    /**
     * Writes to the same view that setData fills with the area name, so whichever of the two runs
     * last wins.
     */
    public void setAddress(String address) {
        addressText.setText(address);
    }

    public void setData(PoiItem item) {
        // A null item is ignored, leaving the previous data and all three texts in place.
        if (item == null) {
            return;
        }
        data = item;
        titleText.setText(item.getTitle());
        addressText.setText(item.getAdName());
        // The distance stays empty when the map's last location or the item's coordinates are
        // missing, so the view is cleared instead of keeping a previous item's distance.
        String distance = "";
        if (MapFragment.lastLocation != null && item.getLatLonPoint() != null) {
            distance = MapUtils.calculateDistanceText(MapFragment.lastLocation.getLatitude(), MapFragment.lastLocation.getLongitude(), item.getLatLonPoint().getLatitude(),
                    item.getLatLonPoint().getLongitude());
        }
        distanceText.setText(distance);
    }

    /**
     * Receives the panel's events; the send-to-car and navigation presses are forwarded from the
     * child views in initView.
     */
    public interface OnMapPanelListener {
        void onSendToCarClick();
        void onDismiss();
        void onNavigationClick();
    }

    private OnMapPanelListener listener;

    public void setOnMyClickListener(OnMapPanelListener listener) {
        this.listener = listener;
    }


}
