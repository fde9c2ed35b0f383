/*
 * Four public strings pair the sent content and its time with the reply text and the reply's time.
 */
package com.lantarix.weiwan.model.bean;

/**
 * 回复赠送时候返回数据接收实体类
 * */
public class PresentReplyBean extends BaseBean {
    public String content;
    //赠送内容
    public String addtime;
    //赠送时间
    public String recontent;
    //赠送回复内容
    public String readdtime;
    //赠送回复时间
    
}
