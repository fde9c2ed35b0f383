/*
 * Runs a news page made of three parts: a strip of category titles, a timed banner carousel shown
 * as the list header, and a pull-to-refresh news list that loads by page. onCreateView asks for
 * the titles (what 301) and the banner ads (what 1). One handler receives every reply by its
 * message code. The title reply makes one empty cache slot per category and then asks for page 1
 * of the list (what 2). Category clicks, refreshes and reaching the list's end send more what 2
 * requests, stored by dataid in listdata and listpaging. A tap on a banner or a list item first
 * posts a hit (replies 401 and 501), and the detail opens only when that reply arrives.
 */
package com.lantarix.weiwan.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.NewsBannerAdapter;
import com.lantarix.weiwan.adapter.NewsListAdapter;
import com.lantarix.weiwan.adapter.NewsTitleListAdapter;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.bean.NewsBean;
import com.lantarix.weiwan.model.bean.NewsNavigationBean;
import com.lantarix.weiwan.model.bean.SysAdBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyHorizontalListView;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;

/**
 * File Description 看新闻页面
 * 
 */

public class NewsCenterFragment extends Fragment {
	/**
	 * Every request URL shares one base. List requests add &page=N and, for some categories,
	 * &sortId=. TOUCH_PATH receives a POST before any detail screen opens.
	 */
	private static final String BANNER_PATH = "http://www.portal.example/index.php?version=2.3&m=content&c=index&a=lists&catid=387&posid=50";
	private static final String HOT_PATH = "http://www.portal.example/index.php?version=2.3&m=content&c=index&a=lists&catid=357";
	private static final String TOUCH_PATH="http://www.portal.example/index.php?version=2.3&m=content&c=hits&a=android";
	private static final String CLASSIFY_PATH = "http://www.portal.example/index.php?version=2.3&m=content&c=index&a=lists&catid=357";
	private static final String VIDEO_PATH = "http://www.portal.example/index.php?version=2.3&m=content&c=index&a=lists&catid=358";
	private static final String TITLE_PATH = "http://www.portal.example/index.php?version=2.3&m=content&c=index&a=lists&catid=357&isNavigation=1";
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	private PullToRefreshListView lvComment;
	private ViewPager mBanner;
	private RadioGroup rgPointer;
	private TextView tvBannerTitle;
	private ListView listview;
	private NewsBannerAdapter bannerAdapter;//头条适配器
	private NewsListAdapter newsadapter;
	private NewsTitleListAdapter titleadapter;
	private MyHorizontalListView lv_title;
	private TextView tvtitle;
	private Type typeBanner;
	private Type typeNews;
	private Type typeTitle;
	private View viewbanner;
	/**
	 * Index into listdata of the category whose typeid is 2. setListinfo sets it, and case 501
	 * compares it with dataid to choose between video playback and the article screen.
	 */
	private int videoid;
	/**
	 * Position of the selected category in the title strip, used as the index into listdata,
	 * listpaging and titleadapter. It starts at 0, so the first title is the one loaded after the
	 * titles arrive.
	 */
	private int dataid=0;
	/**
	 * List position of the last tapped item. The code treats the first two positions as header
	 * rows, so the item's row index is this value minus 2.
	 */
	private int clickedPosition=0;
	private long itemid;
	private MyProgressDialog mProgress = null;
	/**
	 * Batch from the latest list reply, ordered by addData. It is replaced on each reply and
	 * cleared on refresh and category change, while listdata keeps each category's accumulated
	 * rows.
	 */
	private List<NewsBean> data = new ArrayList<NewsBean>();
	/**
	 * One entry per title whose typeid is 1 or 2, in title order, so these indexes line up with
	 * title positions only when every title has one of those typeids.
	 */
	private List<List<NewsBean>> listdata = new ArrayList<List<NewsBean>>();
	/**
	 * Last paging info per category. It is null until that category's first reply, and
	 * onLastItemVisible does nothing while it is null.
	 */
	private List<ListDataModel.Paging> listpaging=new ArrayList<ListDataModel.Paging>();
	/**
	 * Base URL of the category now shown. Page requests append &page=N to it.
	 */
	private String path=CLASSIFY_PATH;
	private int bannerCount = 0;//轮播条数
	private int currIndex = 0;//当前轮播页
	/**
	 * Counts forward advances made in case 101. Case 102 wraps back from the first page to the
	 * last only once this reaches bannerCount - 3.
	 */
	private int i=0;
	
