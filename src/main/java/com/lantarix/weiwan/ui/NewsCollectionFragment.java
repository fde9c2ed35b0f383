/*
 * Lists the user's collected news items in a pull-to-refresh list, with an edit mode for deleting
 * them. The first page is requested when the view is created, under a progress dialog. Every page
 * reply returns to handler as message 1, which fills the shared data list and builds the adapter
 * on the first page, then appends later pages. The header's right button toggles the static isbj
 * flag and posts message -1 to redraw the rows. A delete arrives as message 2 carrying a
 * NewsRecordBean, is posted to DEL_PATH, and its result is handled as message 3. Reaching the last
 * row fetches the next page, and pulling down clears data and reloads page one.
 */
package com.lantarix.weiwan.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.NewsRecordListAdapter;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.bean.NewsRecordBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NewsCollectionFragment extends Fragment {

    private ImageButton bianjiBtn;
    /**
     * Item of the latest delete request, held between message 2 and its reply in message 3 so the
     * matching row is removed.
     */
    private NewsRecordBean bean;
    /**
     * Static, so the edit state is shared by every instance and survives the fragment; the adapter
     * reads it to show or hide each row's delete icon when it redraws.
     */
    public static boolean isbj = false;

    private static final String NEWSCOLLECT_PATH = "http://www.giftportal.example/index.php?version=2.3&m=content&c=index&a=lists&catid=357&iscollect=1&page=1";
    private static final String DEL_PATH = "http://www.giftportal.example/index.php?version=2.3&m=member&c=app&a=public_news_collect";
    private PullToRefreshListView lvComment;
    /**
     * Paging of the last successful page reply; null until one arrives.
     */
    private ListDataModel.Paging paging;
    private Type type;//Json格式化转换数据类型
    private MyProgressDialog mProgress = null;
    private String path;
    /**
     * Filled with the first page before the adapter is built on it; a pull-down clears it in place
     * rather than replacing it.
     */
    private List<NewsRecordBean> data = new ArrayList<NewsRecordBean>();
    private NewsRecordListAdapter newsadapter;
    private ListView listview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Views are bound before the request starts, and the progress dialog is created right after
     * it; the reply is handled later as message 1, which dismisses that dialog.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_new_collection, null);
        initView(view);
        type = new TypeToken<ListDataModel<NewsRecordBean>>() {
        }.getType();
        /** 新闻 */
        path = NEWSCOLLECT_PATH;
        // 加载新闻收藏列表数据
        HttpUtils.get(path + "&page=1", null, handler, 1, type);
        // Dismissed in message 1 whether the reply succeeds or fails.
        mProgress = new MyProgressDialog(getActivity());
        mProgress.show();
        return view;
    }

    private void initView(View view) {
        lvComment = (PullToRefreshListView) view.findViewById(R.id.plv_newsrecord_list);
        PullToRefreshListener listener = new PullToRefreshListener();
        lvComment.setOnRefreshListener(listener);
        lvComment.setOnLastItemVisibleListener(listener);
        // The edit button lives in the host activity's header, not in this fragment's layout, so
        // it is looked up through getActivity().
        bianjiBtn = (ImageButton) getActivity().findViewById(
                R.id.header_rightBtn);
        // The edit icon is decoded and scaled to 60% on each side before it is set; for example, a
        // 50×50 bitmap becomes 30×30.
        Bitmap bm = BitmapFactory.decodeResource(getResources(),
                R.drawable.bianji);
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = 0.6f;
        float scaleHeight = 0.6f;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height,
                matrix, true);
        bianjiBtn.setImageBitmap(newbm);

        bianjiBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Toggles edit mode; message -1 then makes the adapter redraw every row with the
                // new flag.
                if (isbj) {
                    isbj = false;
                } else {
                    isbj = true;
                }
                handler.sendEmptyMessage(-1);
            }
        });

    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) { // 此方法在ui线程运行
            switch (msg.what) {
                case 1: // 获取新闻收藏列表
                    ListDataModel<NewsRecordBean> datamodel = (ListDataModel<NewsRecordBean>) msg.obj;
                    if (datamodel != null && 200 == datamodel.getStatus()) {
                        if (newsadapter == null) {// 第一次显示数据
                            data.addAll(datamodel.getRecordset());
                            // The adapter is given this handler, so it can post messages back to
                            // it.
                            newsadapter = new NewsRecordListAdapter(data, getActivity(), handler);
                            // The plain ListView inside the pull-to-refresh wrapper; the adapter
                            // and the click listener are set on it.
                            listview = lvComment.getRefreshableView();
                            listview.setAdapter(newsadapter);
                            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                                        View view, int position, long id) {
                                    Intent intent = new Intent(getActivity(),
                                            NewsDetailActivity.class);
                                    // The row id is sent as a string; for example, 42 becomes
                                    // "42".
                                    intent.putExtra("id", id + "");
                                    intent.putExtra("title", "新闻收藏");
                                    startActivity(intent);
                                }

                            });
                        } else {
                            newsadapter.addItems(datamodel.getRecordset());
                            newsadapter.notifyDataSetChanged();
                        }
                        paging = datamodel.getPaging();
                    } else {
                        BaseApp.showToast("网络异常 ！");
                    }
                    // Stopped on success and failure alike, so the refresh header or footer does
                    // not keep spinning.
                    lvComment.onRefreshComplete();
                    if (mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    break;
                case 2:
                    // Stored in the field rather than a local because case 3 needs it when the
                    // delete reply arrives.
                    bean = (NewsRecordBean) msg.obj;
                    RequestParams params = new RequestParams();
                    // Sends the item's id and catid with status "0" to DEL_PATH; the reply comes
                    // back as message 3.
                    params.put("newId", bean.id);
                    params.put("catid", bean.catid);
                    params.put("status", "0");
                    HttpUtils.post(DEL_PATH, params, handler, 3);
                    break;
                case 3:
                    BaseDataModel baseModel = (BaseDataModel) msg.obj;
                    if (baseModel != null && baseModel.getStatus() == 200) {
                        // Status 200 with exception 0 counts as deleted. A nonzero exception is
                        // reported as not logged in, and any other status or a null model as a
                        // failure.
                        if (baseModel.getException() == 0) {
                            BaseApp.showToast("删除成功");
                            newsadapter.removeItems(bean);
                            newsadapter.notifyDataSetChanged();
                        } else {
                            BaseApp.showToast("您还未登陆！");
                        }
                    } else {
                        BaseApp.showToast("失败！");
                    }
                    break;
                case -1:
                    // Guarded because the button can be pressed before the first page has built
                    // the adapter.
                    if (newsadapter != null) {
                        newsadapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private class PullToRefreshListener implements
            PullToRefreshBase.OnRefreshListener<ListView>,
            PullToRefreshBase.OnLastItemVisibleListener {

        @Override
        public void onLastItemVisible() {
            // Called when the last row scrolls into view. With page 2 of 5, page 3 is requested,
            // and message 1 appends it because the adapter already exists.
            if (paging.getPage() < paging.getPages()) {
                HttpUtils.get(path + "&page=" + (paging.getPage() + 1), null,
                        handler, 1, type);
            } else {
                BaseApp.showToast("没有更多数据了");
            }
        }

        @Override
        public void onRefresh(
                PullToRefreshBase<ListView> refreshView) {
            // Shows the current date and time, abbreviated, as the last-updated label in the pull
            // header.
            String label = DateUtils.formatDateTime(
                    getActivity(), System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                    label);
            // Only the backing list is cleared, and the adapter told of it; since the adapter stays
            // non-null, page 1 is then appended through addItems.
            data.clear();
            if (newsadapter != null) newsadapter.notifyDataSetChanged();
            HttpUtils.get(path + "&page=1", null, handler, 1, type);
        }
    }
}
