/*
 * Declares a listener for the three lifecycle signals of a task: start, finish and cancel.
 */
package app.avchat;

/**
 * 任务监听器
 */
public interface TaskListener {
    void onStart();
    void onFinish();
    void onCancel();
}
