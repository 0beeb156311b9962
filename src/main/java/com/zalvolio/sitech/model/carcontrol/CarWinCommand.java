/*
 * Builds a window command by writing the window choice as text into the inherited parameter array;
 * TaskRepertory's open_win task is a plain CarCommandV1, not this class.
 */
package com.zalvolio.sitech.model.carcontrol;

public class CarWinCommand extends CarCommandV1 {

    private CarWinCommand.CarWindowModel defaultWinModel = null;

    public void setDefaultWinModel(CarWinCommand.CarWindowModel defaultWinModel) {
        this.defaultWinModel = defaultWinModel;
    }

    /**
     * ALL, ALLEXCEPTSUNROOF and FRONTLEFT go to slot 0 and the other four to slot 1, so one call
     * from each group fills both slots, while a second call within a group overwrites the first.
     * Unlike the air-conditioning version, no defaults are filled in afterwards, and a null model
     * throws NullPointerException at the switch.
     */
    public void setACModel(CarWinCommand.CarWindowModel model) {
        switch (model) {
            case ALL:
                putParameter(0, CarWinCommand.CarWindowModel.ALL.model);
                break;
            case ALLEXCEPTSUNROOF:
                putParameter(0, CarWinCommand.CarWindowModel.ALLEXCEPTSUNROOF.model);
                break;
            case FRONTLEFT:
                putParameter(0, CarWinCommand.CarWindowModel.FRONTLEFT.model);
                break;
            case FRONTRIGHT:
                putParameter(1, CarWinCommand.CarWindowModel.FRONTRIGHT.model);
                break;
            case REARLEFT:
                putParameter(1, CarWinCommand.CarWindowModel.REARLEFT.model);
                break;
            case REARRIGHT:
                putParameter(1, CarWinCommand.CarWindowModel.REARRIGHT.model);
                break;

            case SUNROOF:
                putParameter(1, CarWinCommand.CarWindowModel.SUNROOF.model);
                break;
            default:
                break;
        }
    }


    public enum CarWindowModel {
        ALL("All"),
        ALLEXCEPTSUNROOF("AllExceptSunroof"),

        FRONTLEFT("FrontLeft"),
        FRONTRIGHT("FrontRight"),
        REARLEFT("RearLeft"),
        REARRIGHT("RearRight"),
        SUNROOF("Sunroof");

        public String model;

        CarWindowModel(String tmpModel) {
            this.model = tmpModel;
        }
    }
}
