/*
 * Animates a car picture for remote-control actions such as door lock and unlock, air
 * conditioning, find-car light, horn, trunk and charging. Each request sets a processing flag and,
 * if the car frame is still idle, first rotates the frame to -90 degrees; the numeric command then
 * goes to applyCommand. applyCommand swaps the car image, shows the air-conditioning frame or a
 * light or horn indicator, and clears that flag. Indicators are hidden after 10 seconds, and
 * resetIfIdle rotates the frame back only when no flag, unlocked door, open trunk, running air
 * conditioning or charging state is left. initStatus overwrites this state from a full status
 * snapshot.
 */
package com.zalvolio.sitech.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.CarBeanV2;
import com.zalvolio.sitech.model.carcontrol.CarACCommand;
import com.zalvolio.sitech.util.ScreenUtils;
import com.zalvolio.sitech.view.video.CarControlCallback;

/**
 * <p>
 * 车模型View
 * <p>
 * 1.当执行动作为 开门且当前车身不处于打开状态时,开启开门动画之后执行图片切换
 * 2.当执行动作为 寻车灯与鸣笛时查看当前车身状态 如果已处于打开状态直接显示指示器 否则执行开门动画之后显示指示器
 * 3.当执行动作为 空调时查看车身状态 如车门关闭执行开门动画之后切换 如处于开启状态 直接切换指示器
 */

public class CarView extends FrameLayout implements CarControlCallback {

    /**
     * 显示图片资源
     */
    private ImageView carImage;
    /**
     * 空调图片资源
     */
    private ImageView airIndicator;
    /**
     * 空调图标背景资源
     */
    private ImageView airBackground;
    /**
     * 汽车光效指示器资源
     */
    private ImageView leftLight;
    /**
     * 喇叭指示器资源
     */
    private ImageView whistleImage;
    /**
     * 车框架资源 所有开关门均在此实现
     */
    private View carFrame;
    /**
     * 空调图标框架和背景
     */
    private View airFrame;
    /**
     * 开门动画
     */
    private ObjectAnimator rotateOpenAnimator;
    /**
     * 关门动画
     */
    private ObjectAnimator rotateCloseAnimator;
    /**
     * 反向旋转动画
     */
    private ObjectAnimator rotateReverseAnimator;
    /**
     * 回正动画
     */
    private ObjectAnimator rotateRecoverAnimator;
    /**
     * 此次操作生效上下文
     */
    private Context context;

    /**
     * 自定义View对象
     */
    private CarView selfView;
    //检查车身动画当前状态
    /**
     * 车框架空闲 or 处于关闭状态
     */
    private static final int STATUS_IDLE = 0;
    /**
     * 车框架打开 切换图片为开门状态的背景
     */
    private static final int STATUS_OPENED = 1;

    /**
     * 当前动画状态
     */
    private int animState = STATUS_IDLE;

    /**
     * True while the air-conditioning frame is shown. It is set by initStatus or by commands 4 and
     * 5, and cleared by command 3; while it is true, hasPendingActions keeps the frame turned
     * open.
     */
    private boolean acOn = false;

    // 初始门锁的状态[关]
    private boolean doorLocked = true;
    // 初始后备箱状态[关]
    private boolean trunkLocked = true;
    // 开后备箱处理状态
    private boolean lightShown = false;

    /**
     * Command codes shared with applyCommand, alongside the plain numbers 3 to 7. showTrunkOpen
     * sends code 9, and applyCommand treats it as "trunk unlocked", not as charging.
     */
    private static final int SHOW_LIGHT = 1;
    private static final int SHOW_WHISTLE = 2;
    private static final int SHOW_CHARGING = 9;

    // 后备箱正在处理状态
    private boolean trunkProcessing = false;

    /**
     * Sent by showTrunkClosed; applyCommand marks the trunk locked and then tries to turn the
     * frame back.
     */
    private static final int RESET_TRUNK = 10;

    // 空调的类型

