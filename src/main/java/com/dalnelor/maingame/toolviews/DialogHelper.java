/*
 * Static helpers that show and hide one loading dialog and one full-screen dialog, each kept in a
 * static field between its show and dismiss calls. A second show overwrites the field, so a
 * dismiss call only reaches the most recent dialog of that kind.
 */
package com.dalnelor.maingame.toolviews;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnelor.maingame.R;

public class DialogHelper {
    /**
     * Holds the latest loading dialog and is cleared only if that dialog was showing when
     * dismissed.
     */
    private static Dialog loadingDialog;
    private static FullScreenDialog fullScreenDialog;

    public static void showLoading(Context context, String text,
                                   boolean cancelable) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.layout_loading_dialog, null);
        TextView tvLoading = view
                .findViewById(R.id.id_tv_loading_dialog_text);
        tvLoading.setText(text);
        loadingDialog = new Dialog(context, R.style.loading_dialog_style);
        loadingDialog.setCancelable(cancelable);
        // Outside touches never close it, so only the back key (when cancelable) or dismissLoading
        // can.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingDialog.show();
    }

    public static void dismissLoading() {
        // Exceptions from cancel are swallowed, and the field then stays set.
        try {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }
        } catch (Exception e) {

        }

    }
    /**模式窗体 */
    public static void showFullScreen(Context context){
    	// A null context shows nothing and leaves any earlier reference in place.
    	if(context!=null){
    	  fullScreenDialog = new FullScreenDialog(context, R.layout.dialog_full,R.style.progressBar_dialog);
    	  fullScreenDialog.show();
    	}
    }
    
    public static void dismissFullScreen() {
        if (fullScreenDialog != null) {
            // A dialog that is not showing keeps its reference until the next showFullScreen
            // replaces it.
            if (fullScreenDialog.isShowing()) {
            	fullScreenDialog.dismiss();
            	fullScreenDialog = null;
            }
        }
    }

}
