/*
 * Shows a screen where the user sends a gift-package request and reads a paged list of replies
 * below it. Reply pages are fetched from SHOW_PATH through HttpUtils and come back to handler as
 * message 2, which builds the list adapter for a first page and appends later pages to it. A
 * submit posts the typed text to POST_PATH and comes back as message 1. The pull-to-refresh
 * listener drives reloads and paging, and it shares the adapter, page and type fields with the
 * handler, so a pull-down sets adapter to null to make the next reply replace the list rather than
 * extend it.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.GiftReplyListAdapter;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.bean.PresentReplyBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.NoScrollListView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;

/**
 * 我要礼包Activity
 * 
 */
public class NeedGiftActivity extends Activity {

    private ImageButton ibtn_back;
    private Button bthelp;
    private EditText etcon;
    private TextView tvtitle;
    /**
     * Reused for every submit; each click puts the current text under "content" before posting.
     */
    private RequestParams params = new RequestParams();
    private static final String POST_PATH = "http://www.giftportal.example/index.php?version=2.3&m=package&c=index&a=post_content&siteid=3";
    private static final String SHOW_PATH = "http://www.giftportal.example/index.php?version=2.3&m=package&c=index&a=show_content&siteid=3";
    private String helpcontent;
    /**
     * Paging of the last successful reply; null until a first page arrives, which the pull-up
     * check relies on.
     */
    private ListDataModel.Paging page;
    private PullToRefreshScrollView libaoScrollView;
    private NoScrollListView lvcontent;
    private GiftReplyListAdapter adapter;
    private Type type;//Json格式化转换数据类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// 在调用setContentView之前设置窗口属性
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_needgift);
        // Type token built once here and passed with each GET so the JSON reply is parsed as a
        // ListDataModel of PresentReplyBean.
        type = new TypeToken<ListDataModel<PresentReplyBean>>() {
        }.getType();
        // The first page is requested before initView; its reply is handled as a message on the
        // main thread after onCreate returns, by which time lvcontent and libaoScrollView are
        // bound.
        HttpUtils.get(SHOW_PATH, null, handler, 2, type);
        initView();
    }

    /**
     * Receives HttpUtils replies on the UI thread, keyed by the code passed with each request: 1
     * for a submit, 2 for a page of replies; any other code is ignored.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) { // 此方法在ui线程运行
            BaseDataModel data;
            Dialog dialog;
            ListDataModel<PresentReplyBean> replyData;
            switch (msg.what) {
                case 1:
                    data = (BaseDataModel) msg.obj;
                    // A null model or any status other than 200 leaves the screen unchanged, with
                    // no message shown.
                    if (data != null && 200 == data.getStatus()) {
                        helpcontent = etcon.getText().toString();
                        dialog = new AlertDialog.Builder(NeedGiftActivity.this)
                                .setMessage("感谢您的留言。我们的商务MM已经收到并出发了！")
                                .setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                dialog.cancel();
                                            }
                                        }).create();
                        dialog.show();
                    }
                    break;
                case 2://http获取礼包
                    replyData = (ListDataModel<PresentReplyBean>) msg.obj;
                    if (replyData != null && 200 == replyData.getStatus()) {
                        // Null on first load and right after a pull-down, so a new adapter
                        // replaces the list; otherwise the page is appended to the current items.
                        if (adapter == null) {
                            adapter =
                                    new GiftReplyListAdapter(replyData.getRecordset(), NeedGiftActivity.this);
                            lvcontent.setAdapter(adapter);
                        } else {
                            adapter.addItems(replyData.getRecordset());
                            adapter.notifyDataSetChanged();
                        }

                        // Kept so a later pull-up can request page + 1.
                        page = replyData.getPaging();
                        libaoScrollView.onRefreshComplete();
                    } else {
                        // The refresh indicator is stopped on failure too; otherwise the pull
                        // animation would stay on screen.
                        libaoScrollView.onRefreshComplete();
                        BaseApp.showToast("网络异常 ！");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void initView() {
        ibtn_back = (ImageButton) findViewById(R.id.header_leftBtn);
        etcon = (EditText) findViewById(R.id.et_wylb_content);
        bthelp = (Button) findViewById(R.id.bt_wylb_help);
        tvtitle = (TextView) findViewById(R.id.header_title);
        libaoScrollView = (PullToRefreshScrollView) findViewById(R.id.sv_wylb_scrollView);
        libaoScrollView.setOnRefreshListener(new PullToRefreshListener());
        lvcontent = (NoScrollListView) findViewById(R.id.lv_wylb_answer);
        ibtn_back.setImageResource(R.drawable.back);
        tvtitle.setText("我要礼包");

        ibtn_back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });

        bthelp.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Only non-empty text is posted; text made only of spaces still counts as content.
                if (!etcon.getText().toString().equals("")) {
                    params.put("content", etcon.getText().toString());
                    HttpUtils.post(POST_PATH, params, handler, 1);
                }
            }
        });

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    public void onResume() {
        super.onResume();
        // Umeng analytics calls, paired in onResume and onPause so each visit to this screen is
        // tracked.
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Pulling down reloads the first page; pulling up loads the next page when there is one.
     */
    private class PullToRefreshListener implements
            PullToRefreshBase.OnRefreshListener2<ScrollView> {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // Shows the current date and time, abbreviated, as the last-updated label in the pull
            // header.
            String label = DateUtils.formatDateTime(NeedGiftActivity.this, System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
            // Cleared so the reply handled as message 2 builds a fresh adapter instead of
            // appending to the old items.
            adapter = null;
            HttpUtils.get(SHOW_PATH, null, handler, 2, type);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // Paging is 1-based as used here: with page 2 of 3, page 3 is fetched; at 3 of 3
            // nothing is fetched, nor before a first page has loaded.
            if (page != null && page.getPage() < page.getPages())
                HttpUtils.get(SHOW_PATH + "&page=" + (page.getPage() + 1), null, handler, 2, type);
            else {
                // No request is made here, so the indicator must be stopped by hand.
                BaseApp.showToast("没有更多数据了");
                libaoScrollView.onRefreshComplete();
            }
        }

    }
}
