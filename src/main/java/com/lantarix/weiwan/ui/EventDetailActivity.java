/*
 * Shows one event, fetched by id, from the portal. onCreate requests the detail, which HttpUtils
 * parses into ObjectDataModel<EventDetailBean> and hands back to handler as message 1. The handler
 * fills the views that initView looked up and shows the game block only when the event names a
 * game. It also renders the HTML body in the WebView and loads the banner and icon images. The
 * loaded bean is the state the click listener reads: tapping the game posts a hit count and opens
 * the game page, and join opens the draw URL or the login screen.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.ObjectDataModel;
import com.lantarix.weiwan.model.bean.EventDetailBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.utils.MyRoundedBitmapDisplayer;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

public class EventDetailActivity extends Activity {

	/**
	 * Event detail endpoint; onCreate appends the event id as "&id=".
	 */
	private final String DETAIL_PATH = "http://www.eventportal.example/index.php?version=2.3" + "&m=content&c=index&a=show&catid=168";
	/**
	 * Hit-count endpoint, posted to when the game block is tapped.
	 */
	private final String COUNT_PATH = "http://www.eventportal.example/index.php?version=2.3&m=content&c=hits&a=android";
	private String id;
	/**
	 * Gson type for the generic reply, built in onCreate so HttpUtils can deserialize
	 * ObjectDataModel<EventDetailBean>.
	 */
	private Type type;
	/**
	 * Set only by a successful reply in handler; the click listener reads the game id and draw URL
	 * from it.
	 */
	private EventDetailBean bean;
	private MyProgressDialog mProgress = null;
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	//控件相关
	private TextView tvTitle;
	private ImageButton backBtn;
	private RelativeLayout gameBlock;
	private ImageView ivEventThumb;
	private ImageView ivGameIcon;
	private TextView tvGameName,tvGameStars,tvGameDownNum,tvGameType,tvGameVersion;
	private TextView tvEventAmount,tvGiftNum;
	private TextView joinBtn;
	private WebView webView;
	private LinearLayout linlayoutNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApp.getInstance().addActivity(this);
		setContentView(R.layout.activity_event_detail);

		Intent intent = this.getIntent();
		if(intent == null){
			BaseApp.showToast("数据异常！");
			finish();
		}
		id = intent.getStringExtra("id");
		type = new TypeToken<ObjectDataModel<EventDetailBean>>(){}.getType();
		// The parsed model comes back to handler with what 1 and the model as obj.
		HttpUtils.get(DETAIL_PATH+"&id="+id, null, handler,1,type);
		initView();
	}

	private void initView(){
		MyOnClickListener listener = new MyOnClickListener();

		tvTitle = (TextView)findViewById(R.id.header_title);
		tvTitle.setText(R.string.title_event_detail);
		backBtn = (ImageButton)findViewById(R.id.header_leftBtn);
		backBtn.setImageResource(R.drawable.back);
		backBtn.setOnClickListener(listener);
		gameBlock = (RelativeLayout)findViewById(R.id.reltLayout_event_detail_gameBlock);
		gameBlock.setOnClickListener(listener);
		linlayoutNum = (LinearLayout)findViewById(R.id.linlayout_event_detail_num);
		ivGameIcon = (ImageView)findViewById(R.id.iv_event_detail_gameicon);
		ivEventThumb = (ImageView)findViewById(R.id.iv_event_detail_eventThumb);
		// The banner is a quarter of the screen height, e.g. a 1920 px screen gives a 480 px
		// banner.
		int ivHeight = (int)(BaseApp.getInstance().mScreenHeight*0.25);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT, ivHeight);
		ivEventThumb.setLayoutParams(params);
		tvGameName = (TextView)findViewById(R.id.tv_event_detail_gameName);
		tvGameStars = (TextView)findViewById(R.id.tv_event_detail_gameStars);
		tvGameDownNum = (TextView)findViewById(R.id.tv_event_detail_numDownload);
		tvGameType = (TextView)findViewById(R.id.tv_event_detail_gameType);
		tvGameVersion = (TextView)findViewById(R.id.tv_event_detail_gameVersion);
		tvEventAmount = (TextView)findViewById(R.id.tv_event_detail_amount);
		tvGiftNum = (TextView)findViewById(R.id.tv_event_detail_giftNum);
		joinBtn = (TextView)findViewById(R.id.tv_event_detail_join);
		joinBtn.setOnClickListener(listener);
		webView = (WebView)findViewById(R.id.wv_event_detail_content);
		WebSettings settings = webView.getSettings();
        // Single-column layout fits the event HTML to the screen width; pinch zoom works but no
        // zoom buttons are drawn.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
		// The spinner stays up until handler has shown a successful detail reply.
		mProgress = new MyProgressDialog(this);
		mProgress.show();
	}

	/**
	 * Only message 1 (the detail reply) has a case, so the reply tagged 501 from the hit-count
	 * post is ignored.
	 */
	public Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				ObjectDataModel<EventDetailBean> data = (ObjectDataModel<EventDetailBean>)msg.obj;
				// A missing model or any status other than 200 closes the screen with a network
				// error toast.
				if(data == null || 200 != data.getStatus()){
					EventDetailActivity.this.finish();
					BaseApp.showToast("网络异常 ！");
				}
				else{ 
					bean = data.getRecord();
					if(bean.getGameTitle() != null){//游戏不为空，则显示
						tvGameName.setText(bean.getGameTitle());
						// The star value is halved for display, e.g. 7 shows as 3.5.
						tvGameStars.setText("星级："+Integer.valueOf(bean.getGameStars())*0.5);
						tvGameDownNum.setText("周下载量："+bean.getGameweekviews());
						tvGameType.setText("类型："+bean.getGametypename());
						tvGameVersion.setText("版本："+bean.getGameversion()+"  "+bean.getGamefilesize());
						gameBlock.setVisibility(View.VISIBLE);
					}
					// When gather is "1" the winners/total count row is hidden.
					if("1".equals(bean.getGather()))
						linlayoutNum.setVisibility(View.GONE);
					tvEventAmount.setText("可获得"+bean.getAmount()+"个玩币");
					// Shows winners over total, e.g. 12 of 50 as "12/50".
					tvGiftNum.setText(bean.getWinNum()+"/"+bean.getTotal());
					// The body is wrapped in a grey div and loaded with no base URL.
					webView.loadDataWithBaseURL(null, "<div style=' color:#555555;'>"+bean.getContent()+"</div>", "text/html", "utf-8", null);
					mImageLoader.displayImage(bean.getAdpic(), ivEventThumb, new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.img_loading_banner)
					.showImageForEmptyUri(R.drawable.img_loading_banner)
					.showImageOnFail(R.drawable.img_loading_banner)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.build());
					// The game icon is only loaded when there is a game, drawn with corner radius
					// 20.
					if(bean.getGameTitle() != null)
						mImageLoader.displayImage(bean.getGameThumb(), ivGameIcon, new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.game_icon_loading)
					.showImageForEmptyUri(R.drawable.game_icon_loading)
					.showImageOnFail(R.drawable.game_icon_loading)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.displayer(new MyRoundedBitmapDisplayer(20))
					.build());
					// Dismissed only on success; the failure branch finishes the activity instead.
					if(mProgress.isShowing())
						mProgress.dismiss();
				}
				break;
			}
		}
	};

	/**
	 * Handles the back button, the game block and the join button; the last two read bean.
	 */
	private class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.header_leftBtn:
				EventDetailActivity.this.finish();
				break;
			case R.id.reltLayout_event_detail_gameBlock:// 游戏点击数
				// Posts the game id with fixed catid 169 and typeid 1 plus the device IMEI and
				// MAC, then opens the game detail page without waiting for the reply.
				RequestParams params = new RequestParams();
				params.put("id", bean.getGameid());
				params.put("catid", "169");
				params.put("typeid", "1");
				params.put("imei", BaseApp.imei);
				params.put("mac", BaseApp.macAddr);
				HttpUtils.post(COUNT_PATH, params, handler, 501);
				Intent intent = new Intent(EventDetailActivity.this,GameDetailActivity.class);
				intent.putExtra("id", bean.getGameid());
				EventDetailActivity.this.startActivity(intent);
				break;
			case R.id.tv_event_detail_join:// 参加（申领）
				// With no logged-in user the login screen opens instead; join is not retried after
				// login.
				if(BaseApp.getInstance().user == null){
					BaseApp.showToast("您还未登录！");
					Intent intent2 = new Intent(EventDetailActivity.this,LoginActivity.class);
					EventDetailActivity.this.startActivity(intent2);
				}
				else{
					Intent intent2 = new Intent(EventDetailActivity.this,EventDetailJoinActivity.class);
					// The join page loads the event's draw URL.
					intent2.putExtra("url", bean.getDrawurl());
					EventDetailActivity.this.startActivity(intent2);
				}
				break;
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the screen; any other key returns false and is left unhandled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return super.onKeyUp(keyCode, event);
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