    private String acModel = "";
    // 关门的处理
    private boolean closeDoorProcessing = false;
    //开门处理状态
    private boolean openDoorProcessing = false;
    // 关空调处理状态
    private boolean closeAirProcessing = false;
    //开空调处理状态
    private boolean openAirProcessing = false;
    //处理寻车灯
    private boolean lightProcessing = false;
    //处理鸣笛
    private boolean whistleProcessing = false;
    //主动充电状态
    private boolean charging = false;

    /**
     * 动画标志
     */
    private boolean animating = false;

    /**
     * 指示器显示10S后隐藏 并尝试回正车身
     */
    private Runnable hideRunnable;

    /**
     * 车身对象构建 继承FrameLayout
     *
     * @param context
     */
    public CarView(Context context) {
        super(context);
        this.context = context;
        // Must come after the context is stored, because initViews inflates and loads animations
        // through this.context; the other three constructors keep the same order.
        initViews();
    }

    /**
     * 判断是否处于动作的动画
     * 如处于开启状态下 都不会发生关门与回正
     *
     * @return true when some kind of operator is going on.
     */
    private boolean isActionPending() {
        // Narrower than hasPendingActions: it counts only the open-air, light and open-door flags,
        // and ignores horn, closing flags, charging and door, trunk or air-conditioning state.
        return openAirProcessing || lightProcessing || openDoorProcessing;
    }

