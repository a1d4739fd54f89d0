/*
 * Holds four String fields with getters only and no setters or constructor arguments, so each
 * stays null until filled from outside these methods.
 */
package com.dalnelor.maingame.bean;

public class PtbRecord {
    private String create_time;
    private String remark;
    private String ptb_cnt;
    private String money;

    public String getCreate_time() {
        return create_time;
    }

    public String getRemark() {
        return remark;
    }

    public String getPtb_cnt() {
        return ptb_cnt;
    }

    public String getMoney() {
        return money;
    }
}
