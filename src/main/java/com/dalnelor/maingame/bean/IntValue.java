/*
 * Wraps a single int that is fixed at construction and has no setter.
 */
package com.dalnelor.maingame.bean;

public class IntValue {
    private int value;

    public IntValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
