/*
 * Binds a list of SearchGameBean records to game rows, filling each row's icon and texts and
 * reacting to its buttons. The constructor and addItems keep a thumbnail URL array in step with
 * mList, which getImageUrls hands out. getView reuses inflated rows through a Holder kept in the
 * view tag and gives each button a MyOnClickListener holding the row's item. The listener branches
 * on the tapped view's id to start a download, open an activity, or send a delete message to the
 * handler given to the constructor.
 */
package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.bean.SearchGameBean;
import com.lantarix.weiwan.ui.EventDetailActivity;
import com.lantarix.weiwan.ui.GameCollectionFragment;
import com.lantarix.weiwan.ui.GameDetailActivity;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.utils.MyRoundedBitmapDisplayer;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GameCollectionListAdapter extends BaseListAdapter<SearchGameBean> {
	private List<SearchGameBean> mList;
	private Context mContext;
	private ImageLoader mImageLoader;
	private DisplayImageOptions options;
	/**
	 * Thumbnail URLs in the same order as mList, index i holding item i's thumb; it stays null
	 * when the constructor receives a null list.
	 */
	private String[] imgUrls;
	/**
	 * Receives edit-button taps as a Message with what 2 and the tapped item as obj.
	 */
	private Handler handler;
	private RequestParams params = new RequestParams();
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private static final String TOUCH_PATH = "http://www.gamehub.example/index.php?version=2.3&m=content&c=hits&a=android";
	
	public GameCollectionListAdapter(List<SearchGameBean> list, Context mContext,Handler handler,ImageLoader mImageLoader) {
		super();
		this.mList = list;
		this.mContext = mContext;
		this.handler = handler;
		this.mImageLoader = mImageLoader;
		if (list != null) {
			int len = list.size();
			imgUrls = new String[len];
			int i = 0;
			for (SearchGameBean temp : list) {
				imgUrls[i++] = temp.thumb;
			}
		}
		initDisplayOptions();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public SearchGameBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id string is parsed, so "105" gives 105 and a non-numeric id throws
		// NumberFormatException.
		return Integer.valueOf(mList.get(position).id);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A row is inflated only when there is no view to recycle; its child views are looked up
		// once and cached in a Holder stored as the view's tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_game_collection_list, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.item_jxyx_gameIcon);
			holder.gameName = (TextView) convertView
					.findViewById(R.id.item_jxyx_gameName);
			holder.gameStars = (TextView) convertView
					.findViewById(R.id.item_jxyx_stars);
			holder.gameType = (TextView) convertView
					.findViewById(R.id.item_jxyx_type);
			holder.gameLiulan = (TextView) convertView
					.findViewById(R.id.item_jxyx_liulan);
			holder.gameContent = (TextView) convertView
					.findViewById(R.id.item_jxyx_content);
			holder.btn_help = (Button) convertView.findViewById(R.id.btn_zhushou);
			holder.btn_help.setVisibility(View.GONE);
			holder.btn_activity = (Button) convertView.findViewById(R.id.btn_huodong);
			holder.btn_activity.setVisibility(View.GONE);
			holder.btn_pinglun = (Button) convertView.findViewById(R.id.btn_pinglun);
			holder.btn_down = (Button) convertView.findViewById(R.id.btn_xiazai);
			holder.ib_bianji=(Button) convertView.findViewById(R.id.ib_delete);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		SearchGameBean data = getItem(position);
		mImageLoader.displayImage(data.thumb, holder.icon, options,
				animateFirstListener);
		holder.gameName.setText(data.title);
		holder.gameStars.setText("星级："+data.stars);
		holder.gameType.setText("类型："+data.typename);
		holder.gameLiulan.setText(data.weekviews);
		holder.gameContent.setText(data.description);
		
		// Visibility is set on every bind, not just on inflate, because a recycled row may still
		// show this button from its previous item; an activityid of null, empty or "0" hides it.
		if(data.activityid==null||data.activityid.equals("")||data.activityid.equals("0")){
			holder.btn_activity.setVisibility(View.GONE);
		}else{
			holder.btn_activity.setVisibility(View.VISIBLE);
			holder.btn_activity.setOnClickListener(new MyOnClickListener(data));
		}
		
		if(data.gameHelper==null||data.gameHelper.equals("")){
			holder.btn_help.setVisibility(View.GONE);
		}else{
			holder.btn_help.setVisibility(View.VISIBLE);
			holder.btn_help.setOnClickListener(new MyOnClickListener(data));
		}
		
		// Fresh listeners are made on each bind so a recycled row's buttons act on the item it now
		// shows, not the one it showed before.
		holder.btn_pinglun.setOnClickListener(new MyOnClickListener(data));
		holder.btn_down.setOnClickListener(new MyOnClickListener(data));

		// 设置是否可编辑
		if (GameCollectionFragment.isbj) {
			holder.ib_bianji.setVisibility(View.VISIBLE);
		} else {
			holder.ib_bianji.setVisibility(View.GONE);
		}
		holder.ib_bianji.setOnClickListener(new MyOnClickListener(data));

		return convertView;
	}

	@Override
	public void addItems(List<SearchGameBean> recordset) {
		if (recordset != null) {
			int len = recordset.size();
			int i = mList.size();
			imgUrls = Arrays.copyOf(imgUrls, i + len);
			for (SearchGameBean temp : recordset) {
				mList.add(temp);
				imgUrls[i++] = temp.thumb;
			}
		}
	}

	public void removeItems(SearchGameBean temp) {
		mList.remove(temp);
	}

	@Override
	public void resetItems(List<SearchGameBean> recordset) {
		// Clearing first makes addItems start its index at 0, so imgUrls is cut or grown to
		// exactly the new record count.
		mList.clear();
		addItems(recordset);
	}

	@Override
	public String[] getImageUrls() {
		return imgUrls;
	}

	static class Holder {
		ImageView icon;
		TextView gameName;
		TextView gameStars;
		TextView gameType;
		TextView gameLiulan;
		TextView gameContent;
		Button btn_help;
		Button btn_activity;
		Button btn_pinglun;
		Button btn_down;
		Button ib_bianji;// 编辑按钮

	}

	/**
	 * Every row icon uses the loading drawable for stub, empty URI and failure, memory and disc
	 * caching, and a rounded displayer; mImageLoader is then replaced by the ImageLoader
	 * singleton.
	 */
	private void initDisplayOptions() {
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.game_icon_loading)
				.showImageForEmptyUri(R.drawable.game_icon_loading)
				.showImageOnFail(R.drawable.game_icon_loading)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new MyRoundedBitmapDisplayer(20))
				.build();

		mImageLoader = ImageLoader.getInstance();
		StorageUtils.getCacheDirectory(mContext);
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		/**
		 * Static, so shared by every instance of this listener; URIs are never removed here, so
		 * each image fades in only on its first successful load.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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
	/**
	 * One class serves every row button; onClick tells them apart by the clicked view's id, so a
	 * button it is attached to needs one of the ids below to do anything.
	 */
	private class MyOnClickListener implements View.OnClickListener{
		private SearchGameBean data;
		
		public MyOnClickListener(SearchGameBean data){
			this.data=data;
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_zhushou:
					if(data.gameHelper!=null){
						String updateFileUrl=data.gameHelper;
						// The text after the last dot must be apk; with no dot, pos is -1 and the
						// whole URL is compared, so "a/helper.apk" downloads and "a/helper.zip"
						// shows the error toast.
						int pos = updateFileUrl.lastIndexOf('.');
						int len = updateFileUrl.length();
						String fileTail=updateFileUrl.substring(pos+1, len);
						if(fileTail.equals("apk")){
							BaseApp.getInstance().downloadgame(data.gameHelper,data.title,Integer.parseInt(data.id),data.thumb,mContext);
							BaseApp.getInstance().downloadList.add(1);
						}else{
							BaseApp.showToast("文件格式有误！");
						}
					}else{
						 BaseApp.showToast("文件下载地址出错！");
					}
					break;
				case R.id.btn_huodong:
					Intent intent = new Intent(mContext, EventDetailActivity.class);
					intent.putExtra("id", data.activityid);
					mContext.startActivity(intent);
					break;
				case R.id.btn_pinglun:
					Intent intent1 = new Intent(mContext, GameDetailActivity.class);
					intent1.putExtra("id", data.id);
					intent1.putExtra("currIndex", 2);
					mContext.startActivity(intent1);
					break;
				case R.id.btn_xiazai:
					if(data.downfiles!=null){
						String updateFileUrl=data.downfiles;
						int pos = updateFileUrl.lastIndexOf('.');
						int len = updateFileUrl.length();
						String fileTail=updateFileUrl.substring(pos+1, len);
						if(fileTail.equals("apk")){
							BaseApp.getInstance().downloadgame(data.downfiles,data.title,Integer.parseInt(data.id),data.thumb,mContext);
							// A fresh RequestParams per tap keeps values from an earlier tap out
							// of this request; typeid 2 is sent to the hit endpoint once the
							// download has been handed to BaseApp.
							params = new RequestParams();
							params.put("id", data.id);
							params.put("catid", data.catid);
							params.put("typeid", "2");
							params.put("imei", BaseApp.imei);
							params.put("mac", BaseApp.macAddr);
							HttpUtils.post(TOUCH_PATH, params, null, 0);
						}else{
							BaseApp.showToast("文件格式有误！");
						}
					}else{
						 BaseApp.showToast("文件下载地址出错！");
					}
					break;
				case R.id.ib_delete:
					// 编辑按钮：通知删除该条收藏
					Message msg=new Message();
					// The row is not removed here; whatever handles message 2 acts on the item
					// carried in obj.
					msg.what=2;
					msg.obj=data;
					handler.sendMessage(msg);
					break;
			default:
				break;
			}
		}
	}
}
