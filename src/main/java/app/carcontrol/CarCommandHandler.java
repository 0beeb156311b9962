/*
 * Runs vehicle control commands for a CarCommandCallback listener, driven by messages on the
 * handler's looper. A message with what 1 (posted by CarControlManager.postCommand) calls
 * sendCommand. sendCommand marks the command running, stamps its start time, starts the MQTT
 * service if it is not running, and sends the command; a 200 or 202 reply with data counts as
 * success. A message with what 0 calls executeCommand, which queries the command's result. Status
 * "3" reports progress and queues another what 0 message until the command's run time passes its
 * maximum, and then onTimeout fires. Both paths share the CarCommandV1 running flag and result
 * object with the caller.
 */
package app.carcontrol;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.talririx.library.common.base.XTBaseApplication;

import com.zalvolio.sitechblelibrary.bean.BleEvent;
import com.zalvolio.sitech.model.bean.CarCommand;
import com.zalvolio.sitech.model.carcontrol.CarCommandV1;
import com.zalvolio.sitech.model.carcontrol.TaskObject;
import com.zalvolio.sitech.util.CarDataCleaner;
import com.zalvolio.sitech.util.GsonUtils;

import app.api.VehicleApi;
import common.ResultCallback;
import app.http.HttpResult;
import app.listener.CarCommandCallback;
import app.util2.Logger2;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CarCommandHandler extends Handler {
    private static final String logTag = CarCommandHandler.class.getSimpleName();

    public CarCommandHandler(Looper looper) {
        super(looper);
    }

    /**
     * Calls onStart on each poll, so during a long-running command the listener sees onStart again
     * before every recheck query.
     */
    private void executeCommand(final CarCommandV1 taskToRun, final CarCommandCallback taskRunListener) {
        if (taskRunListener != null) {
            taskRunListener.onStart(taskToRun);
        }
        VehicleApi.sendControlCommandById(taskToRun, new ResultCallback() {
            @Override
            public void onSuccess(Object response) {
                // Cleared first so every outcome leaves the command idle; only the "3" branch sets
                // it back to running.
                taskToRun.setCmdRunning(false);
                if (response instanceof HttpResult) {
                    CarCommand carCommand = GsonUtils.fromJson(((HttpResult) response).getResponseText(), CarCommand.class);
                    // A reply that yields no CarCommand reports the original task, since there is
                    // no result data to pass.
                    if (carCommand == null) {
                        if (taskRunListener != null) {
                            taskRunListener.onFailure(taskToRun);
                        }
                        CarCommandHandler.this.removeMessages(0, taskRunListener);
                        return;
                    }
                    CarCommandV1 cmdResultTask = carCommand.getData();
                    try {
                        // The result is stored on the task before the code is checked, so failure
                        // branches also leave it attached. A conversion error is only printed, and
                        // the code switch still runs.
                        taskToRun.setCmdResultObject(new JSONObject(GsonUtils.toJson(cmdResultTask)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String remoteCode = carCommand.getCode();
                    // The three listed codes fail the command and also post a BleEvent on the
                    // default EventBus for its subscribers. Any other code besides "200" is a
                    // plain failure.
                    switch (remoteCode) {
                        case "12032004":
                        case "7":
                        case "1004":
                            if (taskRunListener != null) {
                                taskRunListener.onFailure(cmdResultTask);
                            }
                            CarCommandHandler.this.removeMessages(0, taskRunListener);
                            EventBus.getDefault().post(new BleEvent("com.zalvolio.sitech.ble.car.control.start", "系统正在尝试使用蓝牙钥匙，请稍后..."));
                            break;
                        case "200":
                            // Missing data or an empty cmdStatus counts as a failure, with no BleEvent.
                            if (cmdResultTask == null || TextUtils.isEmpty(cmdResultTask.cmdStatus)) {
                                if (taskRunListener != null) {
                                    taskRunListener.onFailure(cmdResultTask != null ? cmdResultTask : taskToRun);
                                }
                                CarCommandHandler.this.removeMessages(0, taskRunListener);
                                break;
                            }
                            // Status routing: "1", "4", "6" and "7" fail with a BleEvent, "3"
                            // keeps polling, "10" succeeds, and any other value fails without an
                            // event.
                            switch (cmdResultTask.cmdStatus) {
                                case "1":
                                case "4":
                                case "6":
                                case "7":
                                    if (taskRunListener != null) {
                                        taskRunListener.onFailure(cmdResultTask);
                                    }
                                    CarCommandHandler.this.removeMessages(0, taskRunListener);
                                    EventBus.getDefault().post(new BleEvent("com.zalvolio.sitech.ble.car.control.start", "系统正在尝试使用蓝牙钥匙，请稍后..."));
                                    break;
                                //指令执行中，继续轮询结果
                                case "3":
                                    // Setting the flag again keeps CarControlManager.postCommand
                                    // from queuing the same command while it is being polled,
                                    // since postCommand skips running commands unless they are
                                    // marked for re-run.
                                    taskToRun.setCmdRunning(true);
                                    if (taskRunListener != null) {
                                        taskRunListener.onProgress(cmdResultTask);
                                    }
                                    scheduleRecheck(taskToRun, taskRunListener);
                                    break;
                                //控车成功
                                case "10":
                                    if (taskRunListener != null) {
                                        taskRunListener.onSuccess(cmdResultTask);
                                    }
                                    CarCommandHandler.this.removeMessages(0, taskRunListener);
                                    break;
                                default:
                                    if (taskRunListener != null) {
                                        taskRunListener.onFailure(cmdResultTask);
                                    }
                                    CarCommandHandler.this.removeMessages(0, taskRunListener);
                                    break;
                            }
                            break;
                        default:
                            if (taskRunListener != null) {
                                taskRunListener.onFailure(cmdResultTask);
                            }
                            CarCommandHandler.this.removeMessages(0, taskRunListener);
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Object error) {
                super.onFailure(error);
                CarCommandHandler.this.removeMessages(0, taskRunListener);
                taskToRun.setCmdRunning(false);
                if (taskRunListener != null) {
                    // 请求失败显示错误信息
                    taskRunListener.onError(new Exception("系统异常"));
                    // A request failure reaches the listener twice, first as onError with a
                    // generic exception and then as onFailure with the original task.
                    taskRunListener.onFailure(taskToRun);
                }
            }
        });
    }

    /**
     * 重新检查车控状态
     *
     * @param task             车控任务
     * @param taskRunListener  控车监听器
     */
    private void scheduleRecheck(CarCommandV1 task, CarCommandCallback taskRunListener) {
        //如果已经超过指令最大运行时间，则停止刷新
        long diffInSeconds = task.getCmdRunTime() / 1000;
        if (diffInSeconds > task.getMaxReCheckTime()) {
            task.setCmdRunning(false);
            if (taskRunListener != null) {
                taskRunListener.onTimeout(task);
            }
            return;
        }
        // what 0 routes to executeCommand in handleMessage; the TaskObject carries both the
        // command and its listener through the queue.
        Message message = new Message();
        message.what = 0;
        message.obj = new TaskObject(task, taskRunListener);
        // The per-recheck time is in seconds; a value of 2 delays the next query by 2000 ms.
        sendMessageDelayed(message, task.getPerReCheckTime() * 1000);
    }

    public void sendCommand(final CarCommandV1 task, CarCommandCallback taskRunListener) {
        // A null task is dropped without any listener call.
        if (task == null) {
            return;
        }
        final CarCommandCallback listener = taskRunListener;
        final CarCommandV1 cmd = task;
        // Marking the command running and stamping its start before the network call lets
        // postCommand reject a duplicate submit while the request is outstanding.
        cmd.setCmdRunning(true);
        cmd.setStartTimeStamp(System.currentTimeMillis());
        if (taskRunListener != null) {
            taskRunListener.onStart(cmd);
        }
        // The service is found by class name. If it is not running it is started, but the command
        // is sent right away without waiting for it.
        boolean serviceRunning = CarDataCleaner.isServiceRunning(XTBaseApplication.getInstance(), "com.zalvolio.sitech.mqtt.SitechMQTTService");
        Logger2.log(logTag, "serviceRunning--->" + serviceRunning);
        //确保MQTT服务已经启动
        if (!serviceRunning) {
            CarDataCleaner.startMqttService(XTBaseApplication.getInstance());
        }
        VehicleApi.sendControlCommand(cmd, new ResultCallback() {
            @Override
            public void onFailure(Object error) {
                super.onFailure(error);
                CarCommandHandler.this.removeMessages(1, listener);
                cmd.setCmdRunning(false);
                if (listener != null) {
                    // 请求失败显示错误信息
                    listener.onError(new Exception("系统异常"));
                }
            }

            @Override
            public void onSuccess(Object response) {
                try {
                    CarCommandHandler.this.removeMessages(1, listener);
                    if (response instanceof HttpResult) {
                        HttpResult body = (HttpResult) response;
                        CarCommand carCommand = GsonUtils.fromJson(body.getResponseText(), CarCommand.class);
                        CarCommandV1 carCommandV1 = carCommand.getData();
                        // Success needs both parsed data and an HTTP code of 200 or 202. Otherwise
                        // the server message is copied onto cmd and the listener gets the original
                        // command in onFailure.
                        if (carCommandV1 != null && ("200".equals(String.valueOf(body.getCode())) || "202".equals(String.valueOf(body.getCode())))) {
                            cmd.setCmdResultObject(new JSONObject(GsonUtils.toJson(carCommandV1)));
                            cmd.setCmdRunning(false);
                            if (listener != null) {
                                listener.onSuccess(carCommandV1);
                            }
                        } else {
                            cmd.setCmdRunning(false);
                            cmd.message = carCommand.getMessage();
                            if (listener != null) {
                                listener.onFailure(cmd);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    CarCommandHandler.this.removeMessages(1, listener);
                    cmd.setCmdRunning(false);
                    if (listener != null) {
                        // 请求失败显示错误信息
                        listener.onError(new Exception("系统异常"));
                    }
                }
            }

        });
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // msg.obj must be a TaskObject for both codes; any other what value is ignored.
        switch (msg.what) {
            case 0:
                TaskObject taskObject = (TaskObject) msg.obj;
                executeCommand(taskObject.getCmd(), taskObject.getTaskRunListener());
                break;
            case 1:
                TaskObject taskObject2 = (TaskObject) msg.obj;
                sendCommand(taskObject2.getCmd(), taskObject2.getTaskRunListener());
                break;
        }
    }


}
