/*
 * A started service that turns an intent carrying a download address into a local target under the
 * download folder of external storage. It posts a starting notification and hands the transfer to
 * ApkDownloader under the same notification id. The address in updateName is also the source of
 * the local file name, and the notification id comes from the index extra, defaulting to 0.
 */
package com.lantarix.weiwan.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;

public class DownLoadService extends Service {
    private NotificationManager updateNotificationManager = null;
    private Notification updateNotification = null;
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;
    int updateTotalSize = 0;
    private String updateName = "";
    private String updateFileUrl = "";
    /**
     * Resolved once, when the class loads, from the external storage root at that moment.
     */
    private static final String RELEASE_DIR = Environment
            .getExternalStorageDirectory() + "/download";

    private File updateDir = null;
    private File updateFile = null;
    private String updateCnName = "";

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 进程被杀后系统重启服务时 intent 为空，没有下载地址时不下载
        if (intent != null && intent.getStringExtra("updateName") != null) {
            handleIntent(intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private File file1;

    public void handleIntent(Intent intent) {
        updateName = intent.getStringExtra("updateName");
        updateCnName = intent.getStringExtra("updateCnName");
        // updateName is both the URL to fetch and, through file1.getName(), the file name: a value
        // ending in /games/demo.apk gives the target RELEASE_DIR/demo.apk.
        updateFileUrl = updateName;
        int index = intent.getIntExtra("index", 0);
        file1 = new File(updateFileUrl);
        if (updateName != null) {
            updateDir = new File(RELEASE_DIR, "");
        }
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {

            int lastDot = updateFileUrl.lastIndexOf(".");
            int fileNameLeng = updateFileUrl.length();
            String suffix = updateFileUrl.substring(lastDot + 1,
                    fileNameLeng);
            // updateFile is assigned only when the suffix is exactly apk.
            if (suffix.equals("apk")) {
                updateFile = new File(updateDir.getPath(), file1.getName());
            }

            updateNotification = new Notification();
            updateIntent = new Intent();
            updatePendingIntent = PendingIntent.getActivity(this, 0,
                    updateIntent, 0);
            updateNotification.icon = android.R.drawable.stat_sys_download;
            updateNotification.tickerText = "开始下载";
            updateNotification.setLatestEventInfo(this, updateCnName, "%",
                    updatePendingIntent);
            updateNotification.when = 0;
            updateNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under index lets the later notifications from ApkDownloader, which use the
            // same id, replace this one.
            updateNotificationManager.notify(index, updateNotification);
            try {
                // The downloader runs its transfer on a background thread and execute returns at
                // once, so this method does not wait for the download.
                new ApkDownloader(this, updateFileUrl,
                        updateFile.getAbsolutePath(), updateCnName, index)
                                .execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("");
        }
    }
}
