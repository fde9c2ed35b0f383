/*
 * Holds process-wide state that onCreate sets up once: the application instance and context,
 * screen size, device identifiers, the external-storage flag, the system download service, the
 * sharing controller and the global ImageLoader configuration. The static fields are read through
 * the class and the rest through getInstance(), so both kinds are valid only after onCreate has
 * run. Screens call showToast from any thread, refreshUserData to log in again on a
 * LoginDataThread, and downloadgame to enqueue a download and record it through SqlUtils.
 * getCacheSize and clearAppCacheData walk the cache directories recursively through getFolderSize
 * and deleteFolderContent.
 */
package com.lantarix.weiwan;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.lantarix.weiwan.model.bean.DownloadBean;
import com.lantarix.weiwan.model.bean.User;
import com.lantarix.weiwan.thread.LoginDataThread;
import com.lantarix.weiwan.utils.SqlUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The application: the logged-in user, device ids and screen size, shared services (share,
 * map, downloads) and small helpers every screen uses.
 */
public class BaseApp extends Application {

	private static BaseApp instance;
	public static Context mContext;
	/**
	 * Both default to an empty string, so readers get "" rather than null when the id or address
	 * is refused or not reported.
	 */
	public static String imei = "";
	public static String macAddr = "";
	public static int mScreenWidth;
	public static int mScreenHeight;

	/** 登录用户，未登录为 null */
	public User user;
	public UMSocialService mController;
	public BMapManager mBMapMan = null;
	public String mStrKey = "YOUR_BAIDU_MAP_KEY";
	public boolean sdEnable;
	public DownloadManager downloadmanager;
	public List<Integer> downloadList = new ArrayList<Integer>();
	private List<Activity> activityList = new LinkedList<Activity>();

	/**
	 * Returns null until onCreate has run.
	 */
	public static BaseApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first: HttpUtils reads mContext in its static initializer.
		instance = this;
		mContext = getApplicationContext();
		// Pixel sizes are read once, in the orientation the process started in.
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		mScreenHeight = getResources().getDisplayMetrics().heightPixels;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Newer systems refuse the device id to ordinary apps.
			String id = tm.getDeviceId();
			if (id != null) {
				imei = id;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// The address is only taken when connection info reports one; otherwise macAddr keeps its
		// default.
		if (info != null && info.getMacAddress() != null) {
			macAddr = info.getMacAddress();
		}
		// MEDIA_MOUNTED means mounted with read and write access; a read-only or absent card gives
		// false.
		sdEnable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		Constants.mkDirs(this);

		downloadmanager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

		// Must run before any displayImage call. Loader threads run at NORM_PRIORITY - 2 (3),
		// below the UI thread, and the memory cache keeps one decoded size per image URI.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.build();
		ImageLoader.getInstance().init(configuration);
	}

	/**
	 * Shows a short toast; may be called from any thread.
	 */
	public static void showToast(final String text) {
		// Toast needs a Looper thread, so calls from worker threads are posted to the main looper
		// instead.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Logs in again with the stored user; user is updated and what is sent to handler.
	 */
	public void refreshUserData(Handler handler, int what) {
		// Returns at once; the result reaches handler later with the given what.
		new LoginDataThread(handler, what, this).start();
	}

	/**
	 * Starts a download with the system DownloadManager into the public "Download" directory
	 * and records it (status 3, downloading) in the downloads table.
	 */
	public void downloadgame(String url, String title, int gameId, String thumb, Context context) {
		// The name is the text after the last '/': a URL ending in "/a/game.apk" gives "game.apk".
		// A URL with no '/' gives -1 + 1 = 0, so the whole string becomes the name.
		String filename = url.substring(url.lastIndexOf('/') + 1);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationInExternalPublicDir("Download", filename);
		request.setTitle(title);
		request.setShowRunningNotification(true);
		request.setVisibleInDownloadsUi(true);
		// The id DownloadManager assigns is stored in the new row together with gameId and
		// filename.
		long downloadid = downloadmanager.enqueue(request);
		SqlUtils sqlutils = new SqlUtils(context);
		sqlutils.insert(new DownloadBean(0, downloadid, gameId, title, 3, "0", thumb, url, filename));
	}

	/**
	 * Size of the app's cache directories, e.g. "0KB", "356KB", "1.25MB".
	 */
	public String getCacheSize(Context context) {
		// Example: 366,000 bytes is under 1,048,576, so integer division gives "357KB"; 2,000,000
		// bytes gives 1.907 and is shown as "1.91MB".
		long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
		if (size < 1024 * 1024) {
			return size / 1024 + "KB";
		}
		return String.format("%.2fMB", size / (1024f * 1024f));
	}

	/**
	 * Empties the cache directories on a worker thread; sends what 1 on success, -1 on failure.
	 */
	public void clearAppCacheData(final Handler handler, final Context context) {
		new Thread() {
			@Override
			public void run() {
				// The non-short-circuit & clears the external cache even when clearing the
				// internal one fails.
				boolean ok = deleteFolderContent(context.getCacheDir())
						& deleteFolderContent(context.getExternalCacheDir());
				Message msg = new Message();
				msg.what = ok ? 1 : -1;
				handler.sendMessage(msg);
			}
		}.start();
	}

	public boolean CheckNetwork() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// False when there is no active network or when it is not yet connected.
		return info != null && info.isConnected();
	}

	private static long getFolderSize(File dir) {
		long size = 0;
		if (dir == null || !dir.exists()) {
			return 0;
		}
		// listFiles returns null for a plain file or an unreadable directory; then the entry's own
		// length is counted.
		File[] files = dir.listFiles();
		if (files == null) {
			return dir.length();
		}
		for (File f : files) {
			size += f.isDirectory() ? getFolderSize(f) : f.length();
		}
		return size;
	}

	/**
	 * Deletes the contents but keeps dir itself. Children are deleted first so directories are
	 * empty when they are removed, and a failure is recorded without stopping the loop.
	 */
	private static boolean deleteFolderContent(File dir) {
		boolean ok = true;
		if (dir == null || !dir.exists()) {
			return true;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return true;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				ok &= deleteFolderContent(f);
			}
			ok &= f.delete();
		}
		return ok;
	}

	/**
	 * Baidu map engine events (network and key check).
	 */
	public static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// Any nonzero code counts as a failure and shows a toast; 0 is silent.
			if (iError != 0) {
				showToast("您的网络出错啦！");
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			if (iError != 0) {
				showToast("地图授权失败！");
			}
		}
	}
}
