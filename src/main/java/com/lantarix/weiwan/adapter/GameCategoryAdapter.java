/*
 * Shows game categories as centered, bordered text cells built in code. It holds a CategoryBean
 * list while its generic type is GameBean, so addItems and resetItems take GameBean lists that are
 * never displayed.
 */
package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.bean.CategoryBean;
import com.lantarix.weiwan.model.bean.GameBean;

import java.util.List;

/**
 * 游戏分类的Adapter
 * 
 */
public class GameCategoryAdapter extends BaseListAdapter<GameBean> {

	private List<CategoryBean> mList;

	private Context mContext;

	public GameCategoryAdapter(List<CategoryBean> list, Context context) {
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public CategoryBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The typeid is parsed as an integer, so a non-numeric value throws.
		return Integer.valueOf(mList.get(position).typeid);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new TextView is built on every call and convertView is never reused.
		TextView text = new TextView(mContext);
		text.setBackgroundResource(R.drawable.kuang_bg);
		CategoryBean data = getItem(position);
		text.setText(data.typename);
		text.setGravity(Gravity.CENTER);
		text.setPadding(5, 10, 5, 10);
		text.setTextColor(mContext.getResources().getColor(R.color.game_type_font));
		text.setTextSize(15);

		return text;
	}

	/**
	 * Intentionally empty, so resetItems only clears. Any reset leaves getCount at 0.
	 */
	@Override
	public void addItems(List<GameBean> recordset) {
	}

	@Override
	public void resetItems(List<GameBean> recordset) {
		// Clears the shared list passed to the constructor, which empties the caller's list too.
		mList.clear();
		addItems(recordset);
	}

	@Override
	public String[] getImageUrls() {
		// There are no category images, so this returns null instead of an array.
		return null;
	}

}
