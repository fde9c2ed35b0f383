/*
 * Fetches JSON from url with no parameters on a worker thread, turns it into an object through a
 * static parser found by reflection, and posts it to mHandler under what; if isCancel is set when
 * the fetch returns, it posts THREAD_CANCEL_RESULT instead.
 */
package com.lantarix.weiwan.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lantarix.weiwan.Constants;
import com.lantarix.weiwan.utils.WebResourceUtils;

import java.lang.reflect.Method;

public class LHAOThread extends Thread {
	static String PARSE = "parse";
	
	private  String url = "";
	public static final int THREAD_CANCEL_RESULT = 404;
	public  boolean isCancel = false;
	int what = -1;
	Class<?> clazz;
	Handler mHandler;
	
	public LHAOThread(Class<?> clazz,String url,Handler handler,int what) {
		this.url=url;
		this.clazz = clazz;
		mHandler = handler;
		this.what = what;
	}
	
	
	@Override
	public void run() {
		super.run();
		
		String result = WebResourceUtils.getJsonDataByParams(null, url);
		if(Constants.DEBUG){
			Log.i("LHAO  Result url : "+url, ""+result);
		}
		if(isCancel){
			mHandler.sendEmptyMessage(THREAD_CANCEL_RESULT);
			return;
		}
		
		// A null response or any parse failure leaves o null, yet the message is still sent, so
		// handlers must allow a null obj.
		Object o=null;
		try {
			if(result!=null){
				o = invokeStaticMethod(clazz, new Object[]{result});
			}
		} catch (Exception e) {
			Log.d("Code", "++++ LHAOThread.e = "+e);
			e.printStackTrace();
			o = null;
		}
		
		Message msg = new Message();
		msg.what = what;
		try {
			msg.obj = o;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(mHandler != null){
			mHandler.sendMessage(msg);
		}
	}
	
	public Object invokeStaticMethod(Class<?> clazz, Object[] args) throws Exception {

        // For a class named User this looks up User.parseUser(String); it must be public to be
        // found and static, since the Class passed to invoke serves as no instance.
        Method method = clazz.getMethod(PARSE+clazz.getSimpleName(), String.class);

        return method.invoke(clazz, args);

      }
}
