package com.briverix.reading.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.briverix.reading.bean.StuWork;

import java.util.List;

/**
 * A student's unfinished dictation homework: the rows of CompletedAdapter, the title in red.
 */
public class CompleteAdapter extends CompletedAdapter {

	public CompleteAdapter(Context context, List<StuWork> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		((ViewHolder) row.getTag()).worktitle.setTextColor(Color.RED);
		return row;
	}
}
