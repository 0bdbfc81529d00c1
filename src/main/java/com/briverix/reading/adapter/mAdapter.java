/*
 * Binds a list of StuWork objects to single text rows, one per element of data, with a ViewHolder
 * cached in each row's tag. The holder also keeps the text colors the layout gave the view, so a
 * recycled row can drop the red set for unfinished work.
 */
package com.briverix.reading.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.bean.StuWork;

import java.util.List;

/**
 * Lists StuWork titles, showing in red the work whose isFinished is "0".
 */
public class mAdapter extends BaseAdapter {

	private Context context;
	private List<StuWork> data;

	public mAdapter(Context context, List<StuWork> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}
	public static class ViewHolder {
		public TextView textview;
		public ColorStateList defaultColors;
	}
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		StuWork stuWork = data.get(position);
		// every row is bound; only unfinished work is shown in red
		ViewHolder holder;
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.stu_knzy_list1_item, null);
			holder.textview = (TextView) convertView
					.findViewById(R.id.textview);
			// Captured once, right after inflation and before any red is applied, so it holds the
			// layout's own colors.
			holder.defaultColors = holder.textview.getTextColors();
			
			convertView.setTag(holder);
		}
		holder.textview.setText(stuWork.getWorktitle());
		// The else branch is needed because rows are recycled: without it, a row that once showed
		// unfinished work would stay red. isFinished must not be null here, since equals is called
		// on it.
		if (stuWork.getIsFinished().equals("0")) {
			holder.textview.setTextColor(Color.RED);
		} else {
			holder.textview.setTextColor(holder.defaultColors);
		}

		return convertView;
	
	}
}
