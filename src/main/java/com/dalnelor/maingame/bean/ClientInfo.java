/*
 * Holds client session values as strings: mem_id, user_toke and heartbeat_cycle can be read and
 * written, while ip, is_update, url and checked have setters only and cannot be read back through
 * this class.
 */
package com.dalnelor.maingame.bean;

import java.io.Serializable;

public class ClientInfo implements Serializable {
    private String mem_id;
    private String user_toke;
    /**
     * This is a string, so a caller that needs a number must parse it and handle a null or
     * non-numeric value.
     */
    private String heartbeat_cycle;
    private String ip;
    private String is_update;
    private String url;
    private String checked;

    public String getMem_id() {
        return mem_id;
    }

    public void setMem_id(String mem_id) {
        this.mem_id = mem_id;
    }

    public String getUser_toke() {
        return user_toke;
    }

    public void setUser_toke(String user_toke) {
        this.user_toke = user_toke;
    }

    public String getHeartbeat_cycle() {
        return heartbeat_cycle;
    }

    public void setHeartbeat_cycle(String heartbeat_cycle) {
        this.heartbeat_cycle = heartbeat_cycle;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setIs_update(String is_update) {
        this.is_update = is_update;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }
}
