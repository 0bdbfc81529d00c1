package com.briverix.reading.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.briverix.reading.bean.StuWork;

import java.util.List;

/**
 * Rows of a student's unfinished arithmetic work (homework or free practice): the rows of
 * ArithmeticFinishedAdapter, titles in red. The list is kept by reference, so changes show after
 * notifyDataSetChanged.
 */
public class ArithmeticUnfinishedAdapter extends ArithmeticFinishedAdapter {

	public ArithmeticUnfinishedAdapter(Context context, List<StuWork> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		((ViewHolder) row.getTag()).worktitle.setTextColor(Color.RED);
		return row;
	}
}
