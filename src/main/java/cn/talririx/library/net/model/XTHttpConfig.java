/*
 * Process-wide mutable settings. Callers add network interceptors and set timeouts, and then
 * HttpManager.init reads them to build its client. Changes made after that build take effect only
 * when init runs again.
 */
package cn.talririx.library.net.model;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/**
 * Settings HttpManager builds the shared OkHttp client from. Timeouts are in seconds.
 */
public class XTHttpConfig {
    private static final XTHttpConfig INSTANCE = new XTHttpConfig();

    /**
     * The getter returns this live list, so callers add interceptors to it directly, and
     * HttpManager adds them in list order.
     */
    private final List<Interceptor> netInterceptorList = new ArrayList<>();
    /**
     * Each timeout defaults to 10 seconds.
     */
    private int connectTimeout = 10;
    private int readTimeout = 10;
    private int writeTimeout = 10;

    public static XTHttpConfig getInstance() {
        return INSTANCE;
    }

    public List<Interceptor> getNetInterceptorList() {
        return netInterceptorList;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public void setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
    }
}
