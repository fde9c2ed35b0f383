/*
 * Binds game search results to rows showing an icon, name, star rating, type, weekly downloads and
 * description, plus download, helper, event and comment buttons. It keeps a thumbnail URL array
 * parallel to the list: the constructor builds it and addItems extends it. Every button shares one
 * listener class that branches on the tapped view's id. Downloads go through BaseApp only when the
 * file URL ends in "apk". A successful game download also posts a hit record with the device's
 * imei and mac to a fixed endpoint.
 */
package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.lantarix.weiwan.ui.GameDetailActivity;
import com.lantarix.weiwan.utils.HttpUtils;
import com.lantarix.weiwan.utils.MyRoundedBitmapDisplayer;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Arrays;
import java.util.List;

public class SearchGameListAdapter extends BaseListAdapter<SearchGameBean> {

	private Context mContext;
	private DisplayImageOptions options;
	private String[] imgUrls;
	private ImageLoader mImageLoader;
	/**
	 * Replaced with a new instance before each hit post, so the parameters of an earlier post
	 * never carry over.
	 */
	private RequestParams params = new RequestParams();
	private final static String TOUCH_PATH = "https://www.app.example/index.php?version=2.3&m=content&c=hits&a=android";
	/**
	 * Public, so other code can read or replace the list directly without updating imgUrls.
	 */
	public List<SearchGameBean> mList;

	public SearchGameListAdapter(List<SearchGameBean> list, Context context) {
		this.mList = list;
		mContext = context;
		if (list != null) {
			imgUrls = new String[list.size()];
			int i = 0;
			for (SearchGameBean temp : list) {
				imgUrls[i++] = temp.thumb;
			}
		}
		initDisplayOptions();
	}

