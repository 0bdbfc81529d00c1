package com.briverix.reading.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.briverix.reading.bean.FreeDictationBean;

import java.util.List;

/**
 * A student's unfinished free-practice dictations: the rows of FreedomDictationFinishedAdapter
 * (title and the time it was made), the title in red.
 */
public class FreedomDictationUnfinishedAdapter extends FreedomDictationFinishedAdapter {

	public FreedomDictationUnfinishedAdapter(Context context, List<FreeDictationBean> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		((ViewHolder) row.getTag()).title.setTextColor(Color.RED);
		return row;
	}
}
