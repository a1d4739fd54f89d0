/*
 * Persists objects by Java serialization, one file per key in a CacheStore folder under the app
 * cache directory, through a lazily created synchronized singleton. saveObject overwrites the
 * key's file and getList reads it back as a List; both print and swallow any exception, so a
 * failure shows only as a missing save or a null result.
 */
package com.dalnelor.maingame.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Keeps Serializable objects on disk, one file per key, under the app's cache folder.
 */
public class CacheStore {

    private static final String DIR_NAME = "CacheStore";
    private static CacheStore instance;
    private File dir;

    private CacheStore(Context context) {
        dir = new File(context.getCacheDir(), DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static synchronized CacheStore getInstance(Context context) {
        if (instance == null) {
            instance = new CacheStore(context.getApplicationContext());
        }
        return instance;
    }

    public void saveObject(String key, Object obj) {
        try {
            // The key is used directly as the file name, so it must be a valid file name, and each
            // distinct key gets its own file.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)));
            out.writeObject(obj);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list saved under key, or null when there is none. sample is an instance of the element
     * type the caller expects.
     */
    public List getList(String key, Object sample) {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            Object obj = in.readObject();
            in.close();
            // The cast is unchecked: a non-List saved under this key throws ClassCastException
            // inside the try, so the caller gets null.
            return (List) obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
