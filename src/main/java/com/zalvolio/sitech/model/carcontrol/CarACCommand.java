/*
 * Builds the air-conditioning command by writing string values into fixed slots of the inherited
 * JSON parameter array: slot 0 holds the heating, cooling or defrost mode, slot 1 the circulation
 * mode and slot 2 the run time. After each write, checkValueValid fills slot 0 or 1 from the
 * configured defaults when that slot lies inside the array but reads back as null.
 */
package com.zalvolio.sitech.model.carcontrol;

import app.util2.Logger2;

public class CarACCommand extends CarCommandV1 {

    /**
     * Null by default, so slot 0 is never filled from a default unless one is set, as
     * TaskRepertory does with HEATING for open_ac.
     */
    private CarACCommand.ACModel defaultHCModel = null;
    private CarACCommand.ACModel defaultIOModel = CarACCommand.ACModel.INTERNAL;

    public void setDefaultHCModel(CarACCommand.ACModel defaultHCModel) {
        this.defaultHCModel = defaultHCModel;
    }

    public void setDefaultIOModel(CarACCommand.ACModel defaultIOModel) {
        this.defaultIOModel = defaultIOModel;
    }

    /**
     * A slot gets its default only when the array already reaches past it, opt returns null there
     * and the matching default is not null. Any exception is logged and swallowed, so the command
     * keeps whatever was already written.
     */
    private void checkValueValid() {
        try {
            if (this.getParameterArray().length() > 0) {
                if (this.getParameterArray().opt(0) == null) {
                    if (this.defaultHCModel != null) {
                        this.putParameter(0, this.defaultHCModel.model);
                    }
                }
            }
            if (this.getParameterArray().length() > 1) {
                if (this.getParameterArray().opt(1) == null) {
                    if (this.defaultIOModel != null) {
                        this.putParameter(1, this.defaultIOModel.model);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    public void setACModel(CarACCommand.ACModel model) {
        // A null model makes this switch throw NullPointerException before any slot is written.
        switch (model) {
            case HEATING:
                putParameter(0, CarACCommand.ACModel.HEATING.model);
                break;
            case COOLING:
                putParameter(0, CarACCommand.ACModel.COOLING.model);
                break;
            case DEFROST:
                putParameter(0, CarACCommand.ACModel.DEFROST.model);
                break;
            case OUTER:
                putParameter(1, CarACCommand.ACModel.OUTER.model);
                break;
            case INTERNAL:
                putParameter(1, CarACCommand.ACModel.INTERNAL.model);
                break;
            case UNKNOWN:
                putParameter(1, CarACCommand.ACModel.UNKNOWN.model);
                break;
            default:
                break;
        }
        checkValueValid();
    }

    /**
     * Clamps time to the range -1 to 30 before storing it as text: 45 becomes "30", -5 becomes
     * "-1", and 10 stays "10".
     */
    public void setAcRunTime(int time) {
        if (time < -1) {
            time = -1;
        } else {
            if (time > 30) {
                time = 30;
            }
        }
        this.putParameter(2, String.valueOf(time));
        checkValueValid();
    }

    public enum ACModel {
        //冷暖模式取值（"Heating", "Cooling", "Defrost"）
        HEATING("Heating"),
        COOLING("Cooling"),
        DEFROST("Defrost"),

        //内外循环模式：
        UNKNOWN("Unknown"),
        INTERNAL("Internal"),
        OUTER("Outer");

        public String model;

        ACModel(String tmpModel) {
            this.model = tmpModel;
        }
    }
}
