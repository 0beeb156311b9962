package com.zalvolio.sitech.util;

import android.content.Context;

import com.zalvolio.sitech.model.bean.CarBeanV1;
import com.zalvolio.sitech.model.bean.CarBeanV2;

import app.carcontrol.CarInfoManager;
import common.StringUtils;

/**
 * Questions about the current car, answered from the car info CarInfoManager holds.
 */
public class CarUtils {

    /**
     * Whether one of the four doors reports "Open" (the tailgate is not counted).
     */
    public static boolean isDoorOpen() {
        CarBeanV1.VehicleStatBean.DoorsBean doors = getDoors();
        return doors != null && ("Open".equals(doors.getFrontLeft()) || "Open".equals(doors.getFrontRight())
                || "Open".equals(doors.getRearLeft()) || "Open".equals(doors.getRearRight()));
    }

    public static boolean isAnyDoorOpen() {
        return isDoorOpen();
    }

    /**
     * Whether a tyre reports a status other than "Normal". Without tyre data nothing is wrong.
     */
    public static boolean isTireError() {
        CarBeanV2 car = CarInfoManager.getInstance().getCarInfo();
        if (car.getVehicleStat() == null || car.getVehicleStat().getTyre() == null) {
            return false;
        }
        CarBeanV1.VehicleStatBean.TyreBean tyre = car.getVehicleStat().getTyre();
        return !("Normal".equals(tyre.getFrontLeftStatus()) && "Normal".equals(tyre.getFrontRightStatus())
                && "Normal".equals(tyre.getRearLeftStatus()) && "Normal".equals(tyre.getRearRightStatus()));
    }

    /**
     * Whether a car with its production configuration is bound.
     */
    public static boolean hasProductionConfig() {
        CarBeanV2 car = CarInfoManager.getInstance().getCarInfo();
        return car.getProduction() != null && !StringUtils.isEmpty(car.getProduction().getConfigurationCode());
    }

    /**
     * Whether the user has a car bound to the account.
     */
    public static boolean isVehicleOwner() {
        return CarInfoManager.getInstance().hasControlId();
    }

    /**
     * Whether the car has the high configuration (the Dev4.0 head unit).
     */
    public static boolean isHighConfig() {
        return CarInfoManager.getInstance().isDev400Car();
    }

    /**
     * Loads the current car again after its data was cleared.
     */
    public static void prepare(Context context) {
        CarInfoManager.getInstance().fetchCarInfo(null);
    }

    private static CarBeanV1.VehicleStatBean.DoorsBean getDoors() {
        CarBeanV2 car = CarInfoManager.getInstance().getCarInfo();
        return car.getVehicleStat() == null ? null : car.getVehicleStat().getDoors();
    }
}
