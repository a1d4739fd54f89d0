/*
 * Wraps one int level that the constructor fixes and that has no setter.
 */
package com.dalnelor.maingame.bean;

public class Level {
    private int level;

    public Level(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
