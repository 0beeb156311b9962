/*
 * Shows a paged grid of car remote-control buttons, one row of three per page, with a dot
 * indicator that follows the selected page. loadData builds the shared `buttons` list for a layout
 * type and the car's control id, rebuilding it only when either changes, then applies lock,
 * climate and light states and refreshes the adapter. The public set, trigger and mark methods
 * change the checked and executing flags on that same list, most of them inside
 * ThreadUtils.execute tasks, and then refresh the adapter. Taps go to the registered
 * OnItemClickListener; taps on anything but the data button go through only while no button is
 * marked executing.
 */
package com.zalvolio.sitech.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import cn.talririx.library.common.base.XTBaseApplication;
import cn.talririx.library.common.view.ToastUtils;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.CarControlButtonBean;
import com.zalvolio.sitech.model.carcontrol.CarControlButtonId;

import java.util.ArrayList;

import app.carcontrol.CarInfoManager;
import common.StringUtils;
import common.ThreadUtils;

public class CarControlButtonGroup extends FrameLayout {

    /**
     * Used as the row count, so each page holds a single row.
     */
    private static final int DEFAULT_COUNT = 1;
    public static final int LAYOUT_TYPE_ZERO = 0;
    public static final int LAYOUT_TYPE_ONE = 1;
    /**
     * Selects the four-button set in createButtons; every other type gets the climate set.
     */
    public static final int LAYOUT_TYPE_TEN = 10;
    /**
     * rowCount and columnCount are read only in initView, when the layout manager is built, so
     * later changes to them do not reach the grid.
     */
    private int rowCount = DEFAULT_COUNT;
    private int columnCount = 3;
    private RecyclerView recyclerView;
    private PageIndicator pageIndicator;
    private Context context;
    private PagerGridLayoutManager layoutManager;
    private CarControlButtonAdapter adapter;
    /**
     * Null until the first loadData or reloadData. The adapter and every state method read this
     * list, and a rebuild replaces it with a new list object.
     */
    private ArrayList<CarControlButtonBean> buttons;
    private int firstVisibleIndex = 0;
    private int lastVisibleIndex = 0;
    /**
     * Control id used for the last rebuild; a different id on the next loadData forces a rebuild.
     */
    private String lastControlId = "";
    /**
     * Stays -1 until createButtons runs, and createButtons is the only place that sets it.
     */
    private int layoutType = -1;


    public CarControlButtonGroup(Context context) {
        this(context, null);
    }

