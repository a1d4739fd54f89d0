/*
 * Holds one gift's identity, texts, validity, stock, code and price as strings, and is
 * Serializable, so it can be passed to another screen. Only quantity has a setter, so it alone can
 * change after loading; every other field keeps the value it was filled with.
 */
package com.dalnelor.maingame.bean;

import java.io.Serializable;

public class GiftBean implements Serializable {
    private String id;
    private String name;
    private String content;
    private String scope;
    private String usemethod;
    private String endtime;
    /**
     * total and quantity are both strings, so arithmetic between them, such as quantity over
     * total, needs parsing and a guard against a zero or null total.
     */
    private String total;
    private String quantity;
    private String logofile;
    private String giftcode;
    private String giftcodeid;
    private String giftscore;
    private String giftprice;
    private String giftimgfile;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getScope() {
        return scope;
    }

    public String getUsemethod() {
        return usemethod;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getTotal() {
        return total;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getLogofile() {
        return logofile;
    }

    public String getGiftcode() {
        return giftcode;
    }

    public String getGiftcodeid() {
        return giftcodeid;
    }

    public String getGiftscore() {
        return giftscore;
    }

    public String getGiftprice() {
        return giftprice;
    }

    public String getGiftimgfile() {
        return giftimgfile;
    }
}
