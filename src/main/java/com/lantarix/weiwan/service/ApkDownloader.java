/*
 * Downloads a file over HTTP on an AsyncTask background thread, writes it to a local path, and
 * shows progress in a status-bar notification whose id is the caller's index. onPreExecute builds
 * the notification and manager on the UI thread. doInBackground streams the bytes and calls
 * publishProgress. onProgressUpdate either refreshes the percentage or, once 100 arrives, switches
 * the notification to a finished state and starts the package installer for .apk targets.
 * onPostExecute uses the result code of doInBackground only to toast when external storage is not
 * mounted.
 */
package com.lantarix.weiwan.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader extends AsyncTask<String, Integer, Integer> {

    private int SUC = 1;// 下载成功
    private int FAIL = 2;// 下载失败
    private int EXCEPTION = 3;// SD卡不可用
    private String url;
    private String fileName;
    private Notification mNotification;
    private NotificationManager mNotificationManager;
    private int notifyId;
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;
    private Context context;
    private File file;
    private String apkName;

    /**
     * url is the remote address to fetch and updateFileUrl the local path to write to. apkName is
     * the label shown in the notification, and index is the notification id shared with the
     * caller's own notification, so these updates replace it.
     */
    public ApkDownloader(Context context, String url, String updateFileUrl,
            String apkName, int index) {
        this.context = context;
        this.notifyId = index;
        this.url = url;
        this.apkName = apkName;
        this.fileName = updateFileUrl;
    }

    @Override
    protected Integer doInBackground(String... arg0) {
        int result = FAIL;
        try {
            URL url = new URL(this.url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // getContentLength gives -1 when the server sends no length, and the code below treats
            // any value of zero or less as unknown.
            int totalSize = conn.getContentLength();
            InputStream is = conn.getInputStream();
            // 判断SD卡是开启状态
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                // 指定目标文件
                file = new File(fileName);
                File parent = file.getParentFile();// 获取父文件夹的路径
                if (!parent.exists()) {// 若父文件夹不存在，则创建
                    parent.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[3072];
                int flag = 0;
                double readed = 0;
                int downloadCount = 0;
                while ((flag = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, flag);
                    readed += flag;
                    // 进度每增加5%才更新一次（长度未知时不更新）
                    if (totalSize > 0 && (downloadCount == 0
                            || (int) (readed * 100 / totalSize) - 5 >= downloadCount)) {
                        // The first chunk always publishes, then at most one update per publish
                        // step of 5 points from 10% on. With totalSize 1,000,000, the first
                        // 3072-byte read publishes 0 and sets downloadCount to 5, and the next
                        // update waits until readed reaches 100,000 (10%), because it needs 10 - 5
                        // >= 5.
                        downloadCount += 5;
                        double percentage = readed * 100 / totalSize;
                        publishProgress((int) percentage);
                    }
                }
                if (totalSize <= 0) {// 长度未知，读完即下载完成
                    publishProgress(100);
                }
                fos.close();
                is.close();
                result = SUC;
            }
            else {
                result = EXCEPTION;// SD卡不可用
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = FAIL;// 异常
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == EXCEPTION) {
            Toast.makeText(context, "sd卡不存在", Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        updateIntent = new Intent();
        updatePendingIntent = PendingIntent.getActivity(context, 0,
                updateIntent, 0);
        mNotification = new Notification(
                android.R.drawable.stat_sys_download, "正在下载",
                System.currentTimeMillis());
        mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Values below 100 refresh the percentage, while 100 and above, or an empty call, take the
        // finished branch, so publishing 100 is what starts installation, not onPostExecute.
        if (values != null && values.length > 0 && values[0] < 100) {
            mNotification.setLatestEventInfo(context, "正在下载 " + apkName,
                    values[0] + "%", updatePendingIntent);
            mNotificationManager.notify(notifyId, mNotification);
        } else {
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // With no dot, lastDot is -1 and the whole name becomes the suffix. For a name ending
            // in demo.apk the suffix is apk, and the match is case-sensitive.
            int lastDot = fileName.lastIndexOf(".");
            int fileNameLeng = fileName.length();
            String suffix = fileName.substring(lastDot + 1, fileNameLeng);
            if (suffix.equals("apk")) {
                intent.setDataAndType(uri,
                        "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            // The pending intent is rebuilt around the VIEW intent, so tapping the finished
            // notification fires that same intent. FLAG_AUTO_CANCEL removes the notification after
            // the tap.
            updatePendingIntent = PendingIntent.getActivity(context, 0, intent,
                    0);
            mNotification.defaults = Notification.DEFAULT_SOUND;
            mNotification.flags = Notification.FLAG_AUTO_CANCEL;
            mNotification.setLatestEventInfo(context, apkName,
                    "下载完成,点击安装。", updatePendingIntent);
            mNotificationManager.notify(notifyId, mNotification);
        }
    }
}
