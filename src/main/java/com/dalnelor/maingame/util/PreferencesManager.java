/*
 * Wraps the app's default SharedPreferences for typed reads and batched writes and relays change
 * notifications to the PreferenceChangeListener objects added to it. It also stores whole
 * Java-serialized objects as Base64 strings, each in a preference file of its own. All writes go
 * through one shared Editor: the plain set methods only stage values, and a later *AndCommit call
 * commits everything staged so far and drops the editor. Callbacks arrive only between
 * registerChangeListener and unregisterChangeListener.
 */
package com.dalnelor.maingame.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class PreferencesManager implements SharedPreferences.OnSharedPreferenceChangeListener {
    private List<PreferenceChangeListener> listeners = null;
    private boolean registered = false;
    private SharedPreferences preferences = null;
    /**
     * This is null until the first set call and is reused by every later set call until an
     * *AndCommit method commits and clears it.
     */
    private SharedPreferences.Editor editor = null;

    @SuppressWarnings("unchecked")
    public PreferencesManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        listeners = new ArrayList();
    }

    public void registerChangeListener() {
        // The registered flag keeps repeated calls from registering or unregistering twice.
        if (!registered) {
            preferences.registerOnSharedPreferenceChangeListener(this);
            registered = true;
        }
    }

    public void unregisterChangeListener() {
        if (registered) {
            preferences.unregisterOnSharedPreferenceChangeListener(this);
            registered = false;
        }
    }

    /**
     * Null listeners are skipped; a listener added twice is called once for each entry.
     */
    public void addListener(PreferenceChangeListener listener) {
        if (listener != null)
            listeners.add(listener);
    }

    public String getStringValue(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBooleanValue(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public int getIntValue(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void setIntValue(String key, int value) {
        if (editor == null) {
            editor = preferences.edit();
        }

        editor.putInt(key, value);
    }

    public void setIntValueAndCommit(String key, int value) {
        setIntValue(key, value);
        // commit() writes synchronously and also persists anything staged earlier by plain set
        // calls of any type.
        editor.commit();
        editor = null;
    }

    public void setStringValue(String key, String value) {
        if (editor == null) {
            editor = preferences.edit();
        }

        editor.putString(key, value);
    }

    public void setStringValueAndCommit(String key, String value) {
        setStringValue(key, value);
        editor.commit();
        editor = null;
    }

    public void setBooleanValue(String key, boolean value) {
        if (editor == null) {
            editor = preferences.edit();
        }

        editor.putBoolean(key, value);
    }

    public void setBooleanValueAndCommit(String key, boolean value) {
        setBooleanValue(key, value);
        editor.commit();
        editor = null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        if (registered && listeners != null) {
            // Listeners are called newest first, because the loop runs from the last index down to
            // 0.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onPreferenceChanged(preferences, key);
            }

        }
    }

    /**
     * beanKey names both the preference file and the key inside it, so each bean lives in its own
     * file. obj must be Serializable; a failure while serializing raises an IOException that is
     * caught here and leaves the stored value unchanged.
     */
    public static void saveSharedPreferencesBean(Context context, Object obj, String beanKey) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(beanKey, Context.MODE_PRIVATE);
        ByteArrayOutputStream baos;
        try {
            baos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(baos);
            out.writeObject(obj);
            String encoded = new String(Base64.encodeBase64(baos.toByteArray()));
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(beanKey, encoded);
            editor.commit();

        } catch (IOException e) {
        }


        AppLog.logInfo("ok", "存储成功");
    }

    public static Object readsharedPreferencesBean(Context context, String beanKey) {
        Object obj = null;
        try {
            SharedPreferences sharedPreferences = context
                    .getSharedPreferences(beanKey, Context.MODE_PRIVATE);
            // A missing key yields "", which decodes to zero bytes. The ObjectInputStream
            // constructor then hits the end of the stream and throws an IOException, so null is
            // returned.
            byte[] data = Base64.decodeBase64(sharedPreferences
                    .getString(beanKey, "").getBytes());
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            try {
                ObjectInputStream ois = new ObjectInputStream(bais);
                try {
                    // The caller must cast the result; a stored class that is not on the classpath
                    // gives ClassNotFoundException and a null return.
                    obj = ois.readObject();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
        }
        return obj;
    }

    public static void deleteBean(Context context, String beanName) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(beanName, Context.MODE_PRIVATE);
        // This clears every entry in the file named beanName, which for a bean saved above means
        // that bean alone.
        sharedPreferences.edit().clear().commit();
    }



    public interface PreferenceChangeListener {
        void onPreferenceChanged(SharedPreferences sharedPreferences, String key);
    }

}
