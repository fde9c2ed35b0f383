/*
 * Search screen where the user types a username keyword and presses Enter to open
 * FriendSearchResultActivity with it in the "keyword" extra. The text is trimmed first, and an
 * empty keyword only shows a toast; the header's back button and the hardware Back key both close
 * the screen.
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
import com.lantarix.weiwan.widget.ClearEditText;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能描述:按用户名搜索
 */

public class FriendSearchByNameActivity extends Activity {

	private TextView tv_title;
	private ImageButton backBtn;
	private ClearEditText etSearchBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_search_by_name);
		BaseApp.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		// 初始化头部
		tv_title = (TextView) findViewById(R.id.header_title);
		tv_title.setText(R.string.title_friend_search_by_name);

		backBtn = (ImageButton) findViewById(R.id.header_leftBtn);
		backBtn.setBackgroundResource(R.drawable.back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 搜索条
		etSearchBar = (ClearEditText) findViewById(R.id.et_friend_searchByName);
		etSearchBar.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only Enter's key-down starts a search and is consumed; everything else returns
				// false so typing in the field works as usual.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					String keyword = etSearchBar.getText().toString().trim();
					if ("".equals(keyword)) {
						BaseApp.showToast("您未输入任何关键字！");
					} else {
						// 跳转到搜索结果页
						Intent it = new Intent(FriendSearchByNameActivity.this,
								FriendSearchResultActivity.class);
						it.putExtra("keyword", keyword);
						// This screen is not finished, so going back from the results returns here
						// with the keyword still in the field.
						startActivity(it);
					}
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			return super.onKeyDown(keyCode, event);
		}

		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking is paired: onResume here and onPause below mark each period the
		// screen is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
