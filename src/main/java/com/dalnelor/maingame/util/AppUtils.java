/*
 * Reads this app's version name and code from its own PackageInfo, and lists the package names of
 * every installed app. The version lookups fall back to "" or 0 when the package is not found. The
 * two file helpers pass straight through to java.io.File.
 */
package com.dalnelor.maingame.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Callers receive "" rather than null when the lookup fails.
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static List<String> getInstalledPackages(Context context) {
        List<String> names = new ArrayList<String>();
        // Flag 0 asks for basic package info only. Names are returned in the PackageManager's
        // order.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            names.add(info.packageName);
        }
        return names;
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static boolean deleteFile(File file) {
        // Returns false when nothing was deleted; a directory is only deleted when it is empty.
        return file.delete();
    }
}
