package cn.talririx.library.net;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import cn.talririx.library.net.model.XTHttpConfig;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttp client every NetClient call shares, built from XTHttpConfig.
 */
public class HttpManager {
    private static final HttpManager INSTANCE = new HttpManager();

    private OkHttpClient client;

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the client from the current XTHttpConfig, so interceptors and timeouts must be set
     * before this runs.
     */
    public synchronized void init(Context context, boolean debug) {
        XTHttpConfig config = XTHttpConfig.getInstance();
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(config.getConnectTimeout(), TimeUnit.SECONDS)
                .readTimeout(config.getReadTimeout(), TimeUnit.SECONDS)
                .writeTimeout(config.getWriteTimeout(), TimeUnit.SECONDS);
        for (Interceptor interceptor : config.getNetInterceptorList()) {
            builder.addNetworkInterceptor(interceptor);
        }
        client = builder.build();
    }

    /**
     * A call made before init gets a client built from the config as it stands.
     */
    public synchronized OkHttpClient getClient() {
        if (client == null) {
            init(null, false);
        }
        return client;
    }

    /**
     * A builder sharing the client's pool, dispatcher and interceptors.
     */
    public OkHttpClient.Builder getClientBuilder() {
        return getClient().newBuilder();
    }
}
