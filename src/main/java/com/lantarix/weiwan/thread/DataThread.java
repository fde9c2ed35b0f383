/*
 * Fetches JSON from mURL on a worker thread, posting mParams when they are set, parses it with
 * Gson into a BaseDataModel, and hands that model to mHandler as a Message whose what is mWhat, so
 * the result is read on the handler's own thread.
 */
package com.lantarix.weiwan.thread;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.utils.WebResourceUtils;

import java.util.List;

import org.apache.http.NameValuePair;

public class DataThread extends Thread {

	protected String mURL;
	protected Handler mHandler;
	protected int mWhat;
	protected List<NameValuePair> mParams;
	
	public DataThread(String URL,Handler handler, int what) {
		mURL = URL;
		mHandler = handler;
		mWhat = what;
	}
	
	public DataThread(String URL,Handler handler,List<NameValuePair> params, int what ){
		mURL = URL;
		mHandler = handler;
		mParams = params;
		mWhat = what;
	}
	
	
	@Override
	public void run() {
		
		String json = WebResourceUtils.getJsonDataByParams(mParams, mURL);
		
		// A null response posts nothing at all, so the caller gets no signal that the request
		// failed.
		if(json!=null){
			Gson gson = new Gson();
			BaseDataModel data = gson.fromJson(json, BaseDataModel.class);
			
			Message msg = new Message();
			msg.what = mWhat;
			msg.obj = data;
			
			if(mHandler != null){
				mHandler.sendMessage(msg);
			}
		}
    }
	
}
