/*
 * Hosts CarManagerFragment as the car management screen in MVP form, with IMyCarPresenterImpl as
 * its presenter. onCreate reads an optional serialized "car_bean" from the intent, then
 * showCarList puts the fragment in R.id.container with that bean. showCarList ignores its list
 * argument, so each call reinstalls the fragment with the stored bean. The title bar's right
 * action starts the add-car chain (1010, then 1011). OK results refresh through the presenter, and
 * a "car_manager_grant" event closes the screen.
 */
package com.zalvolio.sitech.module.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.fragment.CarManagerFragment;
import com.zalvolio.sitech.model.bean.UserCarBeanV3;
import com.zalvolio.sitech.module.MessageEvent.MessageEvent;
import com.zalvolio.sitech.module.base.BaseMvpActivity;
import com.zalvolio.sitech.module.bind.CarInputVinActivity;
import com.zalvolio.sitech.module.bind.MobileBindActivity;
import com.zalvolio.sitech.util.FragmentUtils;
import com.zalvolio.sitech.util.StatusBarUtils;

import app.carcontrol.CarInfoManager;
import common.ResultCallback;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewMyCarActivity extends BaseMvpActivity<MyCarContract.MyCarPresenter>
        implements MyCarContract.MyCarView {

    /**
     * 0x07D1 is 2001 and 0x07D2 is 2002. In onActivityResult both
     * codes only refresh the list.
     */
    public static final int REQUEST_CODE_CAR_LIST = 0x07D1;
    public static final int REQUEST_CODE_EDIT = 0x07D2;
    public View rootView;
    private LinearLayout rootLayout;
    /**
     * Stays null unless the intent carries "car_bean". It is handed to the fragment in
     * showCarList.
     */
    private UserCarBeanV3 carBean = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_my_car, null);
        this.setContentView(rootView);
        StatusBarUtils.setStatusBarTranslucent(this);
        initViews();
        // Has to come before showCarList(null) so the fragment receives the bean.
        readCarBeanFromIntent();
        showCarList(null);
        EventBus.getDefault().register(this);
    }

    /**
     * Only onSuccess is overridden here. A successful fetch posts "get_default_car", the tag
     * MyCarActivity's subscriber handles.
     */
    private void fetchDefaultCar() {
        CarInfoManager.getInstance().fetchCarInfo(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                EventBus.getDefault().post(new MessageEvent("get_default_car"));
            }
        });
    }

    private void initViews() {
        initTitleBar();
        rootLayout = this.findViewById(R.id.ll_root);
    }

    private void startActivityOf(Class activityClass) {
        launchActivity(activityClass);
    }

    private void readCarBeanFromIntent() {
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                carBean = (UserCarBeanV3) bundle.getSerializable("car_bean");
            }
        }
    }

    private void initTitleBar() {
        titleBar.setBackgroundColor(R.color.colorMainBlueBg);
        titleBar.setTitleRes(R.string.string_MyCar_Title);
        titleBar.setLeftBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewMyCarActivity.this.finish();
            }
        });
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewMyCarActivity.this, MobileBindActivity.class);
                // Result 1010 is forwarded to CarInputVinActivity as request 1011 in
                // onActivityResult.
                startActivityForResult(intent, 1010);
            }
        });
    }

    @Override
    public MyCarContract.MyCarPresenter getPresenter() {
        return this.presenter;
    }

    @Override
    protected MyCarContract.MyCarPresenter createPresenter() {
        return new IMyCarPresenterImpl(this);
    }

    @Override
    public void openActivity(Class activity) {
        // Posts the launch to the UI thread, so callers need not be on it.
        this.runOnUiThread(() -> startActivityOf(activity));
    }

    @Override
    public void stopLoading() {
        this.hideLoading();
    }

    @Override
    public void startLoading() {
        this.showLoading();
    }

    @Override
    public void showCarList(ArrayList<UserCarBeanV3> carList) {
        // The fragment comes from getInstance(), and the replace puts it in R.id.container each
        // time.
        CarManagerFragment carManagerFragment = CarManagerFragment.getInstance();
        carManagerFragment.setCarBean(carBean);
        FragmentUtils.replaceFragmentOptions(this, R.id.container, carManagerFragment, null, false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1010) {
                // The returned intent and its extras are reused to start VIN entry.
                data.setClass(this, CarInputVinActivity.class);
                startActivityForResult(data, 1011);
            } else if (requestCode == 1011) {
                Bundle bundle = data.getExtras();
                boolean needRefreshData = bundle.getBoolean("need_refresh_data");
                if (needRefreshData) {
                    presenter.refreshCarList();
                    // After a successful add, the default car info is refetched along with the
                    // list.
                    fetchDefaultCar();
                }
            } else if (requestCode == REQUEST_CODE_CAR_LIST) {
                presenter.refreshCarList();
            } else if (requestCode == REQUEST_CODE_EDIT) {
                presenter.refreshCarList();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        String tag = event.getTag();
        // The grant-related event closes this screen.
        if (tag.equals("car_manager_grant")) {
            NewMyCarActivity.this.finish();
        }
    }

}
