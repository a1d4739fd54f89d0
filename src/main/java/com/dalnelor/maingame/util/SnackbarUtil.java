/*
 * Shows a Snackbar on the given view and restyles its message and action text with R.color.white
 * at the text_size_12sp dimension, on a transparent action background. It also counts calls in a
 * static counter that requests garbage collection every fifth time. Styling and counting run
 * before show().
 */
package com.dalnelor.maingame.util;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dalnelor.maingame.R;

/**
 * Snackbar工具类
 */
public class SnackbarUtil {
    
    /**
     * 显示Snackbar提示
     * @param context 上下文
     * @param view 显示Snackbar的视图
     * @param message 提示消息
     */
    public static void showSnackbar(final Context context, View view, String message) {
        // setDuration(3000) replaces LENGTH_LONG, so the bar stays for 3,000 ms; the empty click
        // body still closes it, because Snackbar dismisses itself when its action is clicked.
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                .setDuration(3000)
                .setAction("关闭", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

        // 设置Snackbar样式
        styleSnackbar(context, snackbar);

        // 计数并在需要时触发GC
        incrementAndMaybeGc();

        // 显示Snackbar
        snackbar.show();
    }
    
    /**
     * 设置Snackbar样式
     */
    private static void styleSnackbar(Context context, Snackbar snackbar) {
        // 获取Snackbar的视图
        View snackbarView = snackbar.getView();
        
        // 设置消息文本颜色和大小
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(context.getResources().getColor(R.color.white));
        // getDimensionPixelSize already returns pixels, so the unit must be COMPLEX_UNIT_PX to
        // avoid scaling twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_12sp));
        
        // 设置按钮文本颜色和大小
        TextView actionText = snackbarView.findViewById(R.id.snackbar_action);
        actionText.setTextColor(context.getResources().getColor(R.color.white));
        actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_12sp));
        
        // 设置按钮背景颜色
        actionText.setBackgroundColor(context.getResources().getColor(R.color.transparent));
    }

    // GC计数相关变量
    private static int gcCounter = 0;
    private static int gcThreshold = 5; // 每5次操作后尝试GC

    /**
     * 增加计数器并在需要时尝试垃圾收集
     */
    private static void incrementAndMaybeGc() {
        gcCounter++;
        // With a threshold of 5, the fifth, tenth and later calls run System.gc(), which only
        // requests a collection; the counter is static, so it spans every Snackbar shown.
        if (gcCounter >= gcThreshold) {
            System.gc();
            gcCounter = 0;
        }
    }
}
