/*
 * Holds a card's id, type, name, money, summary, desc, integral_price, start and end times,
 * remain, price and threshold as read-only strings. It is Serializable, so it can be passed
 * between screens, and Binding holds one.
 */
package com.dalnelor.maingame.bean;

import java.io.Serializable;

public class MallCardBean implements Serializable {
    private String id;
    private String type;
    private String name;
    private String money;
    private String summary;
    private String desc;
    private String integral_price;
    /**
     * start_time and end_time are text, so checking a time against them means parsing both.
     */
    private String start_time;
    private String end_time;
    private String remain;
    /**
     * price, integral_price and threshold are strings too, so comparing them as text puts "100"
     * before "20".
     */
    private String price;
    private String threshold;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getMoney() {
        return money;
    }

    public String getSummary() {
        return summary;
    }

    public String getDesc() {
        return desc;
    }

    public String getIntegral_price() {
        return integral_price;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getRemain() {
        return remain;
    }

    public String getPrice() {
        return price;
    }

    public String getThreshold() {
        return threshold;
    }
}
