/*
 * Stand-in for the Umeng push SDK (com.umeng.message.PushAgent), used because that SDK isn't served by
 * any registry. It keeps the push switch and the aliases in memory; no message is ever pushed.
 */
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushAgent {

    private static PushAgent instance;

    private boolean enabled = false;
    private final Map<String, String> aliases = new HashMap<String, String>();

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void enable() {
        // Only sets the flag; the real SDK also registers the device for push.
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** Binds alias under type, replacing the type's previous alias. */
    public boolean setAlias(String alias, String type) {
        aliases.put(type, alias);
        return true;
    }

    public boolean deleteAlias(String alias, String type) {
        return alias.equals(aliases.remove(type));
    }
}
