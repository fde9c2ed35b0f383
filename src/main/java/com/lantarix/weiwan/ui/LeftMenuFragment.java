/*
 * Builds the side menu: a radio group whose checked item tells the hosting activity which content
 * frame to show, a settings entry that opens the settings screen, and an ad banner. Each resume
 * fetches the ad list, and the handler's case 1 shows the first ad and makes it clickable. A click
 * posts a hit-count request whose reply, handled as case 4, opens either an in-app detail screen
 * chosen by the ad's sort id or an external link. The ad kept from case 1 is shared state that
 * case 4 reads, so case 4 only follows a click on a banner already filled.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.bean.SysAdBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * @description:左边栏的Fragment
 */
public class LeftMenuFragment extends Fragment implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	/**
	 * Set in onAttach from the hosting activity, which must implement the interface or the cast
	 * throws ClassCastException.
	 */
	private onLeftMenuClickListener mListener;
	private RadioGroup rgBtns;// 按钮组，选择展示不同的fragment
	private TextView tvMenuSettings;// 系统设置

	/** 首页广告 */
	private ImageView ivAd;
	/**
	 * Gson type for the ad list reply, rebuilt in each onResume before the request is made.
	 */
	private Type type;
	/**
	 * First ad of the last successful list reply; both the banner click and the case 4 reply read
	 * it.
	 */
	private SysAdBean adBean;
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	// 得到广告的路径
	private static final String PATH = "http://www.gamesite.example/index.php?version=2.3&m=content&c=index&a=lists&catid=387&posid=49";
	// 点击广告计数的路径
	private static final String TOUCH_PATH = "http://www.gamesite.example/index.php?version=2.3&m=content&c=hits&a=android";

	/**
	 * Receives parsed replies from HttpUtils keyed by the what code passed with each request: 1
	 * for the ad list, 4 for the click count.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A null model leaves the banner as it was.
				ListDataModel<SysAdBean> adModel = (ListDataModel<SysAdBean>) msg.obj;
				if (adModel == null) {
					break;
				}
				List<SysAdBean> adList = adModel.getRecordset();
				// Only status 200 with a non-empty list and exception 0 fills the banner; status
				// 500 shows a server error toast and any other status is ignored.
				if (adModel.getStatus() == 200) {
					if (adList.size() != 0) {
						if (adModel.getException() == 0) {
							adBean = adList.get(0);
							ivAd.setVisibility(View.VISIBLE);
							// The listener is replaced on each successful reply; it posts the ad
							// id with fixed category 387 and type 1 plus the device identifiers,
							// and the reply comes back as what 4.
							ivAd.setOnClickListener(new View.OnClickListener() {
								public void onClick(View arg0) {
									// 点击顶部广告数目计数
									RequestParams params = new RequestParams();
									params.put("id", adBean.id);
									// 广告ID
									params.put("catid", "387");
									// 广告分类ID
									params.put("typeid", "1");
									params.put("imei", BaseApp.imei);
									params.put("mac", BaseApp.macAddr);
									HttpUtils.post(TOUCH_PATH, params, handler,
											4);
								}
							});
							// An empty thumb URL hides the banner but keeps its space, since
							// INVISIBLE still takes part in layout; the click listener stays set.
							if ("".equals(adBean.thumb)) {
								ivAd.setVisibility(View.INVISIBLE);
							} else {
								// The loading banner drawable is shown while loading, for an empty
								// URI and on failure; the image is cached in memory and on disc.
								ImageLoader.getInstance().displayImage(
										adBean.thumb, ivAd,
										new DisplayImageOptions.Builder()
												.showImageOnLoading(
														R.drawable.img_loading_banner)
												.showImageForEmptyUri(
														R.drawable.img_loading_banner)
												.showImageOnFail(
														R.drawable.img_loading_banner)
												.cacheInMemory(true)
												.cacheOnDisc(true).build());
							}
						}
					}
				} else if (adModel.getStatus() == 500) {
					// 服务器异常
					BaseApp.showToast("服务器异常！");
				}
				break;
			case 4:
				BaseDataModel model = (BaseDataModel) msg.obj;
				if (model != null && model.getStatus() == 200) {
					if (model.getException() == 0) {
						// An islink of "1" opens the ad URL in whatever app handles ACTION_VIEW;
						// any other value maps sortId to an in-app screen.
						if (!adBean.islink.equals("1")) {
							Intent intent = null;
							// String.valueOf lets the switch compare sortId as text; a sortId
							// outside 1 to 4 leaves intent null and nothing opens.
							switch (String.valueOf(adBean.sortId)) {
							case "1":
								// 跳转到资讯
								intent = new Intent(getActivity(),
										NewsDetailActivity.class);
								intent.putExtra("title", "头条");
								break;
							case "2":
								// 跳转到游戏
								intent = new Intent(getActivity(),
										GameDetailActivity.class);
								break;
							case "3":
								// 跳转到活动
								intent = new Intent(getActivity(),
										EventDetailActivity.class);
								break;
							case "4":
								// 跳转到商铺
								intent = new Intent(getActivity(),
										StoreProductDetailActivity.class);
							}
							if (intent != null) {
								// Every detail screen receives the ad's toId under the key id.
								intent.putExtra("id", adBean.toId);
								startActivity(intent);
							}
						} else {
							// 进入外链
							Uri uri = Uri.parse(adBean.url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					} else if (model.getException() == -24) {
						BaseApp.showToast("参数有误！");
					}
				} else if (model != null && model.getStatus() == 500) {
					// 服务器异常
					BaseApp.showToast("服务器异常！");
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View leftmenu = inflater.inflate(R.layout.frame_leftmenu, null);
		ivAd = (ImageView) leftmenu.findViewById(R.id.iv_leftmenu_ad);
		// The banner gets full width and a fifth of the screen height, truncated: an 854 px screen
		// gives 170.8, so 170 px.
		int adHeight = (int) (BaseApp.getInstance().mScreenHeight * 0.2);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, adHeight);
		ivAd.setLayoutParams(params);

		tvMenuSettings = (TextView) leftmenu
				.findViewById(R.id.menu_left_settings);
		tvMenuSettings.setOnClickListener(this);

		rgBtns = (RadioGroup) leftmenu.findViewById(R.id.rg_leftmenu_btns);
		rgBtns.setOnCheckedChangeListener(this);
		return leftmenu;
	}

	// 请求数据
	public void onResume() {
		// Fetching in onResume refreshes the ad each time the menu comes back into view, not only
		// on creation.
		type = new TypeToken<ListDataModel<SysAdBean>>() {
		}.getType();
		HttpUtils.get(PATH, null, handler, 1, type);
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mListener = (onLeftMenuClickListener) activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Frame codes sent to the activity: gifts 1, games 2, news 3, store 4, friends 5; other
		// ids do nothing.
		switch (checkedId) {
		case R.id.menu_left_news:
			// 切换到news_content的frame
			mListener.onFrameChange(3);
			break;
		case R.id.menu_left_gifts:
			// 切换到gifts_content
			mListener.onFrameChange(1);
			break;
		case R.id.menu_left_games:
			// 切换到games_content
			mListener.onFrameChange(2);
			break;
		case R.id.menu_left_store:
			// 切换到store_content
			mListener.onFrameChange(4);
			break;
		case R.id.menu_left_friends:
			// 切换到friends_content
			mListener.onFrameChange(5);
			break;
		default:
			break;
		}
	}

	/**
	 * 接口
	 * 
	 */
	public interface onLeftMenuClickListener {
		/** 切换不同类型的frame */
		void onFrameChange(int frameType);
	}

	@Override
	public void onClick(View v) {
		// Only the settings text is registered with this listener, so other ids fall through.
		switch (v.getId()) {
		case R.id.menu_left_settings:
			// 进入系统设置页面
			Intent intent = new Intent(getActivity(), SystemSetActivity.class);
			getActivity().startActivity(intent);
			break;
		default:
			break;
		}
	}
}
