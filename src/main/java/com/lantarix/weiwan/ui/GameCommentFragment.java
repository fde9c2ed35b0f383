/*
 * Shows the comment list for one game and lets the user post a text or voice comment to it. The
 * GameBean constructor builds the list and submit URLs from the bean's comment id and stores them,
 * with the bean, in the fragment arguments, which onCreate reads back. Comment pages arrive on the
 * handler as message 1 and fill a CommentAdapter. Every post, typed or recorded, is answered as
 * message 2, after which the list is reloaded from its first page. Touches on the voice button
 * drive voice recording, and a chronometer caps each recording at sixty seconds.
 */
package com.lantarix.weiwan.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.CommentAdapter;
import com.lantarix.weiwan.model.BaseDataModel;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.bean.CommentBean;
import com.lantarix.weiwan.model.bean.GameBean;
import com.lantarix.weiwan.utils.DebugUtils;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.utils.SoundMeter;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

/**
 * ValidFragment is suppressed for the GameBean constructor, which also keeps the bean and both URLs
 * in the arguments, so that a fragment the system rebuilds through the no-argument constructor has
 * them again.
 */
@SuppressLint("ValidFragment")
public class GameCommentFragment extends Fragment implements View.OnClickListener,View.OnTouchListener{

	private ImageView ivPopUp;//声音或键盘选择
	private Button btnSend;//发送
	private EditText etMsg;//输入框
	private TextView tvVoiceBtn;//语音按钮
	private RelativeLayout reltlayoutTextBlock; //文字输入块
	private RelativeLayout reltlayoutSendBox; //发送框
	private Chronometer ctTimer;//计时器
	private PullToRefreshListView lvComment;//评论列表
	private CommentAdapter adapter;//适配器
	private String voiceName;//语音文件名
	private SoundMeter mSensor;
	private TextView tvCommentTitle;
	private MyProgressDialog mProgress = null;
	
	private long startVoiceT = 0;
	private long endVoiceT = 0;
	private int pages = 0;
	private int page = 1;
	private boolean chatMsgMod = true;
	private boolean overTime = false;
	private GameBean mBean;
	private String listUrl;
	private String submitUrl;
	
	public GameCommentFragment() {
	}

