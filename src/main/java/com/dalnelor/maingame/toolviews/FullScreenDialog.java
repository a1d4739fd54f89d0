/*
 * Dialog built from a theme and optionally a layout that closes on the back key and ignores
 * touches outside its window. DialogHelper uses the layout-and-theme constructor.
 */
package com.dalnelor.maingame.toolviews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

public class FullScreenDialog extends Dialog {
    /**
     * Set only by the single-argument constructor and null after the other two.
     */
    private Context context;
  
    public FullScreenDialog(Context context, int theme) {
        super(context, theme);
    }
  
    public FullScreenDialog(Context context) {
        super(context);
        this.context=context;
    }

    public FullScreenDialog(Context context, int layoutResID,int theme) {
        super(context, theme);
        setContentView(layoutResID);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // this is never null here, so only isShowing decides, and back is consumed either way.
            if (FullScreenDialog.this != null && FullScreenDialog.this.isShowing())
                FullScreenDialog.this.dismiss();
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        // These run in onCreate, after the constructor, so they override earlier settings.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(true);
    }
      
}
