/*
 * Binds points-exchange records to two-line rows: an action sentence and a formatted time. A
 * record with a title is shown as points spent on that item, and one without a title as points
 * earned by signing in. There are no images, so getImageUrls returns null.
 */
package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.bean.DuiHuanJiLuBean;
import com.lantarix.weiwan.utils.StringUtils;

import java.util.List;

/**
 * 兑换纪录列表适配器
 */
public class ExchangeRecordListAdapter extends BaseListAdapter<DuiHuanJiLuBean> {
	private List<DuiHuanJiLuBean> list;
	private Context context;

	public ExchangeRecordListAdapter(List<DuiHuanJiLuBean> list,Context context) {
		this.list = list;
		this.context = context;
	}

	public void init() {
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public DuiHuanJiLuBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// orderid is a string parsed to int, so a non-numeric value throws NumberFormatException.
		return Integer.valueOf(list.get(position).orderid);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_exchangerecord_list, null);
			holder.tvjfcz = (TextView) convertView.findViewById(R.id.item_dhjl_jfcz); 
			holder.tvtime =(TextView) convertView.findViewById(R.id.item_dhjl_ctime);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		final DuiHuanJiLuBean data  = getItem(position);
		// The title picks the sentence: amount 50 with title X gives "消耗50积分，兑换了X", and an empty
		// title with amount 5 gives "签到获得了5积分". title must not be null.
		if(!data.title.isEmpty()){
			holder.tvjfcz.setText("消耗"+data.amount+"积分，兑换了"+data.title);
		}else{
			holder.tvjfcz.setText("签到获得了"+data.amount+"积分");
		}
		
		holder.tvtime.setText(StringUtils.getStrTime(data.ctime));
		

		return convertView;
	}

	
	static class Holder {
		TextView tvjfcz;
		TextView tvtime;
	}

	@Override
	public void addItems(List<DuiHuanJiLuBean> recordset) {
		if (recordset != null) {
			for (DuiHuanJiLuBean temp : recordset) {
				list.add(temp);
			}
		}
	}

	@Override
	public void resetItems(List<DuiHuanJiLuBean> recordset) {
		list.clear();
		addItems(recordset);
	}

	@Override
	public String[] getImageUrls() {
		return null;
	}
}
