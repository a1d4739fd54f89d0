/*
 * Wraps one description string, which the constructor fixes and the getter reads.
 */
package com.dalnelor.maingame.bean;

public class Description {
    private String description;

    public Description(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
