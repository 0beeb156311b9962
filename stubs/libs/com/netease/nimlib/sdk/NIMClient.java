// Stand-in for the NIM SDK (com.netease.nimlib): in-process, no server.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NIMClient {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    /** Keeps the options; with saved login info the client logs in at once, as the SDK's auto login. */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        NIMStandIn.context = context.getApplicationContext();
        NIMStandIn.options = options;
        if (info != null) {
            NIMStandIn.login(info);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        return (T) SERVICES.computeIfAbsent(clazz, c -> {
            try {
                return c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(c.getName(), e);
            }
        });
    }

    public static StatusCode getStatus() {
        return NIMStandIn.status;
    }
}
