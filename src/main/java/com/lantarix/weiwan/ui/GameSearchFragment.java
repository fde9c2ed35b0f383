/*
 * Runs the game search tab: a keyword box, a horizontal list of hot games, and buttons that open
 * other game screens. On creation it shows a progress dialog and posts for the hot list; the
 * handler's case 1 fills the list once and attaches its click listener. Tapping a hot game first
 * posts a hit report with code 4, and the case 4 reply opens the detail screen for the game ID
 * saved in gameid. Location-based features are gated by an isLocal flag kept in shared
 * preferences, and the user is asked once before the flag is set to 1.
 */
package com.lantarix.weiwan.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.GameHotAdapter;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.bean.GameBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.ClearEditText;
import com.lantarix.weiwan.widget.MyHorizontalListView;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class GameSearchFragment extends Fragment {

	// 获取热门游戏
	private final String HOT_PATH = "http://www.gamehub.example/index.php?version=2.3&m=content&c=index&a=lists&catid="
			+ 169 + "&posid=55";

	// 更新游戏点击率
	private static final String TOUCH_PATH = "http://www.gamehub.example/index.php?version=2.3&m=content&c=hits&a=android";
	
	
	/**
	 * Created only from the first successful hot-list reply; later replies leave the list
	 * unchanged.
	 */
	private GameHotAdapter hotGameAdapter;

	private TextView tv_one;
	private TextView tv_two;
	private TextView tv_three;
	private TextView btn_sort;
	private TextView btn_class;
	private TextView btn_biwan;
	private ClearEditText etSearchBar;
	private MyHorizontalListView hotListView;

	private MyProgressDialog mProgress = null;

	/**
	 * Written by a hot-list tap and read when the code 4 reply arrives, so a second tap before
	 * that reply changes which game opens.
	 */
	private String gameid;
	
	List<NameValuePair> params = new ArrayList<NameValuePair>();

	private Type type;
	
	private SharedPreferences preferences;
	
	/**
	 * 0 until the user accepts the location prompt, then 1; it is loaded from preferences when the
	 * view is built.
	 */
	private int isLocal = 0;

	public GameSearchFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.frame_game_search, null);
		initView(view);
		
		type =new TypeToken<ListDataModel<GameBean>>() {}.getType();
		// The handler uses mProgress and hotListView, so initView must run before this request is
		// sent.
		HttpUtils.post(HOT_PATH, null, handler, 1, type);
		
        ImageLoader.getInstance();

		return view;
	}

	private void initView(final View view) {
	
		mProgress = new MyProgressDialog(getActivity());
		// The dialog stays open until the first code 1 reply, which hides it whether the reply
		// succeeded or failed.
		mProgress.show();
		
		preferences = getActivity().getSharedPreferences("default_user", Context.MODE_PRIVATE);
		// Reads the saved flag, so a user who accepted the prompt in an earlier session is not
		// asked again.
		isLocal = preferences.getInt("isLocal", 0);
		
		// 搜索栏
		etSearchBar = (ClearEditText) view.findViewById(R.id.et_yxss_searchbar);
		etSearchBar.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Returns true only for Enter key-down, so that event is consumed even when the
				// box is empty; all other keys pass through to the box.
				boolean ret = false;
				// 监听回车按钮
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// 获取文本框输入内容
					String q = etSearchBar.getText().toString().trim();

					// Input is trimmed first, so a query of only spaces is treated as empty.
					if ("".equals(q)) {
						BaseApp.showToast("您未输入任何关键字！");
					} else {
						// 清空内容
						etSearchBar.setText(null);

						// 打开搜索结果页面
						Intent intent = new Intent(getActivity(),
								GameSearchResultActivity.class);
						intent.putExtra("q", q);
						getActivity().startActivity(intent);
					}
					ret = true;
				}
				return ret;
			}
		});

		hotListView = (MyHorizontalListView) view.findViewById(R.id.game_hot);

		tv_one = (TextView) view.findViewById(R.id.tv_one);

		tv_two = (TextView) view.findViewById(R.id.tv_two);

		tv_three = (TextView) view.findViewById(R.id.tv_three);

		// Each view gets its own instance, but they all share one listener class that picks the
		// action by view id.
		tv_one.setOnClickListener(new MyOnClickListener());
		tv_two.setOnClickListener(new MyOnClickListener());
		tv_three.setOnClickListener(new MyOnClickListener());


		btn_sort = (TextView) view.findViewById(R.id.rbtn_sort);
		
		btn_biwan = (TextView) view.findViewById(R.id.rbtn_biwan);
	
		btn_class = (TextView) view.findViewById(R.id.rbtn_class);
	
		btn_sort.setOnClickListener(new MyOnClickListener());
		
		btn_biwan.setOnClickListener(new MyOnClickListener());
	
		btn_class.setOnClickListener(new MyOnClickListener());
	
	}

	public Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			// 获取热门推荐游戏成功的回调
			case 1:
				
				if(mProgress.isShowing()){
					mProgress.hide();
				}
				
				final ListDataModel<GameBean> data = (ListDataModel<GameBean>) msg.obj;

				// 提示错误消息
				if (data == null || 200 != data.getStatus()) {

					BaseApp.showToast("网络异常 ！");

				} else {

					// The click listener captures this reply's data, so list positions map into
					// this recordset.
					if (hotGameAdapter == null) {
						hotGameAdapter = new GameHotAdapter(
								data.getRecordset(), getActivity());
						hotListView.setAdapter(hotGameAdapter);

						hotListView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										gameid = data.getRecordset().get(position).id;

										// The hit report sends the game id and catid from the
										// record, a fixed typeid, and the device imei and MAC
										// address taken from BaseApp.
										RequestParams params = new RequestParams();
										params.add("id", gameid);
										params.add("catid", data.getRecordset().get(position).catid);
										params.add("typeid", "1");
										params.add("imei", BaseApp.imei);
										params.add("mac", BaseApp.macAddr);

										// The reply comes back as code 4, and the detail screen is
										// opened only from there.
										HttpUtils.post(TOUCH_PATH, params, handler,
												4, type);
									}
								});
					}
				}
				break;

			

			// 点击率的请求回调
			case 4:
				// Opening the detail depends on the hit report succeeding: a null reply or a
				// status other than 200 shows a toast, and no screen opens.
				BaseDataModel model = (BaseDataModel) msg.obj;

				// 提示错误消息
				if (model == null || 200 != model.getStatus()) {
					BaseApp.showToast("网络异常 ！");
				} else {

					Intent intent = new Intent(getActivity(),
							GameDetailActivity.class);
					intent.putExtra("id", gameid);
					getActivity().startActivity(intent);

				}
				break;

			default:
				break;
			}
		}
	};

	// 首次使用附近的人功能时提示将获取位置信息
	public void showLocationPrompt() {

		// Any exception while building or showing the dialog is printed and ignored, so the tap
		// then does nothing.
		try {

			StringBuffer sb = new StringBuffer();
			sb.append("查看附件的人功能将获取你的位置信息，你的位置信息会被保留。你确定要使用该功能吗？");

			Dialog dialog = new AlertDialog.Builder(getActivity())
					.setTitle("提示")
					.setMessage(sb.toString())
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The flag is set both in preferences and in the field,
									// because the field is otherwise loaded only when the view is
									// built; without the field update, taps in the same view would
									// keep showing the prompt.
									SharedPreferences.Editor editor = preferences.edit();
									editor.putInt("isLocal", 1);
									isLocal = 1;
									editor.commit();
									Intent intent = new Intent(getActivity(),
											NearByActivity.class);
									getActivity().startActivity(intent);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Cancelling leaves isLocal at 0, so the next tap asks again.
									dialog.cancel();
								}
							}).create();

			dialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {

			case R.id.rbtn_sort:
				intent = new Intent(getActivity(), GameSortActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.rbtn_class:
				intent = new Intent(getActivity(), GameSearchTypeActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.rbtn_biwan:
				intent = new Intent(getActivity(), GameBiWanActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.tv_one:

				// A null user sends the tap to the login screen instead.
				if (BaseApp.getInstance().user != null) {
					intent = new Intent(getActivity(),
							GameHuoBanTuiJianActivity.class);
					getActivity().startActivity(intent);
				} else {
					intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.tv_two:
				intent = new Intent(getActivity(), ShakeActivity.class);
				getActivity().startActivity(intent);
				break;

			case R.id.tv_three:

				if (BaseApp.getInstance().user != null) {
				
					// When isLocal is 0, the first tap shows the prompt, and accepting it opens
					// NearByActivity from the dialog.
					if(isLocal == 0){
						
						// 第一次使用时弹出位置权限提示
						showLocationPrompt();
						
					}else{
						
						intent = new Intent(getActivity(),
								NearByActivity.class);
						getActivity().startActivity(intent);
						
					}

				} else {// 如果用户没有登陆则跳转到登陆页面
					intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
				
				break;

			default:
				break;
			}
		}
	}

}
