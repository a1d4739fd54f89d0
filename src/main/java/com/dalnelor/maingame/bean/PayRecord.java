/*
 * Holds one record as ten String fields with getters only, so each stays null until filled from
 * outside these methods. Implementing Serializable lets a list of these pass through CacheStore's
 * object streams, which reject classes that are not Serializable.
 */
package com.dalnelor.maingame.bean;

import java.io.Serializable;

public class PayRecord implements Serializable {
    private String order_id;
    private String in_out;
    private String ptb_cnt;
    private String rebate_info_integral_amount;
    private String create_y;
    private String create_md;
    private String create_hi;
    private String flag;
    private String flag_desc;
    private String payway;

    public String getOrder_id() {
        return order_id;
    }

    public String getIn_out() {
        return in_out;
    }

    public String getPtb_cnt() {
        return ptb_cnt;
    }

    public String getRebate_info_integral_amount() {
        return rebate_info_integral_amount;
    }

    public String getCreate_y() {
        return create_y;
    }

    public String getCreate_md() {
        return create_md;
    }

    public String getCreate_hi() {
        return create_hi;
    }

    public String getFlag() {
        return flag;
    }

    public String getFlag_desc() {
        return flag_desc;
    }

    public String getPayway() {
        return payway;
    }
}