    /**
     * 调整左侧车灯的位置
     */
    private void adjustLightMargin() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) leftLight.getLayoutParams();
        // A non-zero margin means the light has already been placed, so the position is worked out
        // once and then kept.
        if (lp.leftMargin == 0) {
            int height = carImage.getHeight();
            int width = carImage.getWidth();
            // Before the first layout the image reports height 0, so it is measured unconstrained
            // to get its natural height.
            if (height == 0) {
                int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                carImage.measure(spec, spec);
                height = carImage.getMeasuredHeight();
                leftLight.measure(spec, spec);
            }
            // Example: screen width 1080, car height 400, light width 60 gives 540 - 200 - 10 - 60
            // = 270 px. The car height is the value subtracted here, not its width.
            lp.leftMargin = ScreenUtils.getScreenWidth(getContext()) / 2 - height / 2 - 10 - leftLight.getWidth();
            leftLight.setLayoutParams(lp);
            leftLight.invalidate();
        }
    }

    /**
     * Shows a light or horn indicator, then posts a task that hides it after 10 seconds, clears
     * its processing flag and tries to turn the frame back.
     */
    private void showIndicator(final View view, final int type) {
        if (type == SHOW_LIGHT) {
            adjustLightMargin();
            final Animation animation =
                    AnimationUtils.loadAnimation(context, R.anim.car_light_fade);
            view.startAnimation(animation);
        }
        if (type == SHOW_WHISTLE) {
            // The horn view's drawable must be an AnimationDrawable, or this cast throws
            // ClassCastException.
            AnimationDrawable anim = (AnimationDrawable) ((ImageView) view).getDrawable();
            anim.start();
        }
        if (view.getVisibility() == View.VISIBLE) {
            // If the view is already showing, the pending hide is removed, so the 10-second count
            // restarts from now.
            CarView.this.removeCallbacks(hideRunnable);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        // Only the latest runnable is kept in this one field, shared by light and horn, so a later
        // removeCallbacks can remove only that one.
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                view.setVisibility(GONE);
                view.clearAnimation();
                if (type == SHOW_LIGHT) {
                    lightProcessing = false;
                } else if (type == SHOW_WHISTLE) {
                    whistleProcessing = false;
                }
                // The flag is cleared before resetIfIdle runs, so this indicator no longer keeps
                // the frame open.
                resetIfIdle();
            }
        };
        postDelayed(hideRunnable, 10000);


    }

    /**
     * 执行开门动画 开门结束后处理动作请求
     *
     * @param cmd
     */
    private void runOpenAnimation(final int cmd) {
        // Turns the frame open and applies cmd when the rotation ends. A negative cmd, as sent by
        // setChargingSt, only rotates.
        animating = true;
        // Drops the listener from the previous call, so an earlier command is not applied a second
        // time when this rotation ends.
        rotateOpenAnimator.removeAllListeners();
        // Puts the duration back to 400 ms, because the zero-duration AnimatorSet in initStatus
        // sets this animator's own duration to 0.
        rotateOpenAnimator.setDuration(400);
        rotateOpenAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (cmd < 0) {
                    return;
                }
                applyCommand(cmd);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // On cancel no command is applied, and the request's processing flag stays set.
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        rotateOpenAnimator.start();
        // The state is set as the rotation starts, not when it ends. A second request within the
        // 400 ms therefore sees OPENED and goes straight to applyCommand.
        animState = STATUS_OPENED;
    }

    /**
     * 执行关门动画
     */
    private void playCloseRotation() {
        rotateCloseAnimator.start();
        animState = STATUS_IDLE;
    }

    /**
     * 执行回正动画
     */
    private void playRecoverRotation() {
        rotateRecoverAnimator.start();
        // Rotates from -90 back to 0, the reverse of the open rotation. The state becomes idle at
        // once, so the next request rotates open again.
        animState = STATUS_IDLE;
    }

    /**
     * 判断是否需要回正 如果处于开启状态则直接返回
     */
    private void resetIfIdle() {
        // Returns early while anything still needs the open pose. Otherwise it rotates back only
        // from OPENED, so repeated calls in the idle state start no animation.
        if (hasPendingActions()) {
            //有未完成的动作或处于开启状态 不回正
            return;
        }
        animating = true;
        if (animState == STATUS_OPENED) {
            playRecoverRotation();
        }
    }

    private void setCharging(boolean charging) {
        this.charging = charging;
    }

    private boolean hasPendingActions() {
        // 充电|或者任意开启状态都不做任何处理
        if (charging) {
            return true;
        }
        // 其他的任何一项满足 外层都不需要管
        return openAirProcessing || closeAirProcessing || lightProcessing || whistleProcessing
                || openDoorProcessing || closeDoorProcessing || !doorLocked || acOn || lightShown
                || trunkProcessing || !trunkLocked;

    }

    /**
     * 对车图片资源进行初始化 全局管理图片切换
     */
    private void initViews() {

        //车体对象 全局控制切换图片 图片切换均有该类控制
        selfView = this;
        // With attachToRoot set to true, the layout is added to this view and the call returns
        // this view, so the lookups below search the CarView itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_car_view, this, true);
        //不裁剪子View
        setClipChildren(false);

        carImage = view.findViewById(R.id.car);
        //属性动画控制对象
        carFrame = view.findViewById(R.id.car_frame);

        //空调状态指示
        airIndicator = view.findViewById(R.id.car_air);
        airBackground = view.findViewById(R.id.car_air_bg);
        airFrame = view.findViewById(R.id.car_air_frame);

        //鸣笛指示器
        whistleImage = view.findViewById(R.id.car_whistle);
        //寻车灯指示器
        leftLight = view.findViewById(R.id.light_left);
        // The animators target carFrame, so they must be built after the lookups above.
        initAnimators();
    }

    /**
     * 初始化全局旋转动画
     */
    private void initAnimators() {
        // Each animator is created on selfView and then retargeted to carFrame, so the rotation
        // applies to the frame. Open goes from 0 to -90 and recover from -90 to 0; the close and
        // reverse animators use +90.
        rotateOpenAnimator = ObjectAnimator.ofFloat(selfView, "rotation", 0, -90);
        rotateOpenAnimator.setDuration(400);
        rotateOpenAnimator.setTarget(carFrame);
        rotateReverseAnimator = ObjectAnimator.ofFloat(selfView, "rotation", 0, 90);
        rotateReverseAnimator.setDuration(400);
        rotateReverseAnimator.setTarget(carFrame);
        rotateCloseAnimator = ObjectAnimator.ofFloat(selfView, "rotation", 90, 0);
        rotateCloseAnimator.setDuration(400);
        rotateCloseAnimator.setTarget(carFrame);
        // These listeners stay attached for the view's lifetime; runOpenAnimation and initStatus
        // remove listeners only from the open animator.
        rotateCloseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        rotateRecoverAnimator = ObjectAnimator.ofFloat(selfView, "rotation", -90, 0);
        rotateRecoverAnimator.setDuration(400);
        rotateRecoverAnimator.setTarget(carFrame);
        rotateRecoverAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Expose the in-flight flags. Each one is cleared by applyCommand, by the hide task, or by the
     * matching setter further down.
     */
    public boolean isLightProcessing() {
        return lightProcessing;
    }

    public boolean isOpenAirProcessing() {
        return openAirProcessing;
    }

    public boolean isOpenDoorProcessing() {
        return openDoorProcessing;
    }

    public boolean isWhistleProcessing() {
        return whistleProcessing;
    }

    void openAirByBean(CarBeanV2 carBeanV2) {
        openAirWithFlag(carBeanV2, 0);

    }

    /**
     * Neither argument is read. Every call leads to command 4 (cooling), and unlike the door and
     * light requests it has no guard against a repeat.
     */
    void openAirWithFlag(CarBeanV2 carBeanV2, int type) {
        openAirProcessing = true;
        //车身处于关闭状态时先执行开门动画
        if (animState != STATUS_IDLE) {
            applyCommand(4);
        } else {
            runOpenAnimation(4);
        }
    }

    void openDoorRequest(CarBeanV2 carBeanV2) {
        // A second unlock while one is in flight is ignored, until command 6 clears the flag.
        if (openDoorProcessing) {
            return;
        }
        openDoorProcessing = true;
        if (animState != STATUS_IDLE) {
            applyCommand(6);
        } else {
            runOpenAnimation(6);
        }
    }

    void closeDoorRequest(CarBeanV2 carInCar) {
        // Closing needs no rotation, so command 7 runs at once and may then turn the frame back.
        closeDoorProcessing = true;
        applyCommand(7);
    }

    void heatAirRequest(CarBeanV2 carInCar) {
        // Shares the open-air flag with cooling, but sends command 5 (heating).
        openAirProcessing = true;
        if (animState != STATUS_IDLE) {
            applyCommand(5);
        } else {
            runOpenAnimation(5);
        }
    }

    void closeAirRequest(CarBeanV2 carInCar) {
        // Runs command 3 at once, with no rotation.
        closeAirProcessing = true;
        applyCommand(3);
    }

    @Override
    public void initStatus(boolean isDoorLock, boolean isACopen, String mode, boolean isCharge, boolean isLightOn, boolean isTrunkLocked) {

        // Charging is stored first, so later checks in this method see the new value.
        setCharging(isCharge);

        this.doorLocked = isDoorLock;
        this.trunkLocked = isTrunkLocked;
        this.acOn = isACopen;
        // A null or empty mode becomes "", so the equals calls below never get a null receiver.
        mode = TextUtils.isEmpty(mode) ? "" : mode;
        this.acModel = mode;
        carFrame.clearAnimation();
        if (!isDoorLock) {
            carImage.setImageResource(R.drawable.carview_open);
        } else {
            carImage.setImageResource(R.drawable.carview);
        }
        //空调状态
        if (isACopen) {
            // A mode that matches neither model leaves the previous icons in place, but the frame
            // is still shown.
            if (mode.equals(CarACCommand.ACModel.COOLING.model)) {
                airBackground.setImageResource(R.drawable.car_fun_air_cool_bg);
                airIndicator.setImageResource(R.drawable.car_fun_air_cool_indicator);
            } else if (mode.equals(CarACCommand.ACModel.HEATING.model)) {
                airBackground.setImageResource(R.drawable.car_fun_air_heater_bg);
                airIndicator.setImageResource(R.drawable.car_fun_air_heater_indicator);
            }
            final Animation amin = AnimationUtils.loadAnimation(context, R.anim.car_view_air_open);
            airIndicator.startAnimation(amin);
            airFrame.setVisibility(VISIBLE);
        } else {
            airIndicator.clearAnimation();
            airFrame.setVisibility(GONE);
        }

        //车是关闭状态,打开车
        if (animState == STATUS_IDLE) {
            //如果门开 或者开空调或者处于充电情况下 或者后备箱打开 直接切换到打开状态
            if (!isDoorLock || isACopen || isCharge || !isTrunkLocked) {
                // Jumps to the open pose with no visible motion. Removing listeners also stops a
                // command still pending from runOpenAnimation, and the zero duration carries over
                // to rotateOpenAnimator until runOpenAnimation sets 400 again.
                AnimatorSet animSet = new AnimatorSet();
                rotateOpenAnimator.removeAllListeners();
                animSet.play(rotateOpenAnimator);
                animSet.setTarget(carFrame);
                animSet.setDuration(0);
                animSet.start();
                animState = STATUS_OPENED;
            }
        } else {
            // Turns back only if the snapshot and the light and horn flags all allow it. Unlike
            // hasPendingActions, this check does not look at the trunk-processing or
            // trunk-open-pending flags.
            if (isDoorLock && !isACopen && !lightProcessing && !whistleProcessing && !isCharge && isTrunkLocked) {
                playRecoverRotation();
                animState = STATUS_IDLE;
            }
        }

    }

    public void openAir(int type) {
        openAirWithFlag(null, type);
    }

    @Override
    public void showCooling() {
        // Passes through openAir and openAirWithFlag to command 4.
        openAir(0);
    }

    public void onStatusSync(boolean isDoorLock, boolean isACopen, String acModel, boolean isCharge, boolean isLightOn) {

    }

    @Override
    public void showTrunkClosed() {
        // The trunk is closed with no rotation; command 10 runs at once.
        trunkProcessing = true;
        applyCommand(RESET_TRUNK);
    }


    @Override
    public void showLightOn() {
        if (lightProcessing) {
            return;
        }
        lightProcessing = true;
        // Before the frame is open, this waits for the rotation, because applyCommand shows the
        // light only in the OPENED state.
        if (animState != STATUS_IDLE) {
            applyCommand(SHOW_LIGHT);
        } else {

            runOpenAnimation(SHOW_LIGHT);
        }
    }

    @Override
    public void playWhistle() {
        // Same guard as for the light: a repeat tap is ignored until the hide task clears the flag
        // 10 seconds after the indicator appears.
        if (whistleProcessing) {
            return;
        }
        whistleProcessing = true;
        if (animState != STATUS_IDLE) {
            applyCommand(SHOW_WHISTLE);
        } else {
            runOpenAnimation(SHOW_WHISTLE);
        }
    }

    @Override
    public void playUnlock() {
        openDoorRequest(null);
    }

    @Override
    public void playLock() {
        closeDoorRequest(null);
    }

    @Override
    public void showAirOff() {
        closeAirRequest(null);
    }

    @Override
    public void showHeating() {
        heatAirRequest(null);
    }

    @Override
    public void showTrunkOpen() {
        // The flag blocks repeat trunk-open requests and keeps the frame open until command 9
        // clears it.
        if (lightShown) {
            return;
        }
        lightShown = true;
        if (animState != STATUS_IDLE) {
            applyCommand(SHOW_CHARGING);
        } else {
            runOpenAnimation(SHOW_CHARGING);
        }
    }

    public boolean isCharging() {
        return charging;
    }

    public boolean isCloseAirProcessing() {
        return closeAirProcessing;
    }

    public boolean isCloseDoorProcessing() {
        return closeDoorProcessing;
    }

    @Override
    public void setChargingSt(boolean mCharging) {
        // Acts only on a change. Starting to charge from idle rotates open with no command; every
        // other change goes to resetIfIdle, which returns at once while charging is still true.
        if (charging != mCharging) {
            setCharging(mCharging);
            if (charging && animState == STATUS_IDLE) {
                runOpenAnimation(-1);
            } else {
                resetIfIdle();
            }
        }
    }

    /**
     * These setters change flags directly, without running a command or resetIfIdle, so the frame
     * keeps its current pose until another call checks again.
     */
    public void setProcessCloseAir(boolean mProcessCloseAir) {
        closeAirProcessing = mProcessCloseAir;
    }

    public void setProcessCloseDoor(boolean mProcessCloseDoor) {
        closeDoorProcessing = mProcessCloseDoor;
    }

    public void setProcessLight(boolean mProcessLight) {
        lightProcessing = mProcessLight;
    }

    public void setProcessOpenAir(boolean mProcessOpenAir) {
        openAirProcessing = mProcessOpenAir;
    }

    public void setProcessOpenDoor(boolean mProcessOpenDoor) {
        openDoorProcessing = mProcessOpenDoor;
    }

    public void setProcesswWhistle(boolean mProcesswWhistle) {
        whistleProcessing = mProcesswWhistle;
    }

    @Override
    public void showLightOff() {

    }

    /**
     * 处理动作请求 切换车身图片、空调和指示器状态
     *
     * @param type 动作类型
     */
    synchronized void applyCommand(final int type) {
        // Codes: 1 light, 2 horn, 3 air off, 4 cooling, 5 heating, 6 unlock, 7 lock, 9 trunk
        // opened, 10 trunk closed. Codes 6, 7, 9, 10, 3, 4 and 5 each return early; only 1 and 2
        // reach the indicator step at the end.
        View lightView = null;
        if (type == 6) {
            carImage.setImageResource((R.drawable.carview_open));
            doorLocked = false;
            openDoorProcessing = false;
            // No resetIfIdle here, because an unlocked door keeps the frame open anyway.
            return;
        }
        if (type == 7) {
            carImage.setImageResource((R.drawable.carview));
            doorLocked = true;
            closeDoorProcessing = false;
            resetIfIdle();
            return;
        }
        if (type == SHOW_CHARGING) {
            // Only state changes: the trunk becomes unlocked, which keeps the frame open, and the
            // pending flag is released.
            trunkLocked = false;
            lightShown = false;
            return;
        }
        //关后备箱
        if (type == RESET_TRUNK) {
            trunkLocked = true;
            trunkProcessing = false;
            resetIfIdle();
            return;
        }

        if (type == 3) {
            airFrame.setVisibility(GONE);
            airIndicator.clearAnimation();
            acModel = "";
            acOn = false;
            closeAirProcessing = false;
            resetIfIdle();
            return;
        }
        //开启空调
        if (type == 4 || type == 5) {
            if (type == 4) {
                airBackground.setImageResource(R.drawable.car_fun_air_cool_bg);
                airIndicator.setImageResource(R.drawable.car_fun_air_cool_indicator);
            } else if (type == 5) {
                airBackground.setImageResource(R.drawable.car_fun_air_heater_bg);
                airIndicator.setImageResource(R.drawable.car_fun_air_heater_indicator);
            }
            final Animation amin = AnimationUtils.loadAnimation(context, R.anim.car_view_air_open);
            airIndicator.startAnimation(amin);
            if (airFrame.getVisibility() != VISIBLE) {
                airFrame.setVisibility(VISIBLE);
            }
            // Stored as a fixed word; initStatus compares its mode argument with the CarACCommand
            // models, not with this field.
            acModel = type == 4 ? "Cooling" : "Heating";
            acOn = true;
            openAirProcessing = false;
            // No resetIfIdle, because acOn now keeps the frame open.
            return;
        }

        //寻车灯
        if (type == 1) {
            // The light is shown only in the open pose; from idle, lightView stays null and
            // nothing is displayed.
            if (animState == STATUS_OPENED) {
                lightView = leftLight;
            }
        } else if (type == 2) {
            lightView = whistleImage;
        }

        // An indicator that is already visible is left alone, so a repeat does not restart its
        // animation or its 10-second timer.
        if (lightView != null && lightView.getVisibility() != VISIBLE) {
            showIndicator(lightView, type);
        }
    }

    public CarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public CarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public CarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initViews();
    }
}
