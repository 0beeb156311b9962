/*
 * Lists the user's bound cars with pull-to-refresh and shows BindCarFragment instead when the list
 * is empty. fetchCarList requests the vehicle list from MainApi and parses it with Gson into
 * carList. It then posts updateCarListView to the UI thread. refreshCarList turns on the refresh
 * indicator first, and onResume calls it whenever the network is connected. Adding a car chains
 * two activity results: MobileBindActivity (1010), then CarInputVinActivity (1011), whose
 * need_refresh_data extra triggers a refresh and clears cached car data. EventBus subscriptions
 * run from onCreate until onDestroy. A "get_default_car" event refetches car info, and a
 * "cancel_grant_mqtt" event whose VIN matches the current car clears grant data.
 */
package com.zalvolio.sitech.module.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.talririx.library.common.view.ToastUtils;
import cn.talririx.library.net.NetClient;
import cn.talririx.library.net.model.XTHttpResponse;

import app.api.MainApi;
import app.carcontrol.CarInfoManager;
import app.http.HttpResult;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.adapter.CarListAdapter;
import com.zalvolio.sitech.fragment.BindCarFragment;
import com.zalvolio.sitech.model.bean.MQTTGrant;
import com.zalvolio.sitech.model.bean.UserCarBeanV3;
import com.zalvolio.sitech.module.MessageEvent.DataMessageEvent;
import com.zalvolio.sitech.module.MessageEvent.MessageEvent;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.bind.CarInputVinActivity;
import com.zalvolio.sitech.module.bind.MobileBindActivity;
import com.zalvolio.sitech.util.CarDataCleaner;
import com.zalvolio.sitech.util.CarUtils;
import com.zalvolio.sitech.util.DateUtils;
import com.zalvolio.sitech.util.FragmentUtils;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.util.StatusBarUtils;
import com.zalvolio.sitech.view.CustomLinearLayoutManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import common.ResultCallback;
import common.ThreadUtils;

public class MyCarActivity extends BaseActivity {

