/*
 * Wraps one CommentBean given at construction, and with no setter it cannot be replaced
 * afterwards.
 */
package com.dalnelor.maingame.bean;

public class SessionHolder {
    private CommentBean comment;

    public SessionHolder(CommentBean comment) {
        this.comment = comment;
    }

    public CommentBean getComment() {
        return comment;
    }
}
