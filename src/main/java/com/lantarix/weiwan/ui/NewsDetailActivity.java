/*
 * Shows one news article fetched over HTTP as HTML in a WebView, and lets the user move to
 * neighbouring articles, share it and toggle it as a favourite. onCreate reads the article id from
 * the intent and sends a GET whose reply reaches the handler as what 1. That case stores the bean,
 * sets up share content, sets the collect icon, records the previous and next ids and loads the
 * HTML. The arrow buttons and horizontal flings repeat the same GET with a stored neighbour id.
 * The collect button posts with what 2 or 3, and vertical flings hide or show the bottom bar.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.Constants;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.model.ObjectDataModel;
import com.lantarix.weiwan.model.bean.NewsDetailBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Type;

/**
 * Acts as both touch listener and gesture listener, so touches on the WebView pass through the
 * GestureDetector and back into onFling.
 */
public class NewsDetailActivity extends Activity implements View.OnTouchListener,GestureDetector.OnGestureListener{
	private MyProgressDialog mProgress = null;
	private TextView tvtitle;
	private TextView tvshare;
	private NewsDetailBean bean;
	private WebView webView;
	private ImageView ivleft;
	/**
	 * Id of the article last requested; it is appended to PATH for loading and sent as newId when
	 * collecting, and it is replaced before each neighbour request is sent.
	 */
	private String id;
	/**
	 * Gson type for ObjectDataModel<NewsDetailBean>, built once in onCreate and reused by every
	 * article request so the reply can be parsed.
	 */
	private Type type;
	private static final String PATH = "http://www.news.example/index.php?version=2.3&m=content&c=index&a=show&catid=357&id=";
	private static final String COLLECT_PATH = "http://www.news.example/index.php?version=2.3&m=member&c=app&a=public_news_collect";
	/**
	 * Neighbour ids taken from the last loaded bean; null or empty means nothing lies in that
	 * direction, and the button or fling only shows a toast.
	 */
	private String previousId =null;
	private String nextId =null;
	private GestureDetector mGestureDetector;
	/**
	 * Minimum travel in pixels along the main axis for a fling to count; a velocity threshold of 0
	 * lets any nonzero vertical speed pass.
	 */
	private static final int FLING_MIN_DISTANCE = 150;
	   private static final int FLING_MIN_VELOCITY = 0;
	   private LinearLayout bottom;
	   private ImageView right;
	   private ImageView left;
	   private TextView tvcollect;
	   /**
	    * 1 when the current article is a favourite and 0 when not; it is parsed from the bean and
	    * updated after a successful add or remove.
	    */
	   private int iscollect;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApp.getInstance().addActivity(this);
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newsdetail);
		initView();
		Intent intent=getIntent();
		if (intent != null) {
			id=intent.getStringExtra("id");
		} 
		 type=new TypeToken<ObjectDataModel<NewsDetailBean>>() 
			{}.getType();
		// The reply comes back through handler with what 1 and the stored Gson type.
		HttpUtils.get(PATH+id, null, handler, 1, type);
		mProgress = new MyProgressDialog(NewsDetailActivity.this);
		mProgress.show();
	}
	
	private void initView() {
		tvtitle=(TextView) findViewById(R.id.header_title);
		ivleft=(ImageView) findViewById(R.id.header_leftBtn);
		webView=(WebView) findViewById(R.id.newsdetail_web);
		// The detector reports gestures to this activity, and onTouch feeds it the WebView's touch
		// events.
		mGestureDetector=new GestureDetector(this);
		webView.setOnTouchListener(this);
		webView.setLongClickable(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(false);
		bottom=(LinearLayout) findViewById(R.id.ll_newsdetail);
		// The bottom bar height is 6% of the screen height, truncated to int; on a 1920 px screen
		// 1920*0.06=115.2 gives 115 px. It is pinned to the parent's bottom.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int) (BaseApp.mScreenHeight*0.06));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottom.setLayoutParams(lp);
		right=(ImageView) findViewById(R.id.newsdatail_right);
		left=(ImageView) findViewById(R.id.newsdetal_left);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The right arrow loads previousId, the same action as a leftward fling; id is
				// updated before the request.
				if (null != previousId && !previousId.equals("")) {
					mProgress.show();
					id=previousId;
					HttpUtils.get(PATH+previousId, null, handler, 1, type);
				}else {
					BaseApp.showToast("已经是最后一篇了！");
				}
			}
		});
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left arrow loads nextId, the same action as a rightward fling.
				if (null != nextId && !nextId.equals("")) {
					mProgress.show();
					id=nextId;
					HttpUtils.get(PATH+nextId, null, handler, 1, type);
				}else {
					BaseApp.showToast("已经是第一篇了！");
				}
			}
		});
		//新闻详情分享
		tvshare=(TextView) findViewById(R.id.tv_newsdetail_share);
		tvshare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Opens the share panel with whatever content handler case 1 last configured.
				BaseApp.getInstance().mController.openShare(NewsDetailActivity.this, false);
			}
		});
		//新闻收藏
		tvcollect=(TextView) findViewById(R.id.tv_newsdetail_collect);
		tvcollect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//请求前的封装数据
				if (bean == null) return;
				RequestParams params = new RequestParams();
				params.put("newId", id);
				params.put("catid", bean.getCatid());
				// Status 1 asks to add and 0 asks to remove; what = iscollect+2 maps 0 to case 2
				// (add) and 1 to case 3 (remove).
				if (iscollect==0) {
					params.put("status", "1");
				}else if (iscollect==1) {
					params.put("status", "0");
				}
				// what: 2 = 添加收藏, 3 = 删除收藏
				HttpUtils.post(COLLECT_PATH, params, handler, iscollect+2);
			}
			
		});
		
		// Header text is the intent's title extra followed by a fixed suffix.
		tvtitle.setText(getIntent().getStringExtra("title")+"资讯");
		ivleft.setImageResource(R.drawable.back);
		ivleft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
