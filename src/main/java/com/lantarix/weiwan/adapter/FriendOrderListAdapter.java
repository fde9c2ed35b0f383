/*
 * Shows a friend list grouped under letter header rows, pending friend requests with accept and
 * reject buttons, and an optional selection checkbox per friend. The constructor flattens the
 * per-letter groups into mList, inserting a header row (user id "-1") before each group. getView
 * picks one of three row shapes per item. Button clicks post to the server, and checkbox changes
 * become messages on the caller's Handler. The caller sets isSelecting, mapSelect and hadSelected
 * before the list redraws, and getView reads them on every bind.
 */
package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantarix.weiwan.R;
import com.lantarix.weiwan.model.bean.FriendBean;
import com.lantarix.weiwan.model.bean.FriendOrderListBean;
import com.lantarix.weiwan.utils.HttpUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友列表页的Adapter
 * 
 */
public class FriendOrderListAdapter extends BaseAdapter{
	
	/** 好友列表申请管理路径 */
	private String MANAGER_PATH = "http://www.gamehub.example/index.php?version=2.3&m=chat&c=friend&a=Add_Friend";

	/**
	 * Public and replaced wholesale by addToTop, so a reference taken earlier keeps pointing at
	 * the old list.
	 */
	public List<FriendBean> mList = new ArrayList<FriendBean>();

	private Context mContext;

	private ImageLoader mImageLoader;

	private DisplayImageOptions options;

	private String[] imgUrls;

	private Handler mHandler;

	/**
	 * Keyed by user id. getView only checks whether a value exists for an id to decide the checked
	 * state, and the adapter itself never writes to it.
	 */
	private Map<String, String> mapSelect = new LinkedHashMap<String, String>();
	
	/**
	 * When true, plain friend rows show the checkbox; request rows never do.
	 */
	private boolean isSelecting = false;
	
	/**
	 * Ids that hasExist treats as already chosen; their checkbox is drawn unselected and made
	 * unclickable.
	 */
	private String[] hadSelected;

	/**
	 * The handler receives both the accept/reject server calls (passed the code -2) and checkbox
	 * messages (what 3). A null bean leaves mList empty, so getCount returns 0.
	 */
	public FriendOrderListAdapter(FriendOrderListBean bean, Context context,
			Handler handler) {
		mContext = context;
		mHandler = handler;
		initDisplayOptions();
		if (bean != null) {
			getAllList(bean);
		}
	}

