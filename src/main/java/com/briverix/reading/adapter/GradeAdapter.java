/*
 * Fills the grade popup by turning each string of the shared list into one number_item row.
 * Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when a row is
 * first inflated.
 */
package com.briverix.reading.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briverix.reading.R;

import java.util.List;

/**
 * Rows of the grades popup on the textbook-tree screens, one text per row.
 */
public class GradeAdapter extends ListBaseAdapter<String> {

	public GradeAdapter(Context context, List<String> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means a fresh row is inflated and tagged. Otherwise the holder is
		// read back from the tag, which only works because every row handed back was built here.
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.number_item, null);
			holder = new ViewHolder();
			holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getCount returns 0 for a null list, so this is only asked for positions inside the list.
		holder.tv_number.setText(data.get(position));
		return convertView;
	}

	static class ViewHolder {
		TextView tv_number;
	}
}
