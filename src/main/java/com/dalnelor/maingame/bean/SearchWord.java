/*
 * Wraps a single word string, and is Serializable so it can pass through CacheStore's object
 * streams.
 */
package com.dalnelor.maingame.bean;

import java.io.Serializable;

public class SearchWord implements Serializable {
    private String word;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
