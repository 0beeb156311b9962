/*
 * Car status picture driven by CarControlCallback. Unlock, lock, whistle and light requests each
 * set a "process" flag and go through playCommand. playCommand swaps the car image, toggles the
 * light overlay with a fade, or shows the whistle animation for 10 seconds. updateStatus and
 * initStatus apply reported door, charging and light state directly. The flags block repeated
 * requests and feed isBusy, which decides whether requestRefresh sets pendingRefresh. The codes
 * used are 1 light on, 8 light off, 2 whistle, 6 unlock and 7 lock.
 */
package com.zalvolio.sitech.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.view.video.CarControlCallback;

public class AevCarView extends FrameLayout implements CarControlCallback {
    private Context context;

    private View carFrame;
    private boolean charging = false;
    private boolean doorLocked = true;
    private boolean processCloseDoor = false;
    private boolean processLight = false;
    private boolean processOpenDoor = false;
    private boolean processWhistle = false;
    /**
     * Set only by requestRefresh, and only while isBusy is false.
     */
    private boolean pendingRefresh = false;
    private ImageView lightImage;
    private Runnable lightHideTask;
    private ImageView carImage;
    /**
     * Holds the pending hide of the whistle indicator, so a repeated whistle can cancel it and
     * schedule a new one.
     */
    private Runnable whistleHideTask;
    private ImageView whistleImage;