	// 定时器
	private Timer mTimer;
	// 定时时长 5s
	private final long TIMER_DURATION = 5000;
	/**
	 * Set by a touch on the banner. The next timer tick skips one advance and clears it, so a
	 * manual touch is not followed at once by an automatic move.
	 */
	private boolean isWait = false;
	private List<SysAdBean> adbeanlists = new ArrayList<SysAdBean>();
	private GestureDetector mGestureDetector;

	/**
	 * The title and banner requests run side by side, and their replies may come back in either
	 * order. The progress dialog shown here is dismissed by case 1 or case 2, not by the title
	 * reply.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View newsCenter = inflater.inflate(R.layout.frame_news_center, null);
		initView(newsCenter);
		
		// Each request carries the Type its reply is cast back to in the handler.
		typeTitle = new TypeToken<ListDataModel<NewsNavigationBean>>() {
		}.getType();
		HttpUtils.get(TITLE_PATH, null, handler, 301, typeTitle);
		
		typeBanner = new TypeToken<ListDataModel<SysAdBean>>() {
		}.getType();
		HttpUtils.get(BANNER_PATH, null, handler, 1, typeBanner);
		
		mProgress = new MyProgressDialog(getActivity());
		mProgress.show();
		return newsCenter;
	}

	/**
	 * Sizes the banner to a quarter of the screen height and the title strip to 7.5 percent of it.
	 * For example, a 1920 px screen gives 480 px and 144 px.
	 */
	private void initView(View newsCenter) {
		MyGesture gesture = new MyGesture();
		mGestureDetector = new GestureDetector(gesture);
		viewbanner = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_newsbanner, null);
		// header_title is looked up in the hosting activity's layout, not in this fragment's view.
		tvtitle = (TextView) getActivity().findViewById(R.id.header_title);
		mBanner = (ViewPager) viewbanner.findViewById(R.id.vp_news_banner);
		
