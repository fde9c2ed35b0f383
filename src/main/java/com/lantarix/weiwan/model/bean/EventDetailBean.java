/*
 * Event detail record with status and paging from its parent. It combines event fields (title,
 * adpic, content, amount, point, drawurl, total, winNum, gather) with game fields (type name,
 * weekly views, version, file size, title, URL, thumb, stars). Unlike EventBean, its fields are
 * private and reached only through getter and setter pairs. Every field is a String,
 * numeric-looking ones included, so any parsing is left to callers.
 */
package com.lantarix.weiwan.model.bean;

public class EventDetailBean extends BaseBean {

    /**
     * All fields start null, and each getter returns null until its setter has run.
     */
    private String id;
    private String title;
    private String adpic;
    private String gameid;
    private String content;
    /**
     * amount and point are Strings, so sums or comparisons need parsing first.
     */
    private String amount;
    private String point;
    private String gametypename;
    private String gameweekviews;
    private String gameversion;
    /**
     * gamefilesize is stored as text, so its unit and format are whatever the caller puts in.
     */
    private String gamefilesize;
    private String drawurl;
    private String gameTitle;
    private String gameUrl;
    private String gameThumb;
    /**
     * gameStars is a String, so a rating has to be parsed before use.
     */
    private String gameStars;
    private String total;
    /**
     * total and winNum are both Strings; comparing them needs numeric parsing, since text order
     * puts "10" before "9".
     */
    private String winNum;
    private String gather;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAdpic() {
        return adpic;
    }

    public void setAdpic(String adpic) {
        this.adpic = adpic;
    }

    public String getGameid() {
        return gameid;
    }

    public void setGameid(String gameid) {
        this.gameid = gameid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getGametypename() {
        return gametypename;
    }

    public void setGametypename(String gametypename) {
        this.gametypename = gametypename;
    }

    public String getGameweekviews() {
        return gameweekviews;
    }

    public void setGameweekviews(String gameweekviews) {
        this.gameweekviews = gameweekviews;
    }

    public String getGameversion() {
        return gameversion;
    }

    public void setGameversion(String gameversion) {
        this.gameversion = gameversion;
    }

    public String getGamefilesize() {
        return gamefilesize;
    }

    public void setGamefilesize(String gamefilesize) {
        this.gamefilesize = gamefilesize;
    }

    public String getDrawurl() {
        return drawurl;
    }

    public void setDrawurl(String drawurl) {
        this.drawurl = drawurl;
    }

    public String getGameTitle() {
        return gameTitle;
    }

    public void setGameTitle(String gameTitle) {
        this.gameTitle = gameTitle;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public String getGameThumb() {
        return gameThumb;
    }

    public void setGameThumb(String gameThumb) {
        this.gameThumb = gameThumb;
    }

    public String getGameStars() {
        return gameStars;
    }

    public void setGameStars(String gameStars) {
        this.gameStars = gameStars;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getWinNum() {
        return winNum;
    }

    public void setWinNum(String winNum) {
        this.winNum = winNum;
    }

    public String getGather() {
        return gather;
    }

    /**
     * Stores the value as given, with no check.
     */
    public void setGather(String gather) {
        this.gather = gather;
    }
}
