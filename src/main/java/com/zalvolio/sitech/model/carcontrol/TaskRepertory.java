/*
 * Keeps a registry of preset remote-control commands keyed by their command id string. The
 * constructor fills it through initTaskRepertory. After that, getTask returns the stored instance
 * itself, so parameters or running state set on it stay visible to every later caller asking for
 * the same id.
 */
package com.zalvolio.sitech.model.carcontrol;

import android.util.ArrayMap;

public final class TaskRepertory {
    private final ArrayMap<String, CarCommandV1> taskArrayMap = new ArrayMap<>();

    public TaskRepertory() {
        this.initTaskRepertory();
    }

    //初始化事务库的相关任务
    private final void initTaskRepertory() {
        taskArrayMap.clear();
        CarCommandV1 cmd;

        //门锁
        cmd = new CarCommandV1();
        CarControlCommand tmpDoorID = CarControlCommand.COMMANDID_OPEN_DOOR;
        cmd.setCmdId(tmpDoorID.cmdId);
        cmd.setCmdName("开车门");
        // Unlock is the only preset that requires password validation; every other entry keeps the
        // default of false.
        cmd.setMustPasswordValid(true);
        this.putTask(tmpDoorID.cmdId, cmd);

        //关车门
        cmd = new CarCommandV1();
        tmpDoorID = CarControlCommand.COMMANDID_CLOSE_DOOR;
        cmd.setCmdId(tmpDoorID.cmdId);
        cmd.setCmdName("关车门");
        this.putTask(tmpDoorID.cmdId, cmd);

        //空调
        CarACCommand acCmd = new CarACCommand();
        CarControlCommand tmpAcID = CarControlCommand.COMMANDID_OPEN_AC;
        acCmd.setCmdId(tmpAcID.cmdId);
        acCmd.setCmdName("开空调");
        // A CarACCommand with HEATING as its default, so slot 0 is filled with "Heating" when that
        // slot is present in its parameter array but null.
        acCmd.setDefaultHCModel(CarACCommand.ACModel.HEATING);
        this.putTask(tmpAcID.cmdId, acCmd);

        //关空调
        cmd = new CarCommandV1();
        tmpAcID = CarControlCommand.COMMANDID_CLOSE_AC;
        cmd.setCmdId(tmpAcID.cmdId);
        cmd.setCmdName("关空调");
        this.putTask(tmpAcID.cmdId, cmd);

        cmd = new CarCommandV1();
        CarControlCommand tmpOpenForSearch = CarControlCommand.COMMANDID_OPEN_SEARCHLIGHTING;
        cmd.setCmdId(tmpOpenForSearch.cmdId);
        cmd.setCmdName("开启寻车灯");
        // Re-run is enabled for the search-light, whistle and window-opening presets, turned off
        // explicitly for closing the search light, and left at the default of false elsewhere.
        cmd.setReRun(true);
        this.putTask(tmpOpenForSearch.cmdId, cmd);

        //鸣笛
        cmd = new CarCommandV1();
        CarControlCommand tmpOpenWhistle = CarControlCommand.COMMANDID_OPEN_WHISTLE;
        cmd.setCmdId(tmpOpenWhistle.cmdId);
        cmd.setCmdName("开启鸣笛");
        cmd.setReRun(true);
        this.putTask(tmpOpenWhistle.cmdId, cmd);

        //关闭寻车灯
        cmd = new CarCommandV1();
        CarControlCommand tmpCloseForSearch = CarControlCommand.COMMANDID_CLOSE_SEARCHLIGHTING;
        cmd.setCmdId(tmpCloseForSearch.cmdId);
        cmd.setCmdName("关闭寻车灯");
        cmd.setReRun(false);
        this.putTask(tmpCloseForSearch.cmdId, cmd);

        //车窗
        CarCommandV1 winCmd = new CarCommandV1();
        CarControlCommand carWindowID = CarControlCommand.COMMANDID_OPEN_WIN;
        winCmd.setCmdId(carWindowID.cmdId);
        winCmd.setCmdName("开启车窗");
        winCmd.setReRun(true);
        this.putTask(carWindowID.cmdId, winCmd);

        //后备箱盖
        cmd = new CarCommandV1();
        CarControlCommand trunkID = CarControlCommand.COMMANDID_OPEN_TRUNK;
        cmd.setCmdId(trunkID.cmdId);
        cmd.setCmdName("开后备箱锁");
        this.putTask(trunkID.cmdId, cmd);
        //关后备箱盖
        cmd = new CarCommandV1();
        trunkID = CarControlCommand.COMMANDID_CLOSE_TRUNK;
        cmd.setCmdId(trunkID.cmdId);
        cmd.setCmdName("关后备箱锁");
        this.putTask(trunkID.cmdId, cmd);

    }

    /**
     * Returns null for an id that was never registered; this read is not synchronized, while
     * putTask is.
     */
    public CarCommandV1 getTask(String commandId) {
        return this.taskArrayMap.get(commandId);
    }

    /**
     * A repeated id replaces the earlier command, since ArrayMap keeps one value per key.
     */
    public synchronized void putTask(String commandId, CarCommandV1 task) {
        this.taskArrayMap.put(commandId, task);
    }


}
