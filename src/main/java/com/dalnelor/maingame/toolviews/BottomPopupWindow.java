/*
 * Full-screen focusable popup that shows a caller-supplied layout over a dimmed backdrop and
 * closes when a touch is released above the view with id pop_layout. All setup happens in the
 * constructor, and the touch handler looks up pop_layout on every touch, so the layout needs that
 * id.
 */
package com.dalnelor.maingame.toolviews;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalnelor.maingame.R;

public class BottomPopupWindow extends PopupWindow
{
    public BottomPopupWindow(Activity context, View contentView)
    {
      super(context);
      //设置contentView
      setContentView(contentView);
      //设置宽度
      setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
      //设置高度
      setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
      //设置可以获取焦点
      setFocusable(true);
      //设置动画  
      setAnimationStyle(R.style.AnimBottom);
      //设置弹出窗体背景
      setBackgroundDrawable(new ColorDrawable(0xB0000000));
      //设置背景透明度
      if(getBackground() != null)  
          getBackground().setAlpha(180);  
      //contentView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
      contentView.setOnTouchListener(new View.OnTouchListener() {  
            
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                // popTop is relative to contentView, the same frame as event.getY(), so y < popTop
                // means the release landed above the panel.
                int popTop = contentView.findViewById(R.id.pop_layout).getTop();  
                int y=(int) event.getY();  
                if(event.getAction()==MotionEvent.ACTION_UP){  
                    if(y<popTop){  
                    	BottomPopupWindow.this.dismiss();  
                    }  
                }                 
                // Every event is consumed, including ACTION_DOWN, so the matching ACTION_UP
                // arrives here.
                return true;  
            }  
        });     
    }
}
