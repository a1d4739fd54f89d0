/*
 * Mutable holder of a title and two independent ints, size and count, each 0 (title null) until
 * its setter runs.
 */
package com.dalnelor.maingame.bean;

public class Record {
    private String title;
    private int size;
    private int count;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
