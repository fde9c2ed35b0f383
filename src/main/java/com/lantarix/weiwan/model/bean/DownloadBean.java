/*
 * Mutable record of one download: row id, downloadid, gameid, name, status, size and speed text,
 * image, address and filename. Each field is public and also reachable through a getter and setter
 * over the same state. Each constructor fills only a chosen subset of fields, leaving the rest at
 * Java defaults of 0 or null.
 */
package com.lantarix.weiwan.model.bean;

public class DownloadBean {
    public int id;
    /**
     * Held as a long, separate from the int id and gameid.
     */
    public long downloadid;
    public int gameid;
    public String gamename;
    public int status;
    /**
     * A progress value that no constructor sets, so it stays 0 until setPercent is called.
     */
    public int percent;
    /**
     * totalsize, downloadsize and netspeed are text, so no arithmetic is done on them here.
     */
    public String totalsize;
    public String downloadsize;
    public String netspeed;
    /**
     * The only numeric size field; no constructor sets it, so it stays 0 until setPresize is
     * called.
     */
    public long presize;
    public String image;
    public String downloadaddr;
    public String filename;

    /**
     * Sets every field except percent, downloadsize, netspeed and presize, which keep their
     * defaults.
     */
    public DownloadBean(int id, long downloadid, int gameid, String gamename, int status, String totalsize,String image, String downloadaddr,String filename) {
        this.id = id;
        this.downloadid = downloadid;
        this.gameid = gameid;
        this.gamename = gamename;
        this.image = image;
        this.totalsize = totalsize;
        this.status = status;
        this.downloadaddr = downloadaddr;
        this.filename = filename;
    }
    /**
     * Sets only status; every id is 0 and every string is null.
     */
    public DownloadBean(int status) {
        this.status = status;
    }
    /**
     * Sets downloadid and status; id and gameid stay 0.
     */
    public DownloadBean(long downloadid,int status) {
        this.downloadid = downloadid;
        this.status = status;
    }
    /**
     * Sets filename alone, leaving status at 0.
     */
    public DownloadBean(String filename){
        this.filename=filename;
    }
    /**
     * Leaves every field at its default.
     */
    public DownloadBean() {
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getDownloadid() {
        return downloadid;
    }

    public void setDownloadid(long downloadid) {
        this.downloadid = downloadid;
    }

    public int getGameid() {
        return gameid;
    }

    public void setGameid(int gameid) {
        this.gameid = gameid;
    }

    public String getGamename() {
        return gamename;
    }

    public void setGamename(String gamename) {
        this.gamename = gamename;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getTotalsize() {
        return totalsize;
    }

    public void setTotalsize(String totalsize) {
        this.totalsize = totalsize;
    }

    public String getDownloadsize() {
        return downloadsize;
    }

    public void setDownloadsize(String downloadsize) {
        this.downloadsize = downloadsize;
    }

    public String getNetspeed() {
        return netspeed;
    }

    public void setNetspeed(String netspeed) {
        this.netspeed = netspeed;
    }

    public long getPresize() {
        return presize;
    }

    public void setPresize(long presize) {
        this.presize = presize;
    }

    /**
     * The address is stored as given; nothing here checks its form.
     */
    public String getDownloadaddr() {
        return downloadaddr;
    }

    public void setDownloadaddr(String downloadaddr) {
        this.downloadaddr = downloadaddr;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }
}