	/**
	 * Both URLs append the bean's commentid to fixed endpoints; the bean is stored as JSON text so
	 * it fits in a Bundle string.
	 */
	public GameCommentFragment(GameBean bean) {
		this.mBean = bean;
		listUrl = "http://www.gamesite.example/index.php?version=2.3&m=comment&c=app&a=init&commentid="+mBean.commentid;
		submitUrl = "http://www.gamesite.example/index.php?version=2.3&m=comment&c=app&a=post&commentid="+mBean.commentid;
		Bundle args = new Bundle();
		args.putString("bean", new Gson().toJson(bean));
		args.putString("listUrl", listUrl);
		args.putString("submitUrl", submitUrl);
		setArguments(args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate expects the arguments written by the GameBean constructor and restores the same
		// bean and URLs from them, whether the fragment is new or recreated.
		mBean = new Gson().fromJson(getArguments().getString("bean"), GameBean.class);
		listUrl = getArguments().getString("listUrl");
		submitUrl = getArguments().getString("submitUrl");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View gameComment = inflater.inflate(R.layout.frame_comment, null);
		reltlayoutSendBox = (RelativeLayout) gameComment.findViewById(R.id.reltlayout_game_comment_bottom);
		// The send box is fixed at a tenth of the screen height, 192 px on a 1920 px screen for
		// example, and pinned to the bottom of its parent.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (BaseApp.getInstance().mScreenHeight * 0.10));  
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		reltlayoutSendBox.setLayoutParams(params);
		ivPopUp = (ImageView) gameComment.findViewById(R.id.iv_game_comment_popUp);
	    ivPopUp.setOnClickListener(this);
	    
	    btnSend = (Button) gameComment.findViewById(R.id.btn_game_comment_send);
	    btnSend.setOnClickListener(this);
	    
	    etMsg = (EditText) gameComment.findViewById(R.id.et_game_comment_message);
	    etMsg.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean b = false;
				// Only the key-down of Enter sends and is consumed; the matching key-up and every
				// other key fall through to the EditText.
				if((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)){
					sendTextMsg();
					b = true;
				}
				return b;
			}
		});
	    
	    tvVoiceBtn = (TextView) gameComment.findViewById(R.id.tv_game_comment_msg_voiceBtn);
	    tvVoiceBtn.setOnTouchListener(this);
	    
	    tvCommentTitle = (TextView) gameComment.findViewById(R.id.tv_game_comment_title);
	    
	    reltlayoutTextBlock = (RelativeLayout) gameComment.findViewById(R.id.reltlayout_game_comment_textBlock);
	    
	    ctTimer = (Chronometer) gameComment.findViewById(R.id.ct_comment_chronometer);
	    ctTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// Once more than 60000 ms have passed since the base set in startRecorder,
				// recording stops. overTime is set so that the ACTION_UP branch does not stop it a
				// second time.
				if(SystemClock.elapsedRealtime() - chronometer.getBase() > 60000){
					stopRecorder();
					overTime = true;
					BaseApp.showToast("语音评论最多为60秒！");
				}
			}
		});
	    
	    lvComment = (PullToRefreshListView) gameComment.findViewById(R.id.lv_game_comment);
	    
	    // One listener object serves both pull-to-refresh and reaching the end of the list.
	    PullToRefreshListener listener = new PullToRefreshListener();
		lvComment.setOnRefreshListener(listener);
	    lvComment.setOnLastItemVisibleListener(listener);
	    
	    mSensor = new SoundMeter(getActivity());
	    
	    mProgress = new MyProgressDialog(getActivity());
	    mProgress.show();
	    
		tvCommentTitle.setText(mBean.getTitle());
		
	    // The first page is fetched with this parsed type; its reply in message 1 builds the
	    // adapter and dismisses the progress dialog.
	    type = new TypeToken<ListDataModel<CommentBean>>() {}.getType();
		if(listUrl != null){
			HttpUtils.get(listUrl, null, handler, 1, type);
		}else{
			DebugUtils.d("游戏评论地址为空！！！");
		}		
		
	    return gameComment;
	}
	
    private class PullToRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView>,
	PullToRefreshBase.OnLastItemVisibleListener {
	
	@Override
	public void onLastItemVisible() {
		// With page 2 and pages 5, the next request asks for page 3 and page becomes 3; at the
		// last page only the toast is shown.
		if(page < pages){
			HttpUtils.get(listUrl+"&page="+(++page), null, handler, 1, type);
		}else{
			BaseApp.showToast("没有更多数据了");
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
		DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Dropping the adapter makes the next message 1 build a new one and reset page and pages,
		// so the refreshed first page replaces the old rows.
		adapter = null;
		HttpUtils.get(listUrl, null, handler, 1, type);
	}
	
	}
	 
    private Type type;
    @Override
    public void onClick(View v) {
        switch(v.getId()){
			case R.id.iv_game_comment_popUp:
				// chatMsgMod true means text mode. A click switches to voice mode by hiding the
				// text block and showing the voice button, and the next click switches back.
				if(chatMsgMod){
					ivPopUp.setImageResource(R.drawable.chatting_setmode_voice_btn);
					reltlayoutTextBlock.setVisibility(View.GONE);
					tvVoiceBtn.setVisibility(View.VISIBLE);
					chatMsgMod = false;
				}else{
					ivPopUp.setImageResource(R.drawable.chatting_setmode_msg_btn);
					tvVoiceBtn.setVisibility(View.GONE);
					reltlayoutTextBlock.setVisibility(View.VISIBLE);
					chatMsgMod = true;
				}
			break;
			case R.id.btn_game_comment_send:
				sendTextMsg();
			break;
        }
    }

	/**
     * 发送文字消息
     */
    private void sendTextMsg(){
    	// The field is cleared before the post. An empty string is still sent; the handling of
    	// message 2 has a case for empty content.
    	String msg = etMsg.getText().toString().trim();
		etMsg.setText("");
		RequestParams params = new RequestParams();
		params.put("content", msg);
		HttpUtils.post(submitUrl, params, handler, 2);
    }
    
    /**
     * 开始录制并计时
     */
    private void startRecorder(){
    	// overTime is cleared for each new recording. The file name is the start time in
    	// milliseconds since boot plus .amr, such as 123456789.amr, and the upload in onTouch
    	// looks for that name in the external cache dir.
    	overTime = false;
    	startVoiceT = SystemClock.elapsedRealtime();
    	ctTimer.setBase(SystemClock.elapsedRealtime());
    	ctTimer.start();
        voiceName = startVoiceT + ".amr";
        mSensor.start(voiceName);
    }
    
    /**
     * 停止录制并停止计时
     */
    private void stopRecorder(){
    	ctTimer.stop();
        mSensor.stop();
        // endVoiceT is read after both stops; together with startVoiceT it gives the length sent
        // as amrTime.
        endVoiceT = SystemClock.elapsedRealtime();
    }
    
    /**
     * 语音按钮触摸监听
     */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean b = false;
		// Nothing is recorded when external storage is missing, and the touch is then left
		// unconsumed.
		if(!Environment.getExternalStorageDirectory().exists())
		{
			BaseApp.showToast("没有发现 SDCard！");
		}else{
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// A user who is not logged in is sent to the login screen, and the method returns
				// before any recording starts.
				if(BaseApp.getInstance().user == null){
					BaseApp.showToast("您还未登录！");
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
					return b;
				}				
				tvVoiceBtn.setTextColor(getResources().getColor(R.color.white));
				ctTimer.setVisibility(View.VISIBLE);
				startRecorder();
				break;
			case MotionEvent.ACTION_UP:
				tvVoiceBtn.setTextColor(getResources().getColor(R.color.black));
				ctTimer.setVisibility(View.GONE);
				ctTimer.stop();
				// After a timeout the chronometer tick has already stopped the recorder, so it is
				// stopped here only when overTime is false.
				if(!overTime){
					stopRecorder();
				}
				if(voiceName != null){
					RequestParams params = new RequestParams();
					// amrTime is in whole seconds, truncated: 4700 ms gives "4".
					params.put("amrTime", String.valueOf((endVoiceT-startVoiceT)/1000));
					HttpUtils.upload(submitUrl, getActivity().getExternalCacheDir()+"/"+voiceName, "myamr", params, handler, 2);
				}
				break;
			default:
				break;
			}
			// Every event is consumed once storage exists, so the voice button receives the whole
			// press from down to up.
			b = true;
		}
		return b;
	}
	
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply that comes back after the user has left the screen has nothing to show.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:// 解析评论列表数据并显示
				ListDataModel<CommentBean> data = (ListDataModel<CommentBean>)msg.obj;
				if(data != null && 200 == data.getStatus()){		 
					// A null adapter means a first load or a refresh: the adapter is built on the
					// inner ListView and the paging counters come from the reply. Otherwise the
					// page is appended.
					if(adapter == null){
						adapter = new CommentAdapter(data.getRecordset(), getActivity());
						ListView actualListView = lvComment.getRefreshableView();	
						actualListView.setAdapter(adapter);
						page = data.getPaging().getPage();
						pages = data.getPaging().getPages();
					}else{
						adapter.addItems(data.getRecordset());
						adapter.notifyDataSetChanged();
					}
					lvComment.onRefreshComplete();
					if (mProgress.isShowing()) {
						mProgress.dismiss();
					}
				}else{
					BaseApp.showToast("网络异常 ！");
					lvComment.onRefreshComplete();
					if (mProgress.isShowing()) {
						mProgress.dismiss();
					}
				}
				break;
			case 2:// 发送评论
				BaseDataModel statusData = (BaseDataModel) msg.obj;
				if (statusData != null && 200 == statusData.getStatus()) {
					// Only a 200 reply is decoded further. Its exception code picks the message:
					// -99 sends the user to log in and 0 means the comment was posted.
					switch (statusData.getException()) {
					case -99:
						BaseApp.showToast("您还未登录 ！");
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						startActivity(intent);
						break;
					case 0:
						BaseApp.showToast("发表成功 ！");
						break;
					case -22:
						BaseApp.showToast("验证码为空 ！");
						break;
					case -23:
						BaseApp.showToast("验证码不正确 ！");
						break;
					case -24:
						BaseApp.showToast("参数有误 ！");
						break;
					case -25:
						BaseApp.showToast("内容为空 ！");
						break;
					default:
						BaseApp.showToast("发送失败，请重试！");
						break;
					}
				} else {
					BaseApp.showToast("网络异常 ！");
				}
				// Whatever the outcome, the adapter is dropped and the first page is fetched
				// again, so the list shows the server's current comments.
				adapter = null;
				HttpUtils.get(listUrl, null, handler, 1, type);
				break;
			default:
				break;
			}
		};
	};
	
}