    public AevCarView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public AevCarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }


    public AevCarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public AevCarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initViews();
    }

    /**
     * 是否正在处理
     */
    private boolean isProcessing() {
        return processLight || processOpenDoor;
    }

    /**
     * 展示指示图标
     */
    private void showIndicator(final View view, final int type) {
        // Light commands finish at once and clear processLight themselves, without the timed hide
        // below.
        if (type == 1) { // 开灯
            showLight(view);
            processLight = false;
            return;
        } else if (type == 8) { // 关灯
            hideLight(view);
            processLight = false;
            return;
        } else if (type == 2) { // 鸣笛
            ((AnimationDrawable) ((ImageView) view).getDrawable()).start();
        }
        // For a whistle, the ImageView's drawable must be an AnimationDrawable, started just
        // above. If the indicator is already showing, its pending hide is cancelled so the
        // 10-second timer restarts.
        if (view.getVisibility() == VISIBLE) {
            removeCallbacks(whistleHideTask);
        } else {
            view.setVisibility(VISIBLE);
        }
        whistleHideTask = new Runnable() {
            @Override
            public void run() {
                view.setVisibility(GONE);
                view.clearAnimation();
                if (type == 2) {
                    processWhistle = false;
                }
                requestRefresh();
            }
        };
        // After 10000 ms the view is hidden, processWhistle is cleared for type 2, and
        // requestRefresh runs.
        postDelayed(whistleHideTask, 10000);
    }

    /**
     * 触发界面刷新
     */
    private void requestRefresh() {

        // A running command, charging or an unlocked door stops the refresh flag from being set.
        if (isBusy()) {
            return;
        }

        pendingRefresh = true;
    }

    private void hideLight(View view) {
        view.clearAnimation();
        view.setVisibility(GONE);
    }

    /**
     * 显示灯光动画
     */
    private void showLight(View view) {
        // The fade is loaded and started on each call, so every showLight replays it.
        Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.car_light_fade);
        view.setVisibility(VISIBLE);
        view.startAnimation(fadeIn);
    }

    private void setCharging(boolean charing) {
        this.charging = charing;
    }

    private boolean isBusy() {
        // Example: after playUnlock, doorLocked is false, so isBusy stays true until a lock
        // command or a locked status arrives.
        return charging || processLight || processWhistle || processOpenDoor || processCloseDoor || !doorLocked;
    }

    private void initViews() {
        // attachToRoot is true, so the returned view is this FrameLayout and the lookups search
        // its newly added children.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_car_view_aev, this, true);
        // Lets child views draw outside their own bounds.
        setClipChildren(false);
        carImage = view.findViewById(R.id.car);
        carFrame = view.findViewById(R.id.car_frame);
        whistleImage = view.findViewById(R.id.car_whistle);
        lightImage = view.findViewById(R.id.light);


    }


    @Override
    public void showLightOff() {
        //关灯
        if (processLight) {
            // While a light command is in progress, later on or off requests do nothing until
            // showIndicator clears the flag.
            return;
        }
        processLight = true;
        playCommand(8);

    }

    @Override
    public void showCooling() {

    }

    @Override
    public void showAirOff() {

    }

    @Override
    public void playUnlock() {
        //开门
        if (processOpenDoor) {
            return;
        }
        // playCommand(6) clears this flag again in the same call, so the guard only blocks
        // re-entry during that call.
        processOpenDoor = true;
        playCommand(6);
    }

    public void onFlagChanged(int flag) {

    }

    @Override
    public void playWhistle() {
        //打开鸣笛
        if (processWhistle) {
            return;
        }
        processWhistle = true;
        playCommand(2);
    }

    @Override
    public void showTrunkOpen() {
    }

    @Override
    public void showTrunkClosed() {
    }

    @Override
    public void showLightOn() {
        //打开灯
        if (processLight) {
            return;
        }
        processLight = true;
        playCommand(1);

    }

    @Override
    public void initStatus(boolean isDoorLock, boolean isACopen, String ACModel, boolean isCharge, boolean isLightOn, boolean isTrunkLocked) {
        // This model has no trunk state to draw.
        updateStatus(isDoorLock, isACopen, ACModel, isCharge, isLightOn);
    }

    @Override
    public void showHeating() {
    }

    public void updateStatus(boolean isDoorLock, boolean isACopen, String ACModel, boolean isCharge, boolean isLightOn) {
        setCharging(isCharge);
        doorLocked = isDoorLock;
        // Stops any animation on the car frame before the image is swapped.
        carFrame.clearAnimation();
        if (!isDoorLock) {
            carImage.setImageResource(R.drawable.aev_car_main_open_door);
        } else {
            carImage.setImageResource(R.drawable.aev_car_main);
        }

        // An "on" status replays the fade each time updateStatus runs.
        if (isLightOn) {
            showLight(lightImage);
        } else {
            hideLight(lightImage);
        }
    }

    public void findCar() {

    }

    @Override
    public void playLock() {
        //关门
        processCloseDoor = true;
        // There is no in-progress check here. playCommand(7) sets the locked image, clears
        // processCloseDoor in the same call and requests a refresh.
        playCommand(7);
    }

    /**
     * 播放指定的指令动画
     */
    public synchronized void playCommand(final int cmd) {
        // The door commands only swap the image and flags, and only the lock command calls
        // requestRefresh. Codes other than 1, 2, 6, 7 and 8 return with no effect.
        if (cmd == 6) {
            //执行完开锁
            carImage.setImageResource(R.drawable.aev_car_main_open_door);
            doorLocked = false;
            processOpenDoor = false;

            return;
        }
        if (cmd == 7) {
            //执行完关锁
            carImage.setImageResource(R.drawable.aev_car_main);
            doorLocked = true;
            processCloseDoor = false;
            requestRefresh();
            return;
        }

        ImageView targetView = null;

        if (cmd == 1 || cmd == 8) {
            targetView = lightImage;
        } else if (cmd == 2) {
            targetView = whistleImage;
        }

        if (targetView == null) {
            return;
        }
        showIndicator(targetView, cmd);
    }

    @Override
    public void setChargingSt(boolean charging) {
        //如果充电状态发生了变化
        if (this.charging != charging) {
            setCharging(charging);
            // Switching to charging makes isBusy true, so in practice only a change to not
            // charging can set pendingRefresh.
            requestRefresh();
        }
    }

    public void setProcessCloseDoor(boolean processCloseDoor) {
        this.processCloseDoor = processCloseDoor;
    }

    public void setProcessLight(boolean processLight) {
        this.processLight = processLight;
    }

    public void setProcessOpenDoor(boolean processOpenDoor) {
        this.processOpenDoor = processOpenDoor;
    }

    public void setProcesswWhistle(boolean processWhistle) {
        this.processWhistle = processWhistle;
    }

    /**
     * 是否在充电
     */
    public boolean isCharging() {
        return charging;
    }

    public boolean isProcessCloseDoor() {
        return processCloseDoor;
    }

    public boolean isProcessLight() {
        return processLight;
    }

    public boolean isProcessOpenDoor() {
        return processOpenDoor;
    }

    public boolean isProcessWhistle() {
        return processWhistle;
    }
}
