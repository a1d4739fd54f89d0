/*
 * Holds one chat message's content and addtime strings plus three ints, all settable; it is
 * Serializable, so it can be passed between screens.
 */
package com.dalnelor.maingame.bean;

import java.io.Serializable;

public class ChatMessage implements Serializable {
    private String content;
    private String addtime;
    /**
     * This field is public and has no getter, so callers read it directly; it stays 0 until
     * setFromOrTo runs.
     */
    public int fromOrTo;
    private int issend;
    private int iconFromResId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setFromOrTo(int fromOrTo) {
        this.fromOrTo = fromOrTo;
    }

    public int getIssend() {
        return issend;
    }

    public void setIssend(int issend) {
        this.issend = issend;
    }

    public int getIconFromResId() {
        return iconFromResId;
    }

    public void setIconFromResId(int iconFromResId) {
        this.iconFromResId = iconFromResId;
    }
}
