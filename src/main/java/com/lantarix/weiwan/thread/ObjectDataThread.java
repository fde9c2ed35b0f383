package com.lantarix.weiwan.thread;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.lantarix.weiwan.model.ObjectDataModel;
import com.lantarix.weiwan.utils.WebResourceUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Same as DataThread, but parses with mType so the generic record type is kept.
 */
public class ObjectDataThread extends Thread {

	protected String mURL;
	protected Handler mHandler;
	protected int mWhat;
	protected List<NameValuePair> mParams;
	protected Type mType;
	
	public ObjectDataThread(String URL,Handler handler, int what,Type type) {
		mURL = URL;
		mHandler = handler;
		mWhat = what;
		mType = type;
	}
	
	public ObjectDataThread(String URL,Handler handler,List<NameValuePair> params, int what,Type type ){
		mURL = URL;
		mHandler = handler;
		mParams = params;
		mWhat = what;
		mType = type;
	}
	
	
	@Override
	public void run() {
		
		String json = WebResourceUtils.getJsonDataByParams(mParams, mURL);
		
		// A null reply sends no message at all.
		if(json!=null){
			Gson gson = new Gson();
			// mType must describe an ObjectDataModel, or this assignment throws
			// ClassCastException.
			ObjectDataModel<?> data = gson.fromJson(json, mType);
			
			Message msg = new Message();
			msg.what = mWhat;
			msg.obj = data;
			
			if(mHandler != null){
				mHandler.sendMessage(msg);
			}
		}
    }
	
}
