/*
 * Entry point for queuing vehicle control commands: a single lazily built instance owns a
 * TaskRepertory for looking up commands by id, a list of pending commands, and a CarCommandHandler
 * bound to the main looper. postCommand and runCommandById wrap the command and its listener in a
 * what 1 message, so CarCommandHandler.sendCommand runs later on the main thread rather than in
 * the caller's stack. removeTask takes a command off the pending list by id.
 */
package app.carcontrol;

import android.os.Looper;
import android.os.Message;

import com.zalvolio.sitech.model.carcontrol.CarCommandV1;
import com.zalvolio.sitech.model.carcontrol.TaskObject;
import com.zalvolio.sitech.model.carcontrol.TaskRepertory;

import java.util.ArrayList;
import java.util.List;

import common.StringUtils;
import app.listener.CarCommandCallback;
import app.util2.Logger2;

public class CarControlManager {

    private TaskRepertory taskRepertory = null;
    private List<CarCommandV1> pendingTasks = null;
    private CarCommandHandler handler = null;

    private CarControlManager() {
        taskRepertory = new TaskRepertory();
        pendingTasks = new ArrayList<>();
        // 这里使用主线程的Looper
        handler = new CarCommandHandler(Looper.getMainLooper());
    }

    /**
     * 单例模式
     */
    private static class InstanceHolder {
        /**
         * The holder class is initialised only on the first getInstance call, and the JVM's class
         * initialisation makes that creation happen once across threads.
         */
        private static final CarControlManager INSTANCE = new CarControlManager();
    }

    /**
     * 添加待处理的控车指令
     *
     * @param id 控车指令id
     */
    private void addPendingTask(String id) {
        CarCommandV1 task = taskRepertory.getTask(id);
        // Adds whatever the repository returns for the id, including null.
        pendingTasks.add(task);
    }

    public static CarControlManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 提交车控指令到队列
     *
     * @param cmd 控车指令
     */
    public void postCommand(final CarCommandV1 cmd, final CarCommandCallback taskRunListener) {
        // A command already in flight is ignored unless marked for re-run. Example: sendCommand
        // sets the flag before its request, so a second tap before the reply is dropped here.
        if (cmd.isCmdRunning() && !cmd.isReRun()) {
            return;
        }
        // 将请求发送到队列
        Message message = new Message();
        message.what = 1;
        message.obj = new TaskObject(cmd, taskRunListener);
        // Posted rather than called directly, so the send happens on the main looper whichever
        // thread calls this.
        handler.sendMessage(message);
    }

    /**
     * 通过控车指令ID添加控车指令到队列
     */
    public void runCommandById(String cmdId, CarCommandCallback taskRunListener) {
        CarCommandV1 task = getTask(cmdId);
        // An unknown id is only logged; the listener gets no callback.
        if (task == null) {
            Logger2.log("XT_CarControl_log", "carcontrol_" + cmdId + "==null");
            return;
        }

        postCommand(task, taskRunListener);
    }

    /**
     * 通过控车指令ID获取控车指令
     */
    public CarCommandV1 getTask(String id) {
        return this.taskRepertory.getTask(id);
    }


    /**
     * 删除特定的控车指令
     *
     * @param id 控车指令id
     */
    public void removeTask(String id) {
        try {
            // Returns early for an empty id or an empty list. Removal matches by equality with the
            // repository's object, and any exception is logged rather than thrown.
            if (StringUtils.isEmpty(id) || pendingTasks.isEmpty()) {
                return;
            }
            CarCommandV1 task = taskRepertory.getTask(id);
            pendingTasks.remove(task);
        } catch (Exception e) {
            Logger2.logError(e);
        }
    }
}
