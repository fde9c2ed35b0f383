/*
 * Hosts the app's main screen: a sliding layout with a left navigation menu, a right menu and a
 * centre container whose fragment and header title change when the left menu reports a choice
 * through onFrameChange. On the first creation of this activity each day it fetches a launch
 * advert and shows its image over the content. When the advert is tapped it posts a hit record,
 * and then opens the matching detail screen or browser link. Network replies come back through one
 * Handler keyed by request code: 1 for the advert list, 3 for the hit-record reply. The back key
 * closes an open menu first, and otherwise needs a second press within five seconds to exit.
 */
package com.lantarix.weiwan.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.bean.SysAdBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMSsoHandler;

import java.lang.reflect.Type;

/**
 * @ClassName: MainActivity
 * @Description: 主Activity
 * 
 */
public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener, LeftMenuFragment.onLeftMenuClickListener {

	/**
	 * Hit-record endpoint that is posted to when the advert image is tapped; its reply is handled
	 * as request code 3.
	 */
	private static final String TOUCH_PATH= "http://www.playhub.example/index.php?version=2.3&m=content&c=hits&a=android";

	private TextView tvTitle;
	private ImageView showLeftMenu; // 首页显示左面板的按钮
	private ImageView showRightMenu; // 首页显示右面板的按钮
	private SharedPreferences preferences;
	/**
	 * Advert list endpoint; its reply is handled as request code 1 and parsed into
	 * ListDataModel<SysAdBean>.
	 */
	private final String ADVIEW_PATH="http://www.playhub.example/index.php?version=2.3&m=content&c=index&a=lists&catid=387&posid=59";
	private ImageView iv_adview;
	private FrameLayout rl_adview;
	private Button bt_close;
	private SysAdBean bean;
	/**
	 * Time in milliseconds of the back press that showed the exit hint; it starts at 0, so the
	 * first press always shows the hint.
	 */
	private long firstBack;
	/**
	 * Static so other classes can tell whether this screen is in front; it is set true in onResume
	 * and false in onPause.
	 */
	public static boolean isForeground = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApp.getInstance().addActivity(this);
		MobclickAgent.openActivityDurationTrack(false);
		//启动广告:每天只请求一次
		preferences=getSharedPreferences("default_user", MODE_PRIVATE);
		// The previous launch date is read before today's value overwrites it, so the later
		// comparison sees the old value.
		String myDate=preferences.getString("myDate", "2014-2-6");
		Time time = new Time("GMT+8"); 
		time.setToNow();
		// time.month is zero-based, so this string is not a calendar-style date; it is only
		// compared for equality with the stored one, which is enough to detect a new day in the
		// GMT+8 zone.
		String sysDate=time.year+"-"+time.month+"-"+time.monthDay;
		SharedPreferences.Editor editor=preferences.edit();
		editor.putString("myDate", sysDate);
		// Today's date is saved before the advert request is made, so a failed request is not
		// retried until the date changes.
		editor.commit();
		// 设置左右两侧滑动菜单
		getSlidingMenu().setMode(SlidingMenu.LEFT_RIGHT);
		// 仅从屏幕边缘滑出菜单
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);
		getSlidingMenu().setShadowDrawable(R.drawable.shadow);
		getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
		getSlidingMenu().setFadeDegree(0.35f);
		// 设置主界面
		setContentView(R.layout.activity_main);
		// Starts on the news fragment, which matches ID 3 in onFrameChange and the news title set
		// below.
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new IndexMainFragment())
				.commit();

		// 设置左面的滑动菜单界面
		setBehindContentView(R.layout.view_leftmenu);
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_leftmenu, new LeftMenuFragment()).commit();

		// 设置右面的滑动菜单界面
		getSlidingMenu().setSecondaryMenu(R.layout.view_rightmenu);
		getSlidingMenu().setSecondaryShadowDrawable(R.drawable.shadowright);
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_rightmenu, new RightMenuFragment()).commit();
		// 设置 Activity 标题栏
		
		tvTitle = (TextView) findViewById(R.id.header_title);
		tvTitle.setText(R.string.title_news);
		showLeftMenu = (ImageView) findViewById(R.id.header_leftBtn);
		showLeftMenu.setImageResource(R.drawable.icon_sliding_menu);
		showLeftMenu.setOnClickListener(this);
		showRightMenu = (ImageView) findViewById(R.id.header_rightBtn);
		showRightMenu.setImageResource(R.drawable.icon_personal_center);
		showRightMenu.setOnClickListener(this);
        
        //启动广告
		rl_adview=(FrameLayout) findViewById(R.id.rl_adview);
		
		bt_close=(Button) findViewById(R.id.bt_close);
		
		iv_adview=(ImageView) findViewById(R.id.iv_adview);
		
        // Loaded once and reused each time the close button is pressed; closing only hides the
        // container and keeps bean.
        final Animation bottomAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shrink_from_bottom);
        bt_close.setOnClickListener(new View.OnClickListener() {
        	
    			@Override
    			public void onClick(View arg0) {
    		
    				rl_adview.setVisibility(View.GONE);
    				rl_adview.setAnimation(bottomAnimation);
    	       		       
    			}
    		});
        // Runs only when the stored date differs from today. The TypeToken keeps the generic list
        // type for parsing, and code 1 routes the reply to the matching handler case.
        if(!myDate.equals(sysDate)){
        	Type type=new TypeToken<ListDataModel<SysAdBean>>(){}.getType();
        	HttpUtils.get(ADVIEW_PATH, null, handler, 1,type);   
        }
	}

	/**
	 * Shared by both header buttons; any other view that uses this listener shows a
	 * disabled-button toast.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_leftBtn:
			showMenu();
			break;
		case R.id.header_rightBtn:
			showSecondaryMenu();
			break;
		default:
			Toast.makeText(this, "失效按钮...", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Called by LeftMenuFragment with a menu position: 1 events, 2 game search, 3 news, 4 store, 5
	 * friends. Each choice replaces the centre fragment with a new instance and sets the matching
	 * title.
	 */
	public void onFrameChange(int fragmentID) {
		switch (fragmentID) {
		case 1:
			tvTitle.setText(R.string.title_event);
			getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new EventListFragment())
					.commit();
			break;
		case 2:
			tvTitle.setText(R.string.title_game);
			getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new GameSearchFragment())
					.commit();
			break;
		case 3:
			tvTitle.setText(R.string.title_news);
			getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new IndexMainFragment())
					.commit();
			break;
		case 4:
			tvTitle.setText(R.string.title_store);
			getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new StoreMainFragment())
					.commit();
			break;
		case 5:
			tvTitle.setText(R.string.title_friend);
			getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new FriendMainFragment())
					.commit();
			break;
		default:
			Log.d("Code", "#### UselessClick@Activity.onAttach");
			break;
		}
		// Runs for every ID, including unknown ones, and flips the sliding menu; because the
		// choice comes from the open left menu, this closes it.
		toggle();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 判断菜单当前显示状态
			if (getSlidingMenu().isMenuShowing()) {
				// 显示则隐藏
				showContent();
				return true;
			}
			long secondBack = System.currentTimeMillis();
			// Example: two presses 3000 ms apart exit; two presses 6000 ms apart show the hint
			// again and restart the window from the second press.
			if (secondBack - firstBack > 5000) {
				Toast.makeText(this, "再次点击退出", Toast.LENGTH_SHORT).show();
				firstBack = secondBack;
				return true;
			} else {
				finish();
				// System.exit(0) ends the whole process after finish().
				System.exit(0);
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	 /**
	  * Field initialisers run before onCreate, so this handler already exists when onCreate passes
	  * it to HttpUtils.get.
	  */
	 private Handler handler = new Handler() {
		    @SuppressWarnings("unchecked")
			@Override
		    public void handleMessage(Message msg) {
		        super.handleMessage(msg);
		        switch (msg.what) {
		        case 1:
		        	ListDataModel<SysAdBean> data=(ListDataModel<SysAdBean>) msg.obj;
		        // An advert is shown only for status 200 with exception 0; any other reply leaves
		        // the container as it was.
		        if(data!=null&&data.getStatus()==200&&data.getException()==0)  {
		        	if(data.getRecordset().size()>0){
		        		// Only the first record is used; it is kept in bean for the click listener
		        		// and for the code-3 branch.
		        		bean=data.getRecordset().get(0);		     
		                ImageLoader.getInstance().displayImage(bean.thumb, iv_adview, 
		        	        		 new DisplayImageOptions.Builder()
		        	                .showImageOnLoading(R.drawable.img_loading_banner)
		        	                .showImageForEmptyUri(R.drawable.img_loading_banner)
		        	                .showImageOnFail(R.drawable.img_loading_banner)
		        	                .cacheInMemory(true)    
		        	                .cacheOnDisc(true) 
		        	                .build());
		        		// The container becomes visible once the image load has started, and the
		        		// loading banner shows until the image arrives.
		        		rl_adview.setVisibility(View.VISIBLE);
		        	}iv_adview.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							
							// Each tap posts the advert id, its fixed category and type, and the
							// device identifiers from BaseApp; the target screen opens only when
							// this reply arrives as code 3.
							RequestParams params=new RequestParams();
							params.put("id", bean.id);
							params.put("catid","387" );
							params.put("typeid","1");
							params.put("imei", BaseApp.imei);
							params.put("mac", BaseApp.macAddr);
							HttpUtils.post(TOUCH_PATH, params, handler, 3);
						}
					});
		        }
		        
			        break;
			        case 3:
			        	BaseDataModel model2 = (BaseDataModel) msg.obj;
			            if (model2!=null&&model2.getStatus()==200) {
			            	
			            	if(model2.getException()==0){
			            		// An islink value other than "1" opens an in-app detail screen
			            		// chosen by sortId; "1" opens bean.url through a VIEW intent.
			            		if(!bean.islink.equals("1")){
			            			Intent intent = null;
			            			
			            			// sortId 1 is news (with a fixed title extra), 2 game, 3 event
			            			// and 4 store product; any other value leaves intent null, so
			            			// nothing opens.
			            			switch (String.valueOf(bean.sortId)) {
			        				
			        				case "1":
			        					
			        					intent = new Intent(MainActivity.this,NewsDetailActivity.class);
			        					intent.putExtra("title", "头条");
			        					break;
			        					
			        					
			        				case "2":
			        					intent = new Intent(MainActivity.this, GameDetailActivity.class);
			        					break;
			        				case "3":
			        					intent = new Intent(MainActivity.this, EventDetailActivity.class);
			        					break;
			        				case "4":
			        					intent = new Intent(MainActivity.this, StoreProductDetailActivity.class);
			        					break;
			        				}
			        				if(intent!=null){
			        					// Every detail screen receives the target record's id
			        					// under the same "id" extra.
			        					intent.putExtra("id", bean.toId);
			        					startActivity(intent);
			        				}
			        			}else{
			        				
			                        Uri uri = Uri.parse(bean.url);
			                        Intent intent= new Intent("android.intent.action.VIEW",uri);
			                        startActivity(intent);
			        			}
								
								
			            	}else if(model2.getException()==-24){
			            		// Exception -24 is reported as a parameter error; other non-zero
			            		// exceptions show nothing.
			            		BaseApp.showToast("参数有误！");
			            	}
			               
			            } else if(model2!=null&&model2.getStatus()==500){
			            	// Only status 500 is reported; other failing statuses show nothing.
			            	BaseApp.showToast("服务器异常！");
			            }
			        	
					
					break;
					default:
						break;
			       
					
		        }
		        
		    };
		};
	  @Override  
	    public void onResume() {  
	        super.onResume();  
	        isForeground = true;  
	        MobclickAgent.onResume(this); 
	    }  
	  	@Override  
	    public void onPause() {  
	        super.onPause(); 
	        isForeground = false;  
	        MobclickAgent.onPause(this);  
	    } 
	  	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  		super.onActivityResult(requestCode, resultCode, data);
	  		/**使用SSO授权必须添加如下代码 */
	  		UMSsoHandler ssoHandler = BaseApp.getInstance().mController.getConfig().getSsoHandler(requestCode);
	  		if(ssoHandler != null){
	  			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	  		}
	  	}
}
