/*
 * Carries one callback to run in the page: the JS function name and a string argument, which is
 * null when there is none; it is immutable once built.
 */
package com.dalnelor.maingame.browser;

public class JsCallEvent {

    private String name;
    private String data;

    public JsCallEvent(String name, String data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

}
