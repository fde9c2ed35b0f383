/*
 * Shows chat details for either a one-to-one chat or a group, chosen by the "typeId" extra, and
 * hands the outcome back to the caller. onCreate binds views through initView, shows a progress
 * dialog and sends one request whose parsed reply reaches handler under what-code 1 or 2. handler
 * sets the pin checkbox and fills the member grid, then dismisses the dialog. Clicks clear
 * messages, rename the group or quit it, and each exit goes through backWithResult. mName, isClean
 * and isQuit are shared state: click and result callbacks write them, and backWithResult reads
 * them.
 */
package com.lantarix.weiwan.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.FriendChattingMemberGridAdapter;
import com.lantarix.weiwan.model.ObjectDataModel;
import com.lantarix.weiwan.model.bean.FriendGroupInfoBean;
import com.lantarix.weiwan.model.bean.FriendUserInfoBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyProgressDialog;
import com.lantarix.weiwan.widget.NoScrollGridView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FriendChattingInfoActivity extends Activity implements View.OnClickListener {
	private TextView tvTitle, tvGroupName;
	private ImageButton ibtnBack;
	private RelativeLayout reltlayoutClean, reltlayoutGroupName;
	private Button btnQuit;
	private CheckBox cbIsTop;

	/**
	 * mToId holds the friend's id or the group's id, depending on mTypeId. All three values come
	 * from the launching intent, and mToId is sent with every request.
	 */
	private String mName, mToId, mTypeId;
	/**
	 * Ends in "groupId=" so that onCreate can append the group id directly.
	 */
	private String GROUP_INFO_URL = "http://www.chat-portal.example/index.php?version=2.3"
			+ "&m=chat&c=group&a=Group_Member&groupId=";
	private String GROUP_TOP_URL = "http://www.chat-portal.example/index.php?version=2.3"
			+ "&m=chat&c=group&a=Group_Top";
	private String PERSON_INFO_URL = "http://www.chat-portal.example/index.php?version=2.3"
			+ "&m=chat&c=friend&a=myChatInfo";
	private String PERSON_TOP_URL = "http://www.chat-portal.example/index.php?version=2.3"
			+ "&m=chat&c=friend&a=My_Top";

	private String CLEAN_URL = "http://www.chat-portal.example/index.php?version=2.3"
			+ "&m=chat&c=prompt&a=delMessage";
	private String DEL_URL = "http://www.chat-portal.example/index.php?version=2.3"
			+ "&m=chat&c=group&a=groupMemberManage";
	private String QUIT_URL = "http://www.chat-portal.example/index.php?version=2.3"
			+ "&m=chat&c=group&a=signOutGroup";

	/**
	 * Tells HttpUtils which ObjectDataModel payload to parse the reply into. It must match the
	 * what-code sent with the request, because handler casts msg.obj according to that code.
	 */
	private Type type;
	private MyProgressDialog mProgress = null;
	/**
	 * isTop and isHost are filled from the server reply, while isClean and isQuit are set by
	 * clicks and reported back by backWithResult.
	 */
	private Boolean isTop = false, isHost = false, isClean = false,
			isQuit = false;

	private NoScrollGridView gvMember;
	private FriendChattingMemberGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_friend_chatting_info);

		Intent intent = getIntent();
		if (intent == null) {
			BaseApp.showToast("数据异常！");
			finish();
		}
		mToId = intent.getStringExtra("id");
		mTypeId = intent.getStringExtra("typeId");
		mName = intent.getStringExtra("titleName");
		initView();

		// typeId must be a decimal string. "1" posts for a friend's chat info, "2" reveals the
		// quit button and group-name row and then gets the group, and any other number closes the
		// screen.
		switch (Integer.valueOf(mTypeId)) {
		case 1:
			type = new TypeToken<ObjectDataModel<FriendUserInfoBean>>() {
			}.getType();
			RequestParams params = new RequestParams();
			params.put("toId", mToId);
			// What-code 1 sends the parsed reply to the person branch of handler.
			HttpUtils.post(PERSON_INFO_URL, params, handler, 1, type);
			break;
		case 2:
			btnQuit.setVisibility(View.VISIBLE);
			reltlayoutGroupName.setVisibility(View.VISIBLE);
			type = new TypeToken<ObjectDataModel<FriendGroupInfoBean>>() {
			}.getType();
			// The group id travels in the query string, so no params are passed, and the reply
			// arrives under what-code 2.
			HttpUtils.get(GROUP_INFO_URL + mToId, null, handler, 2, type);
			break;
		default:
			BaseApp.showToast("数据异常！");
			finish();
			break;
		}
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.header_title);
		tvTitle.setText("聊天信息");
		ibtnBack = (ImageButton) findViewById(R.id.header_leftBtn);
		ibtnBack.setImageResource(R.drawable.back);
		ibtnBack.setOnClickListener(this);

		reltlayoutGroupName = (RelativeLayout) findViewById(R.id.reltlayout_friend_chatting_groupName);
		reltlayoutGroupName.setOnClickListener(this);
		reltlayoutClean = (RelativeLayout) findViewById(R.id.reltlayout_friend_chatting_clean);
		reltlayoutClean.setOnClickListener(this);
		tvGroupName = (TextView) findViewById(R.id.tv_friend_chatting_groupName);
		tvGroupName.setText(mName);
		btnQuit = (Button) findViewById(R.id.btn_friend_chatting_info_quit);
		btnQuit.setOnClickListener(this);
		cbIsTop = (CheckBox) findViewById(R.id.cb_friend_chatting_info_isTop);

		gvMember = (NoScrollGridView) findViewById(R.id.gv_friend_chatting_info);
		// A transparent selector, so tapping a grid cell shows no highlight.
		gvMember.setSelector(new ColorDrawable(0));
		gvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Switches on the item id rather than the position. Id -2 toggles delete mode and
				// -1 opens the friend picker; any other id is sent to the server as a member's
				// user id.
				switch ((int) id) {
				case -2:
					adapter.setIsDel(!adapter.getIsDel() ? true : false);
					adapter.notifyDataSetChanged();
					break;
				case -1:
					Intent intent = new Intent(FriendChattingInfoActivity.this, FriendMyFriendsActivity.class);
					// Passes extId 1, unlike the 0 sent from FriendMainFragment, together with the
					// adapter's current member ids.
					intent.putExtra("extId", 1);
					intent.putExtra("IDs", adapter.getmIds());
					startActivity(intent);
					break;
				default:
					// Members are removed only in delete mode. The request has no handler, and the
					// entry leaves the local list at once, without waiting for the server.
					if (adapter.getIsDel()) {
						HttpUtils.get(DEL_URL + "&groupId=" + mToId + "&isDel=1&userId="
								+ adapter.getItemId(position), null, null, 0);
						adapter.mList.remove(position);
						adapter.notifyDataSetChanged();
					}
					break;
				}
			}
		});

		// 显示等待框
		mProgress = new MyProgressDialog(this);
		// handler dismisses this dialog after a reply of either type.
		mProgress.show();
	}

	/**
	 * Receives the replies to onCreate's requests: msg.what is the code passed to HttpUtils, and
	 * msg.obj is the parsed ObjectDataModel, which may be null.
	 */
	public Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ObjectDataModel<FriendUserInfoBean> dataPerson = (ObjectDataModel<FriendUserInfoBean>) msg.obj;
				// Only status 200 counts as success. Anything else shows a toast and leaves the
				// grid without an adapter.
				if (dataPerson == null || 200 != dataPerson.getStatus()) {
					BaseApp.showToast("网络异常 ！");
				} else {
					FriendUserInfoBean beanPerson = dataPerson.getRecord();
					// isTop stays false unless the server sends exactly "1".
					if (beanPerson.getIsTop().equals("1"))
						isTop = true;
					// setChecked runs before the listener is attached, so the initial state does
					// not post a pin request back to the server.
					cbIsTop.setChecked(isTop);
					// Each toggle posts "1" or "0" for this friend, and the reply is ignored.
					cbIsTop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							RequestParams params = new RequestParams();
							if (isChecked) {
								params.put("isTop", "1");
							} else {
								params.put("isTop", "0");
							}
							params.put("toId", mToId);
							HttpUtils.post(PERSON_TOP_URL, params, null, 0);
						}
					});

					// A one-element list, so the grid shows only the friend. isHost is still false
					// on this path.
					List<FriendUserInfoBean> tempList = new ArrayList<FriendUserInfoBean>();
					tempList.add(beanPerson);
					adapter = new FriendChattingMemberGridAdapter(tempList, FriendChattingInfoActivity.this,
							isHost);
					gvMember.setAdapter(adapter);
				}
				break;
			case 2:
				ObjectDataModel<FriendGroupInfoBean> dataGroup = (ObjectDataModel<FriendGroupInfoBean>) msg.obj;
				if (dataGroup == null || 200 != dataGroup.getStatus()) {
					BaseApp.showToast("网络异常 ！");
				} else {
					FriendGroupInfoBean beanGroup = dataGroup.getRecord();
					FriendGroupInfoBean.GroupInfo gInfo = beanGroup.getGroupInfo();
					// The current user is the host when the group's userId equals the logged-in
					// user's id.
					if (gInfo.getUserId().equals(BaseApp.getInstance().user.userid)) {
						isHost = true;
					}
					if (gInfo.getIsTop().equals("1")) {
						isTop = true;
					}
					cbIsTop.setChecked(isTop);
					// Works like the person case, but sends groupId to the group pin URL.
					cbIsTop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							RequestParams params = new RequestParams();
							if (isChecked) {
								params.put("isTop", "1");
							} else {
								params.put("isTop", "0");
							}
							params.put("groupId", mToId);
							HttpUtils.post(GROUP_TOP_URL, params, null, 0);
						}
					});

					// isHost is settled above, before the adapter is built, so the adapter
					// receives the final value.
					adapter = new FriendChattingMemberGridAdapter(beanGroup.getMemberList(),
							FriendChattingInfoActivity.this, isHost);
					gvMember.setAdapter(adapter);
				}
				break;
			default:
				break;
			}
			// Runs after any reply, including a failed one, so the dialog closes either way.
			if (mProgress.isShowing()) {
				mProgress.dismiss();
			}
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reltlayout_friend_chatting_groupName:
			Intent intent = new Intent(FriendChattingInfoActivity.this,
					FriendChangeGroupNameActivity.class);
			intent.putExtra("id", mToId);
			intent.putExtra("name", mName);
			// Request code 1. onActivityResult takes the new name from the returned extras.
			startActivityForResult(intent, 1);
			break;
		case R.id.reltlayout_friend_chatting_clean:
			// The clear request has no handler, so isClean only records that the request was sent.
			isClean = true;
			StringBuffer sb = new StringBuffer(CLEAN_URL);
			sb.append("&toId=" + mToId);
			// typeId "2" clears group messages; any other value clears them as a one-to-one chat.
			if (mTypeId.equals("2")) {
				sb.append("&typeId=2");
			} else {
				sb.append("&typeId=1");
			}
			HttpUtils.get(sb.toString(), null, null, 0);
			break;
		case R.id.btn_friend_chatting_info_quit:
			// Leaves without waiting for the server's answer, and reports isQuit to the caller.
			HttpUtils.get(QUIT_URL + "&groupId=" + mToId, null, null, 0);
			isQuit = true;
			backWithResult();
			break;
		case R.id.header_leftBtn:
			backWithResult();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reads "name" from the returned extras whatever the request code and result code.
		mName = data.getExtras().getString("name");
		tvGroupName.setText(mName);
	}

	/**
	 * 返回的信息到主界面
	 */
	private void backWithResult() {
		// Returns result code 1 with the current name, isClean and isQuit. The header back button,
		// the back key and quit all use this.
		Intent intent = new Intent();
		intent.putExtra("name", mName);
		intent.putExtra("isClean", isClean);
		intent.putExtra("isQuit", isQuit);
		setResult(1, intent);
		finish();
	}

	/**
	 * 按back键时的处理
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key finishes through backWithResult, so the caller still receives the result.
		// Other keys return false, unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backWithResult();
			return super.onKeyUp(keyCode, event);
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics session call here is paired with the one in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
