/*
 * Process-wide registry of live activities, used to finish them by class or all at once and to
 * launch a screen from the newest one. Activities must be added on creation and removed on
 * destruction for the stack to match what is on screen.
 */
package common.app.util;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Stack;

public class ActivityStack {

    private static ActivityStack instance;
    private final Stack<Activity> activities = new Stack<Activity>();

    private ActivityStack() {
    }

    /**
     * Created lazily; synchronized so that two threads cannot each create an instance.
     */
    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishActivity(Class<?> cls) {
        // Iterates over a copy because the loop removes from the stack; the class must match
        // exactly, so subclasses of cls are left running.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity.getClass().equals(cls)) {
                activities.remove(activity);
                activity.finish();
            }
        }
    }

    public void finishAllActivities() {
        // Top-down order finishes the newest activity first; the stack is then cleared at once
        // instead of waiting for removeActivity calls.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
        activities.clear();
    }

    public void startActivity(Class<?> cls) {
        // With an empty stack the call does nothing and raises no error.
        if (!activities.isEmpty()) {
            Activity top = activities.peek();
            top.startActivity(new Intent(top, cls));
        }
    }
}
