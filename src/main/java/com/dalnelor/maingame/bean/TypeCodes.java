/*
 * Mutable holder of one int, typeValue, which is 0 until setTypeValue runs.
 */
package com.dalnelor.maingame.bean;

public class TypeCodes {
    private int typeValue;

    public int getTypeValue() {
        return typeValue;
    }

    public void setTypeValue(int typeValue) {
        this.typeValue = typeValue;
    }
}