	private void initDisplayOptions() {
		mImageLoader = ImageLoader.getInstance();

		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.game_icon_loading)
				.showImageForEmptyUri(R.drawable.game_icon_loading).showImageOnFail(R.drawable.game_icon_loading)
				.cacheInMemory(true).cacheOnDisc(true).displayer(new MyRoundedBitmapDisplayer(20)).build();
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
		// The id string is parsed, so a non-numeric id throws NumberFormatException.
		return Integer.valueOf(mList.get(position).id);
	}

	static class Holder {
		ImageView icon;
		TextView gameName;
		TextView gameStars;
		TextView gameType;
		TextView gameLiulan;
		TextView gameContent;
		Button btn_down;
		Button btn_help;
		Button btn_activity;
		Button btn_pinglun;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_game_list, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_jxyx_gameIcon);
			holder.gameName = (TextView) convertView.findViewById(R.id.item_jxyx_gameName);
			holder.gameStars = (TextView) convertView.findViewById(R.id.item_jxyx_stars);
			holder.gameType = (TextView) convertView.findViewById(R.id.item_jxyx_type);
			holder.gameLiulan = (TextView) convertView.findViewById(R.id.item_jxyx_liulan);
			holder.gameContent = (TextView) convertView.findViewById(R.id.item_jxyx_content);
			holder.btn_help = (Button) convertView.findViewById(R.id.btn_zhushou);
			// Hidden on creation; getView then shows these buttons for each record according to
			// its own data.
			holder.btn_help.setVisibility(View.GONE);
			holder.btn_activity = (Button) convertView.findViewById(R.id.btn_huodong);
			holder.btn_activity.setVisibility(View.GONE);
			holder.btn_pinglun = (Button) convertView.findViewById(R.id.btn_pinglun);
			holder.btn_down = (Button) convertView.findViewById(R.id.btn_xiazai);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final SearchGameBean data = getItem(position);
		mImageLoader.displayImage(data.thumb, holder.icon, options);
		holder.gameName.setText(data.title);
		// The raw star value is halved for display; for example, "9" shows as 4.5. A missing or
		// non-numeric value throws during binding.
		holder.gameStars.setText("星级：" + (Float.parseFloat(data.stars)) / 2);
		// The placeholder is written into the bean itself, so later uses of the same bean also see
		// it.
		if (data.typename == null) {
			data.typename = "未知";
		}
		holder.gameType.setText("类型：" + data.typename);
		holder.gameLiulan.setText("周下载：" + data.weekviews + "次");
		holder.gameContent.setText(data.description);
		// An event id that is null, empty or "0" means there is no event for the game.
		if (data.activityid == null|| data.activityid.equals("")|| data.activityid.equals("0")) {
			holder.btn_activity.setVisibility(View.GONE);
		}else{
			holder.btn_activity.setVisibility(View.VISIBLE);
			holder.btn_activity.setOnClickListener(new MyOnClickListener(data));
		}
		if (data.gameHelper == null || data.gameHelper.equals("")) {
			holder.btn_help.setVisibility(View.GONE);
		}else{
			holder.btn_help.setVisibility(View.VISIBLE);
			holder.btn_help.setOnClickListener(new MyOnClickListener(data));
		}
		// Listeners are set on every bind because a recycled row must act on its new record, not
		// on the record it showed before.
		holder.btn_pinglun.setOnClickListener(new MyOnClickListener(data));
		holder.btn_down.setOnClickListener(new MyOnClickListener(data));

		return convertView;
	}

	@Override
	public void addItems(List<SearchGameBean> recordset) {
		if (recordset != null) {
			int i = mList.size();
			// The array is enlarged to the old list size plus the new records, and filling starts
			// at the old size, so existing URLs keep their indexes.
			imgUrls = Arrays.copyOf(imgUrls, i + recordset.size());
			for (SearchGameBean temp : recordset) {
				mList.add(temp);
				imgUrls[i++] = temp.thumb;
			}
		}

	}

	@Override
	public void resetItems(List<SearchGameBean> recordset) {
		mList.clear();
		addItems(recordset);
	}

	@Override
	public String[] getImageUrls() {
		return imgUrls;
	}

	/**
	 * One class serves all four buttons; the view id chooses the action, and each instance holds
	 * the record of the row it was created for.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private SearchGameBean data;

		public MyOnClickListener(SearchGameBean data) {
			this.data = data;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_xiazai:
				if (data.downfiles != null) {
					String updateFileUrl = data.downfiles;
					// The extension is the text after the last dot. For "…/game.apk" the extension
					// is "apk". With no dot at all, lastIndexOf returns -1, so the substring is
					// the whole URL.
					int beginIndex = updateFileUrl.lastIndexOf('.');
					int endIndex = updateFileUrl.length();
					String substring = updateFileUrl.substring(beginIndex + 1, endIndex);
					if (substring.equals("apk")) {
						BaseApp.getInstance().downloadgame(data.downfiles, data.title, Integer.parseInt(data.id),
								data.thumb, mContext);
						// Only the game download, not the helper download, sends this hit, with
						// typeid 2.
						params = new RequestParams();
						params.put("id", data.id);
						params.put("catid", data.catid);
						params.put("typeid", "2");
						params.put("imei", BaseApp.imei);
						params.put("mac", BaseApp.macAddr);
						// The hit is sent with no response handler, so its outcome is not checked
						// here.
						HttpUtils.post(TOUCH_PATH, params, null, 0);
					} else {
						BaseApp.showToast("文件格式有误！");
					}
				} else {
					BaseApp.showToast("文件下载地址出错！");
				}

				break;
			case R.id.btn_zhushou:
				if (data.gameHelper != null) {
					String updateFileUrl = data.gameHelper;
					int beginIndex = updateFileUrl.lastIndexOf('.');
					int endIndex = updateFileUrl.length();
					// The helper file must also end in "apk". It is passed to downloadgame under
					// the game's own title, id and thumbnail.
					String substring = updateFileUrl.substring(beginIndex + 1, endIndex);
					if (substring.equals("apk")) {
						BaseApp.getInstance().downloadgame(data.gameHelper, data.title, Integer.parseInt(data.id),
								data.thumb, mContext);
					} else {
						BaseApp.showToast("文件格式有误！");
					}
				} else {
					BaseApp.showToast("文件下载地址出错！");
				}

				break;
			case R.id.btn_pinglun:
				// currIndex 2 is handed to the detail screen along with the game id.
				Intent intent = new Intent(mContext, GameDetailActivity.class);
				intent.putExtra("id", data.id);
				intent.putExtra("currIndex", 2);
				mContext.startActivity(intent);
				break;
			case R.id.btn_huodong:
				Intent intent1 = new Intent(mContext, EventDetailActivity.class);
				// The event screen receives the activity id, not the game id.
				intent1.putExtra("id", data.activityid);
				mContext.startActivity(intent1);
				break;
			default:
				break;
			}
		}
	}
}
