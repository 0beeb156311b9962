/*
 * Holds one remote car-control command: its id and name, running flag and timestamps, re-check
 * settings, password requirement, status text, a JSON array of string parameters and a JSON result
 * object. Subclasses write parameters by slot through putParameter. Timing depends on call order:
 * setStartTimeStamp must be called before the command is treated as running, and
 * setCmdRunning(false) stamps the end time that getCmdRunTime then uses. The two JSON fields
 * travel through the custom writeObject and readObject as strings.
 */
package com.zalvolio.sitech.model.carcontrol;

import com.zalvolio.sitech.model.BaseCommand;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.Logger2;

/**
 * 车辆控制命令
 */
public class CarCommandV1 extends BaseCommand implements Serializable {

    public static final String ST_CARCOMMAND_RESULT_SUCCESS = "10";//远程控制成功
    public static final String ST_CARCOMMAND_RESULT_EXCUTING = "3";//远程控制中
    public static final String ST_CARCOMMAND_RESULT_TSP_EXCEPTION = "4";// tsp指令存在异常
    public static final String ST_CARCOMMAND_RESULT_TSP_FAIL = "6";//远程控制失败
    public static final String ST_CARCOMMAND_RESULT_TSP_TIMEOUT = "7";// 命令超时
    private String cmdId = null;
    private String cmdName = "";
    private boolean cmdRunning = false;

    private boolean isReCheckStatus = true;
    private int maxReCheckTime = 30;//max query time
    private int perReCheckTime = 1;

    private long startTimeStamp = 0;
    private long endTimeStamp = 0;
    private boolean mustPasswordValid = false;//是否需要密码验证

    /**
     * Transient so that default serialization skips them; writeObject and readObject carry them as
     * JSON text instead.
     */
    private transient JSONArray parameterArray = new JSONArray();
    private transient JSONObject cmdResultObject = new JSONObject();
    public String cmdStatus;
    private boolean isReRun = false;// 重新执行
    public String message;
    private String description;
    /**
     * Starts at -1, and setCurrentRunningStatus only replaces it with a value from 1 to 99.
     */
    private int currentRunningStatus = -1;//正在执行处于的状态

    public String getCmdId() {
        return cmdId;
    }

    public void setCmdId(String cmdId) {
        this.cmdId = cmdId;
    }

    public String getCmdName() {
        return cmdName;
    }

    public void setCmdName(String cmdName) {
        this.cmdName = cmdName;
    }

    public boolean isCmdRunning() {
        return this.cmdRunning;
    }

    /**
     * While running, returns the milliseconds elapsed since startTimeStamp; otherwise returns
     * endTimeStamp minus startTimeStamp, so a start of 1000 and an end of 4000 give 3000.
     */
    public long getCmdRunTime() {
        if (this.isCmdRunning()) {
            return (System.currentTimeMillis() - this.startTimeStamp);
        }
        return this.endTimeStamp - this.startTimeStamp;
    }

    /**
     * Setting true records no start time, so the caller sets startTimeStamp separately. Setting
     * false overwrites endTimeStamp with the current time on every call.
     */
    public void setCmdRunning(boolean cmdRunning) {
        this.cmdRunning = cmdRunning;
        if (!cmdRunning) {
            this.endTimeStamp = System.currentTimeMillis();
        }
    }

    public boolean isReCheckStatus() {
        return isReCheckStatus;
    }

    public void setReCheckStatus(boolean reCheckStatus) {
        isReCheckStatus = reCheckStatus;
    }

    public int getMaxReCheckTime() {
        return maxReCheckTime;
    }

    public void setMaxReCheckTime(int maxReCheckTime) {
        this.maxReCheckTime = maxReCheckTime;
    }

    public int getPerReCheckTime() {
        return perReCheckTime;
    }

    public void setPerReCheckTime(int perReCheckTime) {
        this.perReCheckTime = perReCheckTime;
    }

    public long getStartTimeStamp() {
        return this.startTimeStamp;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    /**
     * 是否需要密码验证.
     */
    public boolean isMustPasswordValid() {
        return mustPasswordValid;
    }

    /**
     * 设置是否需要密码验证
     */
    public void setMustPasswordValid(boolean mustPasswordValid) {
        this.mustPasswordValid = mustPasswordValid;
    }

    /**
     * Recreates the array when it is null, which readObject leaves behind when the stored text was
     * null. It returns the live array, so edits made by callers change the command's parameters.
     */
    public JSONArray getParameterArray() {
        if (this.parameterArray == null) {
            this.parameterArray = new JSONArray();
        }
        return this.parameterArray;
    }

    public void putParameter(String parameter) {
        if (this.parameterArray == null) {
            this.parameterArray = new JSONArray();
        }
        this.parameterArray.put(parameter);
    }

    /**
     * Writes at a fixed slot. A failing put, such as one with a negative index, is logged and
     * dropped, leaving the array unchanged.
     */
    public void putParameter(int index, String parameter) {
        if (this.parameterArray == null) {
            this.parameterArray = new JSONArray();
        }
        try {
            this.parameterArray.put(index, parameter);
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Unlike getParameterArray, this does not recreate a missing object, so it returns null after
     * setCmdResultObject(null) or after a read whose stored text was null.
     */
    public JSONObject getCmdResultObject() {
        return cmdResultObject;
    }

    public void setCmdResultObject(JSONObject cmdResultObject) {
        this.cmdResultObject = cmdResultObject;
    }

    public boolean isReRun() {
        return isReRun;
    }

    public void setReRun(boolean reRun) {
        isReRun = reRun;
    }

    public String getCmdStatus() {
        return cmdStatus;
    }

    public void setCmdStatus(String cmdStatus) {
        this.cmdStatus = cmdStatus;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCurrentRunningStatus() {
        return currentRunningStatus;
    }

    /**
     * Values at or below 0, or at or above 100, are ignored without error: 50 is stored, while 0
     * and 100 keep the previous status.
     */
    public void setCurrentRunningStatus(int currentRunningStatus) {
        if (currentRunningStatus <= 0 || currentRunningStatus >= 100) {
            return;
        }
        this.currentRunningStatus = currentRunningStatus;
    }

    /**
     * Writes the default fields first, then the parameter array and the result object as JSON
     * strings, or null when either is absent; readObject must read them in this same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(this.parameterArray == null ? null : this.parameterArray.toString());
        out.writeObject(this.cmdResultObject == null ? null : this.cmdResultObject.toString());
    }

    /**
     * A JSONException from parsing either string is rethrown as an IOException carrying its text,
     * so deserialization of the command fails.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String array = (String) in.readObject();
        String result = (String) in.readObject();
        try {
            this.parameterArray = array == null ? null : new JSONArray(array);
            this.cmdResultObject = result == null ? null : new JSONObject(result);
        } catch (JSONException e) {
            throw new IOException(e.toString());
        }
    }
}
