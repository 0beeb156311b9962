/*
 * Renders the user's cars as styled cards and gates car-control actions behind a verification
 * step. A request enters startFaceVerify and either opens the face-check screen while storing a
 * pending action for runPendingAction, or opens the six-digit password popup, which hands the
 * entry to verifyPassword. On a 200 reply, verifyPassword stores the command token and calls the
 * VerifyCallback. unbindCar asks the server to release a car by control id and, on success,
 * removes it from the shared cars list and refreshes the cards. Network callbacks move to the UI
 * thread with runOnUiThread before touching views, toasts or the host's loading indicator.
 */
package com.zalvolio.sitech.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.VehicleControlApi;
import app.carcontrol.CarInfoManager;
import app.http.HttpResult;
import app.session.UserInfoStore;

import cn.talririx.library.common.view.CommonDialog;
import cn.talririx.library.common.view.ToastUtils;

import com.bumptech.glide.Glide;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.CmdBean;
import com.zalvolio.sitech.model.bean.TokenClient;
import com.zalvolio.sitech.model.bean.UserCarBeanV3;
import com.zalvolio.sitech.module.base.BaseActivity;
import com.zalvolio.sitech.module.face.CheckFaceDialogActivity;
import com.zalvolio.sitech.module.member.MyCarActivity;
import com.zalvolio.sitech.module.member.NewMyCarActivity;
import com.zalvolio.sitech.module.setting.CarControlMainActivity;
import com.zalvolio.sitech.util.CarDataCleaner;
import com.zalvolio.sitech.util.CarUtils;
import com.zalvolio.sitech.util.GsonUtils;
import com.zalvolio.sitech.view.CarPwdInputPopup;
import com.zalvolio.sitech.view.CustomInputView;

import facecallback.FaceScanCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import app.util2.Logger2;
import common.ResultCallback;
import common.StringUtils;

/**
 * Lists the user's cars and opens the detail screen on tap. As FaceScanCallback it also receives
 * face-scan callbacks, which only toggle loading on the host. Context is cast to Activity,
 * BaseActivity and MyCarActivity throughout, so the adapter needs to be built with a
 * MyCarActivity.
 */
public class CarListAdapter extends UltimateViewAdapter<CarListAdapter.CarViewHolder> implements FaceScanCallback {
    /**
     * The caller's list is held by reference and not copied, by the constructor and by updateCars.
     * Removals made by unbindCar therefore change that same list object.
     */
    private List<UserCarBeanV3> cars;
    private Context context;
    /**
     * Maps an adapter position to the holder bound there most recently. onBindViewHolder
     * overwrites the entry on each bind, so there is at most one holder per position.
     */
    private Map<Integer, CarViewHolder> carHolders = new HashMap<>();
    private boolean deleteMode = false;
    /**
     * The action waiting on the face check. startFaceVerify sets it and runPendingAction runs and
     * clears it. Only one is kept, so a second startFaceVerify before the first result replaces
     * the earlier action.
     */
    private PendingAction pendingAction = null;

    /**
     * The list may be null. getAdapterItemCount then reports zero instead of throwing.
     */
    public CarListAdapter(Context context, List<UserCarBeanV3> userCarBeanList) {
        this.context = context;
        this.cars = userCarBeanList;
    }



    /**
     * Removes every car whose control id matches, not only the first. It uses the iterator's own
     * remove, because calling list.remove inside a for-each would throw
     * ConcurrentModificationException. An empty list or an id that matches nothing leaves the list
     * unchanged.
     */
    public static void removeCarById(List<UserCarBeanV3> carList, int controlId) {
        Iterator<UserCarBeanV3> iterator = carList.iterator();
        while (iterator.hasNext()) {
            UserCarBeanV3 car = iterator.next();
            if (car.getControlId() == controlId) {
                iterator.remove();
            }
        }
    }

