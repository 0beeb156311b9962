package face;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import common.ThreadUtils;
import facecallback.FaceScanCallback;

/**
 * Holds the parameters of the current face flow (pageSource, delta, realName...) and runs the
 * scan. No liveness SDK is linked: the scan step is a plain stand-in that reports a passed scan.
 */
public class FaceScanManager {

    private static final FaceScanManager INSTANCE = new FaceScanManager();

    private final Map<String, String> params = new HashMap<>();
    private Class<?> returnActivity;

    private FaceScanManager() {
    }

    public static FaceScanManager getInstance() {
        return INSTANCE;
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    public String get(String key) {
        return params.get(key);
    }

    /**
     * The stored parameters as the body that SecurityApi.startFaceFlow reads.
     */
    public JSONObject getRequestParams() {
        return new JSONObject(params);
    }

    public void setReturnActivity(Class<?> activity) {
        returnActivity = activity;
    }

    /**
     * The screen to go back to once the face data is synced.
     */
    public Class<?> getSyncTarget() {
        return returnActivity;
    }

    public void clear() {
        params.clear();
        returnActivity = null;
    }

    public void start(Context context, final FaceScanCallback callback) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onFaceScanStart();
                Bundle data = new Bundle();
                String delta = UUID.randomUUID().toString();
                data.putString("delta", delta);
                data.putString("result", "{\"result\":\"" + delta + "\"}");
                callback.onFaceScanEnd();
                callback.onFaceScanData(data);
            }
        });
    }

}
