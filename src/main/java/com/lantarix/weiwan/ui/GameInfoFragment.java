/*
 * Shows one game's details in a support Fragment: its HTML description, a picture carousel with
 * arrow buttons, a local star rating and a horizontal row of recommended games. The game arrives
 * as a GameBean stored in the arguments as JSON and read back in onCreate, so mBean is set before
 * onCreateView builds the views from it. onCreateView also posts a request for the recommended
 * list, which the handler receives as message 2. Tapping a recommended game posts a click-count
 * request, and its message 4 reply opens GameDetailActivity for the id saved in gameid.
 */
package com.lantarix.weiwan.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.adapter.GameHotAdapter;
import com.lantarix.weiwan.model.ListDataModel;
import com.lantarix.weiwan.model.bean.GameBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.widget.MyHorizontalListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Lint is suppressed for the GameBean constructor, which also keeps the bean in the arguments, so
 * that an instance the system recreates through the no-argument constructor has it again.
 */
@SuppressLint("ValidFragment")
public class GameInfoFragment extends Fragment{


	private GameBean mBean;
	private Gallery gallery;
	private MyBaseAdapter myAdapter;
	private ImageButton iv_right, iv_left;
	private Button btn_yes;
	private TextView tvGameContent;
	/**
	 * Index the gallery last reported as selected; the arrow buttons read it to choose the next
	 * selection.
	 */
	private int currIndex = 0;
	/**
	 * Number of carousel pictures, set in initData; the arrow buttons wrap around using it.
	 */
	private int bannerCount = 0;
	private MyHorizontalListView gv_yxss_tuijianyouxi;
	private GameHotAdapter adapter;
	private RatingBar rb;
	private Type type;
	private String LIKEURL = "http://www.gamesite.example/index.php?version=2.3&m=content&c=index&a=lists&catid=169&posid=54";
	/**
	 * Id of the last tapped recommended game, kept in a field because the detail screen opens
	 * later, when the message 4 reply arrives.
	 */
	private String gameid;
	private static final String TOUCH_PATH = "http://www.gamesite.example/index.php?version=2.3&m=content&c=hits&a=android";//热门点击+1
	RequestParams params = new RequestParams();

	public GameInfoFragment() {
	}