		int i = (int) (BaseApp.getInstance().mScreenHeight * 0.25);
		// layout_width和layout_height不仅可以使用固定大小，
		// 还可以使用相对尺寸，有三个可选值：fill_parent , match_parent , wrap_content
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				i);
		mBanner.setLayoutParams(layoutParams);
		rgPointer = (RadioGroup) viewbanner.findViewById(R.id.rg_news_pointer);
		tvBannerTitle = (TextView) viewbanner.findViewById(R.id.tv_news_title);
		lvComment = (PullToRefreshListView) newsCenter
				.findViewById(R.id.plv_news_list);
		PullToRefreshListener listener=new PullToRefreshListener();
		lvComment.setOnRefreshListener(listener);
		lvComment.setOnLastItemVisibleListener(listener);
		lv_title=(MyHorizontalListView)newsCenter.findViewById(R.id.lv_news_title);
		int i2 = (int) (BaseApp.mScreenHeight * 0.075);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,i2);
		lv_title.setLayoutParams(lp);
		listview = lvComment.getRefreshableView();
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// The first two positions are skipped as header rows, so position p maps to
					// row p - 2 of the current category. For example, position 2 is row 0.
					if (position < 2) return;
					itemid=id;
					clickedPosition=position;
				// A hit is posted first. Case 501 opens the item when the server answers, using
				// the itemid and clickedPosition saved here.
				RequestParams params=new RequestParams();
				params.put("id", itemid+"");
				params.put("catid",listdata.get(dataid).get(position-2).catid);
				params.put("typeid", "1");
				params.put("imei", BaseApp.imei);
				params.put("mac", BaseApp.macAddr);
				HttpUtils.post(TOUCH_PATH, params, handler,501);
				mProgress.show();
			}
		});
		mBanner.setOnPageChangeListener(new MyOnPageChangeListener());
		mBanner.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When this returns true, the ViewPager's own touch handling does not get that
				// event. While there are no banners, every event passes through to it.
				return bannerCount > 0 && mGestureDetector.onTouchEvent(event);
			}
		});
		// The banner is added as a header here, before the handler sets any adapter on the list.
		listview.addHeaderView(viewbanner);
	}
	
	/**
	 * Called on each successful title reply. It appends an empty row list and a null paging slot
	 * for each title with typeid 1 or 2, and records the last typeid-2 index in videoid. For
	 * example, typeids 1, 1, 2 give three slots and videoid 2. parseInt throws on a typeid that is
	 * not a number.
	 */
	private void setListinfo(){
		for (int i = 0; i < titleadapter.getCount(); i++) {
			List<NewsBean> data=new ArrayList<NewsBean>();
			ListDataModel.Paging pa=null;
			int m=Integer.parseInt(titleadapter.getItem(i).getTypeid());
			switch (m) {
			case 1:
				listdata.add(data);
				listpaging.add(pa);
				break;
			case 2:
				listdata.add(data);
				listpaging.add(pa);
				videoid=listdata.size()-1;
				break;
			}
		}
	}

	/**
	 * Handles messages on the thread that created the fragment, so every view update happens
	 * there. The timer thread only posts 101 to it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				ListDataModel<SysAdBean> model = (ListDataModel<SysAdBean>) msg.obj;
				// An empty recordset counts as a failure and shows the network toast. getRecordset
				// must not return null, or this check throws.
				if (model != null && !model.getRecordset().isEmpty()
						&& model.getStatus() == 200) {
					if (adbeanlists != null) {
						// Banner ads are appended rather than replaced, and bannerCount follows
						// the total.
						adbeanlists.addAll(model.getRecordset());
						// 轮播条数=pager条数
						bannerCount = adbeanlists.size();
						bannerAdapter = new NewsBannerAdapter(getActivity(), adbeanlists);
					}
					// Indicator dots are 8 dp square with 5 dp side margins, converted to pixels
					// for the screen density. At density 2.0 that gives 16 px and 10 px.
					int px = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
									.getDisplayMetrics());
					int pxMargin = (int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
									.getDisplayMetrics());

					RadioGroup.LayoutParams rbtnParams = new RadioGroup.LayoutParams(
							px, px);
					rbtnParams.setMargins(pxMargin, 0, pxMargin, 0);

					RadioButton rbtnTemp = null;
					for (int i = 0; i < bannerCount; i++) {
						rbtnTemp = new RadioButton(getActivity());
						// Each dot's id equals its page index, so rgPointer.check(position) in
						// onPageSelected highlights the matching dot.
						rbtnTemp.setId(i);
						rbtnTemp.setClickable(false);
						rbtnTemp.setButtonDrawable(android.R.color.transparent);
						rbtnTemp.setBackgroundResource(R.drawable.pointer_selector);
						rgPointer.addView(rbtnTemp, rbtnParams);
					}
					rgPointer.check(0);
					tvBannerTitle.setText(model.getRecordset().get(0).title);
					
					// Only one timer is made while mTimer is set. It first fires after 3 s and
					// then every TIMER_DURATION, posting 101 instead of touching views from its
					// own thread.
					if (mTimer == null) {
						mTimer = new Timer();
						mTimer.schedule(new TimerTask() {

							@Override
							public void run() {
								if (!isWait) {

									handler.sendEmptyMessage(101);
								} else {
									isWait = false;
								}
							}
						}, 3000, TIMER_DURATION);
					}
					mBanner.setAdapter(bannerAdapter);
					
				} else {
					BaseApp.showToast("网络异常！");
				}
				if(mProgress.isShowing()){
					mProgress.dismiss();
				}
				break;
			}
		       // Reply to any page request for the current dataid. An empty cache accepts only
		       // page 1, with a new adapter. A filled cache accepts only the page right after the
		       // stored one with equal records, so a stored page 2 accepts page 3 and drops a
		       // repeated page 2.
		       case 2: {
			    	ListDataModel<NewsBean> datamodel = (ListDataModel<NewsBean>) msg.obj;
					data=new ArrayList<NewsBean>();
					if (datamodel!=null) addData(datamodel,data);
					if (datamodel!=null&&200==datamodel.getStatus()) {
						if(listdata.get(dataid).isEmpty()){
						 if(datamodel.getPaging().getPage()==1){
							newsadapter = new NewsListAdapter(data,	getActivity(),dataid,videoid);
							listdata.get(dataid).addAll(data);
							listview.setAdapter(newsadapter);
						 }
						}else{
							if(datamodel.getPaging().getPage()==listpaging.get(dataid).getPage()+1&&datamodel.getPaging().getRecords().equals(listpaging.get(dataid).getRecords())){
								listdata.get(dataid).addAll(data);
								newsadapter.addItems(data);
								newsadapter.notifyDataSetChanged();
							}
						}
						// Paging is stored even when no rows were taken, which makes getPaging
						// non-null a requirement on a 200 reply.
						listpaging.set(dataid, datamodel.getPaging());
					} else {
						BaseApp.showToast("网络异常 ！");
					}
					// Stops the pull indicator whatever the outcome.
					lvComment.onRefreshComplete();
					if(mProgress.isShowing()){
						mProgress.dismiss();
					}
					break;
		      }
			// Redraws the list after setList has swapped in another category's cached rows.
			case -1:
				if(newsadapter!=null){
					newsadapter.notifyDataSetChanged();
				}
				break;
			// Moves forward one page, or wraps to page 0 from the last. For example, with 4
			// banners and currIndex 3 it wraps to 0. onPageSelected keeps currIndex and the dot in
			// step.
			case 101:
				if (currIndex < bannerCount - 1) {
					i += 1;
					mBanner.setCurrentItem(currIndex + 1);
					tvBannerTitle.setText(adbeanlists.get(currIndex).title);
				} else {
					currIndex = 0;
					mBanner.setCurrentItem(currIndex);
					tvBannerTitle.setText(adbeanlists.get(currIndex).title);
				}
				break;
			// Moves back one page. From page 0 it jumps to the last page only once i has reached
			// bannerCount - 3; with 5 banners, that is after two forward advances.
			case 102:
				if (currIndex > 0) {
					mBanner.setCurrentItem(currIndex - 1);
					tvBannerTitle.setText(adbeanlists.get(currIndex).title);
				} else if (i >= bannerCount
						- 3) {
					currIndex = bannerCount - 1;
					mBanner.setCurrentItem(currIndex);
					tvBannerTitle.setText(adbeanlists.get(currIndex).title);
				}
				break;
			// On success it builds the title strip and cache slots, then requests page 1 of
			// CLASSIFY_PATH, which becomes the list for dataid.
			case 301:
				ListDataModel<NewsNavigationBean> nnbean = (ListDataModel<NewsNavigationBean>) msg.obj;
				if (nnbean != null&&200==nnbean.getStatus()&&nnbean.getRecordset()!=null) {
					titleadapter=new NewsTitleListAdapter(nnbean.getRecordset(),getActivity());
					lv_title.setAdapter(titleadapter);
					setListinfo();
					lv_title.setOnItemClickListener(new MyOnItemClickListener());
					typeNews = new TypeToken<ListDataModel<NewsBean>>() {
					}.getType();
					path=CLASSIFY_PATH;
					HttpUtils.get(path+"&page=1", null, handler, 2, typeNews);
				}else{
					BaseApp.showToast("网络异常 ！");
					lvComment.onRefreshComplete();
				}
				break;
			// Reply to a banner tap. An islink of "1" opens the ad's url in a viewer. Otherwise
			// sortId 1 to 4 picks the detail screen, and toId is passed as id. currIndex is read
			// now, so the page shown when the reply arrives is the one opened.
			case 401: {
				if(mProgress.isShowing()){
					mProgress.dismiss();
				}
				BaseDataModel model3 = (BaseDataModel) msg.obj;
				if (model3 != null && model3.getStatus() == 200) {
					if (model3.getException() == 0) {
						if(!adbeanlists.get(currIndex).islink.equals("1")){
						Intent intent=null;
						switch (Integer.parseInt(adbeanlists.get(currIndex).sortId)) {
						case 1:
							intent = new Intent(getActivity(),NewsDetailActivity.class);
							intent.putExtra("title", "头条");
							break;
						case 2:
							intent = new Intent(getActivity(),GameDetailActivity.class);
							break;
						case 3:
							intent = new Intent(getActivity(),EventDetailActivity.class);
							break;
						case 4:
							intent = new Intent(getActivity(),StoreProductDetailActivity.class);
							break;
						}
						intent.putExtra("id", adbeanlists.get(currIndex).toId);
						startActivity(intent);
						}else{
							Uri uri = Uri.parse(adbeanlists.get(currIndex).url);
							Intent intent = new Intent(Intent.ACTION_VIEW,uri);
							startActivity(intent);
						}
					} else if (model3.getException() == -24) {							
						BaseApp.showToast("参数有误！");
					}
				} else if (model3 != null && model3.getStatus() == 500) {
					BaseApp.showToast("服务器异常！");
				}
				break;		
			}
			// Reply to a list tap. Outside the video category it opens the article, titled with
			// the category name. Inside it, what happens depends on the platform version.
			case 501: {
				if(mProgress.isShowing()){
					mProgress.dismiss();
				}
				BaseDataModel model2 = (BaseDataModel) msg.obj;
				if (model2 != null && model2.getStatus() == 200) {
					if (model2.getException() == 0) {
						if (videoid!=dataid) {
							Intent intent = new Intent(getActivity(),
									NewsDetailActivity.class);
							intent.putExtra("id", itemid+"");
							intent.putExtra("title", titleadapter.getItem(dataid).getTitle());
							startActivity(intent);
						} else {
							// Build.VERSION.SDK is a string, so it is parsed before the comparison
							// with API 14.
							int sysVersion=Integer.parseInt(android.os.Build.VERSION.SDK);
							if(sysVersion<android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
								// Below API 14, the row's url is played in VideoPlay only when the
								// package checked by isFlashInstalled is present.
								if(isFlashInstalled()){
									BaseApp.showToast("开始播放！");
									String url=listdata.get(videoid).get(clickedPosition-2).url;
									Intent intent=new Intent(getActivity(),VideoPlay.class);
									intent.putExtra("url", url);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									getActivity().startActivity(intent);
								}else{
									BaseApp.showToast("对不起，请安装flash插件！");
							    }
							}else{
								String url=listdata.get(videoid).get(clickedPosition-2).url;
								
								// The tail from the last slash, slash included, becomes the vid
								// part of the stream URL. For example, a url ending in /abc yields
								// vid/abc.
								if(url.contains("/")){
									int a=url.lastIndexOf("/");
									String b=url.substring(a, url.length());
									Uri uri=Uri.parse("http://v.youku.com/player/getRealM3U8/vid"+b+"/type/mp4/v.m3u8");
									Intent intent = new Intent(Intent.ACTION_VIEW,uri);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.setType("video/*");
									// setType on its own clears the intent's data, so
									// setDataAndType sets the uri and the type together.
									intent.setDataAndType(uri, "video/*");
									startActivity(intent);
								}else{
									BaseApp.showToast("视频地址格式错误");
								}
							}
						}
					} else if (model2.getException() == -24) {			
						BaseApp.showToast("参数有误！");
					}
				} else if (model2 != null && model2.getStatus() == 500) {
					BaseApp.showToast("服务器异常！");
				}
				break;
			}
			default:
			    break;
			}
		}
		// Keeps the order within each group: rows whose isHot is null or "1" come first, then the
		// rest. For example, A(1), B(0), C(null) become A, C, B.
		private void addData(ListDataModel<NewsBean> modeldata
				,List<NewsBean> datalist){
			List<NewsBean> data0=new ArrayList<NewsBean>();
			List<NewsBean> data1=new ArrayList<NewsBean>();
			data0.addAll(modeldata.getRecordset());
			for(NewsBean bean:data0){
				if(bean.isHot==null||bean.isHot.equals("1")){
					datalist.add(bean);
				}else{
					data1.add(bean);
				}
			}
			datalist.addAll(data1);
		}
		
	};
	
	private class MyGesture extends SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true lets the touch listener consume the down event, so the rest of the
			// gesture keeps reaching this detector.
			isWait = true;
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// A negative velocityX is a leftward fling, which shows the next page. Any other fling
			// shows the previous one.
			if (velocityX < 0) {

				handler.sendEmptyMessage(101);
			} else {
				handler.sendEmptyMessage(102);
			}
			return true;
		}

		/**
		 * Posts a hit for the banner now shown, using catid 387 as in BANNER_PATH. Case 401 opens
		 * it when the reply arrives.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			mProgress.show();
			RequestParams params=new RequestParams();
			params.put("id", adbeanlists.get(currIndex).id);
			params.put("catid", "387");
			params.put("typeid", "1");
			params.put("imei", BaseApp.imei);
			params.put("mac", BaseApp.macAddr);
			HttpUtils.post(TOUCH_PATH, params, handler,401);
			return true;
		}
	}
	
	/**
	 * Keeps currIndex and the dot in step with the page actually shown, whether the timer, a fling
	 * or a finger drag moved it.
	 */
	private class MyOnPageChangeListener implements OnPageChangeListener{

		@Override
		public void onPageSelected(int position) {
			rgPointer.check(position);
			currIndex = position;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}	
	}

	/**
	 * Switches category. Typeid 1 shows the banner parts and news paths, and typeid 2 hides them
	 * and uses VIDEO_PATH. Cached rows are shown through setList and a -1 message. An empty cache
	 * sends a page-1 request and shows a new progress dialog.
	 */
	private class MyOnItemClickListener implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
			
			titleadapter.setSelectedIndex(position);
			titleadapter.notifyDataSetChanged();
			data.clear();
			dataid=position;
			if(titleadapter.getItem(dataid).getTypeid().equals("1")){
				mBanner.setVisibility(View.VISIBLE);
				rgPointer.setVisibility(View.VISIBLE);
				tvBannerTitle.setVisibility(View.VISIBLE);
				tvtitle.setText("看新闻");
				if(dataid==0||dataid==6){
					path = CLASSIFY_PATH;
				}else{
					// Positions 0 and 6 use the plain list. Other positions filter by sortId,
					// taken from the row id the title adapter reports.
					path=CLASSIFY_PATH+"&sortId="+id;
				}
				if(listdata.get(dataid).isEmpty()){
					HttpUtils.get(path+"&page=1", null, handler, 2, typeNews);
					mProgress = new MyProgressDialog(getActivity());
					mProgress.show();
				}else{
					newsadapter.setList(listdata.get(dataid),dataid);
					handler.sendEmptyMessage(-1);
				}
			}else if(titleadapter.getItem(dataid).getTypeid().equals("2")){
				mBanner.setVisibility(View.GONE);
				rgPointer.setVisibility(View.GONE);
				tvBannerTitle.setVisibility(View.GONE);
				tvtitle.setText("视频");
				path=VIDEO_PATH;
				if(listdata.get(dataid).isEmpty()){
					HttpUtils.get(path+"&page=1", null, handler, 2, typeNews);
					mProgress = new MyProgressDialog(getActivity());
					mProgress.show();
				}else{
					newsadapter.setList(listdata.get(dataid),dataid);
					handler.sendEmptyMessage(-1);
				}
			}
		}
	}
	
	/**
	 * Handles both pull-to-refresh and reaching the last row, sharing path, dataid and the paging
	 * state.
	 */
	private class PullToRefreshListener implements OnRefreshListener<ListView>,OnLastItemVisibleListener{
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			
			// Shows the refresh time as an abbreviated date and time under the pull header.
			String label = DateUtils.formatDateTime(getActivity(),
					System.currentTimeMillis(),
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			
			// Without titles it asks for them again, and case 301 then loads the list. With titles
			// it empties the current category's cache, so case 2 treats the reply as page 1.
			if (titleadapter == null) {
				HttpUtils.get(NewsCenterFragment.TITLE_PATH, null, handler, 301,
						typeTitle);
			} else {
				listdata.get(dataid).clear();
			}
			if (bannerAdapter == null) {
				HttpUtils.get(NewsCenterFragment.BANNER_PATH, null, handler, 1,
						typeBanner);
			}
			// Dropping the adapter makes case 2 build a fresh one for the reloaded rows.
			newsadapter=null;
			data.clear();
			// Before the titles are in, their reply asks for the list.
			if (titleadapter != null) HttpUtils.get(path+"&page=1", null, handler, 2, typeNews);
		}

		@Override
		public void onLastItemVisible() {
			// Requests the next page while more pages remain. For example, page 2 of 5 requests
			// page 3, while page 5 of 5 shows the no-more-data toast.
			if(listpaging.get(dataid)!=null){
				if (listpaging.get(dataid).getPage() < listpaging.get(dataid).getPages()) {
					HttpUtils.get(path+"&page="
							+ (listpaging.get(dataid).getPage() + 1), null, handler, 2, typeNews);
				} else {
					BaseApp.showToast("没有更多数据了");
				}
			}
		}
	}
	
	/**
	 * Scans every installed package for the exact name in the loop and returns false when none
	 * matches or the list is empty.
	 */
	private boolean isFlashInstalled() {
		List<PackageInfo> infoList = getActivity().getPackageManager().getInstalledPackages(PackageManager.GET_SERVICES);
		boolean flag = false;
		for (PackageInfo info : infoList) {
			if ("com.adobe.flashplayer".equals(info.packageName)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	@Override
	public void onDestroyView() {
		// Stops the banner timer with the page; a new view starts a new one.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroyView();
	}
}
