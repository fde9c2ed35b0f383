/*
 * Shows the home screen: a pull-to-refresh list whose header holds an auto-rotating image banner
 * and a row of category tabs, all filled from the server. Loading is a chain through one shared
 * handler: the banner response (what 1) always triggers the category request (2), whose success
 * checks the first tab, which fires the list request (3). Later refreshes, tab changes and
 * end-of-list scrolls reuse request 3. A timer posts banner advances to the same handler, and a
 * banner tap first reports a hit (100) and only opens the target once that reply arrives.
 */
package com.lantarix.weiwan.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.IndexWholeListAdapter;
import com.lantarix.weiwan.adapter.NewsBannerAdapter;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.bean.IndexMainSortBean;
import com.lantarix.weiwan.model.bean.IndexWholeListBean;
import com.lantarix.weiwan.model.bean.SysAdBean;
import com.lantarix.weiwan.utils.DebugUtils;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.InterceptTouchViewPager;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**首页主界面
 */
public class IndexMainFragment extends Fragment {
    // 获取轮播图数据API
    private String BANNER_PATH = "http://www.portal.example/index.php?version=2.4&m=content&c=index&a=lists&catid=387&posid=50";
    // 触摸、阅读更新
    private String TOUCH_PATH = "http://www.portal.example/index.php?version=2.4&m=content&c=hits&a=android";
    // 获取列表识别id
    private String LIST_URL = "http://www.portal.example/index.php?version=2.4&m=content&c=index&a=lists";
    // 获取分类
    private String SORT_URL = "http://www.portal.example/index.php?version=2.4&m=content&c=index&a=lists&catid=357&isNavigation=1";
    // 微玩视频详情页内容连接
    private String WEIWAN_VIDEO_DETAIL_URL = "http://www.portal.example/index.php?m=content&c=index&a=show&catid=358&version=2.4&id=";

    /**
     * The inner ListView of the pull-to-refresh wrapper; headers are added to it, while the
     * adapter and click listener go through the wrapper.
     */
    private ListView actualListView;
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Created in initData and shown before each request; case 2 on failure and case 3 on every
     * reply hide it, so a request path that never reaches them leaves it showing.
     */
    private MyProgressDialog mProgress = null;

    /**
     * Replaced on every fresh list load and only appended to when a next page arrives; it stays
     * null until the first list reply succeeds.
     */
    private IndexWholeListAdapter adapter;
    private NewsBannerAdapter bannerAdapter;

    private InterceptTouchViewPager vpBanner;
    private TextView tvBannerTitle;
    private RadioGroup rgBannerPointer;
    private RadioGroup rgSort;

    /**
     * These three generic types describe the response shape handed to HttpUtils with the list,
     * banner and category requests; each handler case casts msg.obj to the matching ListDataModel.
     */
    private Type type = new TypeToken<ListDataModel<IndexWholeListBean>>() {
    }.getType();
    private Type typeBanner = new TypeToken<ListDataModel<SysAdBean>>() {
    }.getType();
    private Type typeSort = new TypeToken<ListDataModel<IndexMainSortBean>>() {
    }.getType();
    /**
     * Replaced by the server recordset in handler case 1; index currIndex into it gives the title
     * shown and the item opened on tap.
     */
    private List<SysAdBean> adbeanlists = new ArrayList<>();
    /**
     * Stays null until the category reply succeeds, which keeps the tab listener from firing
     * requests before then; tab radio ids equal their index here.
     */
    private List<IndexMainSortBean> listSort;

    private Timer mTimer;// 定时器
    private GestureDetector mGestureDetector;// 手势监听器
    /**
     * Number of banner items; zero makes the touch listener ignore gestures and keeps the timer
     * from starting.
     */
    private int bannerCount = 0;
    /**
     * Index of the banner page on screen, kept in step by onPageSelected and wrapped at the ends
     * by handler cases 101 and 102.
     */
    private int currIndex = 0;
    private final long TIMER_DURATION = 5 * 1000L;// 轮播间隔
    /**
     * Set by a press on the banner and cleared by the next timer tick, so a touch makes the timer
     * skip exactly one automatic advance.
     */
    private boolean isWait = false;// 是否处于滑动或按下状态

