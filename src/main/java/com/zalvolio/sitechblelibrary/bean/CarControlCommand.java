/*
 * Enumerates 22 car-control commands, each tagged with a lowercase string identifier read through
 * cmdId. Most come in open/close pairs; whistle and capture have only an open form.
 */
package com.zalvolio.sitechblelibrary.bean;

public enum CarControlCommand {
    /**
     * Door commands use plain unlock and lock identifiers rather than the open_/close_ pattern.
     */
    COMMANDID_OPEN_DOOR("unlock"),
    COMMANDID_CLOSE_DOOR("lock"),
    COMMANDID_OPEN_AC("open_ac"),
    COMMANDID_CLOSE_AC("close_ac"),
    COMMANDID_OPEN_TRUNK("open_trunk"),
    COMMANDID_CLOSE_TRUNK("close_trunk"),
    COMMANDID_OPEN_WIN("open_win"),
    COMMANDID_CLOSE_WIN("close_win"),
    COMMANDID_OPEN_HONKBLINK("open_honk_blink"),
    COMMANDID_CLOSE_HONKBLINK("close_honk_blink"),
    COMMANDID_OPEN_SEARCHLIGHTING("open_search_lighting"),
    COMMANDID_CLOSE_SEARCHLIGHTING("close_search_lighting"),
    COMMANDID_OPEN_ALARM("open_alarm"),
    COMMANDID_CLOSE_ALARM("close_alarm"),
    COMMANDID_OPEN_CHARGE("open_charge"),
    COMMANDID_CLOSE_CHARGE("close_charge"),
    COMMANDID_OPEN_LIGHT("open_light"),
    COMMANDID_CLOSE_LIGHT("close_light"),
    COMMANDID_OPEN_WHISTLE("open_whistle"),
    COMMANDID_OPEN_RECORDVIDEO("open_record_video"),
    COMMANDID_CLOSE_RECORDVIDEO("close_record_video"),
    COMMANDID_OPEN_CAPTURE("open_capture");

    /**
     * Set once by the constructor and read directly, since there is no getter.
     */
    public String cmdId;

    CarControlCommand(String cmdId) {
        this.cmdId = cmdId;
    }
}
