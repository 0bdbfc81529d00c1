/*
 * Supplies list or grid cells, one per string in dataList, each a plain ImageView that fills the
 * cell width and is 65 dip high. The constructor reads the display metrics once, and dipToPx
 * converts with that density for every cell.
 */
package com.briverix.reading.activity.dictation.adapter;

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
 * 英语复习图片展示
 */
public class TeaEnglishDetailByPersonAdapter extends BaseAdapter {

	private Context mContext;
	private DisplayMetrics dm;
	private ArrayList<String> dataList;

	/**
	 * The context must be an Activity, because its window manager supplies the metrics; any other
	 * Context throws ClassCastException.
	 */
	public TeaEnglishDetailByPersonAdapter(Context context, ArrayList<String> dataList) {
		this.mContext = context;
		dm = new DisplayMetrics();
		this.dataList = dataList;
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	/**
	 * @return number of items
	 */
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
		ImageView img = null;
		if (convertView == null) {
			img = new ImageView(mContext.getApplicationContext());
			img.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dipToPx(65)));
			img.setAdjustViewBounds(true);
			img.setScaleType(ImageView.ScaleType.FIT_XY);

		} else {
			img = (ImageView) convertView;
		}
		// Every bind, recycled ImageViews included, passes this position's string and the view to
		// CommonUtil.
		CommonUtil.squareImgFromNetwork(mContext, img, dataList.get(position));
		return img;
	}

	public int dipToPx(int dip) {
		// The 0.5 rounds to the nearest pixel: 65 dip at density 1.5 gives 97.5 + 0.5 = 98 px.
		return (int) (dip * dm.density + 0.5f);
	}
}
