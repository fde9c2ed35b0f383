/*
 * Shows one of four explanation articles (points, coins, invitation codes, risks) in a WebView,
 * picked with a radio group. Each choice maps to a CMS list URL that differs only in catid.
 * HttpUtils.get fetches that URL, parses it with the Gson type in type and posts the result to
 * handler with what=1. The handler then loads the bean's HTML content. An optional "id" intent
 * extra picks the starting tab, and the group is made unclickable until the first response
 * arrives.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.ObjectDataModel;
import com.lantarix.weiwan.model.bean.WeiWanJieShaoBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

public class WeiWanJieShaoActivity extends Activity {
	private WebView wvcontent;
	private Handler handler;
	/**
	 * Gson type token for ObjectDataModel<WeiWanJieShaoBean>. It is set in onCreate before
	 * initView and passed to every fetch.
	 */
	private Type type;
	private String path;
	private final String PATH_JIFEN = "http://cms.example/index.php?version=2.3&m=content&c=index&a=lists&catid=383";//积分
	private final String PATH_WANBI = "http://cms.example/index.php?version=2.3&m=content&c=index&a=lists&catid=384";//玩币
	private final String PATH_YAOQINGMA = "http://cms.example/index.php?version=2.3&m=content&c=index&a=lists&catid=385";//邀请码
	private final String PATH_FENGXIAN = "http://cms.example/index.php?version=2.3&m=content&c=index&a=lists&catid=389";//风险及其他
	private WeiWanJieShaoBean bean;
	
	private ImageButton backBtn=null;
	private TextView tvtitle;
	private RadioGroup rgClassify;
	private RadioButton rbyqm,rbjf,rbwb,rbfx;
	
	private MyProgressDialog dialog = null ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weiwanjieshao);
		// Registers this activity in BaseApp's activity list.
		BaseApp.getInstance().addActivity(this);
		type = new TypeToken<ObjectDataModel<WeiWanJieShaoBean>>(){}.getType();
		initView();		
		
	}
	private void initView(){		
		dialog = new MyProgressDialog(this);		
		wvcontent = (WebView) findViewById(R.id.wv_wwjs_content);
		backBtn = (ImageButton) findViewById(R.id.header_leftBtn);
		tvtitle =  (TextView) findViewById(R.id.header_title);
		rgClassify = (RadioGroup) findViewById(R.id.rg_wwjs_classify);
		rbyqm = (RadioButton) findViewById(R.id.rbtn_wwjs_yqm);
		rbjf = (RadioButton) findViewById(R.id.rbtn_wwjs_jf);
		rbwb = (RadioButton) findViewById(R.id.rbtn_wwjs_wb);
		rbfx = (RadioButton) findViewById(R.id.rbtn_wwjs_fx);
		
		tvtitle.setText("微玩解释");
		backBtn.setImageResource(R.drawable.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// This listener reads the handler field at click time. The handler is assigned further
		// down in initView, before the id branch calls setChecked. So a tab picked through the id
		// extra sends one request from here and another at the end of initView.
		rgClassify.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// There is no default case, so an unknown checked id reuses the last path.
				switch (checkedId){
				case R.id.rbtn_wwjs_jf://积分
					path = PATH_JIFEN;					
					break;
				case R.id.rbtn_wwjs_wb://玩币
					path = PATH_WANBI;
					break;
				case R.id.rbtn_wwjs_yqm://邀请码
					path = PATH_YAOQINGMA;
					break;
				case R.id.rbtn_wwjs_fx://风险
					path = PATH_FENGXIAN;
					break;
				}
				HttpUtils.get(path, null, handler, 1, type);
			}
		});
		
		// Built inside onCreate, so the handler runs results on the main thread, where it is safe
		// to touch the WebView and the dialog.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what){
				case 1:
					ObjectDataModel<WeiWanJieShaoBean> da = (ObjectDataModel<WeiWanJieShaoBean>) msg.obj;
					// A null model gives a null bean and the error toast. The status must also be
					// exactly 200 for the content to load.
					bean = da==null?null:da.getRecord();
					if(null!=bean && da.getStatus()==200){							
						// The content string is loaded as HTML with a null base URL.
						wvcontent.loadDataWithBaseURL(null,bean.content,"text/html", "utf-8", null);						
					}else{
						BaseApp.showToast("服务端异常！");
					}
					
					// Runs on success and on failure alike, so the group becomes clickable again
					// after every response.
					rgClassify.setClickable(true);
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					break;
				default:
					break;
				}
			}

		};
		// The extra is a string parsed as an integer: 1 is points, 2 coins, 3 invitation code, 4
		// risk.
		if(getIntent().getStringExtra("id")!=null){
			type = new TypeToken<ObjectDataModel<WeiWanJieShaoBean>>(){}.getType();
			int id = Integer.parseInt(getIntent().getStringExtra("id"));
			switch (id){
			case 1:
				rbjf.setChecked(true);
				path  = PATH_JIFEN;
				break;
			case 2:
				rbwb.setChecked(true);
				path  =PATH_WANBI ;
				break;
			case 3:
				rbyqm.setChecked(true);
				path  =PATH_YAOQINGMA ;
				break;
			case 4:
				rbfx.setChecked(true);
				path  =PATH_FENGXIAN ;
				break;
			}
		}else{
			// Without the extra, the points article loads, but no radio button is checked.
			path = PATH_JIFEN;
		}
		HttpUtils.get(path, null, handler, 1, type);
		rgClassify.setClickable(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and then lets the default handling run. Every other key
		// returns false without calling super.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			finish();
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	@Override  
	public void onResume() {  
	    super.onResume();  
	    MobclickAgent.onResume(this);  
	}  
	public void onPause() {  
	    super.onPause();  
	    MobclickAgent.onPause(this);  
	} 

}
