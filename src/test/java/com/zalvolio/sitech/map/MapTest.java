package com.zalvolio.sitech.map;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.forum.SignedInTest;
import com.zalvolio.sitech.model.bean.CarBeanV2;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;

import app.api.AccountApi;
import app.api.VehicleControlApi;
import app.carcontrol.CarInfoManager;
import common.ResultCallback;
import server.AccountRoutes;
import server.BackendServer;
import server.CarRoutes;
import server.MapRoutes;

import static org.robolectric.Shadows.shadowOf;

/** Map tests: a fresh stand-in and a signed-in user; a car bound through the app's own requests where a job needs one. */
public abstract class MapTest extends SignedInTest {
    protected static final String MOBILE = "13900139000";
    protected static final String VIN = "LSJA24U62KS054321";
    protected String userId;

    @Before
    public void signInUser() throws Exception {
        BackendServer.start();
        userId = signIn(MOBILE);
    }

    protected static MapRoutes map() {
        return BackendServer.area(MapRoutes.class);
    }

    /** Binds a car by SMS code and loads it as the home screen does; high-configuration cars can take destinations. */
    protected static CarBeanV2 bindCar(boolean highConfig) throws Exception {
        call(cb -> AccountApi.sendSmsCaptcha(MOBILE, "SID001", cb));
        String code = BackendServer.area(AccountRoutes.class).lastCode(MOBILE);
        call(cb -> VehicleControlApi.bindVehicle(MOBILE, VIN, code, cb));
        BackendServer.area(CarRoutes.class).car(VIN).dev400 = highConfig;
        AtomicReference<Object> car = new AtomicReference<>();
        CarInfoManager.getInstance().fetchCarInfo(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                car.set(result);
            }

            @Override
            public void onFailure(Object failure) {
                car.set(String.valueOf(failure));
            }
        });
        waitFor(() -> car.get() != null);
        return CarInfoManager.getInstance().getCarInfo();
    }

    /** The phone's GPS is on and has its fix (at the China World tower), the location permissions granted. */
    protected static void setPhoneLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.4602);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * Starts a screen and shows it as setup() does, but without setup()'s idle: a pull-to-refresh
     * started on show animates by reposting itself, which never ends while the clock stands still
     * (waitFor steps the clock frame by frame).
     */
    protected static <T extends Activity> T show(Class<T> type, Intent intent) {
        T screen = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
        ReflectionHelpers.setField(screen, "mDecor", screen.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "makeVisible");
        return screen;
    }

    /** Text of the app's latest toast (its own toast layout), or null. */
    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        return ((TextView) toast.getView().findViewById(R.id.id_tv_toast_tip)).getText().toString();
    }
}
