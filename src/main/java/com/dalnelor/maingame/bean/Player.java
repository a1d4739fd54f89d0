/*
 * Mutable holder of a name and an int level, where level is 0 and name is null until their setters
 * run.
 */
package com.dalnelor.maingame.bean;

public class Player {
    private String name;
    private int level;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
