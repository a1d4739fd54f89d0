package com.dalnelor.maingame.bean;

public class SessionHolder {
    private CommentBean session;

    public SessionHolder(CommentBean session) {
        this.session = session;
    }

    public CommentBean getSession() {
        return session;
    }
}
