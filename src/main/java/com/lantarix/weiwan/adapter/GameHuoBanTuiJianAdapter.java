/*
 * Binds HuoBan records to rows showing a user's avatar and name, optional text and voice clip, and
 * a game card with stars, type and description. getView caches child views in a Holder under a
 * keyed tag and wires three actions: the avatar opens FriendUserInfoActivity, the game card posts
 * a hit and opens GameDetailActivity, and the voice checkbox downloads the clip on a new thread
 * and plays it through one RecordPlayer shared by all rows. Images load through the ImageLoader
 * singleton, with separate options for avatars and game icons and a fade the first time each URL
 * is shown.
 */
package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.bean.HuoBanTuiJianBean;
import com.lantarix.weiwan.ui.FriendUserInfoActivity;
import com.lantarix.weiwan.ui.GameDetailActivity;
import com.lantarix.weiwan.utils.DebugUtils;
import com.lantarix.weiwan.utils.HttpResUtils;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.utils.MyRoundedBitmapDisplayer;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GameHuoBanTuiJianAdapter extends BaseListAdapter<HuoBanTuiJianBean.HuoBan> {
	private List<HuoBanTuiJianBean.HuoBan> list;
	private Context cnt;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	/**
	 * The constructor adds two entries per item, thumb then icon, so item k's thumb sits at 2k and
	 * its icon at 2k+1; three items give six URLs.
	 */
	public List<String> imgUrls = new ArrayList<String>();
	/**
	 * One player for the whole list, so starting a clip in any row stops a clip still playing from
	 * another row.
	 */
	private RecordPlayer recordPlayer = new RecordPlayer();
	/**
	 * Parsed as a long on each avatar tap, so it must hold decimal digits or the tap throws
	 * NumberFormatException.
	 */
	private String isFriend;
	private RequestParams params = new RequestParams();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private static final String TOUCH_PATH="http://www.gamehub.example/index.php?version=2.3&m=content&c=hits&a=android";
	
	public GameHuoBanTuiJianAdapter(List<HuoBanTuiJianBean.HuoBan> lists, Context cnt,String isFriend) {
		this.list = lists;
		this.cnt = cnt;
		this.isFriend = isFriend;
		// size() is called directly, so lists must be non-null here.
		int len = lists.size();
		for(int i=0;i<len;i++){
			imgUrls.add(lists.get(i).thumb);
			imgUrls.add(lists.get(i).icon);
		}
		initDisplayOptions();
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public HuoBanTuiJianBean.HuoBan getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// userid must be a decimal integer; Integer.valueOf throws NumberFormatException
		// otherwise.
		return Integer.valueOf(list.get(position).userid);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(cnt).inflate(R.layout.item_game_huobantuijian, null);
			holder.iv_usericon = (ImageView) convertView.findViewById(R.id.iv_usericon);
			holder.iv_gameicon = (ImageView) convertView.findViewById(R.id.iv_gameicon);
			holder.item_game_voice = (CheckBox) convertView.findViewById(R.id.item_game_voice);
			holder.tv_textcontent = (TextView) convertView.findViewById(R.id.tv_textcontent);
			holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			
			holder.tv_gamestar = (TextView) convertView.findViewById(R.id.tv_gamestar);
			holder.tv_gametype = (TextView) convertView.findViewById(R.id.tv_gametype);
			holder.tv_gamecontent = (TextView) convertView.findViewById(R.id.tv_gamecontent);
			holder.tv_gamename = (TextView) convertView.findViewById(R.id.tv_gamename);
			holder.ly_game = (LinearLayout) convertView.findViewById(R.id.ly_game);
			// The holder is stored as a keyed tag under the iv_usericon id, and the recycle branch
			// must read it back with that same key.
			convertView.setTag(R.id.iv_usericon, holder);
		} else {
			holder = (Holder) convertView.getTag(R.id.iv_usericon);
		}
		
		final HuoBanTuiJianBean.HuoBan data = getItem(position);
		
		//显示图像
		mImageLoader.displayImage(data.icon, holder.iv_usericon, options, animateFirstListener);
		holder.iv_usericon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(cnt,FriendUserInfoActivity.class);
				intent.putExtra("id", Long.parseLong(data.userid));
				intent.putExtra("isFriend", Long.parseLong(isFriend));
				cnt.startActivity(intent);
			}
		});
		
		mImageLoader.displayImage(data.thumb, holder.iv_gameicon, options2, animateFirstListener);
		//显示内容
		if(data.content.equals("")){
			holder.tv_textcontent.setVisibility(View.GONE);
		}else{
			holder.tv_textcontent.setVisibility(View.VISIBLE);
		}
		holder.tv_textcontent.setText(data.content);
		
		//显示用户名
		holder.tv_username.setText(data.username);
		
		//显示游戏部分
		holder.tv_gamestar.setText("星级:"+Float.parseFloat(data.stars)/2);
		holder.tv_gametype.setText("类型:"+data.typename);
		holder.tv_gamecontent.setText(data.description);
		holder.tv_gamename.setText(data.title);
		
		holder.ly_game.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A fresh RequestParams per tap keeps earlier values out; typeid 1 is posted to
				// the hit endpoint before the detail screen opens with the game id.
				params = new RequestParams();
				params.put("id", data.id);//游戏id
				params.put("catid", data.catid);
				params.put("typeid", "1");
				params.put("imei", BaseApp.imei);
				params.put("mac", BaseApp.macAddr);
				HttpUtils.post(TOUCH_PATH, params,null, 0);
				Intent intent = new Intent(cnt, GameDetailActivity.class);
				intent.putExtra("id", data.id);
				cnt.startActivity(intent);
			}
		});
		
		//语音播放
		holder.item_game_voice.setVisibility(View.GONE);
		// The box starts hidden and shows only for a non-empty amrUrl, which must be non-null; its
		// text is the duration then a quote, so amrTime 12 gives 12 ".
		if (!data.amrUrl.equals("")) {
			holder.item_game_voice.setVisibility(View.VISIBLE);
			holder.item_game_voice.setText(new StringBuilder(data.amrTime
					+ "").append(" \"").toString());
		}
		// Held in a final local so the anonymous listener and the download thread can reach this
		// row's checkbox.
		final CheckBox voiceTemp = holder.item_game_voice;
		holder.item_game_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking downloads the clip off the main thread and then plays it from that same
				// thread; a null path means the download failed and a toast is shown instead.
				// Unchecking stops playback, including when the completion listener unchecks the
				// box.
				if (isChecked) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							String filePath = HttpResUtils.downloadFile(data.amrUrl, cnt);
							if (filePath == null) {
								BaseApp.showToast("语音文件下载失败，请重试！");
							} else {
								recordPlayer.start(filePath, voiceTemp);
							}
						}
					}).start();
				} else {
					recordPlayer.stop();
				}
				
			}
		});
		
		return convertView;
	}

	private void initDisplayOptions() {
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.defaultuser)
				.showImageForEmptyUri(R.drawable.defaultuser)
				.showImageOnFail(R.drawable.defaultuser)
				.cacheInMemory(true).cacheOnDisc(true)
				.build();
		
		options2 = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.game_icon_loading)
			.showImageForEmptyUri(R.drawable.game_icon_loading)
			.showImageOnFail(R.drawable.game_icon_loading)
			.cacheInMemory(true).cacheOnDisc(true)
			.displayer(new MyRoundedBitmapDisplayer(20))
			.build();

		mImageLoader = ImageLoader.getInstance();
		StorageUtils.getCacheDirectory(cnt);
		
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	static class Holder {
		ImageView iv_usericon, iv_gameicon;
		TextView tv_textcontent,tv_username;
		CheckBox item_game_voice;
		TextView tv_gamestar,tv_gametype,tv_gamecontent,tv_gamename;
		LinearLayout ly_game;
	}
	
	private class RecordPlayer {
		private MediaPlayer mMediaPlayer = new MediaPlayer();
		private CheckBox mVoiceCheckBox;

		/**
		 * Calls follow MediaPlayer's required order: reset returns the player to idle so
		 * setDataSource is accepted, then prepare and start. The checkbox is remembered so
		 * completion can uncheck it; any exception is only printed.
		 */
		void start(String filePath, CheckBox voiceCheckBox) {
			DebugUtils.d("#### MediaPlayer.isPlaying() :" + mMediaPlayer.isPlaying());

			try {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
				mVoiceCheckBox = voiceCheckBox;
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(filePath);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// Unchecking fires the box's change listener, which calls stop; the clip
						// has already ended, so isPlaying is false and stop does nothing.
						mVoiceCheckBox.setChecked(false);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		void stop() {
			// isPlaying is checked first, so stop is called only on a player that is playing.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
		}
	}

	@Override
	public void addItems(List<HuoBanTuiJianBean.HuoBan> recordset) {

	}

	@Override
	public void resetItems(List<HuoBanTuiJianBean.HuoBan> recordset) {
		list.clear();
		addItems(recordset);
	}

	@Override
	public String[] getImageUrls() {
		
		return null;
	}

}
