/*
 * Holds one notification's id, type, title, content, read flag and addtime as strings, plus five
 * nested beans: a FeatureBean, a GiftBean, a GameBean, a GameEvent and a DuobaoBean. The string
 * fields are read-only except readed, which setReaded can change locally. Each nested bean has
 * both a getter and a setter and stays null until set, so a reader must null-check whichever one
 * it uses.
 */
package com.dalnelor.maingame.bean;

public class Notification {
    private String id;
    private String type;
    private String title;
    private String content;
    /**
     * readed is a string, not a boolean, so checking the read state means comparing text values.
     */
    private String readed;
    private String addtime;
    private FeatureBean featureBean;
    private GiftBean gameGiftBean;
    private GameBean gameBean;
    private GameEvent gameEvent;
    private DuobaoBean duobaoBean;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getReaded() {
        return readed;
    }

    public void setReaded(String readed) {
        this.readed = readed;
    }

    public String getAddtime() {
        return addtime;
    }

    public FeatureBean getFeatureBean() {
        return featureBean;
    }

    public void setFeatureBean(FeatureBean featureBean) {
        this.featureBean = featureBean;
    }

    public GiftBean getGameGiftBean() {
        return gameGiftBean;
    }

    public void setGameGiftBean(GiftBean gameGiftBean) {
        this.gameGiftBean = gameGiftBean;
    }

    public GameBean getGameBean() {
        return gameBean;
    }

    public void setGameBean(GameBean gameBean) {
        this.gameBean = gameBean;
    }

    public GameEvent getGameEvent() {
        return gameEvent;
    }

    public void setGameEvent(GameEvent gameEvent) {
        this.gameEvent = gameEvent;
    }

    public DuobaoBean getDuobaoBean() {
        return duobaoBean;
    }

    public void setDuobaoBean(DuobaoBean duobaoBean) {
        this.duobaoBean = duobaoBean;
    }
}
