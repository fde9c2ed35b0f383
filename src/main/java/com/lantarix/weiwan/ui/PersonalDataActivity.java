/*
 * Shows the current user's profile and lets the user edit it, upload a new avatar, or go to the
 * password screen. On creation, the fields are filled from the user held by BaseApp. Saving posts
 * the edited fields and comes back as message 101; an avatar picked in SelectPicActivity is
 * uploaded and comes back as message 102. After either reply, the handler asks BaseApp to refresh
 * the user data, sending message 201, and then fills the fields again from the refreshed user. Two
 * dialogs are used: progressDialog only covers the upload, and mProgress covers saving and
 * refreshing.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.model.ObjectDataModel;
import com.lantarix.weiwan.model.bean.User;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

public class PersonalDataActivity extends Activity{
	/**
	 * Profile edit endpoint, sent the mobile, address, real name and zip code.
	 */
	private final String PATH =
      "http://www.portal.example/index.php?version=2.3&m=member&c=app&a=public_user_edit&siteid=2";
	/**
	 * Avatar upload endpoint; the file goes in the "myfile" field.
	 */
	private final String UP_PATH =
			"http://www.portal.example/index.php?version=2.3&m=member&c=app&a=public_edit_icon";
	private ImageButton backBtn = null;
	private TextView tvmmxg;
	private ImageView icon = null;
	private TextView usernameText = null;
	private TextView emailText = null;
	private EditText mobileText = null;
	private EditText addressText = null;
	private EditText realNameText = null;
	private EditText zipcodeText = null;
	private User user;
	private MyProgressDialog mProgress = null;
	private ProgressDialog progressDialog;
	private TextView titlesave;
	private TextView tvtitle;
	/**
	 * Request code for the picture picker, checked in onActivityResult.
	 */
	public static final int TO_SELECT_PHOTO = 3;
	
	private String picPath = null;
	
	/**
	 * Built once for the ObjectDataModel<User> generic type.
	 */
	Type mType = new TypeToken<ObjectDataModel<User>>() {
		
	}.getType();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_personaldata);
		
		
		BaseApp.getInstance().addActivity(this); //加入Activity容器，用于统一管理和关闭
		initView();
		initData();
	}
	
	/**
	 * 初始化各控件
	 */
	private void initView(){
		mProgress = new MyProgressDialog(this);
		titlesave=(TextView) findViewById(R.id.header_rightBtn_grzl);
		tvmmxg = (TextView) findViewById(R.id.grzl_mmxg);
		icon = (ImageView) findViewById(R.id.icon_grzl);
		usernameText = (TextView) findViewById(R.id.usernameText);
		emailText = (TextView) findViewById(R.id.emailText);
		mobileText = (EditText) findViewById(R.id.mobileText);
		addressText = (EditText) findViewById(R.id.addressText);
		realNameText = (EditText) findViewById(R.id.realNameText);
		zipcodeText = (EditText) findViewById(R.id.zipcodeText);
		backBtn = (ImageButton) findViewById(R.id.header_leftBtn_grzl);
		tvtitle = (TextView) findViewById(R.id.header_title_grzl);
		
		//设置两个editText的文本内容的长度限制
		mobileText.addTextChangedListener(new Mytextwatcher(mobileText,11));
		// Caps mobile at 11 characters and zip code at 6.
		zipcodeText.addTextChangedListener(new Mytextwatcher(zipcodeText,6));
		

		
		
		titlesave.setText(" 保 存 ");
		titlesave.setBackgroundResource(R.drawable.gray_small_btn);
		tvtitle.setText("个人资料");
		backBtn.setImageResource(R.drawable.back);
		//设置监听事件
		titlesave.setOnClickListener(new MyOnClickListener());
		tvmmxg.setOnClickListener(new MyOnClickListener());
		backBtn.setOnClickListener(new MyOnClickListener());
		icon.setOnClickListener(new MyOnClickListener());
		
		
		progressDialog=new ProgressDialog(this);
	}
	
	/**
	 * 个人资料的加载
	 */
	private void initData() {
		
		// Expects BaseApp to already hold a user, because its fields are read directly. It runs
		// again on message 201 to show the refreshed data.
		user = BaseApp.getInstance().user;
		ImageLoader.getInstance().displayImage(
				user.icon,
				icon,
				new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.defaultuser)
						.showImageForEmptyUri(R.drawable.defaultuser)
						.showImageOnFail(R.drawable.defaultuser)
						.cacheInMemory(true)
						.cacheOnDisc(true)
						.build());
		usernameText.setText(user.username);
		emailText.setText(user.email);
		mobileText.setText(user.mobile);
		addressText.setText(user.address);
		realNameText.setText(user.realName);
		zipcodeText.setText(user.zipCode);
	}
	
	/**
	 * Enforces a maximum length by removing the character just typed. For example, with a limit of
	 * 6 and the cursor at 7 after a seventh digit, delete(6, 7) removes that digit.
	 */
	private class Mytextwatcher implements TextWatcher{
		private int selectionStart;
		private int selectionEnd;
		private CharSequence temp;
		private EditText editText;
		private int length; 
		
		public Mytextwatcher(EditText edit,int i){
			editText = edit;
			length = i;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Keeps the sequence seen before the edit; afterTextChanged compares its length with
			// the limit.
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = editText.getSelectionStart();
            selectionEnd = editText.getSelectionEnd();
            if (temp.length() > length) {
                BaseApp.showToast("长度不能超过"+length);
                s.delete(selectionStart-1, selectionEnd);
                // The cursor position is saved before setText, which resets the selection, so it
                // can be put back afterwards.
                int tempSelection = selectionStart;
                editText.setText(s);
                editText.setSelection(tempSelection);
            }
		}

	}
	
	
	private class MyOnClickListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.header_leftBtn_grzl:
				PersonalDataActivity.this.finish();
				break;
			case R.id.header_rightBtn_grzl:
				String mobile = mobileText.getText().toString();
				String address = addressText.getText().toString();
				String realName = realNameText.getText().toString();
				String zipcode = zipcodeText.getText().toString();
			
				RequestParams params = new RequestParams();
				params.put("mobile", mobile);
				params.put("address", address);
				params.put("realName",realName);
				params.put("zipCode", zipcode);
				// The reply arrives as message 101.
				HttpUtils.post(PATH, params, handler, 101);
				mProgress.show();
				break;
				
			case R.id.icon_grzl:
				Intent intent=new Intent(PersonalDataActivity.this,SelectPicActivity.class);
				// The picked path comes back in onActivityResult under the "photo_path" extra.
				startActivityForResult(intent, TO_SELECT_PHOTO);
				
			break;
			
			case R.id.grzl_mmxg:
				Intent intent1=new Intent(PersonalDataActivity.this,PasswordChangeActivity.class);
				startActivity(intent1);
				// Closes this screen; PasswordChangeActivity starts a new instance when the user
				// goes back.
				PersonalDataActivity.this.finish();
				break;
			}
		}
	}
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			
			case 101:
				
				if(mProgress.isShowing()){
					mProgress.dismiss();
				}
				BaseDataModel usermodel=(BaseDataModel) msg.obj;
				if(usermodel!=null&&usermodel.getStatus()==200){
					if(usermodel.getException()==-99){
						BaseApp.showToast("未登录！");
					}else{
						BaseApp.showToast("修改成功！");
					}
				}else if(usermodel==null||usermodel.getStatus()==500){
					BaseApp.showToast("服务器异常！");
				}
				// The user data is refreshed whatever the save result was; the refreshed data
				// comes back as message 201.
				BaseApp.getInstance().refreshUserData(handler,201);
				mProgress.show();
				
				break;
				
			case 102:
				
				// Uploads use the separate progressDialog that was shown in onActivityResult, so
				// that is the one dismissed here.
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				BaseDataModel userm=(BaseDataModel) msg.obj;
				if(userm!=null&&userm.getStatus()==200){
					switch(userm.getException()){
					case -99:
						BaseApp.showToast("用户还没登陆！");
						break;
						
					case -18:
						BaseApp.showToast("图片格式不对！");
						break;
						
						default:
							BaseApp.showToast("上传成功！");
							break;
					}
				}else if(userm==null||userm.getStatus()==500){
					BaseApp.showToast("服务器异常！");
				}
				// Like message 101, this refreshes the user whatever the outcome, so a new avatar
				// URL is shown by initData.
				BaseApp.getInstance().refreshUserData(handler,201);
				mProgress.show();
				
				break;			
			
			case 201:
				if(mProgress.isShowing()){
					mProgress.dismiss();
				}
				initData();		
				
				break;
			}
		}

	};
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		return super.onKeyUp(keyCode, event);
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result from another request code, or a cancelled pick, is ignored. A null path also
		// skips the upload.
		if(resultCode==RESULT_OK&&requestCode==TO_SELECT_PHOTO){
			picPath = data.getStringExtra("photo_path");
			
			if(picPath != null){
				progressDialog.setMessage("正在上传文件...");
				progressDialog.show();
				// The fourth argument is passed as null. The reply comes back to the handler as
				// message 102.
				HttpUtils.upload(UP_PATH, picPath, "myfile", null, handler, 102);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
