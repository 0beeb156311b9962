package com.zalvolio.sitech.map;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.module.nearby.NearbySettingActivity;
import com.zalvolio.sitech.module.service.ServiceActivity;
import com.zalvolio.sitech.module.service.ServiceStationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.api.VehicleLocationApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NearbyServiceTest extends MapTest {

    /** Turning the switch on hides the user from others at the stand-in, and the switch follows once saved. */
    @Test
    public void nearbyInvisibilitySaved() throws Exception {
        NearbySettingActivity activity = Robolectric.buildActivity(NearbySettingActivity.class).setup().get();
        ImageView switchView = activity.findViewById(R.id.id_iv_switch);
        // the screen has its stored state before the user taps
        waitForAnswers();
        switchView.performClick();
        waitFor(() -> "1".equals(setting()));
        waitFor(() -> switchImage(switchView) == R.drawable.nearby_setting_open);
    }

    /** A second tap before the first is saved sends the same value, and the switch shows what is stored. */
    @Test
    public void quickSecondTapShowsStoredSetting() throws Exception {
        NearbySettingActivity activity = Robolectric.buildActivity(NearbySettingActivity.class).setup().get();
        ImageView switchView = activity.findViewById(R.id.id_iv_switch);
        waitForAnswers();
        switchView.performClick();
        switchView.performClick();
        waitForAnswers();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", setting());
        assertEquals(R.drawable.nearby_setting_open, switchImage(switchView));
    }

    private static String setting() {
        try {
            return data(call(cb -> VehicleLocationApi.getSettingItems("lat_fl_invisible_app", cb))).optString("lat_fl_invisible_app");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int switchImage(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Without a position all of the stand-in's dealers are listed, row by row. */
    @Test
    public void serviceStationsListed() throws Exception {
        ServiceStationActivity activity = Robolectric.buildActivity(ServiceStationActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(texts(list), texts(list).contains("思特汽车"));
    }

    /** The service page shows the dealer nearest to the phone's fix, and its card opens the dealer list. */
    @Test
    public void nearestServiceStationShown() throws Exception {
        setPhoneLocation();

        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.title);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("北京 | 思特汽车北京朝阳服务中心", title.getText().toString());
        assertEquals("距您2.3km | 电话：010-65001234", ((TextView) activity.findViewById(R.id.info)).getText().toString());

        activity.findViewById(R.id.station_frame).performClick();
        assertEquals(ServiceStationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
