/*
 * Pairs a command with the callback to notify as it runs; the constructor and setters accept any
 * values, including null, and the getters return the same references.
 */
package com.zalvolio.sitech.model.carcontrol;

import app.listener.CarCommandCallback;

public class TaskObject {
    private CarCommandV1 cmd = null;
    private CarCommandCallback taskRunListener = null;

    public TaskObject(CarCommandV1 tmpCmd, CarCommandCallback tmpTaskRunListener) {
        this.cmd = tmpCmd;
        this.taskRunListener = tmpTaskRunListener;
    }

    public CarCommandV1 getCmd() {
        return cmd;
    }

    public void setCmd(CarCommandV1 cmd) {
        this.cmd = cmd;
    }

    public CarCommandCallback getTaskRunListener() {
        return taskRunListener;
    }

    public void setTaskRunListener(CarCommandCallback taskRunListener) {
        this.taskRunListener = taskRunListener;
    }
}
