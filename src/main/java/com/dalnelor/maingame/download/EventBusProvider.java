/*
 * Returns the same bus as EventBusInstance, caching the reference on its first call.
 */
package com.dalnelor.maingame.download;

import org.greenrobot.eventbus.EventBus;

public class EventBusProvider {
    private static EventBus bus;

    public static synchronized EventBus getBus() {
        if (bus == null)
            bus = EventBusInstance.getBus();
        return bus;
    }
}
