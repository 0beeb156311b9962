package com.zalvolio.eventlibrary;

/**
 * Common parent of the events posted on the EventBus, so one subscriber can take them all.
 */
public class BaseEvent {
}