    public CarControlButtonGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarControlButtonGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();

    }

    /**
     * Also stores layoutType, which is what loadData compares against on its next call. Type 10
     * yields four buttons: door, light switch, whistle, window. Any other type yields door,
     * heater, light, cooler and whistle, in an order that depends on the type, then a trunk button
     * if a control id exists, and the data button last. For example, type 1 on a car with a
     * control id gives door, cooler, light, heater, whistle, trunk, data: seven buttons.
     */
    private ArrayList createButtons(int layoutType) {
        this.layoutType = layoutType;
        ArrayList<CarControlButtonBean> buttons = new ArrayList<>();
        CarControlButtonBean btnDoor = new CarControlButtonBean(CarControlButtonId.ID_DOOR.id,R.drawable.car_fun_door, "车锁");
        CarControlButtonBean btnWhistle = new CarControlButtonBean(CarControlButtonId.ID_WHISTLE.id, R.drawable.car_fun_loudspeaker, "鸣笛");
        if(layoutType == LAYOUT_TYPE_TEN){
            // Type 10 uses ID_LIGHT_SWITCH, which updateButtonStates drives. Type 0 and other
            // types use ID_LIGHT, which triggerLight drives.
            CarControlButtonBean btnLight = new CarControlButtonBean(CarControlButtonId.ID_LIGHT_SWITCH.id,R.drawable.car_fun_light, "闪灯");
            CarControlButtonBean btnWindow = new CarControlButtonBean(CarControlButtonId.ID_WINDOWS.id, R.drawable.car_fun_open_window, "开窗");
            buttons.add(btnDoor);
            buttons.add(btnLight);
            buttons.add(btnWhistle);
            buttons.add(btnWindow);
        }else{
            CarControlButtonBean btnHeater = new CarControlButtonBean(CarControlButtonId.ID_HEATER.id,R.drawable.car_fun_heater, "热风");
            CarControlButtonBean btnLight = new CarControlButtonBean(CarControlButtonId.ID_LIGHT.id, R.drawable.car_fun_light, "闪灯");
            CarControlButtonBean btnCooler = new CarControlButtonBean(CarControlButtonId.ID_COOLER.id, R.drawable.car_fun_cool_air, "冷风");
            if(layoutType == LAYOUT_TYPE_ZERO){
                buttons.add(btnDoor);
                buttons.add(btnHeater);
                buttons.add(btnLight);
                buttons.add(btnCooler);
                buttons.add(btnWhistle);
            }else{//其它情况放一组
                buttons.add(btnDoor);
                buttons.add(btnCooler);
                buttons.add(btnLight);
                buttons.add(btnHeater);
                buttons.add(btnWhistle);
            }

            // The trunk button depends on the current car. Because loadData rebuilds when the
            // control id changes, the button appears or disappears when the car changes.
            if(CarInfoManager.getInstance().hasControlId()){
                CarControlButtonBean btnTrunk = new CarControlButtonBean(CarControlButtonId.ID_TRUNK.id, R.drawable.car_fun_trunk, "后备箱锁");
                buttons.add(btnTrunk);
            }

            CarControlButtonBean btnFlow = new CarControlButtonBean(CarControlButtonId.ID_DATA.id,R.drawable.car_fun_data, "充流量");
            buttons.add(btnFlow);
        }
        return buttons;
    }

    private void initView() {
        // No adapter is set here. refreshAdapter creates it on its first call, after `buttons`
        // exists, because getItemCount reads buttons.size().
        View view = LayoutInflater.from(context).inflate(R.layout.carcontrol_tab, null);
        recyclerView = view.findViewById(R.id.recycler_view);

        pageIndicator = view.findViewById(R.id.indicator);//分页
        pageIndicator.setStyle(2, 0);//分页点的显示属性

        layoutManager = new PagerGridLayoutManager(rowCount,columnCount, 1);
        recyclerView.setLayoutManager(layoutManager);
        // The page listener keeps pageIndicator in step with the manager's selected page.
        layoutManager.setPageListener(new PageListener());
        new SnapHelperCompat().attachToRecyclerView(recyclerView);

        addView(view);
    }

    /**
     * Same defaults as reloadData: door locked, heater, cooler and light off, trunk locked. The
     * difference is that the caller picks the layout type.
     */
    public void setData(int layoutType){
        loadData(layoutType, true, false, false, false, true);
    }

    /*
    recycler 分页显示
     */
    class PageListener implements PagerGridLayoutManager.OnPageChangeListener {
        @Override
        public void onPageSizeChanged(int pageSize) {

        }


        @Override
        public void onPageSelected(int pageIndex) {
            pageIndicator.setCurrentPage(pageIndex);
        }
    }

    /**
     * The adapter is created lazily on the first call. Later calls re-bind every item. The adapter
     * reads `buttons` on each bind, so a list rebuilt by loadData is picked up without a new
     * adapter.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new CarControlButtonAdapter();
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Door and trunk are inverted, so checked means unlocked. Heater, cooler and light switch are
     * checked when on. ID_LIGHT, whistle, window and data keep their checked state, so a light or
     * whistle still in its 10 s window is not cleared. `buttons` must already be built.
     */
    private void updateButtonStates(boolean isDoorLock, boolean isHeaterOpen, boolean isCoolerOpen, boolean islightSwithon, boolean isTrunkLock) {
        for (CarControlButtonBean ccb : buttons) {
            if (ccb.getId().equals(CarControlButtonId.ID_DOOR.id)) {
                ccb.setChecked(!isDoorLock);
            } else if (ccb.getId().equals(CarControlButtonId.ID_HEATER.id)) {
                ccb.setChecked(isHeaterOpen);
            } else if (ccb.getId().equals(CarControlButtonId.ID_COOLER.id)) {
                ccb.setChecked(isCoolerOpen);
            } else if (ccb.getId().equals(CarControlButtonId.ID_LIGHT_SWITCH.id)) {
                ccb.setChecked(islightSwithon);
            } else if (ccb.getId().equals(CarControlButtonId.ID_TRUNK.id)) {
                ccb.setChecked(!isTrunkLock);
            }

        }
        refreshAdapter();
    }

    /**
     * Unchecks both climate buttons and clears their executing flags. If no list exists yet, it
     * builds one with reloadData first.
     */
    public void resetClimate() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (buttons == null) {
                    reloadData();
                }
                for (int i = 0; i < buttons.size(); i++) {
                    if (buttons.get(i).getId().equals(CarControlButtonId.ID_HEATER.id)
                            || buttons.get(i).getId().equals(CarControlButtonId.ID_COOLER.id)) {
                        buttons.get(i).setChecked(false);
                        buttons.get(i).setExcuting(false);
                        refreshAdapter();
                    }
                }
            }
        });

    }


    /**
     * Returns the id of the first executing button in list order, or "" when none is executing.
     * `buttons` must already be built.
     */
    public String getExcutingCmdId() {
        for (int i = 0; i < buttons.size(); i++) {
            if (buttons.get(i).isExcuting()) {
                return buttons.get(i).getId();
            }
        }
        return "";
    }

    public int getLayoutType() {
        return layoutType;
    }

    /**
     * Marks every button whose id equals cmdId. An id not in the current layout changes nothing
     * and causes no refresh.
     */
    public void markExecuting(String cmdId) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (buttons == null) {
                    reloadData();
                }
                for (int i = 0; i < buttons.size(); i++) {
                    if (buttons.get(i).getId().equals(cmdId)) {
                        buttons.get(i).setExcuting(true);
                        refreshAdapter();
                    }
                }
            }
        });

    }

    public boolean hasExecutingCmd() {
        return !StringUtils.isEmpty(getExcutingCmdId());
    }

    /**
     * Cooler and heater are shown as mutually exclusive: the cooler becomes checked and stops
     * executing, and the heater is unchecked. The heater's executing flag is left as it was.
     */
    public void setCoolerOn() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (buttons == null) {
                    reloadData();
                }
                for (int i = 0; i < buttons.size(); i++) {
                    if (buttons.get(i).getId().equals(CarControlButtonId.ID_COOLER.id)) {
                        buttons.get(i).setChecked(true);
                        buttons.get(i).setExcuting(false);
                    }
                    if (buttons.get(i).getId().equals(CarControlButtonId.ID_HEATER.id)) {
                        buttons.get(i).setChecked(false);
                    }
                }
                refreshAdapter();
            }
        });

    }

    /**
     * Mirror of setCoolerOn: heater checked and no longer executing, cooler unchecked, cooler's
     * executing flag untouched.
     */
    public void setHeaterOn() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (buttons == null) {
                    reloadData();
                }
                for (int i = 0; i < buttons.size(); i++) {
                    if (buttons.get(i).getId().equals(CarControlButtonId.ID_HEATER.id)) {
                        buttons.get(i).setChecked(true);
                        buttons.get(i).setExcuting(false);
                    }
                    if (buttons.get(i).getId().equals(CarControlButtonId.ID_COOLER.id)) {
                        buttons.get(i).setChecked(false);
                    }
                }
                refreshAdapter();
            }
        });
    }


    /**
     * Acts on ID_LIGHT only, so on a type 10 layout nothing changes. The button stays checked for
     * 10 s, and during that time the click handler ignores taps on it. A second pass then clears
     * its executing flag.
     */
    public void triggerLight() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (buttons == null) {
                    reloadData();
                }
                for (int i = 0; i < buttons.size(); i++) {
                    if (buttons.get(i).getId().equals(CarControlButtonId.ID_LIGHT.id)) {
                        buttons.get(i).setChecked(true);
                        CarControlButtonBean lightBtn = buttons.get(i);
                        // The bean itself is captured, so the reset 10 * 1000 ms = 10 s later
                        // unchecks that same object even if the list has been rebuilt since.
                        ThreadUtils.executeDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lightBtn.setChecked(false);
                                refreshAdapter();
                            }
                        }, 10 * 1000L);
                        break;
                    }
                }
                for (int i = 0; i < buttons.size(); i++) {
                    if (buttons.get(i).getId().equals(CarControlButtonId.ID_LIGHT.id)) {
                        buttons.get(i).setExcuting(false);
                        refreshAdapter();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Same pattern as triggerLight, but the whistle button exists in every layout, so this always
     * finds its target.
     */
    public void triggerWhistle() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (buttons == null) {
                    reloadData();
                }
                for (int i = 0; i < buttons.size(); i++) {
                    if (buttons.get(i).getId().equals(CarControlButtonId.ID_WHISTLE.id)) {
                        buttons.get(i).setChecked(true);
                        CarControlButtonBean ccbtn = buttons.get(i);
                        ThreadUtils.executeDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ccbtn.setChecked(false);
                                refreshAdapter();
                            }
                        }, 10 * 1000L);
                        break;
                    }
                }
                for (int i = 0; i < buttons.size(); i++) {
                    if (buttons.get(i).getId().equals(CarControlButtonId.ID_WHISTLE.id)) {
                        buttons.get(i).setExcuting(false);
                        refreshAdapter();
                        break;
                    }
                }

            }
        });
    }

    /**
     * Rebuilds or updates with the current layoutType and the same default states as setData.
     */
    public void reloadData() {
        loadData(layoutType, true, false, false, false, true);
    }

    /**
     * Example: the first call with type -1 becomes type 1 and builds the list because `buttons` is
     * null. A repeat call with type 1 and the same control id only updates states. A later call
     * with type 10 rebuilds with four buttons.
     */
    public void loadData(int buttonType, boolean isDoorLock, boolean isHeaterOpen, boolean isCoolerOpen, boolean islightSwithon, boolean isTrunkLock) {
        // layoutType starts at -1, meaning no layout has been chosen yet. A buttonType of -1 is
        // given the default here, before it is compared and used.
        if (buttonType < 0) {
            buttonType = LAYOUT_TYPE_ONE;
        }
        // Compared with TextUtils.equals, which treats two nulls as equal and a null against a
        // non-null as different.
        String controlId = CarInfoManager.getInstance().getCarInfo().getControlId();
        // rebuild the button list when the layout type or the car changes
        if (buttons == null || buttonType != layoutType || !TextUtils.equals(lastControlId, controlId)) {
            lastControlId = controlId;
            if(buttons!=null){
                buttons.clear();
            }
            buttons = createButtons(buttonType);

        }
        updateButtonStates(isDoorLock, isHeaterOpen, isCoolerOpen, islightSwithon, isTrunkLock);

    }

    /**
     * in: 车锁、灯光
     * out: 空调、冷风、后备箱
     * @param isDoorLock
     * @param islightSwithon
     */
    public void loadDoorAndLight(boolean isDoorLock, boolean islightSwithon) {
        // Passes the stored layoutType, so before any layout is chosen it falls back to type 1.
        // Heater and cooler are reported off and the trunk locked.
        loadData(layoutType, isDoorLock, false, false, islightSwithon, true);
    }

    /**
     * in: 车锁、冷风热风、后备箱
     * out: 灯光
     * @param isDoorLock
     * @param isHeaterOpen
     * @param isCoolerOpen
     * @param isTrunkLocked
     */
    public void loadDoorClimateTrunk(boolean isDoorLock, boolean isHeaterOpen, boolean isCoolerOpen, boolean isTrunkLocked) {
        // The light switch is reported off, so on a type 10 layout its button is unchecked.
        loadData(layoutType, isDoorLock, isHeaterOpen, isCoolerOpen, false, isTrunkLocked);
    }

    /**
     * Set through setmItemClickListener and called from the item click handler.
     */
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(String id);
    }

    public void setmItemClickListener(OnItemClickListener mItemClickListener) {
        itemClickListener = mItemClickListener;
    }

    /**
     * Each item is a CarControlButton created in code, centered, and bound from the bean at that
     * position.
     */
    public class CarControlButtonAdapter extends RecyclerView.Adapter<ButtonViewHolder> {
        @Override
        public int getItemCount() {
            return buttons.size();

        }

        @Override
        public ButtonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout layout = new CarControlButton(context);
            layout.setGravity(Gravity.CENTER);
            return new ButtonViewHolder(layout);

        }

        @Override
        public void onBindViewHolder(ButtonViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            //处理数据
            CarControlButtonBean item = buttons.get(position);
            holder.controlButton.bindButton(item.getId(), item.getImg(),
                    item.getButtonText(), item.isChecked(), item.isExcuting());
            // The listener captures item and position at bind time. Every refreshAdapter re-binds
            // all items, so these values are renewed after each state change.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The data button skips the executing check and always reaches the listener.
                    if(item.getId() == CarControlButtonId.ID_DATA.id){
                        itemClickListener.onItemClick(buttons.get(position).getId());
                    }else{

                        // The loop returns silently if the tapped button is the whistle or light
                        // and is already checked. It stops at the first executing button and shows
                        // a wait toast. Order matters: with the door executing ahead of a checked
                        // whistle, tapping the whistle shows the toast instead of returning
                        // silently.
                        boolean hasExcuting = false;
                        for (CarControlButtonBean ccbb : buttons) {
                            if(item.getId().equals(ccbb.getId())){
                                if(ccbb.isChecked()&&(CarControlButtonId.ID_WHISTLE.id.equals(buttons.get(position).getId()) || CarControlButtonId.ID_LIGHT.id.equals(buttons.get(position).getId()))){
                                    return;
                                }
                            }
                            if (ccbb.isExcuting()) {
                                hasExcuting = true;
                                break;
                            }
                        }
                        if (hasExcuting) {
                            ToastUtils.showText(XTBaseApplication.getInstance(), context.getString(R.string.car_is_excute_cmd_pls_waiting));
                            return;

                        }else{
                            itemClickListener.onItemClick(buttons.get(position).getId());
                        }

                    }

                }
            });
        }

    }

    /**
     * The cast works because onCreateViewHolder always supplies a CarControlButton.
     */
    public class ButtonViewHolder extends RecyclerView.ViewHolder {
        public CarControlButton controlButton = null;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            controlButton = (CarControlButton) itemView;
        }

    }


    /**
     * Runs directly on the caller's thread, not through ThreadUtils.execute. It clears executing
     * on every button and refreshes once.
     */
    public void clearExecuting() {
        if (buttons == null) {
            reloadData();
        }
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setExcuting(false);
        }
        refreshAdapter();
    }

    /**
     * Passes false for the trunk lock, and because the trunk flag is inverted, any trunk button
     * becomes checked. loadDoorAndLight passes true instead.
     */
    public void updateDoorAndLight(boolean doorLock, boolean lightOn) {
        updateButtonStates(doorLock, false, false, lightOn, false);
    }


    /**
     * Passes false for the light switch, so on a type 10 layout that button is unchecked.
     */
    public void updateDoorClimateTrunk(boolean doorLock, boolean heaterOn, boolean coolerOn, boolean trunkLock) {
        updateButtonStates(doorLock, heaterOn, coolerOn, false, trunkLock);
    }


    /**
     * The checked state is the inverse of the lock, matching updateButtonStates. This call also
     * clears the door's executing flag.
     */
    public void setDoorChecked(boolean isDoorLock) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (buttons == null) {
                    reloadData();
                }
                for (int i = 0; i < buttons.size(); i++) {
                    if (buttons.get(i).getId().equals(CarControlButtonId.ID_DOOR.id)) {
                        buttons.get(i).setChecked(!isDoorLock);
                        buttons.get(i).setExcuting(false);
                        refreshAdapter();
                        break;
                    }
                }

            }
        });

    }


}
