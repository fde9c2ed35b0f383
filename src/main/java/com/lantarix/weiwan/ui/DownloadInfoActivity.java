/*
 * Shows the app's game downloads in two lists, one for entries still running and one for finished
 * ones, built from SqlUtils records and the shared DownloadManager held by BaseApp. initdata loads
 * records by status into the two adapters, and updateView asks DownloadManager about each running
 * entry to refresh its progress and move finished ones across. While the screen is resumed, a
 * ContentObserver on the downloads provider reruns updateView on each change. A receiver
 * registered for the whole lifetime moves an entry when its completion broadcast arrives. Tapping
 * a finished entry opens its APK or offers to download it again, and long-pressing a running entry
 * deletes it.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.DownloadCompleteListAdapter;
import com.lantarix.weiwan.adapter.DownloadListAdapter;
import com.lantarix.weiwan.model.bean.DownloadBean;
import com.lantarix.weiwan.utils.SqlUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadInfoActivity extends Activity {
	private ListView lvdowned;
	private ListView lvdowning;
	private DownloadCompleteListAdapter completedownadapter;
	private DownloadListAdapter downloadadapter;

	private ImageButton back;
	private TextView tvtitle;
	private LinearLayout ll;
	private TextView tv1,tv2;
	private CompleteReceiver completeReceiver;
	private DownloadChangeObserver downloadObserver;
	/**
	 * Only used by initdata as the query template for records with status 3.
	 */
	private DownloadBean bean = new DownloadBean();
	private SqlUtils sqlutils;

	/**
	 * Backs downloadadapter: records with status 3 followed by those with status 2.
	 */
	private List<DownloadBean> listdowning = new ArrayList<DownloadBean>();
	/**
	 * Backs completedownadapter: records with status 1, the value written once DownloadManager
	 * reports success.
	 */
	private List<DownloadBean> listdowned = new ArrayList<DownloadBean>();

	/**
	 * Message 1 refreshes the running list and message 2 the finished list; both then rerun
	 * showview so the headers and empty view match the new counts.
	 */
	final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				downloadadapter.notifyDataSetChanged();
				showview();
				break;
			case 2:
				completedownadapter.notifyDataSetChanged();
				showview();
				break;

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApp.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_downloadmanager);
		
		// initView must run first, because initdata attaches adapters and listeners to the list
		// views it looks up.
		initView();
		initdata();
		// The observer is only created here; it is registered in onResume and removed in onPause.
		downloadObserver = new DownloadChangeObserver();
		completeReceiver = new CompleteReceiver();
		// Unlike the observer, this receiver stays registered until onDestroy, so completions are
		// still handled while the screen is paused.
		registerReceiver(completeReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));

	}

	private void initdata() {
		sqlutils = new SqlUtils(this);
		bean.setStatus(3);
		listdowning = sqlutils.search(bean);
		// The status 2 records are appended after the status 3 ones, so the running list shows
		// them in that order.
		listdowning.addAll(sqlutils.search(new DownloadBean(2)));

		listdowned = sqlutils.search(new DownloadBean(1));
		downloadadapter = new DownloadListAdapter(listdowning, this, handler);
		lvdowning.setAdapter(downloadadapter);
		completedownadapter = new DownloadCompleteListAdapter(listdowned, this,
				handler);
		lvdowned.setAdapter(completedownadapter);
		lvdowned.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				// Looks for the file in the public Download directory, which is also where a
				// repeated download is saved below.
				File file = Environment
						.getExternalStoragePublicDirectory("Download/"
								+ completedownadapter.getItem(position)
								.getFilename());
				Log.e("ljs", completedownadapter.getItem(position)
						.getFilename());
				Log.e("ljs", file.toString());
				if (file.exists()) {
					Intent intent3 = new Intent(Intent.ACTION_VIEW);
					// Opens the file as an APK through a plain file URI, so the system package
					// installer handles it.
					intent3.setDataAndType(Uri.parse("file://" + file),
							"application/vnd.android.package-archive");
					intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent3);
				} else {
					final DownloadBean bean = completedownadapter
							.getItem(position);
					Dialog dialog = new AlertDialog.Builder(
							DownloadInfoActivity.this)
							.setMessage("该游戏已被删除，是否要重新下载？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The old record is deleted and a new one is inserted
											// with the new download id and status 3. The entry
											// then moves from the finished list to the running
											// list.
											sqlutils.delete(bean);
											DownloadManager.Request request = new DownloadManager.Request(
													Uri.parse(bean
															.getDownloadaddr()));
											request.setDestinationInExternalPublicDir(
													"Download",
													bean.getFilename());
											request.setTitle(bean.getGamename());
											request.setShowRunningNotification(true);
											request.setVisibleInDownloadsUi(true);
											long downloadId = BaseApp.getInstance().downloadmanager
													.enqueue(request);
											bean.setDownloadid(downloadId);
											bean.setStatus(3);
											sqlutils.insert(bean);
											completedownadapter
													.removeitem(bean);
											downloadadapter.additem(bean);
											completedownadapter
													.notifyDataSetChanged();
											downloadadapter
													.notifyDataSetChanged();
											showview();
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											dialog.cancel();
										}
									}).create();
					dialog.show();
				}
			}
		});
		// Runs a first progress pass at once, so entries that finished while the screen was closed
		// move to the finished list before the observer sends any change.
		updateView();
		showview();
		lvdowning.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				final DownloadBean bean = downloadadapter.getItem(position);
				Dialog dialog = new AlertDialog.Builder(DownloadInfoActivity.this)
						.setMessage("确认删除该任务" + bean.getGamename() + "?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Cancels the download in DownloadManager before removing
										// it from the adapter and the database. Message 1 then
										// refreshes the running list and the visibility state.
										BaseApp.getInstance().downloadmanager
												.remove(bean.getDownloadid());
										downloadadapter.removeitem(bean);
										sqlutils.delete(bean);
										Message msg = new Message();
										msg.what = 1;
										handler.sendMessage(msg);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								}).create();
				dialog.show();
				// Returning true consumes the long press, so no click is also delivered for the
				// same item.
				return true;
			}
		});
	}

	/**
	 * The empty layout ll shows only when both lists are empty. tv1 heads the running list and tv2
	 * the finished list, and each is hidden when its own list has no items.
	 */
	private void showview() {
		if (completedownadapter.getCount() == 0
				&& downloadadapter.getCount() == 0) {
			ll.setVisibility(View.VISIBLE);
		} else {
			ll.setVisibility(View.GONE);
		}
		if (completedownadapter.getCount() == 0)
			tv2.setVisibility(View.GONE);
		else
			tv2.setVisibility(View.VISIBLE);
		if (downloadadapter.getCount() == 0)
			tv1.setVisibility(View.GONE);
		else
			tv1.setVisibility(View.VISIBLE);
	}

	private void updateView() {
		String networkSpeed;
		// Walks a copy of listdowning, so entries removed through downloadadapter during the loop
		// cannot disturb the iteration.
		for (DownloadBean b : new ArrayList<DownloadBean>(listdowning)) {
			int[] bytesAndStatus = getBytesAndStatus(b.getDownloadid());
			long nowP = bytesAndStatus[0];
			// A successful entry is saved with status 1 and moved to the finished list, but the
			// progress fields below are still updated on the same object.
			if (bytesAndStatus[2] == DownloadManager.STATUS_SUCCESSFUL) {
				b.setStatus(1);
				sqlutils.modify(b);
				completedownadapter.additem(b);
				downloadadapter.removeitem(b);
				completedownadapter.notifyDataSetChanged();
				downloadadapter.notifyDataSetChanged();
			}
			// Only changes the displayed figures when the byte count has moved since the last
			// pass.
			if (nowP != b.getPresize()) {
				// The rate is the byte growth since the previous pass. For example, presize
				// 1,000,000 and nowP 1,500,000 give spl 500,000, which is formatted and shown with
				// "/s". A first reading with presize 0 or less counts from zero, and a drop is
				// clamped to 0.
				long spl = nowP - (b.getPresize() > 0 ? b.getPresize() : 0);
				if (spl <= 0) {
					spl = 0;
				}
				networkSpeed = Formatter.formatFileSize(this, spl) + "/s";

				// For example, 250,000 of 1,000,000 bytes gives 25.0, which is truncated to 25
				// percent. Negative results are raised to 0.
				float per2 = 100f * bytesAndStatus[0] / bytesAndStatus[1];
				int per = (int) per2;
				if (per <= 0)
					per = 0;
				b.setNetspeed(networkSpeed);
				b.setPresize(nowP);
				b.setDownloadsize(Formatter.formatFileSize(this,
						bytesAndStatus[0] > 0 ? bytesAndStatus[0] : 0));
				b.setTotalsize(Formatter
						.formatFileSize(
								this,
								bytesAndStatus[1] > 0 ? bytesAndStatus[1]
										: 0));
				b.setPercent(per);
			}
		}
		// Called after the loop because the observer reruns this on every provider change, even
		// when no entry was updated.
		downloadadapter.notifyDataSetChanged();
	}

	private void initView() {
		tvtitle = (TextView) findViewById(R.id.header_title);
		back = (ImageButton) findViewById(R.id.header_leftBtn);
		lvdowned = (ListView) findViewById(R.id.lv_downloaded);
		lvdowning = (ListView) findViewById(R.id.lv_downloading);
		ll = (LinearLayout) findViewById(R.id.downmam_ll);
		tv1 = (TextView) findViewById(R.id.downmam_menu1);
		tv2 = (TextView) findViewById(R.id.downmam_menu2);
		// Both ll and the back button share one listener, which dispatches on the view id.
		ll.setOnClickListener(new MyOnClickListener());
		back.setBackgroundResource(R.drawable.back);
		back.setOnClickListener(new MyOnClickListener());
		tvtitle.setText("下载管理");

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key finishes the activity, and false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Watches the whole my_downloads tree (the true flag includes child URIs), so a change to
		// any download reruns updateView.
		getContentResolver().registerContentObserver(
				Uri.parse("content://downloads/my_downloads"), true,
				downloadObserver);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		getContentResolver().unregisterContentObserver(downloadObserver);

	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver before the superclass teardown, matching its registration in
		// onCreate.
		unregisterReceiver(completeReceiver);
		super.onDestroy();
		finish();
	}

	/**
	 * Returns bytes so far, total bytes and DownloadManager status for one id. If no row matches,
	 * the defaults -1, -1 and 0 come back, and status 0 never equals STATUS_SUCCESSFUL.
	 */
	public int[] getBytesAndStatus(long downloadId) {
		int[] bytesAndStatus = new int[] { -1, -1, 0 };
		DownloadManager.Query query = new DownloadManager.Query()
				.setFilterById(downloadId);
		Cursor c = null;
		try {
			c = BaseApp.getInstance().downloadmanager.query(query);
			// moveToFirst is false for an empty result, leaving the defaults in place. The finally
			// block closes the cursor on every path.
			if (c != null && c.moveToFirst()) {
				bytesAndStatus[0] = c.getInt(c
						.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				bytesAndStatus[1] = c.getInt(c
						.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				bytesAndStatus[2] = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return bytesAndStatus;
	}

	class CompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// If the extra is missing, the id is -1. Nothing matches then, so the status stays 0
			// and nothing happens.
			long completeDownloadId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			DownloadManager.Query query = new DownloadManager.Query().setFilterById(completeDownloadId);
			Cursor c = null;
			int status = 0;
			try {
				c = BaseApp.getInstance().downloadmanager.query(query);
				if (c != null && c.moveToFirst()) {
					status = c.getInt(c
							.getColumnIndex(DownloadManager.COLUMN_STATUS));
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
			if (status == DownloadManager.STATUS_SUCCESSFUL) {
				sqlutils.search(new DownloadBean(completeDownloadId, 0));
				DownloadBean b = null;
				// Every running entry with the completed id is saved with status 1. The last such
				// entry is then moved to the finished list.
				for (DownloadBean bn : downloadadapter.getList()) {
					if (bn.getDownloadid() == completeDownloadId) {
						bn.setStatus(1);
						sqlutils.modify(bn);
						b = bn;
					}
				}

				completedownadapter.additem(b);
				downloadadapter.removeitem(b);
				completedownadapter.notifyDataSetChanged();
				downloadadapter.notifyDataSetChanged();
				showview();
			}
		}

	}

	class DownloadChangeObserver extends ContentObserver {

		public DownloadChangeObserver() {
			// Passing handler makes onChange run on that handler's thread, the thread that created
			// the activity, so updateView can touch the adapters directly.
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			updateView();
		}

	}

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.header_leftBtn:
				finish();
				break;
			// Tapping the empty-state layout opens ShakeActivity.
			case R.id.downmam_ll:
				Intent intent = new Intent(DownloadInfoActivity.this,
						ShakeActivity.class);
				startActivity(intent);
				break;
			}
		}

	}



}