	/**
	 * Sets the field and also stores the bean as JSON under "bean"; onCreate replaces the field by
	 * parsing that JSON, so the arguments are what the fragment relies on.
	 */
	public GameInfoFragment(GameBean bean) {
		mBean = bean;
		Bundle args = new Bundle();
		args.putString("bean", new Gson().toJson(bean));
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBean = new Gson().fromJson(getArguments().getString("bean"), GameBean.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View gameInfo = inflater.inflate(R.layout.frame_game_info, null);
		initView(gameInfo);
		initData();
		type = new TypeToken<ListDataModel<GameBean>>() {}.getType();
		HttpUtils.post(LIKEURL, null, handler, 2,type);
		return gameInfo;
	}

	private void initView(View gameInfo) {
		gallery = (Gallery) gameInfo.findViewById(R.id.gallery);
		iv_right = (ImageButton) gameInfo.findViewById(R.id.iv_right);
		iv_left = (ImageButton) gameInfo.findViewById(R.id.iv_left);
		tvGameContent = (TextView) gameInfo.findViewById(R.id.tv_yxxq_content);
		tvGameContent.setText(Html.fromHtml(mBean.content));
		gv_yxss_tuijianyouxi = (MyHorizontalListView) gameInfo.findViewById(R.id.gv_yxss_tuijianyouxi);
		rb = (RatingBar)gameInfo.findViewById(R.id.rb);
		// btn_yes is assigned just below, but this listener only runs on a later rating change, so
		// the field is set by then; any change shows the confirm button.
		rb.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				btn_yes.setVisibility(View.VISIBLE);
			}
		});
		btn_yes = (Button)gameInfo.findViewById(R.id.btn_yes);
		// Confirming switches the bar to indicator mode so it can no longer be changed, and hides
		// the button.
		btn_yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				rb.setIsIndicator(true);
				btn_yes.setVisibility(View.GONE);
				
			}
		});
	}

	private void initData() {
		bannerCount = mBean.pictureurls.size();
		myAdapter = new MyBaseAdapter(mBean.pictureurls);
		gallery.setAdapter(myAdapter);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				currIndex = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		 gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					Intent intent = new Intent(getActivity(), PicActivity.class);
					Bundle bundle = new Bundle();
					// PicActivity receives every picture URL as a String array, plus the tapped
					// position to start from.
					bundle.putSerializable("images", getImage());
					bundle.putInt("index", position);
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
			});
		 // With no pictures, the carousel container is looked up in the activity and hidden.
		 if(mBean.pictureurls.size() == 0){
			 getActivity().findViewById(R.id.ly_lubotu).setVisibility(View.GONE);
		 }

		iv_right.setOnClickListener(new MyOnClickListener());
		iv_left.setOnClickListener(new MyOnClickListener());
	}
	
	/**
	 * A null URL becomes a one-space string, so the array keeps one entry per picture and stays
	 * aligned with gallery positions.
	 */
	private String[] getImage(){
		String[] imageUrls = new String[mBean.pictureurls.size()];
		for (int i = 0; i < mBean.pictureurls.size(); i++) {
			if(  mBean.pictureurls.get(i).url == null){
				imageUrls[i] = " ";
			}else{
				imageUrls[i] = mBean.pictureurls.get(i).url;
			}
		}
		return imageUrls;
	}
	private String[] getImage(List<GameBean.GamePicInfo> listbean){
		String[] imageUrls = new String[listbean.size()];
		for (int i = 0; i < listbean.size(); i++) {
			if( listbean.get(i).url == null){
				imageUrls[i] = " ";
			}else{
				imageUrls[i] = listbean.get(i).url;
			}
		}
		return imageUrls;
	}

	private class MyBaseAdapter extends BaseAdapter {

		public List<GameBean.GamePicInfo> pictureurls;

		public MyBaseAdapter(List<GameBean.GamePicInfo> pictureurls) {
			this.pictureurls = pictureurls;
		}

		@Override
		public int getCount() {
			return pictureurls.size();
		}

		@Override
		public Object getItem(int position) {
			return pictureurls.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		/**
		 * A new ImageView is made on every call rather than reusing convertView. The loading
		 * drawable is shown while loading, for an empty URI and on failure, and images are cached
		 * in memory and on disk.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView ivTemp = new ImageView(getActivity());

			Gallery.LayoutParams para = new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT,
					Gallery.LayoutParams.MATCH_PARENT);
			ivTemp.setLayoutParams(para);
			ivTemp.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoader.getInstance()

					.displayImage(
							pictureurls.get(position).url,

							ivTemp,

							new DisplayImageOptions.Builder()

							.showImageOnLoading(R.drawable.banner_loading)
							.showImageForEmptyUri(R.drawable.banner_loading)
							.showImageOnFail(R.drawable.banner_loading)
							.cacheInMemory(true).cacheOnDisc(true).build());
			return ivTemp;

		}

	}

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.iv_left:

				// Example with 3 pictures: at currIndex 0 the left arrow wraps to 2; at 1 it
				// selects 0 and hides the left arrow, because the check uses the index from before
				// the move.
				if (currIndex != 0) {
					gallery.setSelection(currIndex - 1);
				} else {
					gallery.setSelection(bannerCount - 1);
				}

				if (currIndex == 1) {
					iv_left.setVisibility(View.INVISIBLE);
				}

				iv_right.setVisibility(View.VISIBLE);

				break;

			case R.id.iv_right:

				// Mirrors the left arrow: with 3 pictures, currIndex 1 (bannerCount - 2) selects 2
				// and hides the right arrow, and at 2 it wraps to 0.
				if (currIndex != bannerCount - 1) {
					gallery.setSelection(currIndex + 1);
				} else {
					gallery.setSelection(0);
				}

				if (currIndex == bannerCount - 2) {
					iv_right.setVisibility(View.INVISIBLE);
				}

				iv_left.setVisibility(View.VISIBLE);

				break;

			}
		}

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply that comes back after the user has left the screen has nothing to show.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 2:
				final ListDataModel<GameBean> data = (ListDataModel<GameBean>) msg.obj;
				if (data != null && 200 == data.getStatus()) {
					// Only the first good reply builds the adapter and the click listener; a later
					// good reply, once an adapter exists, changes nothing.
					if (adapter == null) {
						adapter = new GameHotAdapter(data.getRecordset(), getActivity());
						gv_yxss_tuijianyouxi.setAdapter(adapter);
						gv_yxss_tuijianyouxi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
								// The tapped game's id and catid are read by position from this
								// reply's list and sent with BaseApp's imei and mac to the hit
								// counter as message 4.
								gameid = data.getRecordset().get(position).id;
								params = new RequestParams();
								params.add("id", gameid);
								params.add("catid", data.getRecordset().get(position).catid);
								params.add("typeid", "1");
								params.add("imei", BaseApp.imei);
								params.add("mac", BaseApp.macAddr);
								HttpUtils.post(TOUCH_PATH, params, handler, 4);
							}
						});
					}
				}else {
					BaseApp.showToast("网络异常 ！");
				}
				break;
			case 4:

				// The reply body is not read; any message 4 opens the detail screen for the stored
				// gameid.
				Intent intent = new Intent(getActivity(), GameDetailActivity.class);
				intent.putExtra("id", gameid);
				getActivity().startActivity(intent);

				break;

			}
		};
	};
}
