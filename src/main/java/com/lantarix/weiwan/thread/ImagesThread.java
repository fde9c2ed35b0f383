/*
 * Downloads each image URL in turn on a worker thread through WebResourceUtils.downloadObj and
 * sends mHandler an empty message of mWhat after a download that reports success, so a UI can
 * refresh as images arrive.
 */
package com.lantarix.weiwan.thread;

import android.os.Handler;

import com.lantarix.weiwan.utils.WebResourceUtils;

public class ImagesThread extends Thread {
	
	private Handler mHandler;
	private int mWhat;
	private String[] mImagesUrl;
	public boolean isCancel = false;
	private  boolean tag = true;
	
	public ImagesThread(Handler handler,String img,int what) {
		mHandler = handler;
		// Wrapping the single URL in a one-element array lets run treat both constructors alike.
		mImagesUrl = new String[]{img};
		tag = true;
		mWhat = what;
	}
	
	public ImagesThread(Handler handler, String[]imgs, int what) {
		mHandler = handler;
		mImagesUrl = imgs;
		mWhat = what;
	}

	@Override
	public void run() {
		super.run();
		
		if(mImagesUrl!=null){
			int len = mImagesUrl.length;
			for(int i=0;i<len;i++){
				// Cancellation is checked only between URLs; a download already in progress runs
				// to its end.
				if(isCancel){
					return;
				}
				int success = WebResourceUtils.downloadObj(mImagesUrl[i]);
				if(tag){
					if(success!=0){
						mHandler.sendEmptyMessage(mWhat);//When One Load Success Call Again
					}
				}else{
					if(success==1){//Once Download Finished Call
						mHandler.sendEmptyMessage(mWhat);
					}
				}
			}
		}
	}
}
