/*
 * Event carrying a tab int and a type int, both fixed by the constructor with no setters.
 */
package com.dalnelor.maingame.bean;

public class GiftFilterEvent {
    private int tab;
    private int type;

    public GiftFilterEvent(int tab, int type) {
        this.tab = tab;
        this.type = type;
    }

    public int getTab() {
        return tab;
    }

    public int getType() {
        return type;
    }
}
