/*
 * Holds a voice trace event as a JSON payload with fixed keys. The constructor seeds it with
 * session, user and channel values, and setters fill the rest. Each getter reads its key back from
 * the same payload through org.json's opt methods, so a key that was never set yields an empty
 * string or zero instead of an exception. Setters print and swallow JSONException, and serialize
 * returns the payload's JSON text.
 */
package com.talririx.trace.event;

import org.json.JSONException;
import org.json.JSONObject;

import com.talririx.trace.TraceManager;

@TraceEvent(eventType = EventRegistry.TYPE_VOICE, urlPath = EventRegistry.VOICE_PATH)
public class VoiceEvent extends BaseEvent2 {

    private static final String KEY_SESSION_ID = "sessionId";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_VIN = "vin";
    private static final String KEY_VERBAL_TRICK = "verbalTrick";
    private static final String KEY_FUNCTION_POINT = "functionPoint";
    private static final String KEY_INTENTION = "intention";
    private static final String KEY_EVENT = "event";
    private static final String KEY_PAGE_PATH = "pagePath";
    private static final String KEY_SUCCESS_FLAG = "successFlag";
    private static final String KEY_RESPONSE_CONTENT = "responseContent";
    private static final String KEY_ORIGINAL_JSON = "originalJson";
    private static final String KEY_LOCAL_TIME = "localTime";

    /**
     * Created in the constructor and never replaced, so getJson and serialize see the same object
     * throughout.
     */
    private JSONObject payload;

    public VoiceEvent() {
        super();
        payload = new JSONObject();
        try {
            payload.put(KEY_SESSION_ID, TraceManager.getSessionId());
            payload.put(KEY_USER_ID, TraceManager.getUserId());
            // The value of TraceManager.getChannel is stored under the key "vin".
            payload.put(KEY_VIN, TraceManager.getChannel());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stampTime(long nowMills) {
        try {
            // Stored as a long; getLocalTime returns 0 until this is called.
            payload.put(KEY_LOCAL_TIME, nowMills);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String serialize() {
        // The null check matters only if a subclass overrides getJson; otherwise the payload text
        // is returned.
        return getJson() == null ? null : getJson().toString();
    }

    @Override
    protected JSONObject getJson() {
        return payload;
    }

    public String getEvent() {
        return payload.optString(KEY_EVENT);
    }

    public String getFunctionPoint() {
        return payload.optString(KEY_FUNCTION_POINT);
    }

    public String getIntention() {
        return payload.optString(KEY_INTENTION);
    }

    public long getLocalTime() {
        // optLong also coerces a numeric string, e.g. "1700" gives 1700; a missing key gives 0.
        return payload.optLong(KEY_LOCAL_TIME);
    }

    public String getOriginalJson() {
        return payload.optString(KEY_ORIGINAL_JSON);
    }

    public String getPagePath() {
        return payload.optString(KEY_PAGE_PATH);
    }

    public String getResponseContent() {
        return payload.optString(KEY_RESPONSE_CONTENT);
    }

    public String getSessionId() {
        return payload.optString(KEY_SESSION_ID);
    }

    public int getSuccessFlag() {
        // Returns 0 both when the flag was set to 0 and when it was never set.
        return payload.optInt(KEY_SUCCESS_FLAG);
    }

    public String getUserId() {
        return payload.optString(KEY_USER_ID);
    }

    public String getVerbalTrick() {
        return payload.optString(KEY_VERBAL_TRICK);
    }

    public String getVin() {
        return payload.optString(KEY_VIN);
    }

    public void setEvent(String event) {
        try {
            // Passing null to put removes the key in Android's org.json, so getEvent then returns
            // "".
            payload.put(KEY_EVENT, event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setFunctionPoint(String functionPoint) {
        try {
            payload.put(KEY_FUNCTION_POINT, functionPoint);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setIntention(String intention) {
        try {
            payload.put(KEY_INTENTION, intention);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setOriginalJson(String originalJson) {
        try {
            // originalJson is stored as a string value, so serialize escapes it rather than
            // nesting it as an object.
            payload.put(KEY_ORIGINAL_JSON, originalJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setPagePath(String pagePath) {
        try {
            payload.put(KEY_PAGE_PATH, pagePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setResponseContent(String responseContent) {
        try {
            payload.put(KEY_RESPONSE_CONTENT, responseContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSuccessFlag(int successFlag) {
        try {
            payload.put(KEY_SUCCESS_FLAG, successFlag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setVerbalTrick(String verbalTrick) {
        try {
            payload.put(KEY_VERBAL_TRICK, verbalTrick);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setVin(String vin) {
        // Overwrites the channel value that the constructor wrote under the same key.
        try {
            payload.put(KEY_VIN, vin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
