/*
 * Reports whether a network is connected and which type it is. It also passes connectivity
 * broadcasts on to listeners kept in one static list. The receiver works out availability once per
 * broadcast and calls every listener with it. No removal method exists here, so each listener
 * stays registered for the life of the process.
 */
package com.dalnelor.maingame.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class NetworkUtils {

    public static final int TYPE_NONE = -1;

    /**
     * Every access synchronizes on this list, because add and the receiver's copy may run on
     * different threads.
     */
    private static final List<NetworkStateListener> listeners = new ArrayList<NetworkStateListener>();

    public interface NetworkStateListener {
        void onNetworkStateChanged(boolean networkAvailable);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * ConnectivityManager.TYPE_WIFI (1), TYPE_MOBILE (0), or TYPE_NONE (-1) without a network.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // The value is a ConnectivityManager type constant, so TYPE_NONE must stay apart from
        // those.
        return info.getType();
    }

    public static void addNetworkStateListener(NetworkStateListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Registered by MainApplication for CONNECTIVITY_ACTION; tells every listener the new state.
     */
    public static class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean available = isNetworkAvailable(context);
            List<NetworkStateListener> copy;
            synchronized (listeners) {
                // Listeners run on a copy outside the lock, so one that registers another listener
                // during the callback does not break the loop.
                copy = new ArrayList<NetworkStateListener>(listeners);
            }
            for (NetworkStateListener listener : copy) {
                listener.onNetworkStateChanged(available);
            }
        }
    }
}
