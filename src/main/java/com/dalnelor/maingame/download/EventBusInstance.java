/*
 * Lazily creates one EventBus and returns it to every caller, so posters and subscribers share the
 * same instance.
 */
package com.dalnelor.maingame.download;

import org.greenrobot.eventbus.EventBus;

//消息总线，用于下载进度广播
public class EventBusInstance {
    private static EventBus bus;

    /**
     * Synchronized so concurrent first calls cannot build two buses; a fresh EventBus, not
     * EventBus.getDefault(), so subscribers must register on this one.
     */
    public static synchronized EventBus getBus() {
        if (bus == null)
            bus = new EventBus();
        return bus;
    }
}