    /**
     * 0x07D1 is 2001. onActivityResult compares against it, and
     * NewMyCarActivity.REQUEST_CODE_CAR_LIST has the same value.
     */
    public static final int REQUEST_CODE_REFRESH = 0x07D1;
    private UltimateRecyclerView carListView;
    private CarListAdapter carListAdapter;
    public View rootView;
    /**
     * Each successful fetch replaces this list outright. It is written on the callback thread and
     * read in updateCarListView on the UI thread.
     */
    private ArrayList<UserCarBeanV3> carList = new ArrayList<>();
    /**
     * Order matters: showManageDialog treats index 0 as adding a car and index 1 as entering
     * delete mode.
     */
    private String[] menuItems = {"添加车辆", "解除绑定"};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_list, null);
        this.setContentView(rootView);
        StatusBarUtils.setStatusBarTranslucent(this);
        initCarListView();
        // Registration comes after the views exist, because the MAIN subscriber uses carListView.
        EventBus.getDefault().register(this);
    }

    private void closeActivity() {
        this.finish();
    }

    private void initCarListView() {
        initTitleBar();
        carListView = this.findViewById(R.id.view_list);
        // The swipe layout has already shown its indicator, so a pull calls fetchCarList directly
        // rather than refreshCarList.
        carListView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MyCarActivity.this.fetchCarList();
            }
        });
        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        carListView.setLayoutManager(linearLayoutManager);
        // The adapter gets the initial empty list. Later lists reach it through updateCars.
        carListAdapter = new CarListAdapter(this, this.carList);
        carListView.setAdapter(carListAdapter);
    }

    /**
     * Called from the cancel_grant_mqtt handler once it is back on the UI thread.
     */
    private void reloadCars() {
        this.refreshCarList();
    }


    /**
     * Parsing happens on the callback thread. View updates are posted to the UI thread. A code
     * other than 200 shows the network error toast and clears the refresh indicator.
     */
    private void fetchCarList() {
        MainApi.getVehicleList(new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                if (result instanceof HttpResult) {
                    // The code is turned into a String and compared with "200".
                    switch (String.valueOf(((HttpResult) result).getCode())) {
                        case "200":
                            String jsonText = ((HttpResult) result).getResponseText();
                            GsonBuilder builder = new GsonBuilder();
                            Gson gson = builder.create();
                            // The anonymous TypeToken subclass keeps the nested generic type,
                            // which erasure would otherwise lose, so Gson can build a
                            // List<UserCarBeanV3> inside the response wrapper.
                            Type type = new TypeToken<XTHttpResponse<List<UserCarBeanV3>>>() {
                            }.getType();
                            XTHttpResponse<List<UserCarBeanV3>> response = gson.fromJson(jsonText, type);
                            // Gson returns null for an empty body. In that case the list stays as
                            // it was and only the refresh indicator is cleared.
                            if (response != null) {
                                // Gson builds a declared List as an ArrayList, so the cast holds.
                                // A null data field gives a null carList, which updateCarListView
                                // treats as empty.
                                carList = (ArrayList<UserCarBeanV3>) response.getData();
                                MyCarActivity.this.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        updateCarListView();
                                        carListView.setRefreshing(false);
                                    }
                                });
                            } else {
                                // Shorter form of the UI-thread post used above, used for the
                                // indicator only.
                                MyCarActivity.this.runOnUiThread(() -> carListView.setRefreshing(false));
                            }
                            break;
                        default:
                            // Any code other than 200 gets the same toast as a network failure.
                            MyCarActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    cn.talririx.library.common.view.ToastUtils.showText(MyCarActivity.this, MyCarActivity.this
                                            .getString(R.string.network_error1));
                                    carListView.setRefreshing(false);
                                }
                            });
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Object result) {
                super.onFailure(result);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        cn.talririx.library.common.view.ToastUtils.showText(MyCarActivity.this, MyCarActivity.this
                                .getString(R.string.network_error1));
                        carListView.setRefreshing(false);
                    }
                });

            }
        });

    }

    /**
     * Shows the indicator for refreshes started in code. The fetch callbacks turn it off again.
     */
    private void refreshCarList() {
        carListView.setRefreshing(true);
        this.fetchCarList();
    }

    private void onBackClicked(View view) {
        this.closeActivity();
    }


    /**
     * A null or empty list hides the RecyclerView and places BindCarFragment in R.id.container.
     */
    private void updateCarListView() {
        if (this.carList == null || this.carList.isEmpty()) {
            carListView.setVisibility(View.GONE);
            FragmentUtils.replaceFragmentOptions(this, R.id.container, BindCarFragment.getInstance(), null, false);
        } else {
            carListView.setVisibility(View.VISIBLE);
            carListAdapter.updateCars(this.carList);
            // For each car marked default whose controlId differs, as a string, from the one
            // CarInfoManager holds, "set_default_success" is posted and the bind fragment is
            // detached. For example, a default car with controlId 12 against a stored "7" compares
            // "12" with "7", so the event fires.
            for (int i = 0; i < carList.size(); i++) {
                if (carList.get(i).isDefaultVehicle()
                        && !String.valueOf(carList.get(i).getControlId()).equals(CarInfoManager.getInstance().getCarInfo().getControlId())) {
                    EventBus.getDefault().post(new MessageEvent("set_default_success"));
                    FragmentUtils.detachFragment(this, BindCarFragment.getInstance());
                }
            }

        }
    }

    private void showManageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(menuItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == 0) {
                    Intent intent = new Intent(MyCarActivity.this, MobileBindActivity.class);
                    startActivityForResult(intent, 1010);
                } else if (i == 1) {
                    // Delete mode is entered only when the adapter has at least one car.
                    if (carListAdapter == null || carListAdapter.getAdapterItemCount() <= 0) {
                        return;
                    }
                    carListAdapter.setDeleteMode(true);
                    // The right-hand title text changes to the finish-managing label while delete
                    // mode is on.
                    titleBar.setRightText(R.string.carlist_finish_manager_car);
                    carListAdapter.notifyDataSetChanged();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void initTitleBar() {
        titleBar.setBackgroundColor(R.color.colorMainBlueBg);
        titleBar.setTitleRes(R.string.string_MyCar_Title);
        // The right text starts hidden. Entering delete mode sets its label.
        titleBar.getRightText().setVisibility(View.GONE);
        titleBar.setLeftIcon(R.drawable.ico_to_left,  view -> onBackClicked(view));

    }

    /**
     * Shows the empty view, leaves delete mode and tells other subscribers the car list is now
     * empty.
     */
    public void clearCarList() {
        carListView.showEmptyView();
        carListAdapter.setDeleteMode(false);
        EventBus.getDefault().post(new MessageEvent("set_vehicle_empty"));
    }

    @Override
    public void showLoading() {
        super.showLoading();
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1010) {
                // Reuses the returned intent, extras included, so data from the bind step carries
                // into VIN entry.
                data.setClass(this, CarInputVinActivity.class);
                startActivityForResult(data, 1011);
            } else if (requestCode == 1011) {
                Bundle bundle = data.getExtras();
                // getBoolean gives false when the key is missing, so nothing happens.
                boolean needRefreshData = bundle.getBoolean("need_refresh_data");
                if (needRefreshData) {
                    this.refreshCarList();
                    ToastUtils.showText(this, "添加成功");
                    // Cached car data is cleared after the refresh has started.
                    CarDataCleaner.clearCarData(this);
                }
            } else if (requestCode == REQUEST_CODE_REFRESH) {
                this.refreshCarList();
            } else if (requestCode == 1113) {
                // Runs whatever action the adapter queued before starting the activity for this
                // code.
                carListAdapter.runPendingAction();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        String tag = event.getTag();
        switch (tag) {
            case "get_default_car":
                // showLoading runs before the fetch. Success and failure do the same thing, hiding
                // loading, detaching the bind fragment, showing the list and refreshing, so a
                // failed info fetch still reloads the list.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        MyCarActivity.this.showLoading();
                        CarInfoManager.getInstance().fetchCarInfo(new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                ThreadUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyCarActivity.this.hideLoading();
                                        FragmentUtils.detachFragment(MyCarActivity.this, BindCarFragment.getInstance());
                                        carListView.setVisibility(View.VISIBLE);
                                        MyCarActivity.this.refreshCarList();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Object result) {
                                super.onFailure(result);
                                ThreadUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyCarActivity.this.hideLoading();
                                        FragmentUtils.detachFragment(MyCarActivity.this, BindCarFragment.getInstance());
                                        carListView.setVisibility(View.VISIBLE);
                                        MyCarActivity.this.refreshCarList();
                                    }
                                });
                            }
                        });
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * BACKGROUND mode keeps JSON parsing and data clearing off the main thread. The view reload is
     * posted back at the end.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(DataMessageEvent event) {
        String tag = event.getTag();
        switch (tag) {
            case "cancel_grant_mqtt":
                try {
                    // The payload is expected to be a JSON String. A failed cast or a missing VIN
                    // is caught, and the list still reloads below.
                    if (event.getData() != null) {
                        MQTTGrant mqttGrant = GsonUtils.fromJson((String) event.getData(), MQTTGrant.class);
                        if (mqttGrant != null) {
                            // Grant data is cleared only when the revoked VIN equals the VIN of
                            // the car CarInfoManager currently holds.
                            if (mqttGrant.getVin().equals(CarInfoManager.getInstance().getCarInfo().getVin())) {
                                // 车权限被取消 清理数据
                                CarDataCleaner.clearGrantData(MyCarActivity.this);
                                CarUtils.prepare(MyCarActivity.this);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MyCarActivity.this.runOnUiThread(() -> reloadCars());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When offline, only a toast is shown and no fetch starts.
        if (DateUtils.isNetworkConnected(this)) {
            this.refreshCarList();
        } else {
            ToastUtils.showText(this, this.getText(R.string.network_error1));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending NetClient requests are cancelled and the activity stops receiving events, so
        // callbacks and subscribers do not reach a destroyed screen.
        NetClient.cancelAll();
        EventBus.getDefault().unregister(this);
    }


}