    /**
     * pages is the page count reported by the server and page is the last page requested (stepped
     * back when that request fails); both are reset from the response whenever a fresh list
     * replaces the old one.
     */
    private int pages = 0, page = 1;           // Design to Whole Loading
    /**
     * Copied from the chosen category entry: catid, posid and sortId go into the list URL, while
     * typeid picks the detail screen on item taps and is handed to the adapter.
     */
    private int currCatID = 0, currPosID = 0, currSortID = 0, currTypeID = 0;
    /**
     * True only while a next-page request is pending; it tells handler case 3 to append rather
     * than replace, and is cleared on success or failure.
     */
    private boolean isLoadingMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts are inflated without a parent because the banner view becomes a list header
        // and the frame is returned as the fragment's root.
        View v = inflater.inflate(R.layout.frame_index_main, null);
        View vBanner = inflater.inflate(R.layout.view_index_main_banner_sort, null);
        // Order matters: initDisplay needs vpBanner from initView, and initData starts requests
        // whose replies write into the views built here.
        initView(v, vBanner);
        initDisplay();
        initData();
        return v;
    }

    private void initView(View v, View vBanner) {
        mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.lv_index_main_list);
        PullToRefreshListener listener = new PullToRefreshListener();
        mPullRefreshListView.setOnRefreshListener(listener);
        mPullRefreshListView.setOnLastItemVisibleListener(listener);
        actualListView = mPullRefreshListView.getRefreshableView();
        // The banner and category header sit above the data rows, which is why item clicks
        // subtract an offset before indexing the adapter.
        actualListView.addHeaderView(vBanner);
        // 滚动时暂停图片加载，停止时恢复
        mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only idle and fling change the loader state; a finger-driven scroll leaves it as
                // it was, so images keep loading while the user drags slowly.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        ImageLoader.getInstance().resume();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        ImageLoader.getInstance().pause();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has two header rows ahead of the data, so position 2 maps to adapter
                // item 0. A tap on a header opens nothing.
                if (position >= 2 && position - 2 < adapter.getCount()) {
                    // Items with islink equal to 1 skip the type switch and open their url in an
                    // outside viewer via ACTION_VIEW.
                    if (1 != adapter.getItem(position - 2).getIslink()) {
                        Intent intent;
                        // The screen opened depends on the current tab's type id; type 0 is a
                        // mixed list, so there each item's own sortId chooses the screen instead.
                        switch (currTypeID) {
                            case 1:
                                intent = new Intent(getActivity(), NewsDetailActivity.class);
                                intent.putExtra("id", String.valueOf(adapter.getItemId(position - 2)));
                                intent.putExtra("title", "新闻");
                                startActivity(intent);
                                break;
                            case 2:
                                intent = new Intent(getActivity(), WeiWanNewsVideoDetailActivity.class);
                                // Here the row id from the click callback is passed as-is, while
                                // the news case converts the adapter's id to a String.
                                intent.putExtra("id", id);
                                intent.putExtra("title", "视频详情");
                                intent.putExtra("url", WEIWAN_VIDEO_DETAIL_URL);
                                startActivity(intent);
                                break;
                            case 3:
                                intent = new Intent(getActivity(), EventDetailActivity.class);
                                intent.putExtra("id", String.valueOf(adapter.getItem(position - 2).getId()));
                                startActivity(intent);
                                break;

                            case 0:
                                // Within a mixed list, sortId 1 opens news, 5 opens video and 3
                                // opens an event using the item's toId; any other value does
                                // nothing on tap.
                                switch (adapter.getItem(position - 2).getSortId()) {
                                    case 1:
                                        intent = new Intent(getActivity(), NewsDetailActivity.class);
                                        intent.putExtra("id", String.valueOf(adapter.getItemId(position - 2)));
                                        intent.putExtra("title", "新闻");
                                        startActivity(intent);
                                        break;
                                    case 5:
                                        intent = new Intent(getActivity(), WeiWanNewsVideoDetailActivity.class);
                                        intent.putExtra("id", id);
                                        intent.putExtra("title", "视频详情");
                                        intent.putExtra("url", WEIWAN_VIDEO_DETAIL_URL);
                                        startActivity(intent);
                                        break;
                                    case 3:
                                        intent = new Intent(getActivity(), EventDetailActivity.class);
                                        intent.putExtra("id", String.valueOf(adapter.getItem(position - 2).getToId()));
                                        startActivity(intent);
                                        break;
                                }

                                break;
                        }
                    } else {
                        Uri uri = Uri.parse(adapter.getItem(position - 2).getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }


            }
        });
        // vpBanner
        vpBanner = (InterceptTouchViewPager) vBanner.findViewById(R.id.vp_view_banner);
        // 手势处理
        mGestureDetector = new GestureDetector(new MyGesture());
        // Page changes keep the pointer dots and currIndex in step with the banner, whether the
        // change came from a fling or from the timer.
        vpBanner.setOnPageChangeListener(new MyOnPageChangeListener());
        vpBanner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event, so paging is driven by the gesture detector
                // posting 101 and 102; with no banner items the event passes through untouched.
                return bannerCount > 0 && mGestureDetector.onTouchEvent(event);
            }
        });
        rgBannerPointer = (RadioGroup) vBanner.findViewById(R.id.rg_view_banner_pointer);
        tvBannerTitle = (TextView) vBanner.findViewById(R.id.tv_view_banner_title);
        // rgSort
        rgSort = (RadioGroup) vBanner.findViewById(R.id.rg_index_main_sort);
        // Tab radio ids were set to their list index in handler case 2, so checkedId indexes
        // listSort directly; a tab change resets to page 1 and reloads the list.
        rgSort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (null != listSort) {
                    mProgress.show();
                    page = 1;
                    currCatID = listSort.get(checkedId).getCatid();
                    currPosID = listSort.get(checkedId).getPosid();
                    currSortID = listSort.get(checkedId).getSortId();
                    currTypeID = listSort.get(checkedId).getTypeid();
                    HttpUtils.get(getListLoadingUrl(), null, handler, 3, type);
                }
            }
        });
    }

    private void initDisplay() {
        // The banner height is 30% of the screen height, for example 1920 px tall gives 576 px;
        // the width fills the parent.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (BaseApp.mScreenHeight * 0.3));
        vpBanner.setLayoutParams(layoutParams);
    }

    private void initData() {
        mProgress = new MyProgressDialog(getActivity());
        mProgress.show();
        // The banner request starts the whole loading chain; the category and list requests follow
        // from its reply in the handler.
        HttpUtils.get(BANNER_PATH, null, handler, 1, typeBanner);
    }

    private class PullToRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView>,
            PullToRefreshBase.OnLastItemVisibleListener {
        @Override
        public void onLastItemVisible() {
            // Loads the next page only while the server says more exist; with pages 3 and page 1,
            // two scrolls to the end fetch pages 2 and 3 and the third shows a toast.
            if ((page < pages)) {
                isLoadingMore = true;
                mProgress.show();
                page++;
                HttpUtils.get(getListLoadingUrl(), null, handler, 3, type);
            } else {
                BaseApp.showToast("没有更多数据了");
            }
        }

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            onListRefresh();
        }
    }

    /**
     * Starts again from page 1 with the current category; the reply lands in case 3 with
     * isLoadingMore false, so the list is replaced and page and pages are reset from the reply.
     */
    public void onListRefresh() {
        mProgress.show();
        page = 1;
        HttpUtils.get(getListLoadingUrl(), null, handler, 3, type);
    }

    /**
     * Builds the list URL from the current category fields; with catid 5, posid 0, sortId 2 and
     * page 3 it appends "&catid=5&posid=0&sortId=2&page=3", and page 1 leaves out the page
     * parameter.
     */
    private String getListLoadingUrl() {
        StringBuffer strbURL = new StringBuffer(LIST_URL);
        strbURL.append("&catid=").append(currCatID);
        strbURL.append("&posid=").append(currPosID);
        strbURL.append("&sortId=").append(currSortID);
        if (1 != page) {
            strbURL.append("&page=").append(page);
        }
        DebugUtils.d("++++ IndexListURL = " + strbURL.toString(), "URL");
        return strbURL.toString();
    }

    /**
     * Every network reply and every banner move arrives here keyed by msg.what; the timer thread
     * posts 101 instead of touching views itself, so all view changes happen on the handler's
     * thread.
     */
    public Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101://轮播图向左滑
                    // Moves to the next banner, wrapping from the last to the first; with four
                    // items, index 3 goes back to 0.
                    if (currIndex < bannerCount - 1) {
                        vpBanner.setCurrentItem(currIndex + 1);
                        tvBannerTitle.setText(adbeanlists.get(currIndex).getTitle());
                    } else {
                        currIndex = 0;
                        vpBanner.setCurrentItem(currIndex);
                        tvBannerTitle.setText(adbeanlists.get(currIndex).getTitle());
                    }
                    break;
                case 102://轮播图向右滑
                    // Moves to the previous banner, wrapping from the first to the last; with four
                    // items, index 0 goes to 3.
                    if (currIndex > 0) {
                        vpBanner.setCurrentItem(currIndex - 1);
                        tvBannerTitle.setText(adbeanlists.get(currIndex).getTitle());
                    } else {
                        currIndex = bannerCount - 1;
                        vpBanner.setCurrentItem(currIndex);
                        tvBannerTitle.setText(adbeanlists.get(currIndex).getTitle());
                    }
                    break;
                // Reply to the hit report sent by a banner tap; the banner's target is opened only
                // after this reply succeeds, so a failed report opens nothing and shows a network
                // toast.
                case 100:
                    BaseDataModel dataBannerTouch = (BaseDataModel) msg.obj;
                    if (null != dataBannerTouch && 200 == dataBannerTouch.getStatus()) {
                        // Exception -24 means bad parameters; 0 opens the banner; any other code
                        // is silently ignored.
                        switch (dataBannerTouch.getException()) {
                            case -24:
                                BaseApp.showToast("参数有误");
                                break;
                            case 0:
                                if (adbeanlists.get(currIndex).getIslink().equals("1")) {
                                    Uri uri = Uri.parse(adbeanlists.get(currIndex).getUrl());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                } else {
                                    Intent intent = null;
                                    // Non-link banners open news for sortId 1 or an event for
                                    // sortId 3, passing toId; any other sortId leaves intent null
                                    // and shows a data error toast.
                                    switch (Integer.parseInt(adbeanlists.get(currIndex).getSortId())) {
                                        case 1://表示新闻详情
                                            intent = new Intent(getActivity(), NewsDetailActivity.class);
                                            intent.putExtra("title", "头条");
                                            intent.putExtra("id", adbeanlists.get(currIndex).getToId());
                                            break;
                                        case 3:
                                            intent = new Intent(getActivity(), EventDetailActivity.class);
                                            intent.putExtra("id", adbeanlists.get(currIndex).getToId());
                                            break;
                                    }
                                    if (intent != null) {
                                        startActivity(intent);
                                    } else {
                                        BaseApp.showToast("数据异常");
                                    }
                                }

                                break;
                        }
                    } else {
                        BaseApp.showToast("网络异常 ！");
                    }
                    break;
                // Builds the banner adapter and one pointer dot per item, then starts the timer;
                // the category request at the end runs whether or not this reply succeeded.
                case 1://轮播图
                    ListDataModel<SysAdBean> dataBanner = (ListDataModel<SysAdBean>) msg.obj;
                    if (null != dataBanner && 200 == dataBanner.getStatus()) {
                        adbeanlists = dataBanner.getRecordset();
                        bannerCount = adbeanlists.size();
                        bannerAdapter = new NewsBannerAdapter(getActivity(), adbeanlists);
                        // Dots are 8 dp square with 3 dp margins left and right; at density 2.0
                        // that is 16 px dots with 6 px margins.
                        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                        int pxMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
                        RadioGroup.LayoutParams rbtnParams = new RadioGroup.LayoutParams(px, px);
                        rbtnParams.setMargins(pxMargin, 0, pxMargin, 0);
                        RadioButton rbtnTemp;
                        for (int i = 0; i < bannerCount; i++) {
                            rbtnTemp = new RadioButton(getActivity());
                            // Dot ids equal banner indices so onPageSelected can check the dot for
                            // a page by its position.
                            rbtnTemp.setId(i);
                            rbtnTemp.setClickable(false);
                            rbtnTemp.setButtonDrawable(android.R.color.transparent);
                            rbtnTemp.setBackgroundResource(R.drawable.pointer_selector);
                            rgBannerPointer.addView(rbtnTemp, rbtnParams);
                        }
                        rgBannerPointer.check(0);
                        if (bannerCount > 0) tvBannerTitle.setText(adbeanlists.get(currIndex).getTitle());
                        vpBanner.setAdapter(bannerAdapter);
                        //启动定时器
                        if (null == mTimer && bannerCount > 0) {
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
                            }, 3000L, TIMER_DURATION);
                        }
                    } else {
                        BaseApp.showToast("网络异常 ！");
                    }
                    HttpUtils.get(SORT_URL, null, handler, 2, typeSort);
                    break;
                // Builds one tab per category, then selects the first; checking tab 0 fires the
                // tab listener, which sets up the first list request.
                case 2:
                    ListDataModel<IndexMainSortBean> dataSort = (ListDataModel<IndexMainSortBean>) msg.obj;
                    if (null != dataSort && 200 == dataSort.getStatus() && !dataSort.getRecordset().isEmpty()) {
                        listSort = dataSort.getRecordset();
                        // Each tab is a fifth of the screen width, so five tabs fill the row; on a
                        // 1080 px wide screen each is 216 px.
                        RadioGroup.LayoutParams rbtnSortParams = new RadioGroup.LayoutParams(BaseApp.mScreenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT);
                        Resources res = getActivity().getResources();
                        RadioButton rbtnSortTemp;
                        for (int i = 0; i < listSort.size(); i++) {
                            rbtnSortTemp = new RadioButton(getActivity());
                            rbtnSortTemp.setId(i);
                            rbtnSortTemp.setGravity(Gravity.CENTER);
                            rbtnSortTemp.setPadding(1, 1, 1, 1);
                            rbtnSortTemp.setTextSize(14);
                            rbtnSortTemp.setButtonDrawable(android.R.color.transparent);
                            rbtnSortTemp.setTextColor(res.getColor(R.color.main_common_blue));
                            rbtnSortTemp.setText(listSort.get(i).getTitle());
                            rbtnSortTemp.setCompoundDrawablesWithIntrinsicBounds(null, null, null, res.getDrawable(R.drawable.selector_index_main_sort_sign));
                            rgSort.addView(rbtnSortTemp, rbtnSortParams);
                        }
                        // The first category's ids are set here as well, so they are already in
                        // place before the check below runs the tab listener.
                        currCatID = listSort.get(0).getCatid();
                        currPosID = listSort.get(0).getPosid();
                        currSortID = listSort.get(0).getSortId();
                        currTypeID = listSort.get(0).getTypeid();
                        rgSort.check(0);
                    } else {
                        BaseApp.showToast("网络异常 ！");
                        // No list request follows a failed category load, so the progress dialog
                        // must be hidden here or it would stay up.
                        if (mProgress.isShowing()) mProgress.hide();
                    }
                    break;
                // Appends when a next page was requested and an adapter exists; otherwise it
                // replaces the whole list and takes page and pages from the reply's paging.
                case 3:
                    ListDataModel<IndexWholeListBean> data = (ListDataModel<IndexWholeListBean>) msg.obj;
                    if (null != data && 200 == data.getStatus()) {
                        if ((null != adapter) && (isLoadingMore)) {
                            adapter.addItems(data.getRecordset());
                            adapter.notifyDataSetChanged();
                            isLoadingMore = false;
                        } else {
                            page = data.getPaging().getPage();
                            pages = data.getPaging().getPages();
                            adapter = new IndexWholeListAdapter(data.getRecordset(), getActivity(), currTypeID);
                            mPullRefreshListView.setAdapter(adapter);
                        }
                    } else {
                        BaseApp.showToast("网络异常 ！");
                        // A failed next page is asked for again on the next scroll to the end.
                        if (isLoadingMore) page--;
                        isLoadingMore = false;
                    }
                    // Runs for success and failure alike, so the pull-to-refresh spinner and the
                    // progress dialog never stay open after a list reply.
                    mPullRefreshListView.onRefreshComplete();
                    if (mProgress.isShowing()) mProgress.hide();
                    break;
            }
        };
    };


    // 屏幕滑动事件
    private class MyGesture extends GestureDetector.SimpleOnGestureListener {
        /**
         * Returning true from onDown is what lets the detector go on to report flings and taps for
         * the same gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            isWait = true;
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A negative x velocity, the finger moving left, shows the next banner; zero or
            // positive shows the previous one.
            if (velocityX < 0) {
                handler.sendEmptyMessage(101);
            } else {
                handler.sendEmptyMessage(102);
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            //阅读、触摸更新代码
            RequestParams params = new RequestParams();
            // Reports a hit for the banner on screen with fixed catid 387 and typeid 1 plus the
            // device identifiers; the reply comes back as message 100.
            params.put("id", adbeanlists.get(currIndex).getId());
            params.put("catid", "387");
            params.put("typeid", "1");
            params.put("imei", BaseApp.imei);
            params.put("mac", BaseApp.macAddr);
            HttpUtils.post(TOUCH_PATH, params, handler, 100);
            return true;
        }
    }

    // 翻动事件
    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Dot ids equal page positions, so checking by position highlights the matching dot.
            rgBannerPointer.check(position);
            currIndex = position;
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the timer thread so it no longer posts banner moves to views that are going away.
        if (null != mTimer) {
            mTimer.cancel();
        }
        super.onDestroyView();
    }

}
