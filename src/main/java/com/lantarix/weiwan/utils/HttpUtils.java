/*
 * Wraps one shared AsyncHttpClient whose cookies persist across runs, and hands results back
 * through an android.os.Handler as a Message carrying the caller's what code. The get and post
 * overloads route the response text to GsonHandler. GsonHandler parses it into BaseDataModel or a
 * given Type, puts the object in msg.obj and then copies the stored cookies into the WebView
 * cookie manager. download and upload reuse the same client, reporting a cached file's path or
 * posting a file as a form part.
 */
package com.lantarix.weiwan.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.google.gson.Gson;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.model.BaseDataModel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;

public class HttpUtils {
	
	/**
	 * Shared by every request, so the cookie store, timeout and connection limit set below apply
	 * to all of them.
	 */
	private static AsyncHttpClient mClient = new AsyncHttpClient();
	private static String HTTP_TAG = "HTTP";
	private static PersistentCookieStore cookieStore;
	
	static{
		// Runs on first use of the class and builds the cookie store from BaseApp's context, so
		// that context must already be set by then.
		Context mContext = BaseApp.getInstance().mContext;
		cookieStore = new PersistentCookieStore(mContext);
		mClient.setCookieStore(cookieStore);
		mClient.setTimeout(5 * 1000); 
		mClient.setMaxConnections(10);	//最大10个并发连接
	}
	
	public static AsyncHttpClient getClient() {
		return mClient;
	}

