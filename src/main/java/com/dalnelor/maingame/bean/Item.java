/*
 * Holds an id, a title and a count. id has no setter, so only the one-argument constructor gives
 * it a value; count starts at 0.
 */
package com.dalnelor.maingame.bean;

public class Item {
    private String id;
    private String title;
    private int count;

    public Item() {
    }

    public Item(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