    /**
     * 提示未设置车控密码
     */
    private void showNoPasswordDialog() {
        CommonDialog commonDialog = new CommonDialog(context);
        commonDialog.setTitleResource(R.string.string_Main_Dialog_NoCarControlPwd_Title);
        commonDialog.setContentResource(R.string.string_Main_Dialog_NoCarControlPwd_Content);
        commonDialog.showCancelButton();
        // OK sends the user to CarControlMainActivity through the host's launchActivity and then
        // dismisses the dialog, so setting a password is the path forward from here.
        commonDialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyCarActivity)context).launchActivity(CarControlMainActivity.class);
                commonDialog.dismissIfShowing();
            }
        });
        commonDialog.show();
    }


    /**
     * Sends the entered password to the encrypted control-password check. Any HttpResult reply
     * shows the server's message as a toast. Only code 200 saves the returned command token with
     * its expiry in CarInfoManager and then calls the callback. Other codes only hide loading. The
     * 200 path does not hide loading itself.
     */
    private void verifyPassword(String password, VerifyCallback callback) {
        VehicleControlApi.verifyControlPasswordEncrypted(context, password, new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                // Hides loading and shows the generic network-error text. Posting to the UI thread
                // keeps these view changes on the main thread, whatever thread delivers the
                // failure.
                super.onFailure(obj);
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((MyCarActivity)context).hideLoading();
                        ToastUtils.showText(context, context.getString(R.string.network_error));
                    }
                });
            }

            @Override
            public void onSuccess(Object obj) {
                // A reply that is not an HttpResult is ignored entirely: no toast is shown,
                // loading is not hidden and the callback is not called.
                if (obj instanceof HttpResult) {
                    final HttpResult result = (HttpResult)obj;
                    // Parsed before the code is checked, so the body is parsed for every reply,
                    // but its data is read only in the 200 case.
                    TokenClient token = GsonUtils.fromJson(result.getResponseText(), TokenClient.class);
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shown for every code, success or failure, using the reply's
                            // "message" field.
                            ToastUtils.showText(context, result.optString("message"));
                        }
                    });
                    // The int code is turned into a string so a string switch can match it. For
                    // example, 200 becomes "200" and takes the success branch, while 403 becomes
                    // "403" and falls to default.
                    switch (String.valueOf(result.getCode())) {
                        case "200":
                            CmdBean cmdBean = token.getData();
                            // The token and its expiry are saved before onVerified runs, so they
                            // are already stored when the callback acts.
                            CarInfoManager.getInstance().saveCmdToken(cmdBean.getCmdToken(), cmdBean.getCmdExpiresIn());
                            // Not posted to the UI thread, unlike the toast and loading calls
                            // around it.
                            callback.onVerified();
                            break;
                        default:
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((MyCarActivity)context).hideLoading();
                                }
                            });
                    }
                }
            }
        });
    }

    /**
     * There are three outcomes. Without security setup, the no-password dialog opens. With
     * security setup but no face setup, the password popup opens. With face setup, the face check
     * opens and the action is stored; its result (1113) runs it through runPendingAction, which
     * shows loading and then calls the callback.
     */
    private void startFaceVerify(int position, VerifyCallback callback) {
        if (UserInfoStore.getInstance().getUser().isSecurityInit()) {
            if (UserInfoStore.getInstance().getUser().isVehicleFaceInit()) {
                // Kept until runPendingAction is called. It shows loading before calling the
                // callback, so the indicator is up while the verified action starts.
                pendingAction = new PendingAction() {
                    @Override
                    public void run() {
                        ((MyCarActivity)context).showLoading();
                        callback.onVerified();
                    }
                };
                ((MyCarActivity) context).startActivityForResult(new Intent(context, CheckFaceDialogActivity.class), 1113);
            } else {
                showPasswordInput(position, callback);
            }
        } else {
            showNoPasswordDialog();
        }
    }

    /**
     * The control id is read before the request, so the later removal targets that car by id even
     * if positions change while the call is in flight. On a 200 reply it does four things in
     * order: removes every car with that id, refreshes all rows, tells the host when no cars
     * remain, and then clears cached car data and runs CarUtils.prepare.
     */
    private void unbindCar(final int position) {
        final int controlId = cars.get(position).getControlId();
        VehicleControlApi.getControl(String.valueOf(controlId), new ResultCallback() {
            @Override
            public void onFailure(Object obj) {
                super.onFailure(obj);
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((MyCarActivity)context).hideLoading();
                        ToastUtils.showText(context, context.getString(R.string.network_error));
                    }
                });
            }

            @Override
            public void onSuccess(Object obj) {
                final HttpResult result = (HttpResult)obj;
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // hideLoading runs before getString, so the indicator is cleared even when
                        // the message field is missing and a JSONException is thrown. The
                        // exception is only printed, and the code check below still runs.
                        try {
                            ((MyCarActivity)context).hideLoading();
                            ToastUtils.showText(context, result.getResponseJson().getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (result.getCode() == 200) {
                            removeCarById(cars, controlId);
                            // A full refresh also covers the case where removeCarById dropped more
                            // than one row.
                            notifyDataSetChanged();
                            if (cars.size() == 0) {
                                ((MyCarActivity)context).clearCarList();
                            }
                            CarDataCleaner.clear(context);
                            CarUtils.prepare(context);
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the password popup over the host's rootView and watches every change to the input.
     * Nothing is sent until the text is exactly six characters long. At that point the popup
     * closes, loading shows, and the text goes to verifyPassword with the same callback.
     */
    private void showPasswordInput(int position, VerifyCallback callback) {
        CarPwdInputPopup carPwdInputPopup = new CarPwdInputPopup((Activity)context);
        carPwdInputPopup.toggle(((MyCarActivity)context).rootView);
        carPwdInputPopup.setOnInputListener(new CustomInputView.InputListener() {
            @Override
            public void onInputChanged(String s) {
                if (!StringUtils.isEmpty(s) && s.length() == 6) {
                    carPwdInputPopup.dismiss();
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MyCarActivity)context).showLoading();
                        }
                    });
                    verifyPassword(s, callback);
                }
            }
        });
    }

    @Override
    public int getAdapterItemCount() {
        // A null list counts as empty.
        return cars == null ? 0 : cars.size();
    }

    /**
     * 更新车辆列表
     *
     * @param cars 车辆列表
     */
    public void updateCars(List<UserCarBeanV3> cars) {
        // Replaces the list reference and redraws every row. carHolders keeps its old entries
        // until those positions are bound again.
        this.cars = cars;
        notifyDataSetChanged();
    }

    /**
     * 设置删除模式
     *
     * @param deleteMode
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    @Override
    public void onFaceScanError(int code, String msg) {
        // Logs the code and message, then only hides loading. The pending action is neither run
        // nor cleared here.
        Logger2.i(this.getClass().getSimpleName(), "faceScan_Error===>" + code + "：Message==" + msg);
        ((BaseActivity)this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyCarActivity)context).hideLoading();
            }
        });
    }

    @Override
    public void onFaceScanData(Bundle bundle) {
        // Only logs. The bundle's contents are never read.
        Logger2.e("FaceScan", "获取到刷脸数据回调===>{faceData, data}}");
    }

    /**
     * Casts context to BaseActivity for runOnUiThread and to MyCarActivity for the loading call,
     * as onFaceScanEnd does below.
     */
    @Override
    public void onFaceScanStart() {
        ((BaseActivity)this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyCarActivity)context).showLoading();
            }
        });
    }

    @Override
    public void onFaceScanEnd() {
        ((BaseActivity)this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyCarActivity)context).hideLoading();
            }
        });
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    @Override
    public void onBindViewHolder(final CarViewHolder holder, final int position) {
        // Styles each card in one of two sets. A default vehicle gets the default background,
        // white text and the plain icon drawables. Any other car gets the normal background, grey
        // text and the _select icon variants. Each branch sets every icon's visibility explicitly,
        // because a recycled holder still shows whatever the previous car left on it.
        UserCarBeanV3 car = cars.get(position);
        // Remembers this holder for the position, replacing any holder stored there before.
        carHolders.put(position, holder); // 存入
        holder.productView.setText(context.getString(R.string.carlist_car_product, car.getProduction().getProductionName()));
        holder.plateView.setText(context.getString(R.string.carlist_car_no, car.getDmsSales().getLicenseNo()));
        holder.vinView.setText(context.getString(R.string.carlist_car_vin, car.getVin()));
        // The user is the master when the car's owner id equals the signed-in user's id. equals is
        // called on the car's owner id, so that value must not be null.
        boolean isMaster = car.getOwnerUserId().equals(UserInfoStore.getInstance().getUser().getUserId());
        if (car.isDefaultVehicle()) {
            holder.defaultView.setVisibility(View.VISIBLE);

            // 设置布局颜色 ①、背景
            holder.cardLayout.setBackgroundResource(R.drawable.bg_carlist_item_default);

            // 设置布局颜色 ②、车型板块字体
            holder.productView.setTextColor(Color.parseColor("#FFFFFF"));

            // 设置布局颜色 ③、车牌板块字体
            holder.plateView.setTextColor(Color.parseColor("#FFFFFF"));

            // 设置布局颜色 ④、vin板块字体
            holder.vinView.setTextColor(Color.parseColor("#FFFFFF"));

            // 车主图标 ico_car_master
            if (isMaster) {
                // 显示
                holder.masterIcon.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(R.drawable.ico_car_master)
                        .into(holder.masterIcon);
            } else {
                // 隐藏
                holder.masterIcon.setVisibility(View.GONE);
            }

            // 蓝牙图标 ico_car_bluetooth
            if (car.getBluetooth() != null
                    && "10".equalsIgnoreCase(car.getBluetooth().getSyncStatus())) {
                // 显示
                holder.bluetoothIcon.setVisibility(View.VISIBLE);
                // The Bluetooth icon shows only when Bluetooth info exists and its sync status
                // equals "10", ignoring case. The same rule applies in the non-default branch.
                Glide.with(context)
                        .load(R.drawable.ico_car_bluetooth)
                        .into(holder.bluetoothIcon);
            } else {
                // 隐藏
                holder.bluetoothIcon.setVisibility(View.GONE);
            }

            // 朋友图标 ico_car_friend
            if (car.getRole().equals("grandUser")) {
                // 显示
                holder.friendIcon.setVisibility(View.VISIBLE);
                // Role "grandUser" shows the friend icon and "familyUser" shows the home icon. Any
                // other role hides both. Both comparisons call equals on the car's role, so it
                // must not be null.
                Glide.with(context)
                        .load(R.drawable.ico_car_friend)
                        .into(holder.friendIcon);
            }  else {
                // 隐藏
                holder.friendIcon.setVisibility(View.GONE);
            }

            // 家人图标 ico_car_home
            if (car.getRole().equals("familyUser")) {
                // 显示
                holder.homeIcon.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(R.drawable.ico_car_home)
                        .into(holder.homeIcon);
            } else {
                // 隐藏
                holder.homeIcon.setVisibility(View.GONE);
            }

            // 替换箭头 ico_to_right
            Glide.with(context)
                    .load(R.drawable.ico_to_right)
                    .into(holder.arrowIcon);
        } else {
            // Every visual setting from the default branch is set again here, so a recycled card
            // that last showed a default car loses its white text and default icons.
            holder.defaultView.setVisibility(View.GONE);

            // 设置布局颜色 ①、背景
            holder.cardLayout.setBackgroundResource(R.drawable.bg_carlist_item_normal);

            // 设置布局颜色 ②、车型板块字体
            holder.productView.setTextColor(Color.parseColor("#5F6570"));

            // 设置布局颜色 ③、车牌板块字体
            holder.plateView.setTextColor(Color.parseColor("#5F6570"));

            // 设置布局颜色 ④、vin板块字体
            holder.vinView.setTextColor(Color.parseColor("#5F6570"));

            // 车主图标 ico_car_master_select
            if (isMaster) {
                // 显示
                holder.masterIcon.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.drawable.ico_car_master_select).into(holder.masterIcon);
            } else {
                // 隐藏
                holder.masterIcon.setVisibility(View.GONE);
            }

            // 蓝牙图标 ico_car_bluetooth_select
            if (car.getBluetooth() != null
                    && "10".equalsIgnoreCase(car.getBluetooth().getSyncStatus())) {
                // 显示
                holder.bluetoothIcon.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(R.drawable.ico_car_bluetooth_select)
                        .into(holder.bluetoothIcon);
            } else {
                // 隐藏
                holder.bluetoothIcon.setVisibility(View.GONE);
            }

            // 朋友图标 ico_car_friend_select
            if (car.getRole().equals("grandUser")) {
                // 显示
                holder.friendIcon.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(R.drawable.ico_car_friend_select)
                        .into(holder.friendIcon);
            } else {
                // 隐藏
                holder.friendIcon.setVisibility(View.GONE);
            }

            // 家人图标 ico_car_home_select
            if (car.getRole().equals("familyUser")) {
                // 显示
                holder.homeIcon.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(R.drawable.ico_car_home_select)
                        .into(holder.homeIcon);
            } else {
                // 隐藏
                holder.homeIcon.setVisibility(View.GONE);
            }

            // 替换箭头 ico_togo
            Glide.with(context)
                    .load(R.drawable.ico_togo)
                    .into(holder.arrowIcon);
        }


        // The car is stored on the view's tag and read back when the card is clicked, so the click
        // opens the car from the latest bind.
        holder.cardLayout.setTag(car);
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCarBeanV3 car = (UserCarBeanV3)holder.cardLayout.getTag();
                // 跳转到新的车详细信息界面
                Intent carInfo = new Intent(context, NewMyCarActivity.class);
                // The bean is passed under the key "car_bean". An object passed through putExtra
                // must be Serializable or Parcelable.
                carInfo.putExtra("car_bean", car);
                ((Activity)context).startActivity(carInfo);
            }
        });
    }

    @Override
    public CarViewHolder onCreateViewHolder(ViewGroup parent) {
        // With attachToRoot set to false, the RecyclerView attaches the row itself, while the
        // parent still supplies its layout params.
        View v = LayoutInflater.from(context).inflate(R.layout.item_new_car_info, parent, false);
        return new CarItemViewHolder(v);
    }

    /**
     * Runs the stored action at most once. It is cleared only after run returns, and a call when
     * nothing is stored does nothing.
     */
    public void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    private void resetState() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // default is null.not used.
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        //not used
    }

    /**
     * The deferred step set by startFaceVerify and run by runPendingAction.
     */
    interface PendingAction {
        void run();
    }

    /**
     * Called once verification succeeds, either by verifyPassword on a 200 reply or through the
     * pending action.
     */
    interface VerifyCallback {
        void onVerified();
    }

    // 抽象方法，未使用
    @Override
    public CarViewHolder newFooterHolder(View view) {
        return null;
    }

    // 抽象方法，未使用
    @Override
    public CarViewHolder newHeaderHolder(View view) {
        return null;
    }

    // 抽象方法，未使用
    @Override
    public long generateHeaderId(int position) {
        return 0;
    }

    /**
     * Finds every card view once when the holder is created, using ids from item_new_car_info, so
     * onBindViewHolder only sets values on views it already holds.
     */
    public class CarViewHolder extends UltimateRecyclerviewViewHolder {

        /*车辆信息板块*/
        private RelativeLayout cardLayout;

        // 产品
        private TextView productView;
        // 车牌
        private TextView plateView;
        // vin
        private TextView vinView;
        // 默认
        private TextView defaultView;
        // 车主
        private ImageView masterIcon;
        // 蓝牙
        private ImageView bluetoothIcon;
        //  家人
        private ImageView homeIcon;
        //  朋友
        private ImageView friendIcon;
        //  进入角标
        private ImageView arrowIcon;

        public CarViewHolder(View itemView) {
            super(itemView);
            cardLayout = itemView.findViewById(R.id.id_car_info_relative);
            productView = itemView.findViewById(R.id.id_car_product);

            plateView = itemView.findViewById(R.id.id_car_lisenceNo);

            vinView = itemView.findViewById(R.id.id_car_vin);
            defaultView = itemView.findViewById(R.id.id_car_default_content);
            masterIcon = itemView.findViewById(R.id.id_car_master);
            bluetoothIcon = itemView.findViewById(R.id.id_car_bluetooth);
            homeIcon = itemView.findViewById(R.id.id_car_home);
            friendIcon = itemView.findViewById(R.id.id_car_friend);
            arrowIcon = itemView.findViewById(R.id.ico_to_right);


        }
    }

    /**
     * The concrete holder that onCreateViewHolder returns. It adds nothing to CarViewHolder.
     */
    private class CarItemViewHolder extends CarViewHolder {
        CarItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
