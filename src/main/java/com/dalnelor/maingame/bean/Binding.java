/*
 * Pairs a name with a MallCardBean; both are fixed by the constructor and have no setters.
 */
package com.dalnelor.maingame.bean;

public class Binding {
    private String name;
    private MallCardBean target;

    public Binding(String name, MallCardBean target) {
        this.name = name;
        this.target = target;
    }

    public String getName() {
        return name;
    }

    public MallCardBean getTarget() {
        return target;
    }
}
