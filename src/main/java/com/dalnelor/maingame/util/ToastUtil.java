/*
 * Shows a short message to the user through a lazily created shared instance, normally as a Toast.
 * A Snackbar anchored to the given view is used only when useToast is false and a view is
 * supplied; otherwise it falls back to a Toast.
 */
package com.dalnelor.maingame.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastUtil {

  private boolean useToast = true;
  private static ToastUtil instance = null;

  public static ToastUtil getInstance() {
    if (instance == null) {
      instance = new ToastUtil();
    }
    return instance;
  }

  public void show(final Context context, String message, View view) {
    if (useToast) {
      showToast(context, message);
    } else {
      if (view != null) {
        SnackbarUtil.showSnackbar(context, view, message);
      } else {
        showToast(context, message);
      }
    }
  }

  private void showToast(final Context context, String message) {
    // Empty messages are dropped instead of showing a blank toast.
    if (StringUtils.isNotEmpty(message)) {
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
  }

}
