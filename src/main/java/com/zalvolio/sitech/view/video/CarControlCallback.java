package com.zalvolio.sitech.view.video;

/**
 * The car picture on the car control screen: it is set from the car status and plays the result
 * of each command.
 */
public interface CarControlCallback {
    void initStatus(boolean isDoorLock, boolean isACopen, String acMode, boolean isCharge, boolean isLightOn, boolean isTrunkLocked);

    void setChargingSt(boolean charging);

    void playUnlock();

    void playLock();

    void showAirOff();

    void showHeating();

    void showCooling();

    void showLightOn();

    void showLightOff();

    void showTrunkOpen();

    void showTrunkClosed();

    void playWhistle();
}
