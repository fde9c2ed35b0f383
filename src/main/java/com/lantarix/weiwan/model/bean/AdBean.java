package com.lantarix.weiwan.model.bean;

public class AdBean extends BaseBean {
    public String id;
    public String title;
    public String url;
    public String thumb;
    public String toId;
    public String inputtime;
    public String islink;
    public String sortId;
}
