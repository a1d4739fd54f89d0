/*
 * Event object whose code is fixed at construction; MeFragment redraws its header for codes 1, 3
 * and 7. minCount and maxCount start at 0 and can be set afterwards.
 */
package com.dalnelor.maingame.bean;

public class Counts {
    private int code;
    private int minCount;
    private int maxCount;

    public Counts(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getMinCount() {
        return minCount;
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
}
