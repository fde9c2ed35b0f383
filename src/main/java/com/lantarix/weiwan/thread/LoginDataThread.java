/*
 * Logs a user in on a worker thread: a constructor builds the form fields username, password, mac
 * and imei, taking credentials from the decrypted "default_user" preferences, from the stored
 * username plus a given password, or from two arguments, and run posts them to the fixed login
 * endpoint. The reply is parsed as ObjectDataModel<User>; status 200 with exception 0 stores the
 * record as BaseApp's current user, status 200 with any other exception clears it, and status 500
 * shows a toast. mHandler then gets the exception code under mWhat.
 */
package com.lantarix.weiwan.thread;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.model.ObjectDataModel;
import com.lantarix.weiwan.model.bean.User;
import com.lantarix.weiwan.utils.EncryptDecryptUtil;
import com.lantarix.weiwan.utils.WebResourceUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginDataThread extends Thread {

	protected Handler mHandler;
	protected int mWhat;
	protected List<NameValuePair> mParams;
	static List<NameValuePair> params = new ArrayList<NameValuePair>();
	private Context con;
	private SharedPreferences preferences;
	private  final String USER_PATH = "https://api.gamesite.example/index.php?m=member&c=app&a=login&siteid=3";
	/**
	 * The anonymous TypeToken subclass keeps the User type argument at runtime, so Gson builds a
	 * User record and the cast to User in run holds.
	 */
	protected Type mType = new TypeToken<ObjectDataModel<User>>(){}.getType(); 
	private static Type type;
	
	public LoginDataThread(Handler handler, int what,Context con){
		this.con = con;
		mHandler = handler;
		mWhat = what;
		
		preferences = con.getSharedPreferences("default_user",
				con.MODE_PRIVATE);
		// Missing keys read as empty strings, which still pass through decrypt before being sent.
		String username = preferences.getString("username", "");
		String password = preferences.getString("password", "");
		
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("username",EncryptDecryptUtil.decrypt(username)));
		mParams.add(new BasicNameValuePair("password",EncryptDecryptUtil.decrypt(password)));
		mParams.add(new BasicNameValuePair("mac", BaseApp.macAddr));//添加mac
		mParams.add(new BasicNameValuePair("imei", BaseApp.imei));//添加imei
	}
	
	public LoginDataThread(Handler handler, int what,Context con,String pass){
		this.con = con;
		mHandler = handler;
		mWhat = what;
		preferences = con.getSharedPreferences("default_user",
				con.MODE_PRIVATE);
		String username = preferences.getString("username", "");
		
		
		mParams = new ArrayList<NameValuePair>();
		mParams.add(new BasicNameValuePair("username",EncryptDecryptUtil.decrypt(username)));
		// Here only the stored username is decrypted; the given password is sent as passed and the
		// stored one is not read.
		mParams.add(new BasicNameValuePair("password",pass));
		mParams.add(new BasicNameValuePair("mac", BaseApp.macAddr));//添加mac
		mParams.add(new BasicNameValuePair("imei", BaseApp.imei));//添加imei
	}
	
	public LoginDataThread(Handler handler, int what,Context con,String passWord,String userName){
		this.con = con;
		mHandler = handler;
		mWhat = what;
		mParams = new ArrayList<NameValuePair>();
		// Neither value touches the preferences; both are sent exactly as the caller passed them.
		mParams.add(new BasicNameValuePair("username",userName));
		mParams.add(new BasicNameValuePair("password",passWord));
		mParams.add(new BasicNameValuePair("mac", BaseApp.macAddr));//添加mac
		mParams.add(new BasicNameValuePair("imei", BaseApp.imei));//添加imei
	}
	
	
	@Override
	public void run() {
		String json = WebResourceUtils.getJsonDataByParams(mParams, USER_PATH);
		if(json!=null){
			Gson gson = new Gson();
			ObjectDataModel<?> data = gson.fromJson(json, mType);
			if(data.getStatus() == 200){//success
				if (data.getException() == 0) {// 登陆成功
					BaseApp.getInstance().user = (User)data.getRecord();
				}else{
					// A failed login therefore also drops any user set before, while statuses
					// other than 200 leave the current user unchanged.
					BaseApp.getInstance().user = null;
				}
			}else if(data.getStatus() == 500){//server error
				BaseApp.showToast("服务器异常！");
			}
			
			
			Message msg = new Message();
			msg.what = mWhat;
			// The handler receives only the exception code, not the parsed model, so it has to
			// read the logged-in user from BaseApp.
			msg.obj = data.getException();
			
			if(mHandler != null){
				mHandler.sendMessage(msg);
			}
		}else if(mHandler != null){//no reply: the handler still hears of it, with no result
			mHandler.sendEmptyMessage(mWhat);
		}
    }
}
