/*
 * Shows a grid of game categories fetched once when the screen opens, and tapping a category opens
 * GameSearchResultActivity filtered by that category's typeid. The progress dialog goes up before
 * the single request, and handler closes it on every message-1 reply, successful or not.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.google.gson.reflect.TypeToken;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.GameCategoryAdapter;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.bean.CategoryBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

public class GameSearchTypeActivity extends Activity {
	private GridView gvHotGame;
	private ImageButton ibtn_close;
	private final String CATEGORY_PATH = "http://www.gamesite.example/index.php?version=2.3&m=content&c=index&a=lists&catid=169&istype=1";
	private Type type;
	private GameCategoryAdapter gameAdapter;
	private MyProgressDialog mProgress = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_search_type);
		gvHotGame = (GridView) this.findViewById(R.id.gv_yxss_tuijianyouxi);
		ibtn_close = (ImageButton) this.findViewById(R.id.ibtn_close);
		ibtn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

	
		mProgress = new MyProgressDialog(this);
		mProgress.show();
		type = new TypeToken<ListDataModel<CategoryBean>>() {
		}.getType();
		// This is the only request onCreate sends, so handler receives at most one category list.
		HttpUtils.post(CATEGORY_PATH, null, handler, 1, type);
		
	}

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				final	ListDataModel<CategoryBean> data = (ListDataModel<CategoryBean>) msg.obj;
				// On failure the grid stays empty, and this screen does not retry.
				if (data == null || 200 != data.getStatus()) {
					BaseApp.showToast("网络异常 ！");
				} else {
					// The null check keeps the first list that arrives, and any later reply is
					// ignored rather than merged.
					if(gameAdapter == null){
						gameAdapter = new GameCategoryAdapter(data.getRecordset(),
								GameSearchTypeActivity.this);
						gvHotGame.setAdapter(gameAdapter);
						gvHotGame
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										Intent intent = new Intent(
												GameSearchTypeActivity.this,
												GameSearchResultActivity.class);
										// The typeid is read from the captured reply list, the
										// same list the adapter was built from, so position
										// indexes both. Only typeid is sent, so the result screen
										// filters by category without a text query.
										String typeid = data.getRecordset().get(position).typeid;
										intent.putExtra("typeid", typeid);
										startActivity(intent);
									}
								});
					}

				}
				// The dialog closes on both success and failure.
				if(mProgress.isShowing()){
					mProgress.dismiss();
				}
				break;

			default:
				break;
			}
		}
	};


	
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
