/*
 * Immutable wrapper around one label string, set once by the constructor.
 */
package com.dalnelor.maingame.bean;

public class Tag {
    private String label;

    public Tag(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
