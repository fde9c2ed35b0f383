/*
 * Edits a chat group's name and hands the result back to the activity that started it. The group
 * id and current name arrive as intent extras. Pressing enter with non-blank text stores the new
 * name, posts it to the server and leaves the screen. Every exit goes through backWithResult, so
 * the caller receives result code 1 with the current name, unchanged if nothing was entered.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.ClearEditText;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

public class FriendChangeGroupNameActivity extends Activity {

	private ImageButton backBtn;
	private TextView tv_title;
	private ClearEditText etNewName;
	private String mId;//群 id
	private String mName;//群名称
	
	private String CHANGE_URL = "http://www.app.example/index.php?version=2.3&m=chat&c=group&a=Edit_GroupName";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_change_group_name);
		
		// getExtras returns null when the intent carries no extras, so starting this screen
		// without them throws here.
		mId = getIntent().getExtras().getString("id");
		mName = getIntent().getExtras().getString("name");
		
		initView();
	}
	
	private void initView() {
		tv_title = (TextView) findViewById(R.id.header_title);
		tv_title.setText("群名称");
		
		backBtn = (ImageButton) findViewById(R.id.header_leftBtn);
		backBtn.setBackgroundResource(R.drawable.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				backWithResult();
			}
		});

		etNewName = (ClearEditText) findViewById(R.id.et_friend_chatting_groupName);
		etNewName.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// True is returned only for enter key-down, which consumes it; other keys keep
				// normal editing.
				boolean isKeyUp = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER
				  && event.getAction() == KeyEvent.ACTION_DOWN) {
					isKeyUp=true;
					String newName = etNewName.getText().toString();
					
					// Blank or whitespace-only input such as "  " shows a toast and keeps both the
					// old name and the screen.
					if (newName.trim().equals("")) {
						BaseApp.showToast("您输入的群昵称为空！");
					}
					else {
						// 1、返回修改后的名字
						mName = newName;
						
						//2、同时，修改群名称
						RequestParams params = new RequestParams();
						params.put("groupId", mId);
						params.put("groupName", newName);
						// No handler is passed, so the name returned to the caller does not depend
						// on the server's reply.
						HttpUtils.post(CHANGE_URL, params, null, 0);
						
						backWithResult();
					}
				}
				return isKeyUp;
			}
		});
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isKeyUp = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key returns the same result as the header back button.
			backWithResult();
			return super.onKeyDown(keyCode, event);
		}
		return isKeyUp;
	}
	
	/**
	 * Result code 1 is set on every exit, and the caller reads the name from the "name" extra.
	 */
	private void backWithResult() {
		Intent data = new Intent();
		data.putExtra("name", mName);
		setResult(1, data);
		finish();//关闭自己
	}
	
	@Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
