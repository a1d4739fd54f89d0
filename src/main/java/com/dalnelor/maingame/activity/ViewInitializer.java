package com.dalnelor.maingame.activity;

/**
 * 界面初始化的三个步骤，Activity 在 onCreate 里依次调用。
 */
public interface ViewInitializer {
    /** 查找控件 */
    void findById();

    /** 初始化控件显示 */
    void inItView();

    /** 加载数据 */
    void inItData();
}
