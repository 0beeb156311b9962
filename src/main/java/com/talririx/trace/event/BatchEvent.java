/*
 * Builds and holds a JSON payload for a batch trace event. The constructor fills it with session,
 * user and channel values, and setters then add the action, source, page and event fields. The
 * nested builder collects fields, normalizes the event string and page, and either returns the
 * event or hands it to TraceManager for immediate or deferred tracking. Every setter prints and
 * swallows JSONException, so a failed put leaves the payload unchanged.
 */
package com.talririx.trace.event;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import com.talririx.trace.TraceManager;
import util.DeviceInfoUtils;

@TraceEvent(eventType = EventRegistry.TYPE_BATCH, urlPath = EventRegistry.BATCH_PATH)
public class BatchEvent extends BaseEvent2 {

	/**
	 * Single source for getJson and serialize; it is created in the constructor, so it is not null
	 * afterwards.
	 */
	private JSONObject payload;

	private static final String KEY_ACTION = "ac";
    private static final String KEY_SOURCE = "as";
    private static final String KEY_VIN = "vin";
    private static final String KEY_LOCAL_TIME = "localTime";
    private static final String KEY_PAGE = "pa";
    private static final String KEY_EVENT = "ev";
    private static final String KEY_EVENT_JSON = "evj";
    private static final String KEY_UID = "uid";
    private static final String KEY_SID= "sid";
    
	public BatchEvent() {
		super();
		payload = new JSONObject();
		try {
			payload.put(KEY_SID, TraceManager.getSessionId());
			payload.put(KEY_UID, TraceManager.getUserId());
			payload.put(KEY_VIN, TraceManager.getChannel());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stampTime(long nowMills) {
        try {
			payload.put(KEY_LOCAL_TIME, nowMills);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String serialize() {
		return getJson() == null ? null : getJson().toString();
	}

	@Override
	protected JSONObject getJson() {
		return payload;
	}

	public void setAction(String action) {
        try {
			payload.put(KEY_ACTION, action);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    public void setSource(String source) {
        try {
			payload.put(KEY_SOURCE, source);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    public void setEvent(String event) {
        try {
			payload.put(KEY_EVENT, event);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    public void setEventJson(String eventJson) {
	    try {
			payload.put(KEY_EVENT_JSON, eventJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    public void setPage(String page) {
	    try {
			payload.put(KEY_PAGE, page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

	public static class BatchEventBuilder{
		private String action;
		private String event;
		private JSONObject extras;
		private String pvAreaId;
		private String source;
		private String pageName;

		public BatchEventBuilder withAction(String action){
			this.action = action;
			return this;
		}

		public BatchEventBuilder withEvent(String event){
			this.event = event;
			return this;
		}

		/**
		 * The extras object is created lazily, so build writes the evj field only when at least
		 * one extra was put.
		 */
		public BatchEventBuilder putExtra(String key, Object value){
			if (extras == null){
				extras = new JSONObject();
			}
			try {
				extras.put(key, value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return this;
		}

		public BatchEventBuilder withPvAreaId(String pvAreaId){
			this.pvAreaId = pvAreaId;
			return this;
		}

		public BatchEventBuilder withSource(String source){
			this.source = source;
			return this;
		}

		/**
		 * getCanonicalName returns null for anonymous and local classes, which makes build return
		 * null.
		 */
		public BatchEventBuilder withPageClass(Class page){
			this.pageName = page.getCanonicalName();
			return this;
		}

		public BatchEvent build(){
			// Event and page are both required; without either no event is produced, and send and
			// sendDeferred then do nothing.
			if(this.event == null || this.pageName == null){
				return null;
			}
			BatchEvent batchEvent = new BatchEvent();
			StringBuilder sb = new StringBuilder();
			// 没有操作上下文的事件默认作为点击事件
			if (!event.contains("|")){
				sb.append(EventRegistry.CLICK).append("|").append(EventRegistry.DEFAULT).append("|").append(event);
				event = sb.toString();
			}
			batchEvent.setEvent(event);
			if (extras != null){
				batchEvent.setEventJson(extras.toString());
			}
			// The same StringBuilder is reused for the page string, so it is cleared first.
			if(sb.length() > 0){
				sb.delete(0, sb.length());
			}
			sb.append(pageName);
			// pvareaid is appended only when it is non-empty and DeviceInfoUtils.isPageEnterOrExit
			// rejects the event, e.g. "com.x.Home?pvareaid=12".
			if (!TextUtils.isEmpty(pvAreaId) && !DeviceInfoUtils.isPageEnterOrExit(event)) {
				sb.append("?pvareaid=").append(pvAreaId);
			}

			batchEvent.setPage(sb.toString());
			if (source != null){
				batchEvent.setSource(source);
			}
			if (action != null){
				batchEvent.setAction(action);
			}
			return batchEvent;
		}

		public void send(){
			BatchEvent batchEvent = build();
			if (batchEvent != null){
				TraceManager.track(batchEvent);
			}
		}

		public void sendDeferred(){
			BatchEvent batchEvent = build();
			if (batchEvent != null){
				TraceManager.trackLater(batchEvent);
			}
		}
	}
}
