/*
 * Holds one points log entry (create_time, in_out, amount, cname and type) as read-only strings.
 * amount is text, so totals need parsing.
 */
package com.dalnelor.maingame.bean;

public class JifenRecord {
    private String create_time;
    private String in_out;
    private String amount;
    private String cname;
    private String type;

    public String getCreate_time() {
        return create_time;
    }

    public String getIn_out() {
        return in_out;
    }

    public String getAmount() {
        return amount;
    }

    public String getCname() {
        return cname;
    }

    public String getType() {
        return type;
    }
}
