/*
 * Shows dictation images from network addresses as a grid, one ImageView per address, each full
 * cell width and 65dp high. Loading each image is handed to CommonUtil.squareImgFromNetwork.
 */
package com.briverix.reading.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.briverix.reading.config.CommonUtil;

import java.util.ArrayList;

/**
 * 听写作业图片展示：网络图片地址的九宫格
 */
public class DictationCompletedImgAdapter extends ListBaseAdapter<String> {

	/**
	 * Filled once in the constructor and read by dipToPx.
	 */
	private DisplayMetrics dm;

	/**
	 * context must be an Activity: the screen metrics are read from its window for dipToPx.
	 */
	public DictationCompletedImgAdapter(Context context, ArrayList<String> dataList) {
		super(context, dataList);
		dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img;
		if (convertView == null) {
			// Built from the application context and given AbsListView layout params, which an
			// AbsListView parent such as a GridView expects.
			img = new ImageView(context.getApplicationContext());
			img.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dipToPx(65)));
			img.setAdjustViewBounds(true);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			img = (ImageView) convertView;
		}
		CommonUtil.squareImgFromNetwork(context, img, data.get(position));
		return img;
	}

	public int dipToPx(int dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 65dp gives
		// 97.5 + 0.5 = 98 px.
		return (int) (dip * dm.density + 0.5f);
	}
}
