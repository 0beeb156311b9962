/*
 * Maps each car-control button to a string id suffix, held in the public id field and set once for
 * each constant.
 */
package com.zalvolio.sitech.model.carcontrol;

public enum CarControlButtonId {
    ID_DOOR("_door"),
    ID_HEATER("_heater"),
    ID_COOLER("_cooler"),
    ID_LIGHT("_light"),
    ID_WHISTLE("_whistle"),
    ID_LIGHT_SWITCH("_light_switch"),
    ID_WINDOWS("_window"),
    ID_TRUNK("_trunk"),
    ID_DATA("_data");

    public String id;

    CarControlButtonId(String tmpId) {
        this.id = tmpId;
    }

}
