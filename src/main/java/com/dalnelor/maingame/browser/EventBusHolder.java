/*
 * Lazily creates one shared EventBus; the method is synchronized so concurrent first calls build
 * only one instance.
 */
package com.dalnelor.maingame.browser;

import org.greenrobot.eventbus.EventBus;

public class EventBusHolder {

    private static EventBus instance;

    public static synchronized EventBus getInstance() {
        if(instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

}
