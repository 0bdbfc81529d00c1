/*
 * Lists StuWork entries by work title in uncomplete_list_item, with every title drawn in red. Each
 * row view keeps its ViewHolder in its tag, so the view lookups run only when a row is first
 * inflated.
 */
package com.briverix.reading.activity.arithmetic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.bean.StuWork;

import java.util.List;

public class UncompAdapter extends BaseAdapter {
	private Context context;
	private List<StuWork> data;
	
	public UncompAdapter(Context context,List<StuWork> works){
		this.context = context;
		// The caller's list is kept by reference, so changes the caller makes to it appear after
		// notifyDataSetChanged.
		this.data = works;
	}
	@Override
	public int getCount() {
		// The row count is the size of that list, read on each call.
		return data.size();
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
		ViewHolder holder;
		if (convertView != null) {
			// A recycled row still has the holder set when it was inflated.
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.uncomplete_list_item, null);
			holder.worktitle = (TextView) convertView.findViewById(R.id.worktitle_tv);
			holder.image = (ImageView) convertView.findViewById(R.id.work_img);
			convertView.setTag(holder);
		}
		holder.worktitle.setText(data.get(position).getWorktitle());
		// Every row uses the same red, so it does not matter which row a recycled view last
		// showed.
		holder.worktitle.setTextColor(Color.RED);
		return convertView;
	}

	public static class ViewHolder {
		public TextView worktitle;
		public ImageView image;
	}
	
}
