package logger;

/**
 * Receives the messages that Logger2 writes (set by TraceManager).
 */
public interface LogListener {
    void onLog(String tag, String msg);
}
