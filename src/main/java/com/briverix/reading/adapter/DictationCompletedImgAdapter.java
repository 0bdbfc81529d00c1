package com.briverix.reading.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.briverix.reading.config.CommonUtil;

import java.util.ArrayList;

/**
 * 听写作业图片展示：网络图片地址的九宫格
 */
public class DictationCompletedImgAdapter extends BaseAdapter {

	private Context mContext;
	private DisplayMetrics dm;
	private ArrayList<String> dataList;

	/**
	 * context must be an Activity: the screen metrics are read from its window for dipToPx.
	 */
	public DictationCompletedImgAdapter(Context context, ArrayList<String> dataList) {
		this.mContext = context;
		dm = new DisplayMetrics();
		this.dataList = dataList;
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img;
		if (convertView == null) {
			img = new ImageView(mContext.getApplicationContext());
			img.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dipToPx(65)));
			img.setAdjustViewBounds(true);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			img = (ImageView) convertView;
		}
		CommonUtil.squareImgFromNetwork(mContext, img, dataList.get(position));
		return img;
	}

	public int dipToPx(int dip) {
		return (int) (dip * dm.density + 0.5f);
	}
}
