/*
 * Backs a list of questions and their replies. Each row shows when the question was asked and its
 * text, and, when a reply exists, a reply block with a gray "回复：" prefix followed by the reply
 * time. Rows are recycled through a Holder. The list has no images, so getImageUrls returns null.
 */
package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.bean.PresentReplyBean;
import com.lantarix.weiwan.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftReplyListAdapter extends BaseListAdapter<PresentReplyBean> {
	/**
	 * The constructor replaces this empty list with its argument, which may be null; getCount
	 * treats null as empty.
	 */
	private List<PresentReplyBean> mList = new ArrayList<PresentReplyBean>();
	private Context mContext;

	public GiftReplyListAdapter(List<PresentReplyBean> list, Context context) {
		this.mList = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public PresentReplyBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_needgift_list, null);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll_needgift);
			holder.tvasktime = (TextView) convertView.findViewById(R.id.item_wylb_asktime);
			holder.tvaskcon = (TextView) convertView.findViewById(R.id.item_wylb_askcon);
			holder.tvreplycon = (TextView) convertView.findViewById(R.id.item_wylb_replycon);
			holder.tvreplytime = (TextView) convertView.findViewById(R.id.item_wylb_replytime);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		PresentReplyBean data = getItem(position);
		holder.tvasktime.setText(StringUtils.getStrTime(data.addtime));
		holder.tvaskcon.setText(data.content);
		// recontent must not be null here, and an empty string means there is no reply.
		if (!data.recontent.isEmpty()) {
			// A recycled row may have hidden the reply views earlier, so both branches set their
			// visibility explicitly.
			holder.ll.setVisibility(View.VISIBLE);
			holder.tvreplytime.setVisibility(View.VISIBLE);
			SpannableStringBuilder style = new SpannableStringBuilder(
					"回复：" + data.recontent);
			// The span covers indices 0 to 3, exactly the three characters of the prefix, so only
			// "回复：" turns gray and the reply text keeps the view's colour.
			style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.content_gray)), 0, 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tvreplycon.setText(style);
			holder.tvreplytime.setText(StringUtils.getStrTime(data.readdtime));
		} else {
			holder.ll.setVisibility(View.GONE);
			holder.tvreplytime.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public void addItems(List<PresentReplyBean> recordset) {
		if (recordset != null) {
			// Appends in place to the list given to the constructor, so the caller's list grows
			// too.
			mList.addAll(recordset);
		}
	}

	@Override
	public void resetItems(List<PresentReplyBean> recordset) {
		mList.clear();
		addItems(recordset);
	}

	static class Holder {
		TextView tvasktime, tvaskcon, tvreplycon, tvreplytime;
		LinearLayout ll;
	}

	@Override
	public String[] getImageUrls() {
		return null;
	}

}
