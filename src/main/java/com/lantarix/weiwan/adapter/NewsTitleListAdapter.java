/*
 * Supplies the horizontal tab strip of news categories, one tab per navigation bean showing its
 * title. Each tab is a fifth of the screen wide, so five tabs fill the screen. The tab at
 * selectedIndex gets a blue underline and black text.
 */
package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantarix.weiwan.BaseApp;
import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.bean.NewsNavigationBean;

import java.util.ArrayList;
import java.util.List;

public class NewsTitleListAdapter extends BaseAdapter {
	private Context cnt;
	List<NewsNavigationBean> list = new ArrayList<NewsNavigationBean>();
	private int selectedIndex=0;

	public NewsTitleListAdapter(List<NewsNavigationBean> list, Context context) {
		this.list = list;
		this.cnt = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NewsNavigationBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		// Every call inflates a new view and never reuses convertView, so a tab that is not
		// selected never keeps the highlight of an earlier binding.
		convertView = LayoutInflater.from(cnt).inflate(R.layout.item_newsicon, null);
		holder.icon = (TextView) convertView.findViewById(R.id.newsicon);
		// The sizes follow the screen size; on a 1080 × 1920 screen the text cell is 216 × 134 px
		// and the underline is 216 × 9 px.
		LinearLayout.LayoutParams viewparams = new LinearLayout.LayoutParams(BaseApp.mScreenWidth / 5,
				(int) (BaseApp.mScreenHeight * 0.07));
		LinearLayout.LayoutParams iconviewparams = new LinearLayout.LayoutParams(BaseApp.mScreenWidth / 5,
				(int) (BaseApp.mScreenHeight * 0.005));
		holder.iconview = (ImageView) convertView.findViewById(R.id.newsiconview);
		holder.icon.setLayoutParams(viewparams);
		holder.iconview.setLayoutParams(iconviewparams);
		// Only the tab at selectedIndex gets the highlighted underline and text colour.
		if (position == selectedIndex) {
			// 设置选项卡字的颜色
			holder.iconview.setBackgroundColor(Color.BLUE);
			holder.icon.setTextColor(Color.BLACK);
		}
		holder.icon.setText(list.get(position).getTitle());
		return convertView;
	}

	static class Holder {
		TextView icon;
		ImageView iconview;
	}

	/**
	 * Only getView reads this value, so a new selection shows after the views are redrawn, for
	 * example after notifyDataSetChanged.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}
}
