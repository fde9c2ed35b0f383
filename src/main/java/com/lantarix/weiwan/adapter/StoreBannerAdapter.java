package com.lantarix.weiwan.adapter;

import android.content.Context;
import android.os.Handler;

import com.lantarix.weiwan.model.bean.SysAdBean;

import java.util.List;

/**
 * Banner pages of the store: the same pages as the news home's banner. Taps are handled by the
 * fragment's gesture detector, so the fragment's handler is not needed here.
 */
public class StoreBannerAdapter extends NewsBannerAdapter {

	/**
	 * The arguments come list first, the reverse of NewsBannerAdapter's constructor.
	 */
	public StoreBannerAdapter(List<SysAdBean> list, Context context, Handler handler) {
		super(context, list);
	}
}
