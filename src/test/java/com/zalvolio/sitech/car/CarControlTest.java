package com.zalvolio.sitech.car;

import android.app.Activity;

import com.zalvolio.sitech.fragment.CarStatusView;
import com.zalvolio.sitech.presenter.CarControlPresenter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.api.SecurityApi;

import static org.junit.Assert.assertTrue;

/** Unlocking from the car screen: the PIN buys a command token, then the unlock command goes to the car. */
public class CarControlTest extends CarAppTest {
    private final List<String> viewCalls = new CopyOnWriteArrayList<>();
    private CarStatusView view;
    private CarControlPresenter presenter;

    @Before
    public void bindCarWithPin() throws Exception {
        bindCar();
        call(cb -> SecurityApi.initPasswordSecure(RuntimeEnvironment.getApplication(), "123456", cb));
        loadCar();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = (CarStatusView) Proxy.newProxyInstance(CarStatusView.class.getClassLoader(), new Class[]{CarStatusView.class},
                (proxy, method, args) -> {
                    viewCalls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                });
        presenter = new CarControlPresenter(activity);
        presenter.bindData(view);
    }

    @Test
    public void unlockWithPinUnlocksTheCarAndShowsTheResult() throws Exception {
        assertTrue(cars().car(VIN).locked);
        presenter.fetchCmdToken("123456");
        assertTrue("car not unlocked", waitFor(() -> !cars().car(VIN).locked, 10000));
        assertTrue(waitFor(() -> "车门已解锁".equals(toastText()), 5000));
    }

    @Test
    public void wrongPinSendsNoCommand() throws Exception {
        presenter.fetchCmdToken("654321");
        assertTrue(viewCalls.toString(), waitFor(() -> viewCalls.contains("showToast[wrong control password]"), 10000));
        assertTrue(cars().car(VIN).locked);
    }
}
