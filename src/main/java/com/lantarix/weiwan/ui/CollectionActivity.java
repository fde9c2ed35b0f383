/*
 * Switches one container between a game-collection fragment and a news-collection fragment.
 * onCreate clears both fragments' static isbj flags, then shows the game fragment. Choosing the
 * other radio button replaces the container with a new fragment, flips flag and clears the isbj of
 * the fragment being left. flag keeps a repeat choice of the tab already shown from rebuilding its
 * fragment, and the header back button finishes the activity.
 */
package com.lantarix.weiwan.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lantarix.weiwan.R;
import com.umeng.analytics.MobclickAgent;

public class CollectionActivity extends FragmentActivity implements
		View.OnClickListener {

	protected ImageButton backBtn;
	private TextView tv_title;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	/**
	 * Starts true to match the game fragment that initView puts in the container; it must stay in
	 * step with what the container holds.
	 */
	private boolean flag = true; // true为游戏收藏，false为新闻收藏
	private RadioGroup rgBottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_collection);
		// Reset before any fragment exists, because isbj is static and would otherwise keep its
		// value from an earlier visit.
		NewsCollectionFragment.isbj = false;
		GameCollectionFragment.isbj = false;

		initView();
	}

	private void initView() {

		fragmentManager = this.getSupportFragmentManager();
		// Each switch begins a new transaction, since a FragmentTransaction can only be committed
		// once.
		fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.container,
				new GameCollectionFragment());
		fragmentTransaction.commit();

		tv_title = (TextView) findViewById(R.id.header_title);
		tv_title.setText("我的收藏");
		backBtn = (ImageButton) findViewById(R.id.header_leftBtn);
		backBtn.setBackgroundResource(R.drawable.back);
		backBtn.setOnClickListener(this);
		rgBottom = (RadioGroup) findViewById(R.id.rg_collection);
		rgBottom.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbtn_game:
					// Guarded by flag, so checking the game tab while it already shows does
					// nothing.
					if (!flag) {
						fragmentTransaction = fragmentManager
								.beginTransaction();
						fragmentTransaction.replace(R.id.container,
								new GameCollectionFragment());
						fragmentTransaction.commit();
						flag = true;
						// Clears the static flag of the news fragment just replaced.
						NewsCollectionFragment.isbj = false;
					}
					break;
				case R.id.rbtn_new:
					if (flag) {
						fragmentTransaction = fragmentManager
								.beginTransaction();
						fragmentTransaction.replace(R.id.container,
								new NewsCollectionFragment());
						fragmentTransaction.commit();
						flag = false;
						// Clears the static flag of the game fragment just replaced.
						GameCollectionFragment.isbj = false;
					}
					break;

				default:
					break;
				}

			}
		});

	}

	/**
	 * The radio cases repeat the checked-change logic behind the same flag guard, so a switch
	 * reached through both paths replaces the fragment only once.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rbtn_game:
			if (!flag) {

				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.container,
						new GameCollectionFragment());
				fragmentTransaction.commit();
				flag = true;
				NewsCollectionFragment.isbj = false;
			}
			break;
		case R.id.rbtn_new:
			if (flag) {
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.container,
						new NewsCollectionFragment());
				fragmentTransaction.commit();
				flag = false;
                GameCollectionFragment.isbj = false;
			}
			break;

		case R.id.header_leftBtn:
			finish();
			break;

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the Umeng analytics SDK records each time this screen is shown
		// and left.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
