/*
 * Holds app-wide settings as static fields: a debug flag, the default text encoding, the version
 * string, request URLs built by appending query strings to one base address, and the app's files
 * and cache paths under the device data directory. mkDirs creates those two directories, and only
 * when the given app reports sdEnable as true.
 */
package com.lantarix.weiwan;

import android.os.Environment;

import java.io.File;

public class Constants {

    // 是否打印日志
    public static boolean DEBUG = false;
    // 默认编码
    public static String CODE = "UTF-8";
    public static final String VersionName = "2.3";
    public static final String Website = "http://www.game-portal.example/";
    // http请求地址
    public static final String BASE_URL = Website + "index.php?version=2.3";
    public static final String VERSIONURL = Website + "index.php?m=content&c=index&a=lists&catid=266";
    // 文件存储路径
    public static final String DIR = Environment.getDataDirectory()
            .getAbsolutePath() + "/data/com.lantarix.weiwan/files/";
    // 缓存路径
    public static final String DATA_CACHE = Environment.getDataDirectory()
            .getAbsolutePath() + "/data/com.lantarix.weiwan/cache/";
    // 微信appID
    public static String WeiXinAppID = "YOUR_WEIXIN_APP_ID";

    /**
     * Does nothing when sdEnable is false; the isDirectory checks leave a directory that already
     * exists untouched.
     */
    public static void mkDirs(BaseApp app) {
        if (app.sdEnable) {
            File file = new File(DIR);
            if (!file.isDirectory()) {
                file.mkdir();
            }
            file = new File(DATA_CACHE);
            if (!file.isDirectory()) {
                file.mkdir();
            }
        }

    }
}