@Override
public boolean onKeyUp(int keyCode, KeyEvent event) {
	switch (keyCode) {
	case KeyEvent.KEYCODE_BACK:
		this.finish();
		break;

	default:
		break;
	}
	return false;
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
	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}
	/**
	 * 处理新闻详情加载与收藏请求的结果
	 */
	final Handler handler = new Handler()
    {
                @Override
                public void handleMessage(Message msg) 
                {
                        // msg.what selects the reply: 1 is an article load, 2 an add-favourite
                        // reply, 3 a remove-favourite reply; msg.obj holds the parsed model or
                        // null.
                        switch (msg.what) {
                        case 1:
                        		@SuppressWarnings("unchecked")
								 ObjectDataModel<NewsDetailBean> data=(ObjectDataModel<NewsDetailBean>) msg.obj;
								 // A null model or record leaves bean null. Share setup and icon
								 // updates are then skipped and a "no content" toast is shown, but
								 // the progress dialog is still dismissed.
								 bean=data!=null?data.getRecord():null;
								 if (bean != null) {
								        if (bean.getDescription() != null) {
								        	BaseApp.getInstance().mController.setShareContent(bean.getDescription());
								        }
								        String appID = Constants.WeiXinAppID;
								        String contentUrl = bean.getSharingUrl();
								        UMWXHandler wxHandler = BaseApp.getInstance().mController.getConfig().supportWXPlatform(NewsDetailActivity.this, appID, contentUrl);
								        wxHandler.setWXTitle("分享");
								        UMWXHandler wxCircleHandler = BaseApp.getInstance().mController.getConfig().supportWXCirclePlatform(NewsDetailActivity.this, appID, contentUrl);
								        wxCircleHandler.setCircleTitle("分享");
								        // This replaces the share text set above, so the final
								        // text is the description followed by the sharing URL.
								        BaseApp.getInstance().mController.setShareContent(bean.getDescription()+bean.getSharingUrl());
								        BaseApp.getInstance().mController.setShareMedia(new UMImage(NewsDetailActivity.this, bean.getSharingImg()));
								 }
								        if (bean !=null) {
											// parseInt throws on a non-numeric field; only values
											// 0 and 1 change the icon.
											iscollect=Integer.parseInt(bean.getIscollect());
											if (iscollect==1) {
												// setCompoundDrawables draws nothing unless bounds
												// are set, unlike
												// setCompoundDrawablesWithIntrinsicBounds.
												Drawable draw = getResources().getDrawable(R.drawable.side_game_detail_collect_select);
												draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
												tvcollect.setCompoundDrawables(draw, null, null, null);
											}else if (iscollect==0) {
												Drawable draw = getResources().getDrawable(R.drawable.side_game_detail_collect_normal);
												draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
												tvcollect.setCompoundDrawables(draw, null, null, null);
											}
										}
								if (bean == null) {
									BaseApp.showToast("暂无内容可显示！");
								}else {
									// Neighbour ids are replaced only on a successful load, so
									// after an empty reply they keep the earlier article's values.
									previousId=bean.getPrevious_Page();
									nextId=bean.getNext_Page();
									StringBuffer sb = new StringBuffer();
									// Builds the page as a centred title, the input time floated
									// right and a rule, followed by the server's content inserted
									// as-is.
									sb.append("<div style=' color:#555555;'><center><h3>"+bean.getTitle()+"</h3></center><span style='float:right'>"+bean.getInputtime()+"</span><br/><hr  size='1' color='#d3d3d3'/>" + bean.getContent() +
									"</span><br/>");
									sb.append("</div>");
								        webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
								}
								if (mProgress.isShowing()) {
									mProgress.dismiss();
								}
                                break;
                        case 2:
                        	BaseDataModel info2 = (BaseDataModel) msg.obj;
							// Success needs status 200 and exception 0; a nonzero exception is
							// reported as not logged in.
							if (info2 != null && info2.getStatus() == 200) {
							    if (info2.getException() == 0) {
									Drawable draw = getResources().getDrawable(R.drawable.side_game_detail_collect_select);
									draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
									tvcollect.setCompoundDrawables(draw, null, null, null);
									BaseApp.showToast("添加收藏成功！");
									iscollect=1;
								} else {
									BaseApp.showToast("您还未登陆！");
								}
							} else {
								BaseApp.showToast("添加收藏失败！");
							}		                    	
                        	break;
                        case 3:
                        	BaseDataModel base = (BaseDataModel) msg.obj;
							if (base != null && base.getStatus() == 200) {
							    if (base.getException() == 0) {
									Drawable draw = getResources().getDrawable(R.drawable.side_game_detail_collect_normal);
									draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
									tvcollect.setCompoundDrawables(draw, null, null, null);
									BaseApp.showToast("删除收藏成功！");
									iscollect=0;
								} else {
									BaseApp.showToast("您还未登陆！");
									// In the remove case, a nonzero exception also opens
									// LoginActivity.
									Intent intent=new Intent(NewsDetailActivity.this,LoginActivity.class);
									startActivity(intent);
								}
							} else {
								BaseApp.showToast("添加收藏失败！");
							}		                    	
                                        break;
                        default:
                                break;
                        }
                }
    };
	@Override
	public boolean onDown(MotionEvent e1) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Branches are tested in order, so a fling that qualifies horizontally never reaches the
		// vertical checks. Leftward needs X to drop by more than 150 with less than 300 of
		// vertical drift and more horizontal than vertical travel. For example, X 400→200 and Y
		// 500→560 gives dx 200 and dy 60, which loads previousId. The vertical branches need more
		// than 150 of Y travel with less than 200 of X drift.
		if ((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE && Math.abs(e1.getY() - e2.getY())<300 && Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
			//向左滑动：加载previousId对应的文章
			if (null != previousId && !previousId.equals("")) {
				mProgress.show();
				id=previousId;
				HttpUtils.get(PATH+previousId, null, handler, 1, type);
			}else {
				BaseApp.showToast("已经是最后一篇了！");
			}
		}else if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE && Math.abs(e1.getY() - e2.getY())<300 && Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
			//向右滑动：加载nextId对应的文章
			if (null != nextId && !nextId.equals("")) {
				mProgress.show();
				id=nextId;
				HttpUtils.get(PATH+nextId, null, handler, 1, type);
			}else {
				BaseApp.showToast("已经是第一篇了！");
			}
		} else if ((e1.getY() - e2.getY()) > FLING_MIN_DISTANCE && Math.abs(e1.getX() - e2.getX())<200 &&  Math.abs(velocityY) > FLING_MIN_VELOCITY) {
			//上滑隐藏底部栏
			bottom.setVisibility(View.GONE);
		} else if ((e2.getY() - e1.getY()) > FLING_MIN_DISTANCE && Math.abs(e1.getX() - e2.getX())<200 &&  Math.abs(velocityY) > FLING_MIN_VELOCITY) {
			//下滑显示底部栏
			bottom.setVisibility(View.VISIBLE);
		}
		
		// Returning false leaves the fling unconsumed.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// onDown returns false, so the down event is not consumed and the WebView still scrolls
		// and zooms with its own touch handling.
		return mGestureDetector.onTouchEvent(event);
	}
	@Override
	public void onLongPress(MotionEvent e1) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e1) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e1) {
		return false;
	}
	/**SSO授权回调 */ 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
            super.onActivityResult(requestCode, resultCode, data);
            // Looks up the share SDK's SSO handler for this requestCode and forwards the result so
            // authorization can complete.
            UMSsoHandler ssoHandler = BaseApp.getInstance().mController.getConfig().getSsoHandler(requestCode) ; 
            if(ssoHandler != null){ 
            	ssoHandler.authorizeCallBack(requestCode, resultCode, data); 
            } 
      }
}
