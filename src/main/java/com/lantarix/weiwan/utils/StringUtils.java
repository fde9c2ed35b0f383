/*
 * Small static helpers for strings: comparing version numbers, generating random alphanumeric
 * strings, and formatting Unix-second timestamps as date or time text; each method works on its
 * arguments alone and shares no state.
 */
package com.lantarix.weiwan.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

//关于字符串的额外操作
public class StringUtils
{
    /**
     * Holds 62 characters: 10 digits, then 26 lowercase and 26 uppercase letters; generateString
     * draws from it.
     */
    public static final String allChar="0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";//大小写字母加 数字
    public static final String letterChar = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";//大小写字母
    public static final String numberChar = "0123456789";//数字

    //去处字符串左右空格
    public String trim(String value)
    {
        return value.trim();
    }

    //检测是否包含中文
    public String containCN()
    {
        return null;
    }

    //----------------------------测试系列----------------------------
    public static void main(String[] args) throws Exception
    {
        final String chineseword = new String("wwww你好吗qxbird");

        // Encoding to GB2312 and decoding as ISO-8859-1 turns each byte into one char, so len is
        // the GB2312 byte count: 4 + 3×2 + 6 = 16 for the sample.
        int len = new String(chineseword.getBytes("gb2312"), "8859_1").length();
        System.out.println("字符串的长度是：" + len);
    }

    /** 判断是否需要更新版本
     * @param: local 本地版本号
     * @param: server 服务器版本号
     * @return true 需要更新
     *         false 不需要更新
     * */
    public static boolean  compareVersion(String local,String server){
        // Only the first two dot-separated segments are compared, as integers: local "1.2.5"
        // against server "1.3" has equal majors and 2 < 3, so the result is true, while "2.0"
        // against "1.9" is false; local needs a numeric second segment whenever the majors match,
        // or parseInt or the index throws.
        boolean needUpdate=false;//是否需要更新版本
        String[] ll=local.split("\\.");
        String[] ss=server.split("\\.");
        //服务器版本号至少包含两段
        if(ss.length>=2){
            //大版本号升级
            if(Integer.parseInt(ll[0])<Integer.parseInt(ss[0])){
                needUpdate=true;
            }
            //小版本号升级
            else if(Integer.parseInt(ll[0])==Integer.parseInt(ss[0]) && Integer.parseInt(ll[1])<Integer.parseInt(ss[1])){
                needUpdate=true;
            }
        }

        return needUpdate;

    }
    
    //生成一个指定长度的字符串
    public static String generateString(int length){  
    	
        StringBuffer sb = new StringBuffer();  
        Random r = new Random();
        
        for(int i=0;i<length;i++){  
            // nextInt(62) yields 0 to 61, so each character is equally likely; a length of 0 or
            // less returns an empty string.
            sb.append(allChar.charAt(r.nextInt((allChar.length()))));//共62个字符 数字+大小写字母      
        }
        
        return sb.toString();  
    } 

    //--------------------------时间转换系列----------------------------
    
    //把String类型时间转换为日期  1：年月日
    public static String getStrTime(String cc_time){
        String re_StrTime ;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The input is seconds since the epoch; multiplying by 1000 gives milliseconds for Date,
        // and the default time zone is used, so "86400" becomes 1970-01-02 under UTC; non-numeric
        // input throws NumberFormatException.
        long  lcc_time  =  Long.valueOf(cc_time);
        re_StrTime   =  sdf.format(new Date(lcc_time*1000L));
        return re_StrTime;
    }
    
  //把String类型时间转换为日期  1：时刻
    public static String getStrTime2(String cc_time){
        String re_StrTime ;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // Same seconds-to-Date conversion as getStrTime, keeping only the 24-hour hour and minute.
        long  lcc_time  =  Long.valueOf(cc_time);
        re_StrTime   =  sdf.format(new Date(lcc_time*1000L));
        return re_StrTime;
    }
    
    //把String类型时间转换为日期  1：月日
    public static String getStrTime3(String cc_time){
        String re_StrTime ;
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        long  lcc_time  =  Long.valueOf(cc_time);
        re_StrTime   =  sdf.format(new Date(lcc_time*1000L));
        return re_StrTime;
    }
}
