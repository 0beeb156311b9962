package com.zalvolio.sitech.car;

import android.widget.TextView;
import android.widget.Toast;

import com.zalvolio.sitech.AppTest;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.app.AppApplication;
import com.zalvolio.sitech.model.bean.UserBean;
import com.zalvolio.sitech.util.GsonUtils;

import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.api.AccountApi;
import app.api.VehicleControlApi;
import app.carcontrol.CarInfoManager;
import com.zalvolio.sitech.model.bean.CarBeanV2;
import app.http.HttpResult;
import app.session.UserInfoStore;
import common.ResultCallback;
import server.AccountRoutes;
import server.BackendServer;
import server.CarRoutes;

import static org.junit.Assert.assertTrue;

/** Car tests: a fresh stand-in and a user signed in by SMS code, stored the way the login screens store it. */
public abstract class CarAppTest extends AppTest {
    protected static final String MOBILE = "13800138000";
    protected static final String VIN = "LSJA24U62KS012345";

    @Before
    public void signIn() throws Exception {
        BackendServer.start();
        // what the splash does once the privacy hint was accepted
        AppApplication.getInstance2().initAll();
        String code = sendCode();
        HttpResult login = call(cb -> AccountApi.loginWithCaptcha(MOBILE, code, cb));
        UserBean user = GsonUtils.fromJson(login.getResponseText(), UserBean.class);
        UserInfoStore.getInstance().saveUser(user.getData());
        assertTrue(UserInfoStore.getInstance().isLoggedIn());
    }

    protected static CarRoutes cars() {
        return BackendServer.area(CarRoutes.class);
    }

    /** Has the stand-in text an SMS code to the user's mobile, through the app's own request. */
    protected static String sendCode() throws Exception {
        call(cb -> AccountApi.sendSmsCaptcha(MOBILE, "SID001", cb));
        return BackendServer.area(AccountRoutes.class).lastCode(MOBILE);
    }

    /** Binds the car through the app's bind request. */
    protected static void bindCar() throws Exception {
        String code = sendCode();
        call(cb -> VehicleControlApi.bindVehicle(MOBILE, VIN, code, cb));
        assertTrue(cars().car(VIN) != null);
    }

    /** Loads the current car's status the way the home screen does. */
    protected static void loadCar() throws Exception {
        assertTrue(await(CarInfoManager.getInstance()::fetchCarInfo) instanceof CarBeanV2);
    }

    protected static HttpResult call(Consumer<ResultCallback> request) throws Exception {
        Object answer = await(request);
        assertTrue("no answer: " + answer, answer instanceof HttpResult);
        return (HttpResult) answer;
    }

    /** Runs an app request and idles the main looper until its callback answered. */
    protected static Object await(Consumer<ResultCallback> request) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        request.accept(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                answer.set(result);
            }

            @Override
            public void onFailure(Object failure) {
                answer.set(failure == null ? "failure" : failure);
            }
        });
        waitFor(() -> answer.get() != null, 10000);
        return answer.get();
    }

    /** Text of the app's latest toast (its own toast layout), or null. */
    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return null;
        }
        return ((TextView) toast.getView().findViewById(R.id.id_tv_toast_tip)).getText().toString();
    }

    /** Idles the main looper while background HTTP runs, until the condition holds. */
    protected static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            step(100);
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
