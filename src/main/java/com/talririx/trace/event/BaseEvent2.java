/*
 * Abstract base for reportable events: subclasses hold a JSON payload, timestamp and serialize it,
 * and createRecord pairs the event with its annotated type.
 */
package com.talririx.trace.event;

import org.json.JSONObject;

/**
 * 基本事件类，所有可上报的事件都继承自它
 */
@TraceEvent
public abstract class BaseEvent2 {

    public abstract void stampTime(long nowMills);

    protected abstract JSONObject getJson();

    public abstract String serialize();
	
	public EventRecord createRecord() {
		TraceEvent traceEvent = this.getClass().getAnnotation(TraceEvent.class);
        return new EventRecord(this, traceEvent.eventType());
	}

}
