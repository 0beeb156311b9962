package com.talririx.trace.event;

/**
 * Pairs a reportable event with its numeric event type; BaseEvent2.createRecord creates it from
 * the event's TraceEvent annotation, and both fields stay mutable.
 */
public class EventRecord {

	private BaseEvent2 listener;
	private int eventType;

	protected EventRecord(BaseEvent2 listener, int eventType) {
		super();
		this.listener = listener;
		this.eventType = eventType;
	}

	public BaseEvent2 getListener() {
		return listener;
	}

	public int getEventType() {
		return eventType;
	}

	public void setListener(BaseEvent2 listener) {
		this.listener = listener;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}
}