	/**
	 * GET请求，Gson解析成BaseDataModel
	 * @param url
	 * @param params
	 * @param handler
	 * @param what
	 */
	public static void get(final String url, final RequestParams params, final Handler handler, final int what) {
		if (url == null) {
			DebugUtils.e("#### URL = null !!!", HTTP_TAG);
			return;
		}
		// The request is started from a new thread, and the async client then passes the reply to
		// GsonHandler, which sends the Message to the given handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mClient.get(url, params, new GsonHandler(handler, what, BaseDataModel.class));
			}
		}).start();

	}
	
	/**
	 * POST请求，Gson解析成BaseDataModel
	 * @param url
	 * @param params
	 * @param handler
	 * @param what
	 */
	public static void post(final String url, final RequestParams params, final Handler handler, final int what) {
		if (url == null) {
			DebugUtils.e("#### URL = null !!!", HTTP_TAG);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				mClient.post(url, params, new GsonHandler(handler, what, BaseDataModel.class));
			}
		}).start();

	}
	
	/**
	 * GET请求，Gson解析成指定类型
	 * @param url
	 * @param params
	 * @param handler
	 * @param what
	 * @param type
	 */
	public static void get(final String url, final RequestParams params, final Handler handler, final int what, final Type type) {
		if (url == null) {
			DebugUtils.e("#### URL = null !!!", HTTP_TAG);
			return;
		}
		// Like the untyped get, but the reply is parsed into type. That type must describe
		// BaseDataModel or a subclass, because onSuccess assigns the result to that class.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mClient.get(url, params, new GsonHandler(handler, what, type));
			}
		}).start();

	}
	
	/**
	 * POST请求，Gson解析成指定类型
	 * @param url
	 * @param params
	 * @param handler
	 * @param what
	 * @param type
	 */
	public static void post(final String url, final RequestParams params, final Handler handler, final int what, final Type type) {
		if (url == null) {
			DebugUtils.e("#### URL = null !!!", HTTP_TAG);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				mClient.post(url, params, new GsonHandler(handler, what, type));
			}
		}).start();

	}
	
	/**
	 * 同步Cookie操作
	 */
	public static void syncCookie() {
		List<Cookie> cookies = cookieStore.getCookies();
		// An empty store changes nothing. Otherwise every WebView cookie is removed first and each
		// stored cookie is set again: a cookie sid=42 for domain d becomes the string sid=42;
		// domain=d.
		if (!cookies.isEmpty()) {
			CookieSyncManager.createInstance(BaseApp.getInstance().mContext);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			for (Cookie cookie : cookies) {
				String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
				cookieManager.setCookie("http://www.portal.example/", cookieString);
				CookieSyncManager.getInstance().sync();
			}
		}
	}
	
	/**
	 * 下载文件
	 * @param url
	 * @param handler
	 * @param what
	 */
	public static void download(final String url, final Handler handler, final int what) {
		if (url == null) {
			DebugUtils.e("#### URL = null !!!", HTTP_TAG);
			return;
		}
		File cacheDir = BaseApp.getInstance().mContext.getCacheDir();
		// Stored in the internal cache directory under the URL's last path segment, so URLs that
		// end in the same name share one file.
		File file = new File(cacheDir+File.separator + Uri.parse(url).getLastPathSegment());
		// getLastPathSegment decodes escapes, so a segment can turn into text such as ../x. Any
		// name that resolves outside the cache directory is refused, and no message is sent.
		if (!isInsideDir(cacheDir, file)) {
			DebugUtils.e("#### Download.invalid file name: " + url, HTTP_TAG);
			return;
		}
		// An existing file is reported at once without a request, with its path in msg.obj as
		// after a finished download.
		if (file.exists()) {
			Message msg = new Message();
			msg.what = what;
			msg.obj = file.getPath();
			if (handler != null) {
				handler.sendMessage(msg);
			}
		} else {
			mClient.get(url, new FileAsyncHttpResponseHandler(file) {
				@Override
				public void onFailure(int statusCode, Throwable throwable, File file) {
					// Deleting the partial file keeps the exists check above from later reporting
					// it as complete. The handler is not told of the failure.
					file.delete();
					DebugUtils.e("#### Http.onFailure: " + throwable, HTTP_TAG);
				}

				@Override
				public void onSuccess(int statusCode, File file) {
					Message msg = new Message();
					msg.what = what;
					msg.obj = file.getPath();
					if (handler != null) {
						handler.sendMessage(msg);
					}
				}
			});
		}
	}
	
	private static boolean isInsideDir(File dir, File file) {
		try {
			// The separator is added so that a sibling such as cache2 does not pass as inside
			// cache by string prefix. A path that cannot be resolved counts as outside.
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * 上传文件
	 * @param url
	 * @param filePath
	 * @param paramName
	 * @param params
	 * @param handler
	 * @param what
	 */
	public static void upload(final String url, final String filePath, final String paramName, final RequestParams params, final Handler handler, final int what) {
		if (url == null) {
			DebugUtils.e("#### URL = null !!!", HTTP_TAG);
			return;
		}
		try {
			File file = new File(filePath);
			RequestParams mParams = params;
			if (mParams == null) {
				mParams = new RequestParams();
			}
			// put throws FileNotFoundException when the path names no file, and then nothing is
			// posted and no message is sent. A caller's params object gets the file part added to
			// it.
			mParams.put(paramName, file);
			HttpUtils.post(url, mParams, handler, what);
		} catch (FileNotFoundException e) {
			DebugUtils.e("#### Upload.error = " + e, HTTP_TAG);
			e.printStackTrace();
		}
	}

	 
	/**
	 * 将网络获取的json,使用gson解析成object
	 */
	private static class GsonHandler extends TextHttpResponseHandler {
		private Handler mHandler;
		private int mWhat;
		private Type mType;

		public GsonHandler(Handler handler, int what, Type type) {
			mHandler = handler;
			mWhat = what;
			mType = type;
		}

		@Override
		public void onFailure(String content, Throwable error) {
			DebugUtils.e("#### Http.onFailure: " + error, HTTP_TAG);
			// A failed request still reaches the handler, with no result, as an empty reply does.
			Message msg = new Message();
			msg.what = mWhat;
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			Gson gson = new Gson();
			// The result is assigned to BaseDataModel, so mType must describe that class or a
			// subclass. JSON that Gson cannot parse throws here, before the message is sent.
			BaseDataModel data = gson.fromJson(responseString, mType);
			Message msg = new Message();
			msg.what = mWhat;
			msg.obj = data;
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
			// Cookies are copied to the WebView on each successful reply, after the message has
			// been queued.
			syncCookie();
			DebugUtils.d(responseString, HTTP_TAG);
		}
	}
}
