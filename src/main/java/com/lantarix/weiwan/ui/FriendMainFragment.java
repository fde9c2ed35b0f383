/*
 * Builds the friends tab: a button that opens the friends list, and a bottom radio group that
 * swaps fragments in a shared container. Each view creation loads the notice fragment into that
 * container. The radio group replaces it with a fresh notice or search fragment, and the button
 * opens FriendMyFriendsActivity with extId 0. With no logged-in user, both show a toast and open
 * LoginActivity instead.
 */
package com.lantarix.weiwan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;

public class FriendMainFragment extends Fragment {
	private Button btnFriendsList;
	private RadioGroup rgBottom;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View friend = inflater.inflate(R.layout.frame_friend_main, null);
		initView(friend);

		return friend;
	}

	private void initView(View friend) {
		// 好友列表按钮
		btnFriendsList = (Button) friend
				.findViewById(R.id.btn_friend_main_bottom_friends);
		btnFriendsList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null user means nobody is logged in.
				if (BaseApp.getInstance().user == null) {
					BaseApp.showToast("您还未登录！");
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							FriendMyFriendsActivity.class);
					// extId 0 tells this launch apart from the one in FriendChattingInfoActivity,
					// which passes 1 together with member ids.
					intent.putExtra("extId", 0);
					getActivity().startActivity(intent);
				}
			}
		});

		// 底部菜单按钮组
		rgBottom = (RadioGroup) friend.findViewById(R.id.rg_friend_main_bottom);
		// Each change puts a new fragment instance into the container. Checked ids other than the
		// two listed do nothing.
		rgBottom.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (BaseApp.getInstance().user == null) {
					BaseApp.showToast("您还未登录！");
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);
				} else {
					switch (checkedId) {
					case R.id.rbtn_friend_main_bottom_chat:
						getActivity()
								.getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.frame_friend_main_container,
										new FriendNoticeFragment()).commit();
						break;
					case R.id.rbtn_friend_main_bottom_search:
						getActivity()
								.getSupportFragmentManager()
								.beginTransaction()
								.replace(R.id.frame_friend_main_container,
										new FriendSearchFragment()).commit();
						break;
					}
				}
			}
		});

		// 加载好友消息页面
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.frame_friend_main_container, new FriendNoticeFragment()).commit();

	}

}
