/*
 * Holds five strings (id, name, catagoryid, relanum and logofile) with getters only; with no
 * constructor or setters, the fields stay null unless reflection fills them.
 */
package com.dalnelor.maingame.bean;

public class Category {
    private String id;
    private String name;
    private String catagoryid;
    private String relanum;
    private String logofile;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCatagoryid() {
        return catagoryid;
    }

    public String getRelanum() {
        return relanum;
    }

    public String getLogofile() {
        return logofile;
    }
}