	private void initDisplayOptions() {
		mImageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defaultuser)
		.showImageForEmptyUri(R.drawable.defaultuser)
		.showImageOnFail(R.drawable.defaultuser)
		.cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public FriendBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Parses the user id, so header rows report -1, and a non-numeric id throws
		// NumberFormatException.
		return Integer.valueOf(mList.get(position).getUserid());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call instead of reusing convertView, so each bind starts
		// with default visibility and no earlier listeners.
		Holder holder = new Holder();
		convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friend_list,
				null);
		holder.icon = (ImageView) convertView
				.findViewById(R.id.item_friend_list_icon);
		holder.name = (TextView) convertView
				.findViewById(R.id.item_friend_list_name);
		holder.title = (TextView) convertView
				.findViewById(R.id.item_friend_list_title);
		holder.layoutInfo = (RelativeLayout) convertView
				.findViewById(R.id.item_friend_list_layout_info);
		holder.cbSelect = (CheckBox) convertView
				.findViewById(R.id.item_friend_cb_friend_selected);
		//好友申请
		holder.tvMsg = (TextView) convertView.findViewById(R.id.item_friend_list_msg);
		holder.btnAccept = (Button) convertView.findViewById(R.id.item_friend_btn_manager_accept);
		holder.btnReject = (Button) convertView.findViewById(R.id.item_friend_btn_manager_reject);

		final FriendBean bean = getItem(position);
		// "-1" marks a header row built by getAllList, whose username holds the letter or "#".
		if ("-1".equals(bean.getUserid())) {
			holder.title.setVisibility(View.VISIBLE);
			holder.layoutInfo.setVisibility(View.GONE);
			holder.title.setText(bean.getUsername());
		} else {
			holder.title.setVisibility(View.GONE);
			holder.layoutInfo.setVisibility(View.VISIBLE);
			mImageLoader.displayImage(bean.getIcon(), holder.icon, options);
			holder.name.setText(bean.getUsername());
			// A non-null message marks a pending friend request. This branch hides the checkbox
			// even while isSelecting is true.
			if (bean.getMessage()!=null) {
				holder.tvMsg.setVisibility(View.VISIBLE);
				holder.tvMsg.setText(bean.getMessage());
				holder.btnAccept.setVisibility(View.VISIBLE);
				holder.btnReject.setVisibility(View.VISIBLE);
				holder.cbSelect.setVisibility(View.GONE);
				
				holder.btnAccept.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						//同意成为好友
						RequestParams params = new RequestParams();
						// Accept and reject post the same id and friendId and differ only in
						// isGreet, "1" versus "0". Both hand the result to mHandler with the code
						// -2.
						params.put("id", bean.getMsgId());
						params.put("friendId", bean.getUserid());
						params.put("isGreet","1");
						HttpUtils.post(MANAGER_PATH, params,
								mHandler, -2);
					}
				});
				
				holder.btnReject.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						//拒绝成为好友
						RequestParams params = new RequestParams();
						params.put("id", bean.getMsgId());
						params.put("friendId", bean.getUserid());
						params.put("isGreet","0");
						HttpUtils.post(MANAGER_PATH, params,
								mHandler, -2);
					}
				});
				
			}else {
				holder.tvMsg.setVisibility(View.GONE);
				holder.btnAccept.setVisibility(View.GONE);
				holder.btnReject.setVisibility(View.GONE);
				
				if (isSelecting) {
					holder.cbSelect.setVisibility(View.VISIBLE);
					// The else branch sets clickable explicitly, so a row's clickability follows
					// only the current hadSelected.
					if (hasExist(bean.getUserid())) {
						holder.cbSelect.setButtonDrawable(R.drawable.icon_checkbox_unselecte);
						holder.cbSelect.setClickable(false);
					}else {
						holder.cbSelect.setClickable(true);
					}
					
					// The checked state is restored before the listener is attached below. Because
					// of that order, this setChecked sends no message to the handler.
					if (mapSelect.get(bean.getUserid())==null) {
						holder.cbSelect.setChecked(false);
					}else {
						holder.cbSelect.setChecked(true);
					}
					
					holder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							//选中的用户ID  和icon地址，isChecked 是否选中
							Message msg =new Message();
							// what 3 tags a selection change; arg1 is 1 when checked and 2 when
							// unchecked, and obj is {userid, icon}. mapSelect is not updated here,
							// so a redrawn row shows whatever the caller has put in its map.
							msg.what=3;
							if (isChecked) {
								msg.arg1=1;
							}else {
								msg.arg1=2;
							}
							String[] strArry=new String[]{bean.getUserid(),bean.getIcon()};
							msg.obj=strArry;
							
							mHandler.sendMessage(msg);
						}
					});
					
				}else {
					holder.cbSelect.setVisibility(View.GONE);
				}

			}

		}

		return convertView;
	}

	/**
	 * Plain holder of one row's views, filled fresh on each getView and never stored as a tag.
	 */
	static class Holder {
		ImageView icon;
		TextView name;
		TextView title;
		RelativeLayout layoutInfo;
		//选择
		CheckBox cbSelect;
		//好友申请
		TextView tvMsg;
		Button btnAccept;
		Button btnReject;
		
	}

	/**
	 * Returns one entry per position in mList, header rows included, so indexes match list
	 * positions.
	 */
	public String[] getImageUrls() {
		imgUrls = new String[mList.size()];
		for (int i = 0; i < mList.size(); i++) {
			imgUrls[i] = mList.get(i).getIcon();
		}
		return imgUrls;
	}

	/** 动态更新时增加列表项 */
	public void addToTop(List<FriendBean> recordset) {

		// Puts the new rows ahead of the existing ones. For example, existing [x, y] plus
		// recordset [a] gives [a, x, y]. A null recordset changes nothing and skips the refresh.
		if (recordset != null) {
			List<FriendBean> temp = mList;
			mList = new ArrayList<FriendBean>(recordset);
			mList.addAll(temp);
			notifyDataSetChanged();
		}
	}

	/**
	 * Walks the groups A to Z and then the one returned by get_() under a "#" header. A null group
	 * adds nothing, but an empty non-null group still adds a header. For example, A=[p, q],
	 * B=null, C=[r] gives [A-header, p, q, C-header, r].
	 */
	private void getAllList(FriendOrderListBean bean) {
		List<FriendBean> temp = bean.getA();
		if (temp != null) {
			mList.add(new FriendBean("-1", "", "A"));
			mList.addAll(temp);
		}

		temp = bean.getB();
		if (temp != null) {
			mList.add(new FriendBean("-1", "", "B"));
			mList.addAll(temp);
		}

		temp = bean.getC();
		if (temp != null) {
			mList.add(new FriendBean("-1", "", "C"));
			mList.addAll(temp);
		}

		temp = bean.getD();
		if (temp != null) {
			mList.add(new FriendBean("-1", "", "D"));
			mList.addAll(temp);
		}

		temp = bean.getE();
		if (temp != null) {
			mList.add(new FriendBean("-1", "", "E"));
			mList.addAll(temp);
		}

		temp = bean.getF();
		if (temp != null) {
			mList.add(new FriendBean("-1", "", "F"));
			mList.addAll(temp);
		}

		temp = bean.getG();
		if (temp != null) {
			mList.add(new FriendBean("-1", "", "G"));
			mList.addAll(temp);
		}

		temp = bean.getH();
		if (temp != null) {
			mList.add(new FriendBean("-1", "", "H"));
			mList.addAll(temp);
		}

		temp = bean.getI();
		if (temp != null) {
			mList.add(new FriendBean("-1", "", "I"));
			mList.addAll(temp);
		}

		temp = bean.getJ();
		if (temp != null) {
			mList.add(new FriendBean("-1", "", "J"));
			mList.addAll(temp);
		}

		temp = bean.getK();
		if (temp != null) {
			mList.add(new FriendBean("-1", "", "K"));
			mList.addAll(temp);
		}

		temp = bean.getL();
		if (temp != null) {
			mList.add(new FriendBean("-1", "", "L"));
			mList.addAll(temp);
		}

		temp = bean.getM();
		if (temp != null) {
			mList.add(new FriendBean("-1", "", "M"));
			mList.addAll(temp);
		}

		temp = bean.getN();
		if (temp != null) {
			mList.add(new FriendBean("-1", "", "N"));
			mList.addAll(temp);
		}

		temp = bean.getO();
		if (temp != null) {
			mList.add(new FriendBean("-1", "", "O"));
			mList.addAll(temp);
		}

		temp = bean.getP();
		if (temp != null) {
			mList.add(new FriendBean("-1", "", "P"));
			mList.addAll(temp);
		}

		temp = bean.getQ();
		if (temp != null) {
			mList.add(new FriendBean("-1", "", "Q"));
			mList.addAll(temp);
		}

		temp = bean.getR();
		if (temp != null) {
			mList.add(new FriendBean("-1", "", "R"));
			mList.addAll(temp);
		}

		temp = bean.getS();
		if (temp != null) {
			mList.add(new FriendBean("-1", "", "S"));
			mList.addAll(temp);
		}

		temp = bean.getT();
		if (temp != null) {
			mList.add(new FriendBean("-1", "", "T"));
			mList.addAll(temp);
		}

		temp = bean.getU();
		if (temp != null) {
			mList.add(new FriendBean("-1", "", "U"));
			mList.addAll(temp);
		}

		temp = bean.getV();
		if (temp != null) {
			mList.add(new FriendBean("-1", "", "V"));
			mList.addAll(temp);
		}

		temp = bean.getW();
		if (temp != null) {
			mList.add(new FriendBean("-1", "", "W"));
			mList.addAll(temp);
		}

		temp = bean.getX();
		if (temp != null) {
			mList.add(new FriendBean("-1", "", "X"));
			mList.addAll(temp);
		}

		temp = bean.getY();
		if (temp != null) {
			mList.add(new FriendBean("-1", "", "Y"));
			mList.addAll(temp);
		}

		temp = bean.getZ();
		if (temp != null) {
			mList.add(new FriendBean("-1", "", "Z"));
			mList.addAll(temp);
		}

		temp = bean.get_();
		if (temp != null) {
			mList.add(new FriendBean("-1", "", "#"));
			mList.addAll(temp);
		}

	}

	/**
	 * Does not refresh the list; rows change only on the next notifyDataSetChanged or redraw.
	 */
	public void setSelecting(boolean isSelecting) {
		this.isSelecting = isSelecting;
	}

	public Map<String, String> getMapSelect() {
		return mapSelect;
	}

	/**
	 * Replaces the map rather than copying into it, so getMapSelect then returns the caller's own
	 * object.
	 */
	public void setMapSelect(Map<String, String> mapSelect) {
		this.mapSelect = mapSelect;
	}

	public void setHadSelected(String[] hadSelected) {
		this.hadSelected = hadSelected;
	}

	/** 判断已分享到的用户是否存在，存在则不能再被勾选 */
	private boolean hasExist(String id){
		// A null hadSelected means nothing is blocked. Otherwise the array is scanned in order for
		// an exact string match.
		if (hadSelected!=null) {
		for (int i = 0; i < hadSelected.length; i++) {
			if (id.equals(hadSelected[i])) {
				return true;
			}
		}
		}
		return false;
	}
	

}
