/*
 * Checks whether a package is installed by searching the full installed-package list, using the
 * application instance as the Context.
 */
package com.dalnelor.maingame.util;

import com.dalnelor.maingame.MainApplication;

public class PackageUtils {

    public static boolean isInstalled(String packageName) {
        return AppUtils.getInstalledPackages(MainApplication.getInstance()).contains(packageName);
    }
}
