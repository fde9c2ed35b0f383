/*
 * Shows the phone-assistant categories as a plain list of titles and opens the chosen category's
 * list screen. onCreate builds the views, shows the progress dialog and sends one HTTP request.
 * The handler's case 1 fills an ArrayAdapter with the titles of the returned records and binds
 * clicks to that same record list, so adapter positions and record indexes line up. The progress
 * dialog is closed after either outcome.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.bean.ZhuShouJiaZuListBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 手机助手：the assistant family (ZhuShouJiaZuListBean rows); a row opens
 * ShouJiZhuShouListActivity with its categoryid as "catid" and its title as "title".
 */
public class ShouJiZhuShouActivity extends Activity {

	private final String PATH = "http://www.portal.example/index.php?version=2.3&m=content&c=index&a=lists&catid=326";
	private ImageButton backBtn;
	private TextView tv_title;
	private ListView listView;
	private MyProgressDialog mProgress = null;
	/**
	 * Gson target type, so the reply is parsed as ListDataModel<ZhuShouJiaZuListBean>.
	 */
	private Type type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		BaseApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_shouji_zhushou);
		initView();
		type = new TypeToken<ListDataModel<ZhuShouJiaZuListBean>>() {
		}.getType();
		// Sent after initView, so the dialog is already showing and listView is set when the reply
		// is handled.
		HttpUtils.get(PATH, null, handler, 1, type);
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.header_title);
		tv_title.setText("手机助手");
		backBtn = (ImageButton) findViewById(R.id.header_leftBtn);
		backBtn.setBackgroundResource(R.drawable.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.lv_zhushou);
		mProgress = new MyProgressDialog(this);
		// Shown here and dismissed only in the handler's case 1.
		mProgress.show();
	}

	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// final so the click listener below can read the same record list the titles came
				// from.
				final ListDataModel<ZhuShouJiaZuListBean> data = (ListDataModel<ZhuShouJiaZuListBean>) msg.obj;
				if (data != null && 200 == data.getStatus()) {
					List<String> titles = new ArrayList<String>();
					// Titles are added in record order, so the record at index n becomes row n.
					for (ZhuShouJiaZuListBean bean : data.getRecordset()) {
						titles.add(bean.title);
					}
					listView.setAdapter(new ArrayAdapter<String>(ShouJiZhuShouActivity.this,
							android.R.layout.simple_list_item_1, titles));
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// position indexes the record list directly, because this code adds no
							// header rows to the ListView.
							ZhuShouJiaZuListBean bean = data.getRecordset().get(position);
							Intent intent = new Intent(ShouJiZhuShouActivity.this,
									ShouJiZhuShouListActivity.class);
							intent.putExtra("catid", bean.categoryid);
							intent.putExtra("title", bean.title);
							startActivity(intent);
						}
					});
				} else {
					BaseApp.showToast("网络异常 ！");
				}
				// Dismissed after both success and failure.
				if (mProgress.isShowing()) {
					mProgress.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen. Every key, back included, then returns false without
		// calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below for the analytics library's page timing.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
