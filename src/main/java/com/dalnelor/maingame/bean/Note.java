/*
 * Wraps one body string that the constructor fixes and that has no setter.
 */
package com.dalnelor.maingame.bean;

public class Note {
    private String body;

    public Note(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
